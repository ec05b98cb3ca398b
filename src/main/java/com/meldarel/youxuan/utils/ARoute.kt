/*
 * Gathers the app's screen navigation into top-level jump functions. Each one builds an explicit
 * Intent for one Activity, attaches its arguments as extras under the shared keys MSG, MSG1, MSG2,
 * ADDRESS or TITLE, and starts it. Functions taking a Context call startActivity and get nothing
 * back. Most functions taking an Activity or FragmentActivity call startActivityForResult, so the
 * outcome reaches the caller's onActivityResult under the given or fixed request code. Each target
 * screen must read its extras under the same key and type written here. Nullable-context functions
 * skip silently on null, and the non-null ones have no guard.
 */
package com.meldarel.youxuan.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.meldarel.youxuan.MainActivity
import com.meldarel.youxuan.activity.AboutHeActivity
import com.meldarel.youxuan.activity.AccountCenterActivity
import com.meldarel.youxuan.activity.AccountDetailsActivity
import com.meldarel.youxuan.activity.AccountListActivity
import com.meldarel.youxuan.activity.AccountSecurityActivity
import com.meldarel.youxuan.activity.AddAddressActivity
import com.meldarel.youxuan.activity.AddPinFaActivity
import com.meldarel.youxuan.activity.AddSpecPriceActivity
import com.meldarel.youxuan.activity.AddressListActivity
import com.meldarel.youxuan.activity.AddressSelectActivity
import com.meldarel.youxuan.activity.AfterSalesActivity
import com.meldarel.youxuan.activity.AndYouxuanPriceActivity
import com.meldarel.youxuan.activity.CaiGouSearchActivity
import com.meldarel.youxuan.activity.CashierDeskActivity
import com.meldarel.youxuan.activity.ChaozhiActivity
import com.meldarel.youxuan.activity.ClassifySearchActivity
import com.meldarel.youxuan.activity.CommonActivity
import com.meldarel.youxuan.activity.ConfirmDeliveryActivity
import com.meldarel.youxuan.activity.ConfirmOrderActivity
import com.meldarel.youxuan.activity.CouponActivity
import com.meldarel.youxuan.activity.EvaluateActivity
import com.meldarel.youxuan.activity.EvaluateSuccessActivity
import com.meldarel.youxuan.activity.FeedbackActivity
import com.meldarel.youxuan.activity.FreightTypeActivity
import com.meldarel.youxuan.activity.GoodsClassifyActivity
import com.meldarel.youxuan.activity.GoodsInfoActivity
import com.meldarel.youxuan.activity.GoodsListActivity
import com.meldarel.youxuan.activity.GoodsReviewActivity
import com.meldarel.youxuan.activity.GoodsSearchActivity
import com.meldarel.youxuan.activity.KuaidiActivity
import com.meldarel.youxuan.activity.LeaveActivity
import com.meldarel.youxuan.activity.LoginActivity
import com.meldarel.youxuan.activity.MineInfoActivity
import com.meldarel.youxuan.activity.MyPublishActivity
import com.meldarel.youxuan.activity.OrderInfoActivity
import com.meldarel.youxuan.activity.OrderListActivity
import com.meldarel.youxuan.activity.OrderSearchActivity
import com.meldarel.youxuan.activity.PaySuccessActivity
import com.meldarel.youxuan.activity.PhotoActivity
import com.meldarel.youxuan.activity.ProcurementInfoActivity
import com.meldarel.youxuan.activity.ProductThreeTypeActivity
import com.meldarel.youxuan.activity.ProductsSearchActivity
import com.meldarel.youxuan.activity.ProductsTypeActivity
import com.meldarel.youxuan.activity.PublishImageActivity
import com.meldarel.youxuan.activity.PublishSearchActivity
import com.meldarel.youxuan.activity.PurchaseActivity
import com.meldarel.youxuan.activity.PurchaseOrderActivity
import com.meldarel.youxuan.activity.ReceiveCouponActivity
import com.meldarel.youxuan.activity.RefundActivity
import com.meldarel.youxuan.activity.RefundInfoActivity
import com.meldarel.youxuan.activity.SalesInfoActivity
import com.meldarel.youxuan.activity.SearchCategoryActivity
import com.meldarel.youxuan.activity.SellerEvaluateActivity
import com.meldarel.youxuan.activity.SellerOrderInfoActivity
import com.meldarel.youxuan.activity.SellerSalesInfoActivity
import com.meldarel.youxuan.activity.SettingActivity
import com.meldarel.youxuan.activity.ShoppingCartActivity
import com.meldarel.youxuan.activity.SpecAndPriceActivity
import com.meldarel.youxuan.activity.SupplySearchActivity
import com.meldarel.youxuan.activity.TextActivity
import com.meldarel.youxuan.activity.TuihhuoWuliuActivity
import com.meldarel.youxuan.activity.UpdateNameActivity
import com.meldarel.youxuan.activity.UpdatePasswordActivity
import com.meldarel.youxuan.activity.UpdatePhoneActivity
import com.meldarel.youxuan.activity.UploadOrderActivity
import com.meldarel.youxuan.activity.VerifyActivity
import com.meldarel.youxuan.activity.VideoViewActivity
import com.meldarel.youxuan.activity.WebViewActivity
import com.meldarel.youxuan.activity.WithdrawalActivity
import com.meldarel.youxuan.activity.WuliuShuoMingActivity
import com.meldarel.youxuan.activity.YouXuanActivity
import com.meldarel.youxuan.bean.AccountDetailsBean
import com.meldarel.youxuan.bean.AddressBean
import com.meldarel.youxuan.bean.CategoryBean
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.bean.OrderInfoBean
import com.meldarel.youxuan.bean.ProductsBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.bean.PurchaseBean
import com.meldarel.youxuan.bean.SpecAndPriceBean
import com.ypx.imagepicker.bean.ImageItem

import java.util.ArrayList

/**
 * No intent flags are added, so how MainActivity joins the back stack is left to its declared
 * launch mode.
 */
fun jumpMain(context: Context?) {
    // With a null context, every nullable-context jump here does nothing: no screen starts and no
    // error is raised.
    if (context != null) {
        // A plain explicit Intent with no extras, so MainActivity starts in its default state.
        context.startActivity(Intent(context, MainActivity::class.java))
    }
}

/**
 * 隐私协议
 */
fun jumpPrivacyAgreement(context: Context?) {
    jumpWebView(context, "隐私协议", "file:///android_asset/privacy_agreement.html")
}

/**
 * 用户协议
 */
fun jumpUserAgreement(context: Context?) {
    // This follows the same path as jumpPrivacyAgreement, with a different bundled asset page and
    // title.
    jumpWebView(context, "用户协议", "file:///android_asset/user_agreement.html")
}

/**
 * 规则
 */
fun jumpGuize(context: Context?) {
    // This goes through jumpWebView as well, so a null context is ignored there.
    jumpWebView(context, "规则", "file:///android_asset/guize.html")
}

/**
 * 商品列表
 */
fun jumpGoodsList(context: Context?, bean: CategoryBean) {
    // The context is used as given, with no FLAG_ACTIVITY_NEW_TASK added, so callers pass an
    // Activity. The platform requires that flag when starting from a non-Activity context.
    context?.startActivity(
        Intent(context, GoodsListActivity::class.java)
            .putExtra(MSG, bean)
    )
}

/**
 * 商品详情页面
 *
 * @param productsId 商品id
 */
fun jumpGoodsInfo(
    context: Context?,
    productsId: Int,
    state: Int = 0,
    goodsBean: GoodsBean? = null
) {
    // Extras are read by key: MSG holds the product id, MSG1 the state (0 unless given) and MSG2
    // the optional bean. The bean key is written even when the bean is null.
    context?.startActivity(
        Intent(context, GoodsInfoActivity::class.java)
            .putExtra(MSG, productsId)
            .putExtra(MSG1, state)
            .putExtra(MSG2, goodsBean)
    )
}

/**
 * 商品添加分类-发布商品
 */
fun jumpGoodsClassify(context: Activity?, code: Int, startType: Int = 0) {
    // startActivityForResult exists only on Activity, which is why this and the other for-result
    // jumps take Activity instead of Context. The result arrives in the caller's onActivityResult
    // under code.
    if (context != null) {
        // The Intent is built from the calling Activity, so the new screen opens in the caller's
        // task.
        val intent = Intent(context, GoodsClassifyActivity::class.java)
        // startType is the only extra, an Int under MSG, and it is 0 when the caller leaves it
        // out.
        intent.putExtra(MSG, startType)
        // Android returns a result to onActivityResult only for a request code of 0 or more. A
        // negative code makes this behave like a plain start with no result.
        context.startActivityForResult(intent, code)
    }
}

/**
 * 搜索类型-发布商品
 */
fun jumpSearchCategory(context: Activity?, code: Int, startType: Int = 0) {
    if (context != null) {
        // This has the same shape as jumpGoodsClassify but targets SearchCategoryActivity. Callers
        // that use the same code for both cannot tell the two results apart.
        val intent = Intent(context, SearchCategoryActivity::class.java)
        intent.putExtra(MSG, startType)
        context.startActivityForResult(intent, code)
    }
}

/**
 * 一级分类商品选择
 */
fun jumpGoodsSearch(context: Activity?, bean: CategoryBean, code: Int = 1) {
    if (context != null) {
        val intent = Intent(context, GoodsSearchActivity::class.java)
        // bean is the chosen first-level category, and code defaults to 1 when the caller omits
        // it.
        intent.putExtra(MSG, bean)
        context.startActivityForResult(intent, code)
    }
}

/**
 * 确认订单
 */
fun jumpConfirmOrder(context: Activity?, beans: ArrayList<ProductsBean>) {
    if (context != null) {
        // The extra is written before the start call, because the Intent is read at the moment the
        // Activity is launched.
        val intent = Intent(context, ConfirmOrderActivity::class.java)
        // The list goes through the Serializable overload of putExtra, which is why the parameter
        // is java.util.ArrayList and not List. Each ProductsBean must be serializable too, or
        // writing the intent fails.
        intent.putExtra(MSG, beans)
        // The request code is fixed at 1, so the caller's onActivityResult has to match on 1 for
        // this screen.
        context.startActivityForResult(intent, 1)
    }
}

/**
 * 地址列表
 */
fun jumpAddressList(
    context: Activity?,
    type: Int = 0,
    currentAddress: AddressBean? = null,
    code: Int
) {
    // code has no default but comes after defaulted parameters. Callers that leave type and
    // currentAddress at their defaults must pass code by name.
    if (context != null) {
        // putExtra returns the same Intent, so the calls chain. type goes under MSG and the
        // current address under ADDRESS, and a null address still writes the key.
        val intent = Intent(context, AddressListActivity::class.java)
            .putExtra(MSG, type)
            .putExtra(ADDRESS, currentAddress)
        // code is required and has no default, so the caller always chooses which request code
        // this result comes back under.
        context.startActivityForResult(intent, code)
    }
}

/**
 * 新增地址
 */
fun jumpAddAddress(context: Activity?, addressCode: Int, bean: AddressBean? = null) {
    if (context != null) {
        // The request code is addressCode, not a shared constant, so it has to match what the
        // caller checks in onActivityResult.
        val intent = Intent(context, AddAddressActivity::class.java)
        // bean is optional; when it is null the MSG key is still written with a null value.
        intent.putExtra(MSG, bean)
        context.startActivityForResult(intent, addressCode)
    }
}

/**
 * 采购单
 */
fun jumpPurchaseOrder(context: Context?) {
    if (context != null) {
        // This starts with no extras and expects no result.
        context.startActivity(Intent(context, PurchaseOrderActivity::class.java))
    }
}

/**
 * 分类搜索
 */
fun jumpClassifySearch(context: Context?) {
    if (context != null) {
        // The classify search screen opens with no arguments.
        context.startActivity(Intent(context, ClassifySearchActivity::class.java))
    }
}

/**
 *登录页
 */
fun jumpLogin(context: Context?) {
    if (context != null) {
        // There are no extras and no flags, so the login screen is stacked on top of the current
        // one.
        context.startActivity(Intent(context, LoginActivity::class.java))
    }
}

/**
 *收银台
 */
fun jumpCashierDesk(context: Context?, apiData: ArrayList<OrderBean>) {
    // This follows the same rule as jumpConfirmOrder: the ArrayList goes as a Serializable, so
    // every OrderBean in apiData must be serializable.
    if (context != null) {
        val intent = Intent(context, CashierDeskActivity::class.java)
        // The whole order list goes under MSG in one extra, and jumpPaySuccess uses the same key
        // and type.
        intent.putExtra(MSG, apiData)
        context.startActivity(intent)
    }
}

/**
 *设置
 */
fun jumpSetting(context: Activity?) {
    if (context != null) {
        // The request code is fixed at 1; the caller's onActivityResult sees this screen's result
        // under 1.
        context.startActivityForResult(Intent(context, SettingActivity::class.java), 1)
    }
}

/**
 *个人信息
 */
fun jumpMineInfo(context: Context?) {
    if (context != null) {
        // This is a plain start with no data; any profile data must come from elsewhere.
        context.startActivity(Intent(context, MineInfoActivity::class.java))
    }
}

/**
 *修改昵称
 */
fun jumpUpdateName(context: Activity, codeId:Int,name: String) {
    // This takes a non-null Activity, so unlike the nullable variants the caller must hold a live
    // Activity. codeId is the request code the result comes back under.
    val intent = Intent(context, UpdateNameActivity::class.java)
    // The current name goes under MSG as a String for the screen to show or edit.
    intent.putExtra(MSG, name)
    // The caller's onActivityResult receives the outcome under codeId.
    context.startActivityForResult(intent,codeId)
}

/**
 *账户与安全
 */
fun jumpAccountSecurity(context: Activity) {
    // This takes a non-null Activity but uses startActivity, so no result comes back.
    context.startActivity(Intent(context, AccountSecurityActivity::class.java))
}

/**
 *验证身份
 */
fun jumpVerify(context: Activity, code: Int = 0) {
    // This takes a non-null Activity and has no null guard, so callers must not pass a destroyed
    // or absent screen.
    val intent = Intent(context, VerifyActivity::class.java)
    // code is sent only as an extra. This uses startActivity, so no result or request code comes
    // back to the caller.
    intent.putExtra(MSG, code)
    context.startActivity(intent)
}

/**
 *修改密码
 */
fun jumpUpdatePassword(context: Activity, code: String) {
    val intent = Intent(context, UpdatePasswordActivity::class.java)
    // Here MSG holds a String, while jumpVerify writes an Int under the same key. A Bundle read
    // with the wrong type gives null or the default, so each screen has to read the type its
    // caller writes.
    intent.putExtra(MSG, code)
    context.startActivity(intent)
}

/**
 *修改手机号
 */
fun jumpUpdatePhone(context: Activity, code: String) {
    val intent = Intent(context, UpdatePhoneActivity::class.java)
    // code is written as a String under MSG, the same key and type as jumpUpdatePassword.
    intent.putExtra(MSG, code)
    context.startActivity(intent)
}

/**
 *通用
 */
fun jumpCommon(context: Context?) {
    if (context != null) {
        // No extras are passed.
        context.startActivity(Intent(context, CommonActivity::class.java))
    }
}

/**
 *意见反馈
 */
fun jumpFeedback(context: Context?) {
    if (context != null) {
        // No extras are passed, and the call does not wait for a result.
        context.startActivity(Intent(context, FeedbackActivity::class.java))
    }
}

/**
 *关于
 */
fun jumpAboutHe(context: Context?) {
    if (context != null) {
        // This is a plain start with no data.
        context.startActivity(Intent(context, AboutHeActivity::class.java))
    }
}

/**
 *订单详情
 */
fun jumpOrderInfo(context: Context?, orderBean: OrderBean) {
    if (context != null) {
        val intent = Intent(context, OrderInfoActivity::class.java)
        // The order goes under MSG, the same key every order screen in this file uses, so one
        // OrderBean can be handed to any of them.
        intent.putExtra(MSG, orderBean)
        context.startActivity(intent)
    }
}

/**
 * 卖家-订单详情
 */
fun jumpSellerOrderInfo(context: Context?, orderBean: OrderBean) {
    if (context != null) {
        // The seller order screen gets the same OrderBean under the same key as the buyer's
        // jumpOrderInfo.
        val intent = Intent(context, SellerOrderInfoActivity::class.java)
        intent.putExtra(MSG, orderBean)
        context.startActivity(intent)
    }
}

/**
 * 上传订单
 */
fun jumpUploadOrder(context: Context?, orderBean: OrderBean) {
    if (context != null) {
        val intent = Intent(context, UploadOrderActivity::class.java)
        // The order to upload goes under MSG with no other extras.
        intent.putExtra(MSG, orderBean)
        context.startActivity(intent)
    }
}

/**
 *售后详情
 */
fun jumpSalesInfo(
    context: Activity?,
    orderBean: OrderBean,
    title: String = "售后详情",
    code: Int = 1
) {
    if (context != null) {
        val intent = Intent(context, SalesInfoActivity::class.java)
        // The order is written first, under MSG, and the title is written after it.
        intent.putExtra(MSG, orderBean)
        // The title defaults to "售后详情" and goes under MSG1 beside the order under MSG. code
        // defaults to 1.
        intent.putExtra(MSG1, title)
        context.startActivityForResult(intent, code)
    }
}

/**
 *售后详情--卖家
 */
fun jumpSellerSalesInfo(context: Context?, orderBean: OrderBean, title: String = "售后详情") {
    // This is the seller counterpart of jumpSalesInfo. It takes a Context and calls startActivity,
    // so unlike the buyer version it returns no result.
    if (context != null) {
        val intent = Intent(context, SellerSalesInfoActivity::class.java)
        intent.putExtra(MSG, orderBean)
        intent.putExtra(MSG1, title)
        context.startActivity(intent)
    }
}

/**
 *评价
 */
fun jumpEvaluate(context: Context?, orderBean: OrderBean) {
    if (context != null) {
        val intent = Intent(context, EvaluateActivity::class.java)
        // The order being reviewed is the only extra.
        intent.putExtra(MSG, orderBean)
        context.startActivity(intent)
    }
}

/**
 *评价（卖家）
 */
fun jumpSellerEvaluate(context: Context?, orderBean: OrderBean) {
    if (context != null) {
        val intent = Intent(context, SellerEvaluateActivity::class.java)
        // The seller review screen reads the same MSG key as EvaluateActivity.
        intent.putExtra(MSG, orderBean)
        context.startActivity(intent)
    }
}

/**
 *确认收货
 */
fun jumpConfirmDelivery(context: Context?, orderBean: OrderBean) {
    if (context != null) {
        val intent = Intent(context, ConfirmDeliveryActivity::class.java)
        // The order is passed under MSG, and the call does not wait for a result.
        intent.putExtra(MSG, orderBean)
        context.startActivity(intent)
    }
}

/**
 *退货物流
 */
fun jumpTuihhuoWuliu(context: Activity?, orderBean: OrderBean, code: Int = 1) {
    if (context != null) {
        val intent = Intent(context, TuihhuoWuliuActivity::class.java)
        // code defaults to 1, which is the same value jumpSalesInfo and jumpConfirmOrder use by
        // default.
        intent.putExtra(MSG, orderBean)
        context.startActivityForResult(intent, code)
    }
}

/**
 *下拉选项--文字版
 */
fun jumpText(context: Context?, msg: String) {
    if (context != null) {
        val intent = Intent(context, TextActivity::class.java)
        // msg is the text to show, a String under MSG.
        intent.putExtra(MSG, msg)
        context.startActivity(intent)
    }
}

/**
 *退款详情
 */
fun jumpRefundInfo(context: Context?, orderBean: OrderBean) {
    if (context != null) {
        val intent = Intent(context, RefundInfoActivity::class.java)
        // The refund detail screen receives the order under MSG.
        intent.putExtra(MSG, orderBean)
        context.startActivity(intent)
    }
}

/**
 *售后
 */
fun jumpAfterSales(context: FragmentActivity?, orderBean: OrderBean, type: Int = 0, code: Int = 0) {
    if (context != null) {
        val intent = Intent(context, AfterSalesActivity::class.java)
        // The order goes under MSG and type under MSG1, and both default to 0 only where the
        // parameter has a default.
        intent.putExtra(MSG, orderBean)
        intent.putExtra(MSG1, type)
        // code defaults to 0. Because 0 is not negative, the result still returns, under request
        // code 0.
        context.startActivityForResult(intent, code)
    }
}

/**
 *支付成功
 */
fun jumpPaySuccess(context: Context?, apiData: ArrayList<OrderBean>) {
    if (context != null) {
        val intent = Intent(context, PaySuccessActivity::class.java)
        // This reads the same ArrayList<OrderBean> key as jumpCashierDesk, so the list given to
        // the cashier can be passed on here unchanged.
        intent.putExtra(MSG, apiData)
        context.startActivity(intent)
    }
}

/**
 *webView
 */
fun jumpWebView(context: Context?, title: String, msg: String) {
    if (context != null) {
        val intent = Intent(context, WebViewActivity::class.java)
        // The title goes under TITLE and the URL under MSG. The other screens here put their main
        // payload under MSG and any second value under MSG1.
        intent.putExtra(TITLE, title)
        intent.putExtra(MSG, msg)
        context.startActivity(intent)
    }
}

/**
 *购物车
 */
fun jumpShoppingCart(context: Context?) {
    if (context != null) {
        // The cart opens with no arguments.
        context.startActivity(Intent(context, ShoppingCartActivity::class.java))
    }
}

/**
 *退款
 */
fun jumpRefund(context: Context?, orderBean: OrderBean, type: Int = 0) {
    if (context != null) {
        val intent = Intent(context, RefundActivity::class.java)
        intent.putExtra(MSG, orderBean)
        // type goes under MSG1 with a default of 0. Unlike jumpAfterSales, this uses
        // startActivity, so there is no result.
        intent.putExtra(MSG1, type)
        context.startActivity(intent)
    }
}

/**
 *评价成功
 */
fun jumpEvaluateSuccess(context: Context?, orderBean: OrderBean) {
    if (context != null) {
        val intent = Intent(context, EvaluateSuccessActivity::class.java)
        // The finished order is passed on so the success screen can refer to it.
        intent.putExtra(MSG, orderBean)
        context.startActivity(intent)
    }
}

/**
 *订单列表
 */
fun jumpOrderList(context: Context?, state: Int) {
    if (context != null) {
        val intent = Intent(context, OrderListActivity::class.java)
        // state is sent as an Int under MSG. jumpOrderSearch uses the same key for its state.
        intent.putExtra(MSG, state)
        // There is no request code, so list changes are not reported back to the caller.
        context.startActivity(intent)
    }
}

/**
 *留言
 */
fun jumpLeave(context: Activity?, code: Int) {
    if (context != null) {
        // No extras are sent. The screen exists here to send its input back under code.
        context.startActivityForResult(Intent(context, LeaveActivity::class.java), code)
    }
}

/**
 *商品评价
 */
fun jumpGoodsReview(context: Activity?, productsId: Int) {
    if (context != null) {
        // The parameter is typed Activity?, but only startActivity is called, so no result comes
        // back.
        context.startActivity(
            Intent(context, GoodsReviewActivity::class.java)
                .putExtra(MSG, productsId)
        )
    }
}

/**
 *邮选
 *
 * @param publishType 发布类型
 */
fun jumpYouXuan(context: Activity?, publishType: Int = 0, goodsBean: GoodsInfoBean? = null, code:Int=1) {
    if (context != null) {
        // publishType goes under MSG and the optional goods bean under MSG1. code defaults to 1,
        // so the caller's result handler matches on 1 unless another code is passed.
        val intent = Intent(context, YouXuanActivity::class.java)
            .putExtra(MSG, publishType)
            .putExtra(MSG1, goodsBean)
        // The Intent is fully chained before launch, so both extras are present when
        // YouXuanActivity starts.
        context.startActivityForResult(intent, code)
    }
}

/**
 *规格和价格
 *
 * @param specs 规格
 * @param publishType 发布类型
 */
fun jumpSpecAndPrice(
    context: Activity?,
    specs: ArrayList<SpecAndPriceBean>?,
    code: Int,
    publishType: Int
) {
    if (context != null) {
        val intent = Intent(context, SpecAndPriceActivity::class.java)
        // specs may be null. The extra is still written, so SpecAndPriceActivity sees the key with
        // a null value and must handle a null list.
        intent.putExtra(MSG, specs)
        // publishType goes under MSG1 as an Int, and there is no default.
        intent.putExtra(MSG1, publishType)
        // The edited spec list comes back to the caller under code.
        context.startActivityForResult(intent, code)
    }
}

/**
 *新增规格和价格
 *
 */
fun jumpAddSpecPrice(context: Activity?, code: Int) {
    if (context != null) {
        // There are no extras, so the new spec screen starts empty and returns its entry under
        // code.
        context.startActivityForResult(Intent(context, AddSpecPriceActivity::class.java), code)
    }
}

/**
 *独家供货价
 *
 */
fun jumpAndYouxuanPrice(context: Activity?, code: Int, bean: SpecAndPriceBean? = null) {
    if (context != null) {
        val intent = Intent(context, AndYouxuanPriceActivity::class.java)
        // A null bean still writes MSG. This differs from leaving the key out, because hasExtra
        // returns true.
        intent.putExtra(MSG, bean)
        context.startActivityForResult(intent, code)
    }
}

/**
 *新增拼发价
 *
 */
fun jumpAddPifa(context: Activity?, code: Int, bean: SpecAndPriceBean? = null) {
    if (context != null) {
        val intent = Intent(context, AddPinFaActivity::class.java)
        // The same pattern as jumpAndYouxuanPrice applies: an optional SpecAndPriceBean under MSG,
        // returned under code.
        intent.putExtra(MSG, bean)
        context.startActivityForResult(intent, code)
    }
}

/**
 *运费
 *
 */
fun jumpFreightType(context: Activity?, code: Int, msg: String? = null) {
    if (context != null) {
        val intent = Intent(context, FreightTypeActivity::class.java)
        // msg is a nullable String. A null still sets the key.
        intent.putExtra(MSG, msg)
        context.startActivityForResult(intent, code)
    }
}

/**
 *三级商品分类
 *
 */
fun jumpProductThreeType(context: Activity?,bean: ProductsTypeBean) {
    if (context != null) {
        val intent = Intent(context, ProductThreeTypeActivity::class.java)
        // The second-level type bean goes under MSG as the single extra.
        intent.putExtra(MSG, bean)
        // The request code is fixed at 1 here as well, so callers cannot tell this result apart
        // from other jumps that also use 1.
        context.startActivityForResult(intent, 1)
    }
}

/**
 *采购地址
 *
 */
fun jumpAddressSelect(context: Activity?, code: Int) {
    if (context != null) {
        // No extras are sent. The picked address returns under code.
        context.startActivityForResult(Intent(context, AddressSelectActivity::class.java), code)
    }
}

/**
 *采购
 *
 */
fun jumpPurchase(context: Activity?, code: Int, bean: PurchaseBean? = null) {
    if (context != null) {
        val intent = Intent(context, PurchaseActivity::class.java)
        // bean defaults to null, and the key is written either way.
        intent.putExtra(MSG, bean)
        context.startActivityForResult(intent, code)
    }
}

/**
 *发布审核图片
 *
 */
fun jumpPublishImage(
    context: Activity?, code: Int,
    topImageList: ArrayList<ImageItem>?, bottomImageList: ArrayList<ImageItem>?
) {
    if (context != null) {
        // Each list is a java.util.ArrayList, so putExtra resolves to the Serializable overload.
        val intent = Intent(context, PublishImageActivity::class.java)
        // These two keys are literal strings, not the shared MSG constants, so
        // PublishImageActivity must read exactly "top_image_list" and "bottom_image_list". Either
        // list may be null and is still written.
        intent.putExtra("top_image_list", topImageList)
        intent.putExtra("bottom_image_list", bottomImageList)
        // Both lists return to the caller, edited or not, under code.
        context.startActivityForResult(intent, code)
    }
}

/**
 *超值
 *
 */
fun jumpChaozhi(context: Context?) {
    if (context != null) {
        // This is a plain start with no data.
        context.startActivity(Intent(context, ChaozhiActivity::class.java))
    }
}

/**
 *物流说明
 */
fun jumpWuliuShuoMing(context: Context?, goodsInfoBean: GoodsInfoBean) {
    if (context != null) {
        val intent = Intent(context, WuliuShuoMingActivity::class.java)
        // The goods details go under MSG, the same key and bean type that jumpYouXuan writes under
        // MSG1.
        intent.putExtra(MSG, goodsInfoBean)
        context.startActivity(intent)
    }
}

/**
 *图片查看
 */
fun jumpPhoto(context: Context?, img: String) {
    // Wraps one image URL in a single-element list and opens it at position 0.
    jumpPhoto(context, arrayListOf(img))
}

/**
 *图片查看
 */
fun jumpPhoto(context: Context?, images: ArrayList<String>, position: Int = 0) {
    if (context != null) {
        val intent = Intent(context, PhotoActivity::class.java)
        // The URL list goes under MSG.
        intent.putExtra(MSG, images)
        // position is the index in images shown first; the default 0 opens the first image.
        intent.putExtra(MSG1, position)
        // position is not checked here against the size of images.
        context.startActivity(intent)
    }
}

/**
 *我的发布
 */
fun jumpMyPublish(context: Context?) {
    if (context != null) {
        // No extras are passed.
        context.startActivity(Intent(context, MyPublishActivity::class.java))
    }
}

/**
 *发布搜索
 */
fun jumpPublishSearch(context: Context?) {
    if (context != null) {
        // The publish search starts empty.
        context.startActivity(Intent(context, PublishSearchActivity::class.java))
    }
}

/**
 * 采购搜索
 */
fun jumpCaigouSearch(context: Context?) {
    if (context != null) {
        // The procurement search starts empty.
        context.startActivity(Intent(context, CaiGouSearchActivity::class.java))
    }
}

/**
 * 供应搜索
 */
fun jumpSupplySearch(context: Context?) {
    if (context != null) {
        // The supply search starts empty.
        context.startActivity(Intent(context, SupplySearchActivity::class.java))
    }
}

/**
 * 商品搜索
 */
fun jumpProductsSearch(context: Context?) {
    if (context != null) {
        // The product search starts empty.
        context.startActivity(Intent(context, ProductsSearchActivity::class.java))
    }
}

/**
 *采购信息
 */
fun jumpProcurementInfo(context: Context?, bean: PurchaseBean) {
    if (context != null) {
        val intent = Intent(context, ProcurementInfoActivity::class.java)
        // The purchase record is the only extra, under MSG.
        intent.putExtra(MSG, bean)
        context.startActivity(intent)
    }
}

/**
 * 商品类型
 */
fun jumpProductsType(context: FragmentActivity?, bean: ProductsTypeBean, type: Int, code: Int) {
    if (context != null) {
        val intent = Intent(context, ProductsTypeActivity::class.java)
        // The type bean goes under MSG, the same key jumpProductThreeType uses for its
        // ProductsTypeBean.
        intent.putExtra(MSG, bean)
        // type goes under MSG1 beside the bean under MSG, and the result returns under the
        // caller's code.
        intent.putExtra(MSG1, type)
        // code has no default here, so the caller picks it.
        context.startActivityForResult(intent, code)
    }
}

/**
 * 视频查看
 */
fun jumpVideoView(context: Context?, videoUrl: String) {
    if (context != null) {
        val intent = Intent(context, VideoViewActivity::class.java)
        // videoUrl is a String under MSG, and it is not checked before launch.
        intent.putExtra(MSG, videoUrl)
        context.startActivity(intent)
    }
}

/**
 * 营销中心
 */
fun jumpAccountCenter(context: Context?) {
    if (context != null) {
        // This is a plain start with no data.
        context.startActivity(Intent(context, AccountCenterActivity::class.java))
    }
}

/**
 * 提现
 */
fun jumpWithdrawal(context: Context?) {
    if (context != null) {
        // The withdrawal screen opens with no arguments.
        context.startActivity(Intent(context, WithdrawalActivity::class.java))
    }
}

/**
 * 账户列表
 */
fun jumpAccountList(context: Context?) {
    if (context != null) {
        // The account list opens with no arguments.
        context.startActivity(Intent(context, AccountListActivity::class.java))
    }
}

/**
 * 账户详情
 */
fun jumpAccountDetails(context: Context?, bean: AccountDetailsBean, type: Int) {
    if (context != null) {
        val intent = Intent(context, AccountDetailsActivity::class.java)
        // The account detail bean goes under MSG.
        intent.putExtra(MSG, bean)
        // type goes under MSG1 beside the account bean under MSG; nothing is returned to the
        // caller.
        intent.putExtra(MSG1, type)
        context.startActivity(intent)
    }
}

/**
 * 订单搜索
 */
fun jumpOrderSearch(context: Context?, state: Int) {
    if (context != null) {
        val intent = Intent(context, OrderSearchActivity::class.java)
        // state is an Int under MSG, written the same way as in jumpOrderList, so a state value
        // can be passed to either screen.
        intent.putExtra(MSG, state)
        context.startActivity(intent)
    }
}

/**
 * 快递详情
 */
fun jumpKuaidi(context: Context?, orderInfoBean: OrderInfoBean?) {
    if (context != null) {
        val intent = Intent(context, KuaidiActivity::class.java)
        // orderInfoBean may be null; the extra is then written with a null value, and
        // KuaidiActivity must handle that.
        intent.putExtra(MSG, orderInfoBean)
        // There is no result, so nothing flows back from the tracking screen.
        context.startActivity(intent)
    }
}

/**
 * 优惠券
 */
fun jumpCoupon(context: Context?) {
    if (context != null) {
        // This is a plain start with no data.
        context.startActivity(Intent(context, CouponActivity::class.java))
    }
}

/**
 * 领取优惠券
 */
fun jumpReceiveCoupon(context: Activity) {
    // This takes a non-null Activity with no guard and calls startActivity, so no result comes
    // back.
    context.startActivity(Intent(context, ReceiveCouponActivity::class.java))
}
