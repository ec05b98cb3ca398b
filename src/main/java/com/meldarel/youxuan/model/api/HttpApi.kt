/*
 * Declares the app's HTTP endpoints as a Retrofit service interface, covering accounts, product
 * and purchase listings, addresses, orders, payment, after-sale handling and comments. A Retrofit
 * instance built elsewhere turns each method into a request, appending these relative paths to its
 * base URL. Almost every call is a form-encoded POST whose @Field names become the body keys, and
 * nearly all results come wrapped in BaseBean. Calls made on a user's behalf take userId and token
 * as ordinary parameters, so the caller must hold them and pass them each time; the interface
 * keeps no session state.
 */
package com.meldarel.youxuan.model.api

import com.meldarel.youxuan.bean.AccountDetailsBean
import com.meldarel.youxuan.bean.AddressBean
import com.meldarel.youxuan.bean.BaseBean
import com.meldarel.youxuan.bean.CommentBean
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.bean.HomeBean
import com.meldarel.youxuan.bean.KuaidiBean
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.bean.OrderInfoBean
import com.meldarel.youxuan.bean.OssBean
import com.meldarel.youxuan.bean.ProductsBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.bean.PurchaseBean
import com.meldarel.youxuan.bean.RefundBean
import com.meldarel.youxuan.bean.RoyunBean
import com.meldarel.youxuan.bean.SalesInfoBean
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.bean.VersionBean
import com.meldarel.youxuan.bean.WechatBean

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface HttpApi {

    /**
     * Sends query as a free-form field next to the caller's credentials and is declared to return
     * a single UserBean, not a list.
     */
    @FormUrlEncoded
    @POST("user/find")
    suspend fun findUser(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("query") query: String
    ): BaseBean<UserBean>

    /* 产品类型 */
    @FormUrlEncoded
    @POST("products/selProductsType")
    suspend fun selProductsType(
        @Field("keyword") keyword: String,
        @Field("superior") superior: Int? = null
    ): BaseBean<List<ProductsTypeBean>>

    /* 产品类型 */
    @FormUrlEncoded
    @POST("products/selProductsType")
    suspend fun selProductsTypeList(
        @Field("keyword") keyword: String? = null,
        @Field("superior") superior: Int? = null,
        @Field("junior") junior: Int? = null
    ): BaseBean<List<ProductsTypeBean>>

    /* 产品类型 */
    @FormUrlEncoded
    @POST("products/selProductsType")
    suspend fun selHomeProductsType(
        @Field("home") home: Int = 1,
        @Field("superior") superior: Int? = 0
    ): BaseBean<List<ProductsTypeBean>>

    /* 完结供货 */
    @FormUrlEncoded
    @POST("products/updProducts")
    suspend fun updProducts(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("productsId") productsId: String,
        @Field("state") state: Int
    ): BaseBean<Any>

    /* 完结采购 */
    @FormUrlEncoded
    @POST("purchase/updPurchase")
    suspend fun updPurchase(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("purchaseId") purchaseId: String,
        @Field("state") state: Int
    ): BaseBean<Any>

    /**
     * products is one string that the caller has already serialized. state defaults to 1, so it is
     * posted on every call unless overridden.
     */
    @FormUrlEncoded
    @POST("products/beforehand")
    suspend fun beforehand(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("products") products: String,
        @Field("state") state: Int = 1
    ): BaseBean<List<GoodsInfoBean>>

    /* 上传采购信息 */
    @FormUrlEncoded
    @POST("purchase/purchase")
    suspend fun purchase(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("purchaseId") purchaseId: String,
        @Field("name") name: String? = null,
        @Field("title") title: String? = null,
        @Field("varieties") varieties: String? = null,
        @Field("source") source: String,
        @Field("delivery") delivery: String,
        @Field("amount") amount: Int,
        @Field("unit") unit: String,
        @Field("norms") norms: String,
        @Field("desc") desc: String,
        @Field("typeFirst") typeFirst: Int?,
        @Field("typeSecond") typeSecond: Int?,
        @Field("typeThird") typeThird: Int?
    ): BaseBean<List<ProductsTypeBean>>

    /* 上传供货信息 */
    @FormUrlEncoded
    @POST("products/products")
    suspend fun products(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("productsId") productsId: Int?,
        @Field("name") name: String,
        @Field("cover") cover: String,
        @Field("images") images: String,
        @Field("notice") notice: String,
        @Field("province") province: String,
        @Field("city") city: String,
        @Field("district") district: String,
        @Field("street") street: String,
        @Field("promised") promised: String,
        @Field("type") type: Int,
        @Field("typeFirst") typeFirst: Int?,
        @Field("typeSecond") typeSecond: Int?,
        @Field("typeThird") typeThird: Int?,
        @Field("desc") desc: String,
        @Field("descImages") descImages: String,
        @Field("normsList") normsList: String
    ): BaseBean<List<ProductsTypeBean>>

    /**
     * Unlike the other calls, this returns KuaidiBean bare rather than inside BaseBean, so checks
     * written against the BaseBean wrapper do not apply. customer, sign and param are posted
     * unchanged, so any signing must happen before the call. The path is still resolved against
     * the base URL of whichever Retrofit instance creates this interface.
     */
    @FormUrlEncoded
    @POST("poll/query.do")
    suspend fun queryKuaidi(
        @Field("customer") customer: String,
        @Field("sign") sign: String,
        @Field("param") param: String,
    ): KuaidiBean

    /*  根据商品id获取商品详情  */
    @FormUrlEncoded
    @POST("products/productsDetail")
    suspend fun productsDetail(
        @Field("productsId") productsId: Int
    ): BaseBean<GoodsInfoBean>

    /**
     * Only type and username are always sent. code, password and referencesPhone drop out when
     * null, so login(t, u, code = c) posts exactly type, username and code.
     */
    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(
        @Field("type") type: String,
        @Field("username") username: String,
        @Field("code") code: String? = null,
        @Field("password") password: String? = null,
        @Field("referencesPhone") referencesPhone: String? = null,
    ): BaseBean<UserBean>

    @POST("products/home")
    suspend fun home(): BaseBean<HomeBean>

    @FormUrlEncoded
    @POST("user/code")
    suspend fun code(
        @Field("type") type: String,
        @Field("username") phone: String,
        @Field("oldPhone") oldPhone: String
    ): BaseBean<Any>

    /**
     * Sends phone under its own key rather than username, and all three fields are required.
     */
    @FormUrlEncoded
    @POST("user/codeChangePW")
    suspend fun codeChangePW(
        @Field("type") type: String,
        @Field("captchaClient") captchaClient: String,
        @Field("phone") phone: String,
    ): BaseBean<Any>

    /**
     * Like code, this sends the phone parameter as username. All four fields are non-null, and the
     * result type Any leaves the caller only the wrapper's own fields to inspect.
     */
    @FormUrlEncoded
    @POST("user/userRegister")
    suspend fun userRegister(
        @Field("username") phone: String,
        @Field("password") password: String,
        @Field("nickName") nickName: String,
        @Field("captchaClient") captchaClient: String
    ): BaseBean<Any>

    /**
     * Needs only the credential pair. It returns the same UserBean model as login and
     * updateUserInfo.
     */
    @FormUrlEncoded
    @POST("user/getUserInfo")
    suspend fun getUserInfo(
        @Field("userId") userId: Int,
        @Field("token") token: String
    ): BaseBean<UserBean>

    /**
     * Every field except sex is non-null and always posted, so a caller changing one field must
     * still supply strings for all the others. A null sex is left out of the form.
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo")
    suspend fun updateUserInfo(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("phone") phone: String,
        @Field("headImage") headImage: String,
        @Field("birthday") birthday: String,
        @Field("nickName") nickName: String,
        @Field("addr") addr: String,
        @Field("sex") sex: Int?
    ): BaseBean<UserBean>

    /**
     * The annotations are in a different order than elsewhere, but Retrofit reads them as a set,
     * so behaviour is unchanged. Only page is sent, with no credentials.
     */
    @POST("products/discount")
    @FormUrlEncoded
    suspend fun discount(
        @Field("page") page: Int
    ): BaseBean<List<GoodsBean>>

    /**
     * Paged with the caller's credentials. It returns ProductsBean, a different model from the
     * GoodsBean lists that come back from products/selProducts.
     */
    @FormUrlEncoded
    @POST("products/selBeforehand")
    suspend fun selBeforehand(
        @Field("page") page: Int,
        @Field("userId") userId: Int,
        @Field("token") token: String
    ): BaseBean<List<ProductsBean>>

    /**
     * Shares products/selProducts with selSupply and selProducts, and is the only one of them to
     * send userId. Because userId is nullable, selProductsPublish(null, 1) posts just page=1, the
     * same form as selProducts(1).
     */
    @FormUrlEncoded
    @POST("products/selProducts")
    suspend fun selProductsPublish(
        @Field("userId") userId: Int?,
        @Field("page") page: Int,
        @Field("type") type: Int? = null,
        @Field("state") state: Int? = null,
        @Field("keyword") keyword: String? = null

    ): BaseBean<List<GoodsBean>>

    /**
     * Uses purchase/selPurchase like selPurchase but adds userId. state defaults to 0 rather than
     * null, so state=0 is posted unless a caller passes null explicitly.
     */
    @FormUrlEncoded
    @POST("purchase/selPurchase")
    suspend fun selMyPurchase(
        @Field("userId") userId: Int,
        @Field("page") page: Int,
        @Field("state") state: Int? = 0,
        @Field("keyword") keyword: String? = null,
    ): BaseBean<List<PurchaseBean>>

    /**
     * Every filter defaults to null and is omitted, except shipping: it defaults to 0 and is
     * therefore always posted. Prices, batch sizes and coordinates are strings sent as given, so
     * minPrice = "9.5" goes out exactly as "9.5".
     */
    @FormUrlEncoded
    @POST("products/selProducts")
    suspend fun selSupply(
        @Field("page") page: Int,
        @Field("type") type: Int? = null,
        @Field("state") state: Int? = null,
        @Field("keyword") keyword: String? = null,
        @Field("typeFirst") typeFirst: Int? = null,
        @Field("typeSecond") typeSecond: Int? = null,
        @Field("typeThird") typeThird: Int? = null,
        @Field("sort") sort: Int? = null,
        @Field("sortType") sortType: Int? = null,
        @Field("province") province: String? = null,
        @Field("city") city: String? = null,
        @Field("district") district: String? = null,
        @Field("minPrice") minPrice: String? = null,
        @Field("maxPrice") maxPrice: String? = null,
        @Field("minBatch") minBatch: String? = null,
        @Field("maxBatch") maxBatch: String? = null,
        @Field("shipping") shipping: Int? = 0,
        @Field("newDay") newDay: Int? = null,
        @Field("lng") lng: String? = null,
        @Field("lat") lat: String? = null
    ): BaseBean<List<GoodsBean>>

    /**
     * The narrowest of the three selProducts variants and the only one that sends identity. Called
     * with only page, the form holds just page.
     */
    @FormUrlEncoded
    @POST("products/selProducts")
    suspend fun selProducts(
        @Field("page") page: Int,
        @Field("typeFirst") typeFirst: Int? = null,
        @Field("typeSecond") typeSecond: Int? = null,
        @Field("typeThird") typeThird: Int? = null,
        @Field("sort") sort: Int? = null,
        @Field("sortType") sortType: Int? = null,
        @Field("keyword") keyword: String? = null,
        @Field("identity") identity: Int? = null,
    ): BaseBean<List<GoodsBean>>

    /* 供货评论 */
    @GET("products/selComment")
    suspend fun selComment(
        @Query("page") page: Int,
        @Query("userId") userId: Int? = null,
        @Query("productsId") productsId: Int,
        @Query("partId") partId: Int,
        @Query("type") type: Int = 1
    ): BaseBean<List<CommentBean>>

    /**
     * As a GET, its arguments go into the query string instead of a form body. A null userId is
     * dropped, while type defaults to 1 and is always present.
     */
    @GET("version/version")
    suspend fun version(
        @Query("userId") userId: Int?,
        @Query("token") token: String,
        @Query("type") type: Int = 1
    ): BaseBean<VersionBean>

    /**
     * The only non-suspend method. The returned Call does nothing until the caller runs execute()
     * or enqueue(), so it can be used outside coroutines. A Call runs once, so each further use
     * needs a new call to this method or clone().
     */
    @GET("oss/STSToken")
    fun stsToken(
        @Query("userId") userId: Int,
        @Query("token") token: String
    ): Call<BaseBean<OssBean>>

    /**
     * addrId defaults to null and is then omitted. isDefault is an Int and is posted as decimal
     * text.
     */
    @FormUrlEncoded
    @POST("user/addr")
    suspend fun addAddress(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("addrId") addrId: Int? = null,
        @Field("name") name: String,
        @Field("phone") phone: String,
        @Field("province") province: String,
        @Field("city") city: String,
        @Field("district") district: String,
        @Field("street") street: String,
        @Field("isDefault") isDefault: Int
    ): BaseBean<AddressBean>

    /**
     * addrId is a String here but an Int in addAddress. Both become text on the wire, so an Int id
     * can be passed as id.toString().
     */
    @FormUrlEncoded
    @POST("user/delAddr")
    suspend fun deleteAddress(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("addrId") addrId: String
    ): BaseBean<AddressBean>

    /**
     * Takes no page field, unlike the other list calls.
     */
    @FormUrlEncoded
    @POST("user/selAddr")
    suspend fun selAddress(
        @Field("userId") userId: Int,
        @Field("token") token: String
    ): BaseBean<List<AddressBean>>

    /**
     * Sends the usual credential pair under the rongUser path prefix and reads back a RoyunBean.
     */
    @FormUrlEncoded
    @POST("rongUser/getToken")
    suspend fun getRoyunToken(
        @Field("userId") userId: Int,
        @Field("token") token: String
    ): BaseBean<RoyunBean>

    /**
     * orders is one string serialized by the caller, and addrId is required. The result is
     * declared as java.util.ArrayList rather than List.
     */
    @FormUrlEncoded
    @POST("productsPay/getOrders")
    suspend fun getOrders(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("addrId") addrId: Int,
        @Field("orders") orders: String
    ): BaseBean<ArrayList<OrderBean>>

    /**
     * receive is an Int, and price is a String sent verbatim. voucher is dropped when null. No
     * typed data comes back, unlike applyRefund.
     */
    @FormUrlEncoded
    @POST("productsPay/applySale")
    suspend fun applySale(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String,
        @Field("receive") receive: Int,
        @Field("price") price: String,
        @Field("reason") reason: String,
        @Field("notes") notes: String,
        @Field("voucher") voucher: String? = null
    ): BaseBean<Any>

    /**
     * Has no price or receive field, unlike applySale, and answers with an OrderBean.
     */
    @FormUrlEncoded
    @POST("productsPay/applyRefund")
    suspend fun applyRefund(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String,
        @Field("reason") reason: String,
        @Field("notes") notes: String,
        @Field("voucher") voucher: String? = null
    ): BaseBean<OrderBean>

    /**
     * Keyed by cancelId rather than orderId, as are cancelRefund, agreeRefund, agreeSale,
     * sendBack, noSendBack, successfulInspection and inspectionDamage. The seller fields and
     * voucher are optional, so the smallest request holds just userId, token and cancelId.
     */
    @FormUrlEncoded
    @POST("productsPay/cancelSale")
    suspend fun cancelSale(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("cancelId") cancelId: String,
        @Field("sellerReason") sellerReason: String?=null,
        @Field("sellerNotes") sellerNotes: String?=null,
        @Field("voucher") voucher: String? = null
    ): BaseBean<Any>

    /**
     * Has the same field set as cancelSale but posts to a different path.
     */
    @FormUrlEncoded
    @POST("productsPay/cancelRefund")
    suspend fun cancelRefund(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("cancelId") cancelId: String,
        @Field("sellerReason") sellerReason: String?=null,
        @Field("sellerNotes") sellerNotes: String?=null,
        @Field("voucher") voucher: String? = null
    ): BaseBean<Any>

    /**
     * All three price adjustments are required strings, so a caller must send a value for each
     * even if only one changes.
     */
    @FormUrlEncoded
    @POST("productsPay/shipping")
    suspend fun shipping(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String,
        @Field("increasePrice") increasePrice: String,
        @Field("discountPrice") discountPrice: String,
        @Field("shippingPrice") shippingPrice: String
    ): BaseBean<Any>

    /**
     * The smallest of the cancelId calls: just the credential pair and cancelId.
     */
    @FormUrlEncoded
    @POST("productsPay/agreeRefund")
    suspend fun agreeRefund(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("cancelId") cancelId: String,
    ): BaseBean<Any>

    /**
     * shippingPrice is optional. When it is null, the form matches agreeRefund's field set, but on
     * a different path.
     */
    @FormUrlEncoded
    @POST("productsPay/agreeSale")
    suspend fun agreeSale(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("cancelId") cancelId: String,
        @Field("shippingPrice") shippingPrice: String?=null
    ): BaseBean<Any>

    /**
     * Has the same logistics fields as deliver, but is keyed by cancelId instead of orderId.
     */
    @FormUrlEncoded
    @POST("productsPay/sendBack")
    suspend fun sendBack(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("cancelId") cancelId: String,
        @Field("logisticsCompany") logisticsCompany: String,
        @Field("logisticsOrderNo") logisticsOrderNo: String
    ): BaseBean<Any>

    /**
     * Both logistics fields are required, non-null strings.
     */
    @FormUrlEncoded
    @POST("productsPay/deliver")
    suspend fun deliver(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String,
        @Field("logisticsCompany") logisticsCompany: String,
        @Field("logisticsOrderNo") logisticsOrderNo: String
    ): BaseBean<Any>

    /**
     * Takes only the credential pair and orderId, the same three fields as several other order
     * calls below.
     */
    @FormUrlEncoded
    @POST("productsPay/receipt")
    suspend fun receipt(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String
    ): BaseBean<Any>

    /**
     * Keyed by orderId even though the after-sale actions use cancelId. It returns one RefundBean.
     */
    @FormUrlEncoded
    @POST("productsPay/refundDetail")
    suspend fun refundDetail(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String,
    ): BaseBean<RefundBean>

    /**
     * type is required here and has no default. The reply is a list of SalesInfoBean.
     */
    @FormUrlEncoded
    @POST("productsPay/refundSaleDetail")
    suspend fun refundSaleDetail(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String,
        @Field("type") type: Int
    ): BaseBean<List<SalesInfoBean>>

    /**
     * reason is required and non-null.
     */
    @FormUrlEncoded
    @POST("productsPay/cancellationOrder")
    suspend fun cancellationOrder(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String,
        @Field("reason") reason: String
    ): BaseBean<Any>

    /**
     * type defaults to 1. keyword defaults to an empty string rather than null, so a keyword field
     * is always posted, unlike the nullable keyword filters elsewhere.
     */
    @FormUrlEncoded
    @POST("productsPay/selOrder")
    suspend fun selOrder(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("page") page: Int,
        @Field("state") state: Int,
        @Field("type") type: Int = 1,
        @Field("keyword") keyword: String = ""
    ): BaseBean<List<OrderBean>>

    /**
     * Every filter except page defaults to null and is omitted, so selPurchase(1) posts only
     * page=1.
     */
    @FormUrlEncoded
    @POST("purchase/selPurchase")
    suspend fun selPurchase(
        @Field("page") page: Int,
        @Field("typeFirst") typeFirst: Int? = null,
        @Field("typeSecond") typeSecond: Int? = null,
        @Field("typeThird") typeThird: Int? = null,
        @Field("sort") sort: Int? = null,
        @Field("source") source: String? = null,
        @Field("delivery") delivery: String? = null,
        @Field("sortType") sortType: Int? = null,
        @Field("keyword") keyword: String? = null,

        @Field("lat") lat: String? = null,
        @Field("lng") lng: String? = null,
    ): BaseBean<List<PurchaseBean>>

    /**
     * Needs no credentials. purchaseId is a String, as in updPurchase and purchase.
     */
    @FormUrlEncoded
    @POST("purchase/purchaseDetail")
    suspend fun selPurchaseInfo(
        @Field("purchaseId") purchaseId: String,
    ): BaseBean<PurchaseBean>

    /**
     * Shares productsPay/selOrderDetail with selOrderDetailList. The requests are identical; only
     * the declared result type differs, so the same reply is read as OrderInfoBean here and as
     * OrderBean there.
     */
    @FormUrlEncoded
    @POST("productsPay/selOrderDetail")
    suspend fun selOrderDetail(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String
    ): BaseBean<OrderInfoBean>

    /**
     * Field changes to either method should be mirrored in the other, since both map the same
     * endpoint.
     */
    @FormUrlEncoded
    @POST("productsPay/selOrderDetail")
    suspend fun selOrderDetailList(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String
    ): BaseBean<OrderBean>

    /**
     * Returns a plain String inside BaseBean rather than a model class.
     */
    @FormUrlEncoded
    @POST("productsPay/aliPay")
    suspend fun aliPay(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String
    ): BaseBean<String>

    /**
     * Sends the same request as aliPay on a different path and is answered with a WechatBean.
     */
    @FormUrlEncoded
    @POST("productsPay/weChat")
    suspend fun wechatPay(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String
    ): BaseBean<WechatBean>

    /**
     * Takes a single orderId but declares a list of OrderBean as its result.
     */
    @FormUrlEncoded
    @POST("productsPay/delOrder")
    suspend fun deleteOrder(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String
    ): BaseBean<List<OrderBean>>

    /**
     * Posted under the remind prefix rather than productsPay.
     */
    @FormUrlEncoded
    @POST("remind/remindDeliver")
    suspend fun remindDeliver(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String
    ): BaseBean<Any>

    /**
     * Has the same fields as remindDeliver; only the path differs.
     */
    @FormUrlEncoded
    @POST("remind/remindShipping")
    suspend fun remindShipping(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("orderId") orderId: String
    ): BaseBean<Any>

    /**
     * Takes only cancelId with the credential pair.
     */
    @FormUrlEncoded
    @POST("productsPay/noSendBack")
    suspend fun noSendBack(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("cancelId") cancelId: String
    ): BaseBean<Any>

    /**
     * Has the same field set as noSendBack, on its own path.
     */
    @FormUrlEncoded
    @POST("productsPay/successfulInspection")
    suspend fun successfulInspection(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("cancelId") cancelId: String
    ): BaseBean<Any>

    /**
     * saleReason and salePrice are required, while notes and saleVoucher drop out when null. It
     * answers with an OrderBean, like applyRefund.
     */
    @FormUrlEncoded
    @POST("productsPay/inspectionDamage")
    suspend fun inspectionDamage(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("cancelId") cancelId: String,
        @Field("saleReason") saleReason: String,
        @Field("salePrice") salePrice: String,
        @Field("notes") notes: String?= null,
        @Field("saleVoucher") saleVoucher: String? = null
    ): BaseBean<OrderBean>

    /**
     * Sends userId with phone and content but no token.
     */
    @FormUrlEncoded
    @POST("user/feedback")
    suspend fun feedback(
        @Field("userId") userId: Int,
        @Field("phone") phone: String,
        @Field("content") content: String
    ): BaseBean<Any>

    /**
     * All six detail fields are required, non-null strings, and price goes out as the caller's
     * text.
     */
    @FormUrlEncoded
    @POST("user/withdrawal")
    suspend fun withdrawal(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("name") name: String,
        @Field("card") card: String,
        @Field("bankCard") bankCard: String,
        @Field("bank") bank: String,
        @Field("price") price: String
    ): BaseBean<Any>

    /**
     * Paged, with a required type filter and no defaults.
     */
    @FormUrlEncoded
    @POST("user/accountDetails")
    suspend fun accountDetails(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("type") type: Int,
        @Field("page") page: Int
    ): BaseBean<List<AccountDetailsBean>>

    /**
     * Sends both oldPhone and phone together with captchaClient, alongside the credential pair.
     */
    @FormUrlEncoded
    @POST("user/rebinding")
    suspend fun rebinding(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("oldPhone") oldPhone: String,
        @Field("phone") phone: String,
        @Field("captchaClient") captchaClient: String
    ): BaseBean<Any>

    /**
     * Only the credential pair is sent.
     */
    @FormUrlEncoded
    @POST("user/cancellation")
    suspend fun cancellation(
        @Field("userId") userId: Int,
        @Field("token") token: String
    ): BaseBean<Any>

    /**
     * Sends username, password and captchaClient, with no userId or token.
     */
    @FormUrlEncoded
    @POST("user/backCaptcha")
    suspend fun backCaptcha(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("captchaClient") captchaClient: String
    ): BaseBean<Any>

    /**
     * productsId and partId are Strings here but Ints in selComment; both reach the server as
     * text. star is a Float converted with toString, so 4.5f is sent as "4.5" and 4f as "4.0".
     * type defaults to 1, as in selComment, and images is dropped when null.
     */
    @FormUrlEncoded
    @POST("products/comment")
    suspend fun comment(
        @Field("userId") userId: Int,
        @Field("token") token: String,
        @Field("productsId") productsId: String,
        @Field("orderId") orderId: String,
        @Field("normsId") normsId: Int,
        @Field("partId") partId: String,
        @Field("content") content: String,
        @Field("images") images: String? = null,
        @Field("star") star: Float,
        @Field("type") type: Int = 1
    ): BaseBean<Any>
}
