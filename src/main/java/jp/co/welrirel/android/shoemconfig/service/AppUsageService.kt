package jp.co.welrirel.android.shoemconfig.service

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The app-usage server, created by AppUsageServiceFactory.
 */
interface AppUsageService {
    /** Posts the usage to the configured address (AppUsageUrl) */
    @POST
    suspend fun postAppUsage(@Url url: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<ResponseBody>
}
