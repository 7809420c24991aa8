/*
 * Wraps each device-related request of WanRetrofitClient.service in the same two steps: the
 * service call goes inside executeResponse, and that goes inside a lambda handed to safeApiCall
 * from BaseRepository. Each method passes its arguments through unchanged and returns the Result
 * type safeApiCall yields. All methods pass the same errorMessage, so that text alone cannot tell
 * which request failed. The repository holds no state of its own, so its methods can be called in
 * any order.
 */
package com.gy.jidian.http.repository

import com.gy.jidian.bean.Device
import com.gy.jidian.http.BaseRepository
import com.gy.jidian.http.Result
import com.gy.jidian.http.WanRetrofitClient
import com.gy.jidian.http.bean.DeviceReaTimeInfo

/**
 * 设备仓库类，专门处理设备相关的API请求
 */
class DeviceRepository : BaseRepository() {
    /**
     * 获取设备的实时信息
     * deviceId: 设备ID
     */
    suspend fun getDeviceDetail(deviceId: String): Result<DeviceReaTimeInfo> {
        // The request is built inside the call lambda rather than here, so it is only sent when
        // safeApiCall invokes that lambda; the value executeResponse produces from the service
        // response is what the lambda yields.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.getDeviceDetail(deviceId)) },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 获取用户下的所有设备信息
     * userIds: 用户ID
     */
    suspend fun getDeviceDetailByUserId(userIds: String): Result<List<DeviceReaTimeInfo>> {
        // userIds is one String forwarded as is; unlike getDeviceDetail, the Result wraps a List
        // of DeviceReaTimeInfo rather than a single record.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.getDeviceDetailByUser(userIds)) },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 添加新设备
     * userId: 用户ID
     * name: 设备名称
     * mac: 设备MAC地址
     */
    suspend fun addDevice(userId: String, name: String, mac: String): Result<Boolean> {
        // userId, name and mac are positional Strings, so their order here must match the
        // parameter order of service.addDevice or values land in the wrong fields.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.addDevice(userId, name, mac)) },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 更新设备信息
     * deviceId: 设备ID
     * battery: 电池电量
     * signalIntensity: 信号强度
     * memory: 内存
     * runTime: 运行时间
     */
    suspend fun updateDevice(
        deviceId: String,
        battery: String,
        signalIntensity: String,
        memory: String,
        runTime: String
    ): Result<Boolean> {
        // All five values are Strings sent without parsing or range checks here, so a battery or
        // runTime value reaches the service exactly as the caller formatted it.
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.updateDevice(deviceId, battery, signalIntensity, memory, runTime)
                )
            },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 删除设备
     * deviceId: 设备ID
     */
    suspend fun deleteDevice(deviceId: String): Result<Boolean> {
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.deleteDevice(deviceId)) },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 检查用户添加设备的条件
     * userId: 用户ID
     */
    suspend fun checkAddEssential(userId: String): Result<Int> {
        // This is the only method here whose Result carries an Int, passed through from the
        // response unchanged.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.checkAddEssential(userId)) },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 绑定设备
     * userId: 用户ID
     * deviceId: 设备ID
     */
    suspend fun bindDevice(userId: String, deviceId: String): Result<Boolean> {
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.bindDevice(userId, deviceId)) },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 解绑设备
     * userId: 用户ID
     * deviceId: 设备ID
     */
    suspend fun unbindDevice(userId: String, deviceId: String): Result<Boolean> {
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.unbindDevice(userId, deviceId)) },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 设置设备工作模式
     * deviceId: 设备ID
     * mode: 工作模式
     */
    suspend fun setWorkMode(deviceId: String, mode: Int): Result<Boolean> {
        // mode is an Int, while setGPSInterval below takes its interval as a String.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.setWorkMode(deviceId, mode)) },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 设置GPS间隔
     * deviceId: 设备ID
     * interval: 间隔
     */
    suspend fun setGPSInterval(deviceId: String, interval: String): Result<Boolean> {
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.setGPSInterval(deviceId, interval)) },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 配置WIFI
     * deviceId: 设备ID
     * mac: 设备MAC地址
     * ssid: WIFI SSID
     * pass: WIFI 密码
     */
    suspend fun setWIFIConfigure(deviceId: String, mac: String, ssid: String, pass: String): Result<Boolean> {
        // The ssid and pass values are forwarded as given, with no checks for empty or invalid
        // input.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.setWIFIConfigure(deviceId, mac, ssid, pass)) },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 重置设备
     * deviceId: 设备ID
     */
    suspend fun reset(deviceId: String): Result<Boolean> {
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.reset(deviceId)) },
            errorMessage = "发生未知错误",
        )
    }

    /**
     * 获取设备信息
     * deviceId: 设备ID
     */
    suspend fun deviceInfo(deviceId: String): Result<Device> {
        // This returns the Device bean, a different type from the DeviceReaTimeInfo that
        // getDeviceDetail returns for the same deviceId.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.deviceInfo(deviceId)) },
            errorMessage = "发生未知错误",
        )
    }
}
