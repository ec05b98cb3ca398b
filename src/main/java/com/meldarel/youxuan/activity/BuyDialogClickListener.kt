/*
 * Turns per-norm quantities picked in a bottom dialog into purchase data for the activity's
 * goodsInfoBean. Each norm with buyNum above zero yields a copy of the goods carrying that norm,
 * kept in a flat list and also wrapped singly in a ProductsBean. Via activity.request these go to
 * order confirmation when isBuy is true, otherwise to the cart; then every buyNum is zeroed and
 * normsAdapter redrawn.
 */
package com.meldarel.youxuan.activity

import android.view.View
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.NormsAdapter
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.bean.ProductsBean
import com.meldarel.youxuan.dialog.BottomDialog
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpConfirmOrder
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.showToast

/**
 * isBuy picks the target: true for order confirmation, false for the shopping cart.
 */
class BuyDialogClickListener(
    val activity: GoodsInfoActivity,
    val dialog: BottomDialog,
    val isBuy: Boolean,
    val normsAdapter: NormsAdapter,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
        var productsBeanList= arrayListOf<ProductsBean>()
        var selectedGoods= arrayListOf<GoodsInfoBean>()
        var hasBuy=false
        activity.goodsInfoBean?.let {
            for (normsBean in it.productsNormsList){
                val list= arrayListOf<GoodsInfoBean>()
                // Only positive quantities count, so norms with buyNum 2, 0 and 1 yield two copies
                // and two ProductsBeans.
                if (normsBean.buyNum>0){
                    hasBuy=true
                    val newProducts: GoodsInfoBean? = activity.goodsInfoBean?.copy()
                    newProducts?.productsNorm= normsBean
                    logd(activity.TAG, "buyNum==1==" + newProducts?.productsNorm?.buyNum)
                    newProducts?.let { selectedGoods.add(it) }
                    newProducts?.let {
                        list.add(it)
                    }
                    // Each ProductsBean holds one goods copy plus the head image and nick name,
                    // using empty strings when those are null.
                    val productsBean= ProductsBean(it.headImage?:"", it.nickName?:"",list,0,true)
                    productsBeanList.add(productsBean)
                }
            }
            for (goods in selectedGoods) {
                logd(activity.TAG, "buyNum==2==" + goods?.productsNorm?.buyNum)
            }
        }
        if (hasBuy) {
            activity.request({
                val loginBean = UserHelper.getAuthUser()
                // In the first lambda, a match between the goods owner and the logged-in user
                // stops the purchase with a toast.
                if (activity.goodsInfoBean!!.userId == loginBean.userId) {
                    activity.showToast("不能购买自己产品")
                } else {
                    if (isBuy) {
                        jumpConfirmOrder(activity, productsBeanList)
                    } else {
                        for (goods in selectedGoods) {
                            logd(activity.TAG, "buyNum==3==" + goods?.productsNorm?.buyNum)
                        }
                        activity.addShoppingCart(selectedGoods)
                    }
                }
                // Quantities are cleared on every path, including the refused one, so the dialog
                // reopens empty, and notifying the adapter redraws the counts.
                activity.goodsInfoBean?.productsNormsList?.forEach {
                    it.buyNum = 0
                }
                normsAdapter.notifyDataSetChanged()
            },
                {
                    if (isBuy) {
                        jumpConfirmOrder(activity, productsBeanList)
                    } else {
                        activity.addShoppingCart(selectedGoods)
                    }
                    activity.goodsInfoBean?.productsNormsList?.forEach {
                        it.buyNum = 0
                    }
                    normsAdapter.notifyDataSetChanged()
                })
        }else{
            activity.showToast(R.string.please_select_buy_num)
        }

    }

}
