/*
 * Loads one wearer's info by id as a Result, with the service request run inside the lambda handed
 * to safeApiCall and passed through executeResponse.
 */
package com.gy.jidian.http.repository

import com.gy.jidian.http.BaseRepository
import com.gy.jidian.http.Result
import com.gy.jidian.http.WanRetrofitClient
import com.gy.jidian.http.bean.v2.WearerInfo

class WearerRepository: BaseRepository() {

    suspend fun getWearer(wearerId: String): Result<WearerInfo> {
        return safeApiCall({ executeResponse(WanRetrofitClient.service.getWearer(wearerId)) }, errorMessage = "发生未知错误")
    }
}
