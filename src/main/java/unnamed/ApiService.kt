/*
 * Declares the server endpoints as Retrofit POST calls, each returning an RxJava2 Observable that
 * callers subscribe on the io scheduler and observe on the main thread. ApiServiceProvider builds
 * the single implementation. AppBootstrapper polls getAppConfigInfo and getAdsList, HomeFragment
 * calls fetchConfig before starting the VPN, and InsertAd sends uploadAdEvent and uploadAdRevenue.
 */
package unnamed

import com.brivovel.ambitious.ui.httpretrofit.data.AccessData
import com.brivovel.ambitious.ui.httpretrofit.data.AdsListViewData
import com.brivovel.ambitious.ui.httpretrofit.data.AppConfigInfoData
import com.brivovel.ambitious.ui.httpretrofit.data.ConfigData
import com.brivovel.ambitious.ui.httpretrofit.data.CostData
import com.brivovel.ambitious.ui.httpretrofit.data.IpConfigData
import com.brivovel.ambitious.ui.httpretrofit.data.RecorderData
import com.brivovel.ambitious.ui.httpretrofit.data.ScreentKeyData
import com.brivovel.ambitious.ui.httpretrofit.data.UserWordsData
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The app's server API. Map bodies are sent as JSON objects; RequestBody bodies as given.
 */
interface ApiService {
    @POST("api/screen/key")
    fun getScreenKey(@Body body: RequestBody): Observable<ScreentKeyData>

    @POST("api/user/record")
    fun saveRecord(@Body body: RequestBody): Observable<RecorderData>

    @POST("api/app/config")
    fun getAppConfigInfo(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<AppConfigInfoData>

    @POST("api/servers")
    fun fetchServers(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<AccessData>

    @POST("api/node/config")
    fun fetchConfig(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ConfigData>

    /**
     * {channel} is substituted into the URL path. AppBootstrapper passes a fixed channel string.
     */
    @POST("api/ads/{channel}")
    fun getAdsList(@Path("channel") channel: String, @Body params: Map<String, @JvmSuppressWildcards Any>): Observable<AdsListViewData>

    /**
     * The caller builds the RequestBody itself; InsertAd serializes a map with Gson and sends it
     * as application/json.
     */
    @POST("api/ads/event")
    fun uploadAdEvent(@Body body: RequestBody): Observable<RecorderData>

    /**
     * Unlike the other map endpoints, values here may be null, because InsertAd fills this map
     * from nullable revenue fields.
     */
    @POST("api/ads/revenue")
    fun uploadAdRevenue(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<CostData>

    @POST("api/ip")
    fun queryIpConfig(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<IpConfigData>

    @POST("api/feedback")
    fun submitFeedback(@Body body: RequestBody): Observable<UserWordsData>
}
