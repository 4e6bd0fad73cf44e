/*
 * Holds a failure and its HTTP code, which stays -1 for 401 responses and thrown errors.
 */
package com.telteren.shababmall.remote

data class RepoErrorResponse<T>(val error: Throwable, val errorCode: Int = -1) : RepoResponse<T>()
