/*
 * Groups advert entries with three separate GoodsBean lists: discount, optimize and preferred.
 */
package com.meldarel.youxuan.bean

data class HomeBean(
    val advert: List<AdvertBean>,
    val discount: List<GoodsBean>,
    val optimize: List<GoodsBean>,
    val preferred: List<GoodsBean>
)
