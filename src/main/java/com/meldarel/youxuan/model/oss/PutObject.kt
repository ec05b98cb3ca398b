/*
 * Pairs an OSS upload request with its result so callers get both from one return.
 */
package com.meldarel.youxuan.model.oss

import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

data class PutObject(val putObjectRequest: PutObjectRequest, val putObjectResult: PutObjectResult)
