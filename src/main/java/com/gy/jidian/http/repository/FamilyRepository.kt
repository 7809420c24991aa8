/*
 * Wraps family, wearer and device endpoints of WanRetrofitClient.service in suspend functions that
 * each return a Result. Each method builds the service call inside a lambda around executeResponse
 * and passes that lambda, with one fixed error message, to safeApiCall; both come from
 * BaseRepository. addDevice alone goes through the Test variants of those two helpers. The class
 * keeps no state of its own, so its methods can be called in any order.
 */
package com.gy.jidian.http.repository

import com.gy.jidian.bean.Device
import com.gy.jidian.bean.UserWearer
import com.gy.jidian.bean.UserWearerBind
import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.bean.UserWearerInfo
import com.gy.jidian.http.BaseRepository
import com.gy.jidian.http.Result
import com.gy.jidian.http.WanRetrofitClient
import com.gy.jidian.http.bean.UserCount
import com.gy.jidian.util.LogUtil
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FamilyRepository : BaseRepository() {
    /**
     * Passes userId with a fixed second argument "w" to getUerInfo. The payload type is nullable,
     * so a successful Result may still carry no UserCount.
     */
    suspend fun getUserInfo(userId: String): Result<UserCount?> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.getUerInfo(userId, "w")
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }

    suspend fun getFamilyList(userId: String): Result<List<UserWearerBind>> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.getFamilyList(userId)
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }

    suspend fun bindFamily(userId: String, wearerId: String): Result<Boolean> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.bindFamily(userId, wearerId)
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }

    /**
     * The bind id is sent to the service's delFamilyMember endpoint. It is not a wearer id, so
     * callers must pass the id of the binding itself.
     */
    suspend fun unbindFamily(bindId: String): Result<Boolean> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.delFamilyMember(bindId)
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }

    /**
     * Looks the member up by bind id. The nullable payload type means a success can still hold no
     * UserWearerInfo.
     */
    suspend fun getFamilyInfo(bindId: String): Result<UserWearerInfo?> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.getInfo(bindId)
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }

    suspend fun updateRelation(bindId: String, relation: String): Result<Boolean> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.updateRelation(bindId, relation)
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }

    suspend fun addFamily(userId: String, name: String, phone: String): Result<UserWearer?> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.addFamily(userId, name, phone)
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }

    /**
     * Logs both ids through LogUtil before the request. It then uses safeApiCallTest and
     * executeResponseTest instead of the helpers every other method here uses, so its results and
     * errors may be handled differently.
     */
    suspend fun addDevice(wearerId: String, deviceId: String): Result<Device?> {
        LogUtil.e("test_response", "wearerId:" + wearerId + ",deviceId:" + deviceId)
        return safeApiCallTest(
            call = {
                executeResponseTest(
                    WanRetrofitClient.service.addDevice(wearerId, deviceId)
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }


    suspend fun delDevice(wearerId: String): Result<Boolean> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.delDevice(wearerId)
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }

    /**
     * The list type allows null elements, so callers must check each UserWearerGuard before
     * reading it.
     */
    suspend fun getGuardAddress(userId: String, wearerId: String): Result<List<UserWearerGuard?>> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.getGuardAddresses(userId, wearerId)
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }

    /**
     * Uses the same two ids as getGuardAddress but calls a separate endpoint and adds a fixed
     * third argument "1".
     */
    suspend fun getEnableGuardAddresses(
        userId: String,
        wearerId: String
    ): Result<List<UserWearerGuard?>> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.getEnableGuardAddresses(
                        userId,
                        wearerId,
                        "1"
                    )
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }

    /**
     * Every field is a String and is forwarded by position. Reordering parameters here, or in the
     * service method, would silently send values into the wrong fields without a compile error.
     */
    suspend fun updateWearer(
        wearerId: String,
        name: String,
        phone: String,
        sex: String,
        age: String,
        height: String,
        weight: String,
        behaviorType: String
    ): Result<Boolean> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.updateWearer(
                        wearerId,
                        name,
                        phone,
                        sex,
                        age,
                        height,
                        weight,
                        behaviorType
                    )
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }


    /**
     * Forwards the prepared multipart file part and the map of extra form parts unchanged. Callers
     * must build both, and the payload is a nullable String.
     */
    suspend fun updateUserWearerAvatar(
        head: MultipartBody.Part,
        map: Map<String, RequestBody>
    ): Result<String?> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.updateUserWearerAvatar(head,map)
                )
            }
            ,
            errorMessage = "发生未知错误"
        )
    }
}
