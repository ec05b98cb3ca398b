/*
 * Shows the signed-in user's avatar, nickname, ID, sex and birthday, and lets the user edit every
 * field except the ID. Each edit ends in updateUserInfo, which sends one changed value with the
 * stored user's credentials. It then redraws the screen through setUser from the user the server
 * returns and saves that user with UserHelper. Data is reloaded from UserHelper in onResume, so
 * the screen refreshes whenever it comes back to the foreground. Avatar edits go from showPhoto or
 * openPhotoAlbum through uploadImage. Nickname edits return through onActivityResult under
 * USER_NAME_CODE.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.model.api.UserException
import com.meldarel.youxuan.model.oss.UploadHelper
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.converToDate
import com.meldarel.youxuan.utils.getChineseDay
import com.meldarel.youxuan.utils.getDay
import com.meldarel.youxuan.utils.jumpUpdateName
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.image.pickAvatarSingle
import com.meldarel.youxuan.utils.image.takePhoto
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.PickerError
import com.ypx.imagepicker.data.OnImagePickCompleteListener2
import kotlinx.android.synthetic.main.activity_mine_info.*
import java.util.Calendar

class MineInfoActivity : BaseActivity() {

    /**
     * Latest user shown on screen. It stays null until initData's request finishes, so opening the
     * name screen before then passes an empty name.
     */
    var userBean: UserBean? = null

    /**
     * Request code for the name screen. onActivityResult matches on it, so the same value must be
     * used when launching and when checking.
     */
    val USER_NAME_CODE = 1

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarView(v_status)
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .init()
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text = getString(R.string.mine_info)
        ll_avatar.setOnClickListener {
            showPhoto()
        }
        // The ID cannot be edited; tapping it only shows a toast.
        ll_user_id.setOnClickListener {
            showToast(getString(R.string.user_id_not_edit))
        }
        ll_username.setOnClickListener {
            jumpUpdateName(this, USER_NAME_CODE, userBean?.nickName ?: "")
        }
        ll_sex.setOnClickListener {
            showSexDialog()
        }
        ll_birth.setOnClickListener {
            showBirth(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in initView picks up changes saved to UserHelper while another
        // screen was on top.
        initData()
    }

    private fun showBirth(v: View) {
        val curr = Calendar.getInstance()
        val minDate = Calendar.getInstance()
        val maxDate = Calendar.getInstance()
        // Calendar months start at zero, so 0 is January. The range runs from 1 Jan 1900 to the
        // current moment, because maxDate keeps its creation time. The wheel starts at 1 Jan 2001.
        minDate.set(1900, 0, 1)
        curr.set(2001, 0, 1)
        // The lambda's v shadows the method parameter. The chosen date is formatted by getDay and
        // sent as the birthday field only.
        val pickerView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val day = getDay(date)
            updateUserInfo(birthday = day)
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))//分年月日时分秒
                .setDate(curr)
                .setRangDate(minDate, maxDate)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(true)//是否显示为对话框样式
                .build()
        // The picker is built with isDialog(true); the null check skips the custom bottom layout
        // if no dialog was created. The layout pins the dialog full-width at the bottom with a
        // slide animation and 30% dim.
        val dialog = pickerView.dialog
        if (dialog != null) {
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            pickerView.dialogContainerLayout.layoutParams = params
            val dialogWindow = dialog.window
            dialogWindow?.setWindowAnimations(R.style.picker_view_slide_anim)
            dialogWindow?.setGravity(Gravity.BOTTOM)
            dialogWindow?.setDimAmount(0.3f)
        }
        pickerView.show()
    }

    private fun showPhoto() {
        val bottomDialog = BottomSheetDialog(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.item_photo, null)
        contentView.findViewById<TextView>(R.id.tv_photo).setOnClickListener {
            // The sheet is closed before the camera opens, so it is gone when the user returns.
            bottomDialog.dismiss()
            takePhoto(this, object : OnImagePickCompleteListener2 {
                override fun onImagePickComplete(items: ArrayList<ImageItem>?) {
                    items?.let {
                        // Only the first picked image is used.
                        val imageItem = items[0]
                        logd(TAG, "image==${imageItem.path}mimType==${imageItem.mimeType}")
                        uploadImage(imageItem)
                    }
                }

                // A failed pick is ignored, so the avatar stays as it was.
                override fun onPickFailed(error: PickerError?) {
                }
            }, true)
        }
        contentView.findViewById<TextView>(R.id.tv_mine_photo_album).setOnClickListener {
            openPhotoAlbum()
            bottomDialog.dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            bottomDialog.dismiss()
        }
        bottomDialog.setContentView(contentView)
        bottomDialog.show()

    }

    private fun openPhotoAlbum() {
        pickAvatarSingle(this, object : OnImagePickCompleteListener2 {
            override fun onImagePickComplete(items: ArrayList<ImageItem>?) {
                items?.let {
                    val imageItem = items[0]
                    // Logs cropUrl because this path crops the avatar. uploadImage prefers cropUrl
                    // over path.
                    logd(TAG, "image==${imageItem.cropUrl}mimType==${imageItem.mimeType}")
                    uploadImage(imageItem)
                }
            }

            override fun onPickFailed(error: PickerError?) {
            }
        })
    }


    fun uploadImage(imageItem: ImageItem) {
        request({
            // For example, an album pick with a crop sends the cropped file, while a camera shot
            // without cropUrl sends its original path.
            val imagePath = if (imageItem.cropUrl != null) {
                imageItem.cropUrl;
            } else {
                imageItem.path;
            }
            val mimeType = imageItem.mimeType
            val upload = UploadHelper.upload(imagePath, mimeType)
            // Only the storage object key, not a full URL, is sent to the server as headImage.
            val key = upload.putObjectRequest.objectKey
            updateUserInfo(headImage = key)
            // 上传头像
        }, {
        })
    }

    private fun showSexDialog() {
        val bottomDialog = BottomSheetDialog(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.item_sex, null)
        contentView.findViewById<TextView>(R.id.tv_man).setOnClickListener {
            // Sex is coded 1 for man and 0 for woman. setUser shows any value other than 0 as man.
            updateUserInfo(sex = 1)
            bottomDialog.dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_woman).setOnClickListener {
            updateUserInfo(sex = 0)
            bottomDialog.dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            bottomDialog.dismiss()
        }
        bottomDialog.setContentView(contentView)
        bottomDialog.show()

    }


    private fun initData() {
        request({
            // A missing stored user raises UserException inside request, so setUser is not
            // reached.
            val user = UserHelper.getUser() ?: throw UserException()
            userBean = user
            setUser(user)
        })
    }

    private fun setUser(user: UserBean) {
        Glide.with(this).load(user.headImage).into(avatar)
        tv_username.text = user.nickName
        tv_userId.text = user.userId.toString()
        tv_sex.text = getString(if (user.sex == 0) R.string.woman else R.string.man)
        val birthday = user.birthday
        // With no birthday, tv_birth keeps whatever text it already had.
        if (birthday != null) {
            val date = converToDate(birthday)
            tv_birth.text=getChineseDay(date)
        }
    }

    /**
     * Callers pass exactly one argument. For example, tapping "man" calls updateUserInfo(sex = 1),
     * which sends empty strings for headImage, birthday and nickName. Sex itself stays null when
     * not given, not zero.
     */
    fun updateUserInfo(
            headImage: String? = null, birthday: String? = null,
            nickName: String? = null, sex: Int? = null) {
        request({
            val user = UserHelper.getUser() ?: throw UserException()
            // Each caller sets one field and leaves the rest null; those go out empty, which the
            // server leaves unchanged.
            val response = httpApi.updateUserInfo(user.userId,
                    user.token,
                    phone = "",
                    headImage = headImage ?: "",
                    birthday = birthday ?: "",
                    nickName = nickName ?: "",
                    addr = "",
                    sex = sex)
            // The redraw and the saved copy both use the server's returned user, not the arguments
            // passed in.
            val updatedUser = response.apiData()
            setUser(updatedUser)
            // Kept for later edits such as the name screen.
            userBean = updatedUser
            // Saving here lets the next initData in onResume show the updated values rather than
            // stale ones.
            UserHelper.updateUser(updatedUser)
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_info
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the name screen triggers an update; a cancelled edit changes
        // nothing. A missing extra sends an empty nickname.
        if (resultCode == Activity.RESULT_OK && requestCode == USER_NAME_CODE) {
            data?.let {
                updateUserInfo(nickName = data.getStringExtra(UpdateNameActivity.USER_NAME))
            }
        }
    }
}
