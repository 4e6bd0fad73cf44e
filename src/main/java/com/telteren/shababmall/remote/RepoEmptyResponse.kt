/*
 * Signals a successful HTTP response whose body was null.
 */
package com.telteren.shababmall.remote

class RepoEmptyResponse<T> : RepoResponse<T>()
