/*
 * Turns a Retrofit Response or a thrown error into one sealed result: a success with a body, an
 * empty success or an error, so callers branch on the type instead of on status codes.
 */
package com.telteren.shababmall.remote

import com.telteren.shababmall.utils.UnauthorizedException
import org.json.JSONObject
import retrofit2.Response

sealed class RepoResponse<T> {
    companion object {
        fun <T> create(response: Response<T>): RepoResponse<T> {
            return if (response.isSuccessful) {
                // A 2xx response with a null body, such as a 204, becomes RepoEmptyResponse.
                response.body()?.let { RepoSuccessResponse(it) } ?: RepoEmptyResponse()
            } else {
                if (response.code() == 401) {
                    // Maps a 401 to UnauthorizedException without passing the code, so errorCode
                    // stays at -1.
                    RepoErrorResponse(UnauthorizedException())
                } else if (response.code() == 422) {
                    if (response.errorBody() != null) {
                        // Parses the 422 error body as JSON and uses its "errors" value as the
                        // exception message. getString throws JSONException if that key is
                        // missing, and the exception leaves create.
                        val error = JSONObject(response.errorBody()?.string()).getString("errors")
                        RepoErrorResponse(Exception(error), response.code())

                    } else {
                        RepoErrorResponse(Exception(), response.code())
                    }
                } else {
                    // Any other failing code gives an Exception with no message that carries the
                    // code, so a 500 yields errorCode 500.
                    RepoErrorResponse(Exception(), response.code())
                }
            }
        }

        fun <T> create(error: Throwable): RepoErrorResponse<T> {
            return RepoErrorResponse(error)
        }
    }
}
