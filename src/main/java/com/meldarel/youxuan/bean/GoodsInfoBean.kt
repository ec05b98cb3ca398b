/*
 * Holds one product's details as a single Serializable object: seller, prices, discount, category,
 * delivery address, reviews and spec options, plus mutable cart state such as the chosen spec,
 * quantity and the selection and deletion flags. The two setters keep the bean's quantity and the
 * chosen spec's buyNum equal, whichever is called last.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

/**
 * As a data class, equals, hashCode and copy cover every constructor field, including the mutable
 * cart fields, so changing quantity or isSelect changes equality; Java serialization also needs
 * the nested beans to be Serializable.
 */
data class GoodsInfoBean(
    val addr: String?,                      //默认地址
    val comment: Int,                       //评论人数
    val commentList: List<CommentBean>,     //评论列表
    val productsNormsList: List<ProductsNormsBean>,        //商品规格
    val cover: String,                      //主图片
    val createTime: String,                 //创建时间
    val desc: String?,                      //描述
    val descImages: String,                 //描述图
    val images: String?,                    //轮播图
    val maxPrice: String,                   //最高价格
    val name: String,                       //商品名字
    val nickName: String?,                 //卖家名字
    val headImage: String?,                //卖家头像
    val notice: String?,                  //购买须知
    val praiseRate: String,                 //好评率
    val price: String,                      //最小价格
    val productsId: Int,                    //商品id
    val phone: String,                      //卖家电话
    val re: Int,                            //是否推荐（0不推荐1推荐）
    val sales: Int,                         //销量
    val state: Int,                         //0待审核1审核通过2审核不通过
    val typeFirst: Int,                     //一级分类id
    val typeSecond: Int,                    //二级分类id
    val typeThird: Int,                     //三级分类id
    val userId: Int,                        //卖家id
    var productsNorm: ProductsNormsBean?,   //规格
    val province: String?,                //收货人所在省
    val city: String?,                    //收货人所在市
    val district: String?,                //收货人所在区/县
    val priceDiscount: String?,             //打折价格
    val street: String?,                 //收货人地址
    var quantity: Int,                      //商品数量
    var selectPrice: String = "", // 选中价格
    var isSelect: Boolean = false,        //是否选中
    var isDelete: Boolean = false,        //是否删除
    var normsId: Int,                       //商品规格id
    val typeSecondName: String?,            //二级分类名称
    val typeFirstName: String?,             //一级分类名称
    val typeThirdName: String?,             //三级分类名称
    val discountPercentage :String?,        //折扣百分比
    val type:Int ,                          //商品折扣类型
    val discountStart:String?,              //折扣开始时间
    val discountEnd:String?,                //折扣结束时间
    val discountNum:String?,                 //折扣库存量
    val payment:String?,                 //支付次数
    var identity:Int                     //身份（判断是商城还是外卖）
) : Serializable {
    // 同步更新所选规格的购买数量
    fun setQuantitys(quantity: Int) {
        this.quantity = quantity
        // A null spec is skipped and only quantity changes; with a spec set, setQuantitys(3)
        // leaves both values at 3.
        productsNorm?.buyNum = quantity
    }

    // Replaces the chosen spec, and passing null clears it.
    fun setProductsNorms(productsNorm: ProductsNormsBean?) {
        this.productsNorm = productsNorm
        // The current quantity is copied onto the new spec, so a spec picked after the quantity
        // was set still carries it; with quantity 2, the new spec gets buyNum 2.
        productsNorm?.buyNum = quantity
    }
}
