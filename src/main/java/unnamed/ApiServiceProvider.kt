/*
 * Provides the one shared ApiService that every network call in the app goes through.
 */
package unnamed

import com.brivovel.ambitious.GApplication
import com.brivovel.ambitious.R
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one ApiService of the app, on the base URL that R.string.api_base_url sets.
 */
object ApiServiceProvider {
    /**
     * Built on the first getApiService call under lazy's default synchronized mode, so
     * GApplication.instance must already exist by then. Gson converts bodies and the RxJava2
     * adapter turns calls into Observables.
     */
    private val service: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(GApplication.instance.getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    fun getApiService(): ApiService = service
}
