/*
 * Fetches location, track, fall, leave-home, member and live data from the server, with one
 * suspend method per remote call. Each method passes its arguments unchanged to the matching
 * WanRetrofitClient.service call and runs the result through executeResponse. It wraps that step
 * in a lambda handed to safeApiCall, which returns a typed Result. The methods share no state and
 * need no call order.
 */
package com.gy.jidian.http.repository

import com.gy.jidian.bean.LiveData
import com.gy.jidian.http.BaseRepository
import com.gy.jidian.http.Result
import com.gy.jidian.http.WanRetrofitClient
import com.gy.jidian.http.bean.CurrLocResponse
import com.gy.jidian.http.bean.TaskBean
import com.gy.jidian.http.bean.UserFamilyInfo
import com.gy.jidian.http.bean.realtimeData
import okhttp3.RequestBody

/**
 * It declares no fields of its own, so callers can invoke any method on its own or concurrently
 * with others.
 */
class LocationRepository : BaseRepository() {
    /**
     * 用户运动轨迹实时数据
     */
    suspend fun userTrackPoint(body: RequestBody): Result<List<realtimeData>> =
        safeApiCall({ executeResponse(WanRetrofitClient.service.userTrackPoint(body)) }, "发生未知错误")


    /**
     * 上传跌倒信息
     */
    suspend fun upLoadFall(userId: String,lat: String,lng: String,address: String): Result<Boolean> =
        safeApiCall({ executeResponse(WanRetrofitClient.service.upLoadFall(userId,lat,lng,address)) }, "发生未知错误")
    /**
     * 上传离家出走消息
     */
    suspend fun upLoadOut(userId: String,lat: String,lng: String): Result<Boolean> =
        safeApiCall({ executeResponse(WanRetrofitClient.service.upLoadOut(userId,lat,lng)) }, "发生未知错误")


    // 获取用户当前位置
    suspend fun userCurrLoc(userIds: String) : Result<List<CurrLocResponse>> = safeApiCall( {executeResponse(WanRetrofitClient.service.userCurrLoc(userIds))}, "发生未知错误")

    /**
     * It sends only wearerId and expects a list of TaskBean, and it passes the same fixed message
     * to safeApiCall as its sibling methods.
     */
    suspend fun getToadyLocation(wearerId : String) : Result<List<TaskBean>> = safeApiCall( {executeResponse(WanRetrofitClient.service.getToadyLocation(wearerId))}, "发生未知错误")

    /**
     * 获取可查看的成员
     */
    suspend fun getToSeeMember(userId: String): Result<List<UserFamilyInfo>> =
        safeApiCall({ executeResponse(WanRetrofitClient.service.getToSeeMember(userId)) }, "发生未知错误")

    /**
     * 去看这个人实时数据
     */
    suspend fun getLiveData(
        userId: String
    ): Result<List<LiveData>> =
        safeApiCall({ executeResponse(WanRetrofitClient.service.getLiveData(userId)) }, "发生未知错误")



}
