/*
 * Checks that executeResponse maps a BaseResponse flagged false to Result.Error carrying the
 * server's message, and one flagged true to Result.Success with its data. It also checks that
 * safeApiCall turns a thrown exception into Result.Error with the supplied message and that
 * exception as its cause.
 */
package com.gy.jidian.base

import com.gy.jidian.http.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseRepositoryTest {

    @Test
    fun refusedResponseBecomesErrorWithServerMessage() = runBlocking {
        val result = executeResponse(BaseResponse<String>("密码错误", 500, false))
        assertEquals("密码错误", (result as Result.Error).exception.message)
        assertEquals("ok", (executeResponse(BaseResponse("", 200, true, "ok")) as Result.Success).data)
    }

    @Test
    fun throwingCallBecomesErrorWithGivenMessage() = runBlocking {
        val result = safeApiCall<String>({ throw java.net.ConnectException("refused") }, "网络异常")
        val error = (result as Result.Error).exception
        assertEquals("网络异常", error.message)
        assertTrue(error.cause is java.net.ConnectException)
    }
}
