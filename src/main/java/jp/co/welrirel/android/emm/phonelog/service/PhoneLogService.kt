package jp.co.welrirel.android.emm.phonelog.service

import java.util.concurrent.TimeUnit
import jp.co.welrirel.android.emm.phonelog.model.room.PhoneLogResponse
import jp.co.welrirel.android.shoemconfig.util.AppUsageUtil
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The phone-log server: each upload posts its rows as JSON to the URL the springboard stored.
 */
interface PhoneLogService {
    @POST
    suspend fun upload(@Url url: String, @Body body: List<@JvmSuppressWildcards Any>): Response<PhoneLogResponse>

    companion object {
        /** The reply code that marks the rows as received */
        const val RESPONSE_CODE_SUCCESS = "200"

        /** Built as service/AppUsageServiceFactory.kt builds its client; null for a URL that cannot be used. */
        fun create(url: String): PhoneLogService? {
            val baseUrl = AppUsageUtil.convertToBaseURL(url) ?: return null
            val client = OkHttpClient.Builder().apply {
                connectTimeout(60, TimeUnit.SECONDS)
                readTimeout(60, TimeUnit.SECONDS)
                followRedirects(false)
            }.build()
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(client)
                .build()
                .create(PhoneLogService::class.java)
        }

        /** Posts the rows; true only when the server answers with RESPONSE_CODE_SUCCESS. */
        suspend fun send(url: String, body: List<Any>): Boolean {
            val service = create(url) ?: return false
            return try {
                val response = service.upload(url, body)
                response.isSuccessful && response.body()?.code == RESPONSE_CODE_SUCCESS
            } catch (e: Exception) {
                false
            }
        }
    }
}
