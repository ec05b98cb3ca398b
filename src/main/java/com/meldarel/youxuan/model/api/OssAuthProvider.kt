/*
 * Supplies temporary STS credentials to the OSS SDK: each token request looks up the current user,
 * calls the stsToken endpoint synchronously and wraps the returned credentials in an
 * OSSFederationToken. The last token built is kept in authToken.
 */
package com.meldarel.youxuan.model.api

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.logd

class OssAuthProvider : OSSFederationCredentialProvider() {
    val TAG = OssAuthProvider::class.java.simpleName
    var authToken: OSSFederationToken? = null
    @Throws(Exception::class)
    override fun getFederationToken():OSSFederationToken {
        logd(TAG,"thread==" + Thread.currentThread().name)
        val user = UserHelper.getSyncUser() ?: throw ClientException("user_empty")
        val data = RetrofitClient.retrofit.stsToken(user.userId,user.token).execute().body()
            ?:throw ClientException("user_empty")
        // Only status 1 yields new credentials; any other status leaves authToken as it was.
        if (data.statusCode == 1){
            val credentials = data.data.credentials
            authToken = OSSFederationToken(credentials.accessKeyId,
                credentials.accessKeySecret,credentials.securityToken,credentials.expiration)
        }
        // A non-1 status reuses the previous token, and with no token yet this throws.
        return authToken?:throw  Exception("111")
    }
}
