package com.meldarel.youxuan.bean

/**
 * Unlike AccountDetailsBean, this is not Serializable; data-class equality compares all three
 * fields.
 */
data class AddShoppingCart(
    var commodityId: Int, //商品id
    var normsId: Int, //规格id
    var quantity: Int //加入数量
)
