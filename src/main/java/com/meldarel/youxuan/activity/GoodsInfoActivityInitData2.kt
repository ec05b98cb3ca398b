package com.meldarel.youxuan.activity

/**
 * 加载商品详细信息失败时的处理：异常被忽略
 * **/
val initDataError: suspend (Exception) -> Unit = { }
