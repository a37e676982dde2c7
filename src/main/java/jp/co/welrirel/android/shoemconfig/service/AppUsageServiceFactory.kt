/*
 * Builds a Retrofit AppUsageService for a URL, or returns null when AppUsageUtil cannot turn the
 * URL into a base URL. Every request uses one OkHttp client with 60-second connect and read
 * timeouts and no redirect following. Before each call is sent, an interceptor adds an
 * emm-signature header, and Jackson reads the responses.
 */
package jp.co.welrirel.android.shoemconfig.service

import android.util.Log
import java.util.concurrent.TimeUnit
import jp.co.welrirel.android.shoemconfig.util.AppUsageUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class AppUsageServiceFactory {
    val TAG = javaClass.simpleName
    fun create(url: String): AppUsageService? {

        val baseUrl = AppUsageUtil.convertToBaseURL(url)
        if (baseUrl == null) {
            Log.e(TAG, "convertToBaseURL is null")
            return null
        }

        val builder = OkHttpClient.Builder().apply {
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            followRedirects(false)
        }
        // Sign each request body with its SHA-256 hash
        builder.addInterceptor { chain ->
            val request = chain.request()
            val body = AppUsageUtil.bodyToString(request.body())
            // When bodyToString gives null, the empty string is hashed instead.
            val emmSignature = AppUsageUtil.hashSHA256String(body ?: "")
            // header replaces any existing emm-signature value, and the method and body are
            // carried over unchanged.
            return@addInterceptor chain.proceed(
                request.newBuilder()
                    .header("emm-signature", emmSignature)
                    .method(request.method(), request.body()).build()
            )
        }

        val retrofitBuilder = Retrofit.Builder().apply {
                baseUrl(baseUrl)
                addConverterFactory(JacksonConverterFactory.create())
                client(builder.build())
            }

        return retrofitBuilder.build()
            .create(AppUsageService::class.java)
    }
}
