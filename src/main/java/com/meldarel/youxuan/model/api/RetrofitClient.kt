/*
 * Builds the Retrofit clients for HttpApi. One lazily created OkHttpClient is shared by both
 * properties. It has a 10-second call timeout, logs full bodies and keeps cookies in
 * SharedPreferences, so session cookies carry across calls.
 */
package com.meldarel.youxuan.model.api

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.utils.BASE_URL
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {
    private val cookieJar: PersistentCookieJar by lazy {
        PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(BaseApp.context))
    }
    private val okHttpClient: OkHttpClient by lazy {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        OkHttpClient.Builder()
            .callTimeout(10L,TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .addInterceptor(interceptor)
            .build()
    }
    /**
     * A getter, so every read builds a new Retrofit and HttpApi proxy; only the OkHttpClient and
     * its cookie jar are reused.
     */
    val retrofit: HttpApi
        get() = Retrofit.Builder().baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(HttpApi::class.java)

    /**
     * Same setup with base URL BASE_URL + "kuaidi/". The trailing slash keeps relative endpoint
     * paths under that segment.
     */
    val kuaidiRetrofit: HttpApi
        get() = Retrofit.Builder().baseUrl(BASE_URL + "kuaidi/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(HttpApi::class.java)
}
