/*
 * Holds the body of a successful response that create found to be non-null.
 */
package com.telteren.shababmall.remote

data class RepoSuccessResponse<T>(val body: T) : RepoResponse<T>()
