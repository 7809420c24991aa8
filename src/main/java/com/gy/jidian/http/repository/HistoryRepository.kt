/*
 * Fetches family members, history track lists and details, and a user's per-day location, step,
 * calorie and stay data from the remote service. Every method follows the same path: it calls one
 * method on WanRetrofitClient.service, passes the response to executeResponse, and runs both
 * inside safeApiCall to get a typed Result. The class keeps no state, so the methods are
 * independent and need no call order.
 */
package com.gy.jidian.http.repository

import com.gy.jidian.http.BaseRepository
import com.gy.jidian.http.Result
import com.gy.jidian.http.WanRetrofitClient
import com.gy.jidian.http.bean.CalorieEst
import com.gy.jidian.http.bean.HistoryTrackBean
import com.gy.jidian.http.bean.Stay
import com.gy.jidian.http.bean.StepEst
import com.gy.jidian.http.bean.Track
import com.gy.jidian.http.bean.TrackPoint
import com.gy.jidian.http.bean.User

class HistoryRepository : BaseRepository() {
    suspend fun getUserFamilys(userId: String): Result<List<User>> {
        // The service call and executeResponse both run inside the call lambda. The errorMessage
        // text given here is the same in every method of this class.
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.getUserFamily(userId)
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }

    /**
     * Takes only userId and returns one HistoryTrackBean, not a list, unlike the per-day methods.
     */
    suspend fun getHistoryList(userId: String): Result<HistoryTrackBean> {
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.historyTrackList(userId)
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }

    /**
     * Keyed by trackId rather than userId.
     */
    suspend fun getHistoryDetails(trackId: String): Result<Track> {
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.historyTrackDetails(trackId)
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }

    /**
     * The date string goes to the service unchanged; nothing here checks or converts its format.
     */
    suspend fun getLocationDataByDay(userId: String, date: String): Result<List<TrackPoint>> {
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.locationDataByDay(userId, date)
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }

    /**
     * Returns one StepEst for the day rather than a list.
     */
    suspend fun getStepDataByDay(userId: String, date: String): Result<StepEst> {
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.stepDataByDay(userId, date)
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }

    suspend fun getCalorieDataByDay(userId: String, date: String): Result<CalorieEst> {
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.calorieDataByDay(userId, date)
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }

    /**
     * Returns a list, like getLocationDataByDay.
     */
    suspend fun getStayDataByDay(userId: String, date: String): Result<List<Stay>> {
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.stayDataByDay(userId, date)
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }
}
