package com.meldarel.youxuan.bean

import java.io.Serializable

/**
 * 评论
 */
data class CommentBean(val commentId: Int, val content: String, val createTime: String,
                       val headImage: String, val mold: Int, val nickName: String, val partId: Int,
                       val productsCommentList: List<CommentBean>, val productsId: Int,
                       val star: Float, val type: Int, val userId: Int, val zan: Int,
                       val images:String,val norms:String): Serializable
