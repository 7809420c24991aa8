/*
 * Reads and changes guard addresses for wearers and users over the network. Every method is a
 * suspend function that calls one endpoint on WanRetrofitClient.service inside safeApiCall, runs
 * the raw response through executeResponse, and returns the Result that comes back. The repository
 * keeps no state of its own, so its methods can be called in any order.
 */
package com.gy.jidian.http.repository

import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.http.BaseRepository
import com.gy.jidian.http.Result
import com.gy.jidian.http.WanRetrofitClient
import com.gy.jidian.http.bean.Address
import com.gy.jidian.util.LogUtil

class AddressRepository : BaseRepository() {

    /**
     * Lists guard entries for one wearer as UserWearerGuard items; getGuardAddressList below lists
     * Address items by user instead.
     */
    suspend fun getAddressList(wearerId: String): Result<List<UserWearerGuard>> {
        // Logs the call name at error level on every call.
        LogUtil.e("getAddressList")
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.addressList(wearerId)
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }

    /**
     * Looks up addresses by user id rather than wearer id, typed as Address.
     */
    suspend fun getGuardAddressList(
        userId: String
    ): Result<List<Address>> {
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.guardAddressList(userId)
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }

    suspend fun getAddressById(id: String): Result<UserWearerGuard> {
        // No errorMessage is passed here, so safeApiCall's own default for that argument applies.
        return safeApiCall({
            val response = WanRetrofitClient.service.addressInfo(id)
            executeResponse(response)
        })
    }

    suspend fun addAddress(
        userId: String,
        wearerId: String,
        guardName: String,
        address: String,
        lat: String,
        lng: String,
        protectRadius: String,
        isProtect: String
    ): Result<Boolean> {
        return safeApiCall({
            // The service call takes address before guardName, the reverse of this method's
            // parameter order; keep the two in step when either signature changes.
            val response = WanRetrofitClient.service.addAddress(
                userId,
                wearerId,
                address,
                guardName,
                lat,
                lng,
                protectRadius,
                isProtect
            )
            executeResponse(response)
        })
    }

    /**
     * Deletes a single address by its id and returns the Boolean from executeResponse.
     */
    suspend fun deleteAddress(id: String): Result<Boolean> {
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.delAddress(id)
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }

    /**
     * 更新地址
     */
    suspend fun updateAddress(
        id: String,
        wearerId: String,
        guardName: String,
        address: String,
        lat: String,
        lng: String,
        protectRadius: String,
        isProtect: String
    ): Result<Boolean> {
        // Same argument order as addAddress: address is sent before guardName.
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.updateAddress(
                    id,
                    wearerId,
                    address,
                    guardName,
                    lat,
                    lng,
                    protectRadius,
                    isProtect
                )
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }

    /**
     * 更新守护地址启用状态
     */
    suspend fun updateGuardAddressUse(
        id: String,
        isEnable: String
    ): Result<Boolean> {
        // isEnable is forwarded as a string exactly as given, with no check of its value here.
        return safeApiCall(
            call = {
                val response = WanRetrofitClient.service.updateGuardAddressUse(
                    id,
                    isEnable
                )
                executeResponse(response)
            },
            errorMessage = "发生未知错误"
        )
    }
}
