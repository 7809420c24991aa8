/*
 * Helpers that run suspend API calls and turn a BaseResponse into Result.Success or Result.Error
 * based on its success flag.
 */
package com.gy.jidian.base

import com.gy.jidian.http.Result
import com.gy.jidian.util.LogUtil
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T : Any> apiCall(call: suspend () -> BaseResponse<T>): BaseResponse<T> {
    return call.invoke()
}

suspend fun <T> safeApiCall(
    call: suspend () -> Result<T>,
    errorMessage: String
): Result<T> {
    return try {
        // Any Exception from call becomes a Result.Error holding an IOException with errorMessage
        // as its message and the original exception as its cause.
        call()
    } catch (e: Exception) {
        // An exception was thrown when calling the API so we're converting this to an IOException
        Result.Error(IOException(errorMessage, e))
    }
}

suspend fun <T : Any> executeResponse(
    response: BaseResponse<T>,
    successBlock: (suspend CoroutineScope.() -> Unit)? = null,
    errorBlock: (suspend CoroutineScope.() -> Unit)? = null
): Result<T> {
    return coroutineScope {
        // Runs errorBlock or successBlock before building the result; for example, success=false
        // with msg="timeout" gives Result.Error(IOException("timeout")). When success is true,
        // null data throws at the !! operator.
        if (!response.success) {
            LogUtil.e("response", "error")
            errorBlock?.invoke(this)
            Result.Error(IOException(response.msg))
        } else {
            LogUtil.e("response", "success")
            successBlock?.invoke(this)
            Result.Success(response.data!!)
        }
    }
}
