package com.meldarel.youxuan.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Also the row of the Room table user (one column per property, key userId).
 */
@Entity(tableName = "user")
data class UserBean(
    var addr: String, //地址
    var birthday: String?, //生日
    var card: Int,
    var collect: Int, //收藏的商品数量
    var createTime: String?,
    var deal: Int,
    var headImage: String, //头像
    var integral: String?, //积分
    var nickName: String, //用户昵称
    var phone: String, //用户手机号
    var role: String, //角色
    var sex: Int, //性别
    var token: String, //令牌
    @PrimaryKey val userId: Int, //用户id
    var balance: String? //余额
) {
    /**
     * Fills only null fields from oldUser, keeping values already set here; a null oldUser changes
     * nothing.
     */
    fun update(oldUser: UserBean?) {
        oldUser?.let {
            // Other fields, such as addr or balance, are never copied back.
            if (birthday == null) {
                birthday = it.birthday
            }
            if (createTime == null) {
                createTime = it.createTime
            }
            if (phone == null) {
                phone = it.phone
            }
            if (token == null) {
                token = it.token
            }
        }
    }
}
