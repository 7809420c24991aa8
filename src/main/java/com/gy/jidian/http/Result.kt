package com.gy.jidian.http

/**
 * The outcome of a repository call: the response data, or the exception that ended the call.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
}
