/*
 * Fetches a user's current data as a Result by giving safeApiCall a lambda that passes the service
 * response to executeResponse, with a fixed error message.
 */
package com.gy.jidian.http.repository

import com.gy.jidian.http.BaseRepository
import com.gy.jidian.http.Result
import com.gy.jidian.http.WanRetrofitClient
import com.gy.jidian.http.bean.CurrData

class RealTimeDataRespository: BaseRepository() {
    suspend fun getCurrData(userId: String): Result<CurrData> {
        return safeApiCall({ executeResponse(WanRetrofitClient.service.userCurrData(userId)) }, errorMessage = "发生未知错误")
    }
}
