package com.gy.jidian.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The server address setting: when the system property jidian.host is set, the code's server
 * address 203.0.113.10 becomes that host and the IP-location service goes to port 8087 there.
 */
fun serverUrl(url: String): String {
    val host = System.getProperty("jidian.host") ?: return url
    return url.replace("https://apis.map.qq.com", "http://$host:8087").replace("203.0.113.10", host)
}

object WanRetrofitClient {
    val service: WanService by lazy {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(request.newBuilder().url(serverUrl(request.url().toString())).build())
        }.build()
        Retrofit.Builder().baseUrl(WanService.BASE_URL).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(WanService::class.java)
    }
}
