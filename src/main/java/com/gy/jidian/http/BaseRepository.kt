/*
 * Gives subclasses member forms of the top-level safeApiCall and executeResponse in
 * com.gy.jidian.base; the T and Test variants forward to them unchanged.
 */
package com.gy.jidian.http

import com.gy.jidian.base.BaseResponse

private const val UNKNOWN_ERROR = "发生未知错误"

/**
 * Base of the repositories: its calls are the functions of base/BaseRepository.kt.
 */
open class BaseRepository {
    /**
     * Fully qualified so the call reaches the top-level function; an unqualified call would
     * resolve to this member and recurse.
     */
    suspend fun <T> safeApiCall(call: suspend () -> Result<T>, errorMessage: String = UNKNOWN_ERROR) =
        com.gy.jidian.base.safeApiCall(call, errorMessage)

    suspend fun <T> safeApiCallT(call: suspend () -> Result<T>, errorMessage: String = UNKNOWN_ERROR) =
        safeApiCall(call, errorMessage)

    suspend fun <T> safeApiCallTest(call: suspend () -> Result<T>, errorMessage: String = UNKNOWN_ERROR) =
        safeApiCall(call, errorMessage)

    suspend fun <T : Any> executeResponse(response: BaseResponse<T>) = com.gy.jidian.base.executeResponse(response)

    suspend fun <T : Any> executeResponseTest(response: BaseResponse<T>) = executeResponse(response)
}
