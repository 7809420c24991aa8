/*
 * Wraps the account and user endpoints of WanRetrofitClient.service as suspend functions. They
 * cover login, SMS codes, registration, password and profile updates, avatar and feedback upload,
 * and a daily task list. Every method follows one path: a lambda calls the service, passes the
 * response to executeResponse, and is handed to a BaseRepository helper that returns a Result of
 * the expected type. The class holds no fields, so calls share no state here and need no fixed
 * order. Each call must run inside a coroutine because every method suspends.
 */
package com.gy.jidian.http.repository

import com.gy.jidian.http.BaseRepository
import com.gy.jidian.http.Result
import com.gy.jidian.http.WanRetrofitClient
import com.gy.jidian.http.bean.InitUserData
import com.gy.jidian.http.bean.TaskBean
import com.gy.jidian.http.bean.User
import com.gy.jidian.http.bean.v2.UserInfo
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Extends BaseRepository to reach safeApiCall, safeApiCallT and executeResponse; nothing is
 * overridden.
 */
class UserRepository  : BaseRepository(){

    /**
     * 登录
     */
    suspend fun login(account: String, password: String): Result<User> {
        // The service call sits inside a lambda, so safeApiCall makes it, not this line. No
        // errorMessage is given, so that parameter's default applies.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.login(account, password)) })
    }

    /**
     * 账号注销
     */
    suspend fun deleteAcc(account: String): Result<String> {
        // Deletion takes only the account string, and the Result carries a String rather than a
        // User.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.delete(account)) })
    }

    /**
     * 验证码登录
     */
    suspend fun loginByCode(
        messageId: String, /*code:验证码*/
        code: String, /*phone:电话号*/
        phone: String
    ): Result<User> {
        // Forwards the arguments in the order messageId, code, phone, matching this method's own
        // parameter order.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.loginByCode(messageId,code,phone)) })
    }

    /**
     * 登录获取验证码
     */
    suspend fun sendSMSCode(account: String): Result<String> {
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.sendSMSCode(account)) })
    }

    /**
     * 注册获取验证码
     */
    suspend fun sendSMSCodeForRegister(account: String): Result<String> {
        // Has the same shape as sendSMSCode; only the service endpoint differs, and the Result is
        // again a String.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.sendSMSCodeForRegister(account)) })
    }

    /**
     * 忘记密码获取验证码
     */
    suspend fun sendSMSCodeForForget(account: String): Result<String> {
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.sendSMSCodeForForget(account)) })
    }

    /**
     * 登录验证码验证
     */
    suspend fun verifyCode(account: String, messageId: String, code: String): Result<User> {
        // The only method here that goes through safeApiCallT instead of safeApiCall; its call
        // lambda is built the same way.
        return safeApiCallT(
            call = {
                executeResponse(
                    WanRetrofitClient.service.verifyCode(
                        account,
                        messageId, code
                    )
                )
            })
    }

    /**
     * 登录电话
     */
    suspend fun verifyPhone(account: String, token: String): Result<User> {
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.verifyPhone(
                        account,
                        token
                    )
                )
            })
    }

    /**
     * 忘记密码电话
     */
    suspend fun verifyPhoneForForget(account: String, token: String): Result<User> {
        // Takes the same arguments and returns the same Result<User> as verifyPhone, but uses the
        // forget-password endpoint.
        return safeApiCall(
            call = {
                executeResponse(
                    WanRetrofitClient.service.verifyPhoneForForget(
                        account,
                        token
                    )
                )
            })
    }

    /**
     * 注册
     */
    suspend fun register(account: String, passwrod: String): Result<Boolean> {
        // Passes the parameter passwrod through unchanged, and the Result is a Boolean.
        return safeApiCall(call = {
            executeResponse(
                WanRetrofitClient.service.register(
                    account,
                    passwrod
                )
            )
        })
    }

    //初始化接口
    suspend fun initialize(initData: String): Result<Boolean> {
        // Supplies a fixed message meaning an unknown error occurred as errorMessage. userInfo,
        // updateUserInfo, getUserInfo, userFeedback and getToadyLocationTest pass the same
        // message.
        return safeApiCall(call = { executeResponse(WanRetrofitClient.service.initialize(initData)) }, errorMessage = "发生未知错误")
    }
    //userId：用户id，newPass：新密码
    suspend fun updatePass(userId: String, newPass: String): Result<Boolean> {
        return safeApiCall(call = { executeResponse(WanRetrofitClient.service.updatePass(userId, newPass)) })
    }
    //用户初始化登录
    suspend fun userInfo(userId: String): Result<InitUserData> {
        // Sends a fixed "w" as the second service argument after userId, so callers cannot vary
        // it.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.userInfo(userId,"w")) },
            errorMessage = "发生未知错误"
        )
    }
    //修改用户设置
    suspend fun updateUserInfo(
            userId: String, name: String, sex: String,
            phone: String, birthday: String, areaInfo: String,
            idcard: String, address: String, wechat: String, job: String
    ): Result<Boolean> {
        // All ten strings are forwarded by position, so this order must match the service method's
        // parameters. Swapping two would still compile but would send values under the wrong
        // fields.
        return safeApiCall(
                call = { executeResponse(WanRetrofitClient.service.updateUserInfo(userId,name,sex,phone,birthday,areaInfo,idcard,address,wechat,job)) },
                errorMessage = "发生未知错误"
        )
    }
    //获取用户信息
    suspend fun getUserInfo(userId: String): Result<UserInfo> {
        // Returns the v2 UserInfo bean, not the InitUserData that userInfo returns.
        return safeApiCall(
                call = { executeResponse(WanRetrofitClient.service.getUserInfo(userId)) },
                errorMessage = "发生未知错误"
        )
    }

    //修改用户头像
    suspend fun updateUserAvatar(
        head: MultipartBody.Part,
        map: Map<String, RequestBody>
    ): Result<String> {
        // Sends the avatar as one multipart part, together with the named text parts in map.
        return safeApiCall(call = {
            executeResponse(
                WanRetrofitClient.service.updateUserAvatar(
                    head,
                    map
                )
            )
        })
    }

    //意见反馈
    suspend fun userFeedback(pictures:MutableList<MultipartBody.Part>,map:Map<String, RequestBody>): Result<String> {
        // pictures is a list, so one request can carry several image parts alongside the map
        // fields.
        return safeApiCall(call = { executeResponse(WanRetrofitClient.service.userFeedback(pictures,map)) },errorMessage = "发生未知错误")
    }

    //当日数据
   suspend fun getToadyLocationTest(): Result<List<TaskBean>> {
        // Takes no arguments and yields a list of TaskBean.
        return safeApiCall(call = { executeResponse(WanRetrofitClient.service.getToadyLocationTest()) },errorMessage = "发生未知错误")
    }

}
