/*
 * Shows the delivery-tracking screen for one order. The order arrives as a serializable intent
 * extra and is kept in orderInfoBean. initAddress fills the receiver and carrier header from it.
 * initData maps the carrier name to a code, signs a JSON query and sends it through kuaiApi. The
 * returned trace entries go into KuaidiAdapter, which draws them as a timeline with a status
 * label, icon, date and connecting line. initView must assign both lateinit fields before initData
 * runs, because the request callback reads them.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.KuaidiListBean
import com.meldarel.youxuan.bean.OrderInfoBean
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.converToDate
import com.meldarel.youxuan.utils.copyTextIntoClipboard
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.md5
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.wuliuQuan

import kotlinx.android.synthetic.main.activity_kuaidi.*

import java.util.Calendar

class KuaidiActivity : BaseActivity() {
    /**
     * Assigned in initView before initData starts, so the request callback can always call setList
     * on it.
     */
    lateinit var adapter: KuaidiAdapter
    lateinit var orderInfoBean: OrderInfoBean
    /**
     * Lookup from the carrier's display name, as stored on the order, to the code sent in the
     * query.
     */
    val kuaidiMap:Map<String,String> = wuliuQuan
    override fun initView(savedInstanceState: Bundle?) {
        toolbar.setNavigationOnClickListener { finish() }
        showDark(toolbar.getStatusView())
        recyclerView.layoutManager= LinearLayoutManager(this)
        adapter= KuaidiAdapter()
        recyclerView.adapter=adapter

        // The cast has no fallback: a missing extra or one of another type throws here. It must
        // run before initAddress and initData, since both read orderInfoBean.
        orderInfoBean = intent.getSerializableExtra(MSG) as OrderInfoBean
        initAddress(orderInfoBean)

        initData()
    }
    private fun initData() {
        request({
            // An unknown or blank carrier name gives no code. The request then ends with a toast
            // and sends nothing, leaving the list empty.
            val companyCode = kuaidiMap[orderInfoBean.logisticsCompany]
            if (companyCode == null || companyCode.isEmpty()) {
                showToast("未找到该物流公司")
                return@request
            }
            val param = mapOf(
                "com" to companyCode,
                "num" to orderInfoBean.logisticsOrderNo,
                "phone" to orderInfoBean.receiptPhone,
                "resultv2" to "1"
            )
            // The same serialized string is both signed and sent. Serializing the map again, or in
            // a different key order, would produce a sign that no longer matches the payload.
            val paramStr = GsonUtil.gsonString(param)
            logd(TAG, "param==" + param.toString())
            // sign = md5(param + key + customer)
            val sign = (paramStr + "YOUR_KUAIDI100_KEY" + "YOUR_KUAIDI100_CUSTOMER").md5()
            logd(TAG, "sign==" + sign)
            val queryKuaidi = kuaiApi.queryKuaidi("YOUR_KUAIDI100_CUSTOMER", sign, paramStr)
            // Only status 200 fills the list. Any other status shows the server message and keeps
            // whatever the list already held.
            if (queryKuaidi.status == 200) adapter.setList(queryKuaidi.data)
            else showToast(queryKuaidi.message)
        })
    }

    private fun initAddress(orderInfoBean: OrderInfoBean) {
        tv_name.text = orderInfoBean.receiptName
        tv_phone.text = orderInfoBean.receiptPhone
        tv_address.text = orderInfoBean.receiptAddr
        // With no carrier name the whole logistics row is hidden, so the copy button is never
        // wired.
        if (orderInfoBean.logisticsCompany.isNullOrEmpty()){
            ll_wuliu.visibility = View.GONE
        }else{
            ll_wuliu.visibility = View.VISIBLE
            tv_wuliu.text = orderInfoBean.logisticsCompany
            // A missing tracking number shows "0", and the copy button copies that displayed text,
            // not the raw field.
            tv_bianhao.text = orderInfoBean.logisticsOrderNo?:"0"
            tv_wuliu_fuzhi.setOnClickListener {
                copyTextIntoClipboard(tv_bianhao.text)
                showToast("复制成功")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_kuaidi
    }

    inner class KuaidiAdapter:RecyclerView.Adapter<ViewHolder>(){
        /**
         * Stays null until setList, so getItemCount reports 0 and onBindViewHolder is never
         * reached with null data.
         */
        var data:List<KuaidiListBean>?=null
        fun setList(data:List<KuaidiListBean>){
            this.data=data
            // A full rebind is needed because the in-transit label depends on the whole list, not
            // just one row.
            notifyDataSetChanged()
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(this@KuaidiActivity).inflate(R.layout.item_kuaidi,parent,false))
        }

        override fun getItemCount(): Int {
            return data?.size?:0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bean = data?.get(position)
            val calendar = Calendar.getInstance()
            logd(TAG, "time==" + bean!!.time)
            // If parsing fails, calendar keeps the current time, so the row shows the moment of
            // binding instead of the event time.
            try {
                val date = converToDate(bean.time, "yyyy-MM-dd HH:mm:ss")
                calendar.time=date
            } catch (e: Exception) {
                logd(TAG, "time==" + e.message)
            }
            // MONTH is zero-based, hence +1. Fields are not zero-padded, so 09:05 on 3 March shows
            // as "3-3" and "9:5".
            holder.tv_data.text = "${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DATE]}"
            holder.tv_data_time.text = "${calendar[Calendar.HOUR_OF_DAY]}:${calendar[Calendar.MINUTE]}"
            holder.tv_state_content.text = bean.context
            // Hides the connector under the last row. With 3 items, position 2 gives 3 == 2+1.
            if (itemCount == position+1) holder.tv_line.visibility = View.INVISIBLE
            else holder.tv_line.visibility = View.VISIBLE
            // Holders are recycled, so every visibility is reset before the status branch.
            // Otherwise a row reused from a dot-only entry would keep its hidden label.
            holder.vCircle.visibility=View.GONE
            holder.ll_time.visibility=View.VISIBLE
            holder.tv_state.visibility = View.VISIBLE
            holder.iv_state.visibility = View.VISIBLE
            // Status is matched as a string against a mix of numeric codes and Chinese words.
            // Anything unlisted, null included, falls to the else branch.
            when(bean.status){
                "0"->{//已下单
                    holder.tv_state.text="已下单"
                    holder.iv_state.setImageResource(R.mipmap.ic_yixiadan)
                }
                "揽收"->{//已揽件
                    holder.tv_state.text="已揽件"
                    holder.iv_state.setImageResource(R.mipmap.ic_yilanjian)
                }
                "派件"->{//派件中
                    holder.tv_state.text="派送中"
                    holder.iv_state.setImageResource(R.mipmap.ic_paisongzhong)
                }
                "签收"->{//已签收
                    holder.tv_state.text="已签收"
                    holder.iv_state.setImageResource(R.mipmap.ic_yiqianshou)
                }
                "4"->{//退签
                    holder.tv_state.text="退签"
                    holder.iv_state.setImageResource(R.mipmap.ic_yiqianshou)
                }
                "13"->{//清关异常
                    holder.tv_state.text="清关异常"
                    holder.iv_state.setImageResource(R.mipmap.ic_paisongzhong)
                }
                "14"->{//拒签
                    holder.tv_state.text="拒签"
                    holder.iv_state.setImageResource(R.mipmap.ic_paisongzhong)
                }
                "6"->{//退回中
                    holder.tv_state.text="退回中"
                    holder.iv_state.setImageResource(R.mipmap.ic_paisongzhong)
                }
                "7"->{//转投
                    holder.tv_state.text="转投"
                    holder.iv_state.setImageResource(R.mipmap.ic_paisongzhong)
                }
                "10"->{//待清关
                    holder.tv_state.text="待清关"
                    holder.iv_state.setImageResource(R.mipmap.ic_paisongzhong)
                }
                "11"->{//清关中
                    holder.tv_state.text="清关中"
                    holder.iv_state.setImageResource(R.mipmap.ic_paisongzhong)
                }
                "12"->{//已清关
                    holder.tv_state.text="已清关"
                    holder.iv_state.setImageResource(R.mipmap.ic_paisongzhong)
                }
                "2"->{
                    holder.tv_state.text="快递100无法解析的状态"
                    // This status clears the icon instead of picking one.
                    holder.iv_state.setImageDrawable(null)
                }
                "在途"->{// only the first in-transit entry gets the label, later ones show a dot
                    // The first in-transit entry of the list, wherever it is bound from, gets the
                    // label and icon. Every later one shows only the dot.
                    if(data!!.indexOfFirst { it.status == "在途" } == position) {
                        holder.tv_state.text="运输中"
                        holder.iv_state.setImageResource(R.mipmap.ic_paisongzhong)
                    }else{
                        holder.ll_time.visibility=View.INVISIBLE
                        holder.tv_state.visibility=View.INVISIBLE
                        holder.iv_state.visibility=View.INVISIBLE
                        holder.vCircle.visibility=View.VISIBLE
                    }
                }else->{
                // The fallback label and icon apply to any status not matched above.
                holder.tv_state.text="待取件"
                holder.iv_state.setImageResource(R.mipmap.ic_yilanjian)
            }
            }
        }
    }
    /**
     * Looks up each row's views once when the row is inflated. It is nested rather than inner, so
     * it holds no reference to the activity.
     */
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val tv_data:TextView=itemView.findViewById(R.id.tv_data)
        val tv_data_time:TextView=itemView.findViewById(R.id.tv_data_time)
        val tv_state_content:TextView=itemView.findViewById(R.id.tv_state_content)
        val tv_state:TextView=itemView.findViewById(R.id.tv_state)
        val iv_state:ImageView=itemView.findViewById(R.id.iv_state)
        val tv_line:View=itemView.findViewById(R.id.tv_line)
        val vCircle:View=itemView.findViewById(R.id.v_circle)
        val ll_time:View=itemView.findViewById(R.id.ll_time)
    }
}
