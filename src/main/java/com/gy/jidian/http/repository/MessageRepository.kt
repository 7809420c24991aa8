/*
 * Loads a user's system and warning message lists and one message's detail as Result values. Each
 * method hands safeApiCall a lambda that runs the service call through executeResponse, with one
 * shared error message.
 */
package com.gy.jidian.http.repository

import com.gy.jidian.http.BaseRepository
import com.gy.jidian.http.Result
import com.gy.jidian.http.WanRetrofitClient
import com.gy.jidian.http.bean.Message

class MessageRepository : BaseRepository() {
    suspend fun getSystemMsgList(userId: String): Result<List<Message>> {
        return safeApiCall({ executeResponse(WanRetrofitClient.service.systemMsgList(userId)) }, errorMessage = "发生未知错误")
    }

    suspend fun getWarningMsgList(userId: String):  Result<List<Message>> {
        return safeApiCall({ executeResponse(WanRetrofitClient.service.warningMsgList(userId)) }, errorMessage = "发生未知错误")
    }

    /**
     * Keyed by message id rather than user id.
     */
    suspend fun getMsgDetail(messageId: String): Result<Message> {
        return safeApiCall({ executeResponse(WanRetrofitClient.service.msgDetail(messageId)) }, errorMessage = "发生未知错误")
    }
}
