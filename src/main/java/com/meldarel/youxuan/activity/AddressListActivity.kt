/*
 * Shows the signed-in user's addresses in a list and either hands a tapped address back to the
 * caller or lets the user batch-delete, edit or add addresses. initView wires every listener, puts
 * the screen in normal mode and calls initData, which fetches the list, marks the selected row
 * through changeSelect and fills the adapter. All handlers share adapter.data, adapter.mode and
 * each AddressBean's isDelete, isSelect and isDefault flags. Results from the edit and add screens
 * come back through onActivityResult, which merges them into adapter.data in place.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.AddressAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.AddressBean
import com.meldarel.youxuan.model.api.UserException
import com.meldarel.youxuan.utils.ADDRESS
import com.meldarel.youxuan.utils.ADD_ADDRESS
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpAddAddress
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.widget.LinearItemDecoration

class AddressListActivity : BaseActivity() {
    /**
     * Address passed in under the ADDRESS extra; when non-null, changeSelect marks the row with
     * the same addrId instead of the default row.
     */
    var currentAddress: AddressBean? = null
    lateinit var adapter: AddressAdapter
    /**
     * Read from the MSG extra; 0 means tapping a row returns that address and finishes, and
     * onActivityResult treats other values differently when an edit or add makes a default.
     */
    var type = 0
    /**
     * Request codes for the add and edit screens; onActivityResult branches on them.
     */
    val ADDRESS_CODE=1
    val EDIT_ADDRESS_CODE=2

    override fun getLayoutId(): Int {
        return R.layout.activity_address_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        type = intent.getIntExtra(MSG, 0)
        currentAddress = intent.getSerializableExtra(ADDRESS) as AddressBean?
        ImmersionBar.with(this).statusBarView(findViewById(R.id.v_status)).init()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.please_select_address)
        findViewById<Button>(R.id.bt_new_address).setOnClickListener {
            jumpAddAddress(this, ADDRESS_CODE)
        }
        adapter = AddressAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            LinearItemDecoration(
                1
            )
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Toggles between normal mode (0) and batch-delete mode (1)
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            adapter.mode = if (adapter.mode == 0) 1 else 0
            // Full refresh so every row is rebound after the mode flips, not only visible changes.
            changeMode(adapter.mode)
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val addressBean = adapter.data[position]
            when(view.id){
                R.id.tv_editors->{
                    jumpAddAddress(this,EDIT_ADDRESS_CODE,addressBean)
                }
                R.id.iv_select->{
                    // In delete mode the selector toggles the row's delete mark, then the delete
                    // button colour and the all-select icon are brought back in line with the
                    // data; outside delete mode it returns the address only when type is 0.
                    if (adapter.mode==1){
                        addressBean.isDelete=!addressBean.isDelete
                        adapter.notifyItemChanged(position)
                        isExitDelete()
                        isAllDeleteSelect()
                    }else{
                        if (type==0){
                            setResultAddFinish(addressBean)
                        }
                    }

                }
            }
        }
        // Taps on the row itself return the address when type is 0.
        adapter.setOnItemClickListener { adapter, view, position ->
            val addressBean = adapter.data[position] as AddressBean
            if (type == 0) {
                setResultAddFinish(addressBean)
            }
        }
        findViewById<ImageView>(R.id.iv_all_select).setOnClickListener {
            // isAllDeleteSelect reports whether every row is already marked, so inverting it gives
            // the new state for all rows: with 2 of 3 marked it returns false and all three become
            // marked.
            val isSelect = !isAllDeleteSelect()
            adapter.data.forEach {
                it.isDelete = isSelect
            }
            adapter.notifyDataSetChanged()
            findViewById<ImageView>(R.id.iv_all_select).setImageResource(if (isSelect) R.mipmap.ic_select else R.mipmap.ic_unselect)
        }
        findViewById<Button>(R.id.bt_delete).setOnClickListener {
            // Collects the addrId of each marked row; with none marked the click does nothing.
            val deleteIds = mutableListOf<Int>()
          adapter.data.forEach {
                if (it.isDelete){
                    deleteIds.add(it.addrId)
                }
            }
            if (deleteIds.isEmpty()){
                return@setOnClickListener
            }
            // Disabled while the request runs and re-enabled in both the success and the failure
            // callback.
            findViewById<Button>(R.id.bt_delete).isEnabled=false
            request({
                val user = UserHelper.getAuthUser()
                // The ids are sent as the list's toString form, so ids 3 and 7 go out as "[3, 7]".
                val apiData = httpApi.deleteAddress(user.userId,user.token,deleteIds.toString()).apiData()
                Log.d("onError","addrId=="+deleteIds.toString())
                // After the server call returns, each id removes the first row with that addrId;
                // the break stops at one removal per id.
                deleteIds.forEach {
                    val iterator = adapter.data.iterator()
                    while (iterator.hasNext()){
                        val addressBean= iterator.next()
                        if (it!=null&&addressBean.addrId==it){
                            iterator.remove()
                            break
                        }
                    }
                }
                adapter.notifyDataSetChanged()
                findViewById<Button>(R.id.bt_delete).isEnabled=true
                // Resyncs the all-select icon; a list emptied by the delete shows it unselected.
                isAllDeleteSelect()
            },{
                findViewById<Button>(R.id.bt_delete).isEnabled=true

            })
        }
        changeMode(0)
        initData()
    }

    /**
     * Counts a row as marked only if its isDelete is set; an empty list counts as none. Any mark
     * colours the delete button colorPrimary, otherwise colorC.
     */
    private fun isExitDelete() {
        val isExit=if (adapter.data.isEmpty()) false else{
            var isDeleteExit=false
            adapter.data.forEach {
                if (it.isDelete) {
                    isDeleteExit=true
                }
            }
            isDeleteExit
        }
        findViewById<Button>(R.id.bt_delete).setBackgroundColor(ContextCompat.getColor(this,if (isExit)R.color.colorPrimary else R.color.colorC ))
    }

    /**
     * Hands the chosen address back under ADD_ADDRESS with RESULT_OK and closes the screen.
     */
    private fun setResultAddFinish(addressBean: AddressBean) {
        val intent = Intent()
        intent.putExtra(ADD_ADDRESS, addressBean)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    /**
     * Reloads the list whenever the login state changes.
     */
    override fun loginChange() {
        initData()
    }

    /**
     * True only when the list is non-empty and every row is marked; as a side effect it also sets
     * the all-select icon, so callers use it both to query and to refresh.
     */
    internal fun isAllDeleteSelect(): Boolean {
        val isAll=if (adapter.data.isEmpty()) false else{
            var isExit=true
            adapter.data.forEach {
                if (!it.isDelete) {
                    isExit=false
                }
            }
            isExit
        }

        findViewById<ImageView>(R.id.iv_all_select).setImageResource(if (isAll) R.mipmap.ic_select else R.mipmap.ic_unselect)
        return isAll
    }

    /**
     * Mode 0 shows the batch-delete label and the new-address button and hides the delete bar; any
     * other mode shows the perform label and the delete bar instead.
     */
    private fun changeMode(mode: Int) {
        if (mode == 0) {
            findViewById<TextView>(R.id.tv_right).text = getString(R.string.delete_in_batches)
            findViewById<Button>(R.id.bt_new_address).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_delete).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_right).text = getString(R.string.perform)
            findViewById<Button>(R.id.bt_new_address).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_delete).visibility = View.VISIBLE
        }
    }

    private fun initData() {
        request({
            // With no stored user a UserException carrying the user_empty text is thrown before
            // any API call.
            val user = UserHelper.getUser() ?: throw UserException(1, getString(R.string.user_empty))
            val apiData =
                httpApi.selAddress(user.userId, user.token).apiData() as List<AddressBean>
            // Selection flags are set before setList so rows bind with them from the start.
            changeSelect(apiData)
            adapter.setList(apiData)

        })
    }

    /**
     * With no currentAddress each row is first cleared and then selected only if isDefault is 1;
     * with one, only the matching addrId is set true and other rows keep their flag. For example,
     * currentAddress with addrId 5 selects row 5.
     */
    private fun changeSelect(apiData: List<AddressBean>) {
        apiData.forEach {
            if (currentAddress==null){
                it.isSelect=false
                if (it.isDefault==1){
                    it.isSelect=true
                }
            }else{
                if (it.addrId==currentAddress!!.addrId){
                    it.isSelect=true
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode== Activity.RESULT_OK){
            when(requestCode){
                EDIT_ADDRESS_CODE->{
                    if (data!=null){
                        val addressBean = data.getSerializableExtra(ADD_ADDRESS) as AddressBean?
                        if (addressBean!=null){
                            if (type==0){
                                // An edited address that became default clears isDefault on every
                                // row, so only the replacement below carries it.
                                if (addressBean.isDefault==1){
                                    adapter.data.forEach {
                                        it.isDefault = 0
                                    }
                                }
                                // The labeled run returns the first index whose addrId matches, or
                                // -1; the edited row is replaced in place and nothing is inserted
                                // when no row matches.
                                val indexOfFirst = run loop@{
                                    adapter.data.forEachIndexed { index: Int, itemAddress: AddressBean ->
                                        if (itemAddress.addrId == addressBean.addrId) {
                                            return@loop index
                                        }
                                    }
                                    return@loop -1
                                }
                                if (indexOfFirst!=-1){
                                    adapter.data[indexOfFirst] = addressBean
                                    logd(TAG,"indexOfFist==="+indexOfFirst)
                                }

                            }else{
                                // For any type other than 0, a new default also clears every row's
                                // selection and selects the edited address.
                                if (addressBean.isDefault==1){
                                    adapter.data.forEach {
                                        it.isDefault = 0
                                        it.isSelect=false
                                    }
                                    addressBean.isSelect=true
                                }
                                val indexOfFirst = run loop@{
                                    adapter.data.forEachIndexed { index: Int, itemAddress: AddressBean ->
                                        if (itemAddress.addrId == addressBean.addrId) {
                                            return@loop index
                                        }
                                    }
                                    return@loop -1
                                }
                                if (indexOfFirst!=-1){
                                    adapter.data[indexOfFirst] = addressBean
                                    logd(TAG,"indexOfFist==="+indexOfFirst)
                                }
                            }
                            // Reapplies selection from currentAddress or the default flag before
                            // redrawing every row.
                            changeSelect(adapter.data)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
                ADDRESS_CODE->{
                    if (data!=null){
                        val addressBean = data.getSerializableExtra(ADD_ADDRESS) as AddressBean?
                        if (addressBean!=null){
                            // A new default clears isDefault on the existing rows; when type is 1
                            // the new address is also marked selected.
                            if (addressBean.isDefault==1){
                                adapter.data.forEach {
                                    it.isDefault = 0
                                }
                                adapter.notifyDataSetChanged()
                                if (type==1){
                                    addressBean.isSelect=true
                                }
                            }
                        }
                        if (addressBean!=null){
                            // New addresses go to the top of the list at position 0.
                            adapter.addData(0,addressBean)
                        }
                    }
                }
            }
        }
    }
}
