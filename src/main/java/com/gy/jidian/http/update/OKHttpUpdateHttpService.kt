/*
 * Serves the update library's GETs with one OkHttp client: params become query parameters, and the
 * outcome comes back on OkHttp's callback thread as body text or an error.
 */
package com.gy.jidian.http.update

import com.xuexiang.xupdate.proxy.IUpdateHttpService
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The update check's HTTP over OkHttp: a GET with the params as the query string.
 */
class OKHttpUpdateHttpService : IUpdateHttpService {
    private val client = OkHttpClient()

    override fun asyncGet(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
        val httpUrl = HttpUrl.get(url).newBuilder()
        // Values go through toString, so {page=2} adds ?page=2 to the url.
        params.forEach { (name, value) -> httpUrl.addQueryParameter(name, value.toString()) }
        client.newCall(Request.Builder().url(httpUrl.build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callBack.onError(e)

            // use closes the response after reading; a non-2xx reply is reported as an IOException
            // such as "HTTP 404".
            override fun onResponse(call: Call, response: Response) = response.use {
                if (it.isSuccessful) callBack.onSuccess(it.body()!!.string())
                else callBack.onError(IOException("HTTP " + it.code()))
            }
        })
    }
}
