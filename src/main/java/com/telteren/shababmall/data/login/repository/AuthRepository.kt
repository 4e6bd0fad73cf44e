/*
 * Wraps the sign-in, registration and device-token calls of the remote auth source, running each
 * on the IO dispatcher. For login, registration and the Facebook and Google sign-ins, a success
 * response has its API token pulled out and handed to the local source to save. The same response
 * object is then returned to the caller. Failure responses come back unchanged and leave stored
 * credentials alone.
 */
package com.telteren.shababmall.data.login.repository

import android.content.Context
import com.telteren.shababmall.data.login.datamodel.LoginRequest
import com.telteren.shababmall.data.login.datamodel.RegisterUserRequest
import com.telteren.shababmall.remote.RepoSuccessResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthRepository(
    val authRemoteDataSource: AuthRemoteDataSource,
    val authLocalDataSource: AuthLocalDataSource,
    private val context: Context
) {

    /**
     * Saves a token only when the response is a success and both the user and its api_token are
     * non-null; a success with no user still returns, without saving anything.
     */
    suspend fun login(username: String, password: String) = withContext(Dispatchers.IO) {
        val loginRequest = LoginRequest(username, password)
        val response = authRemoteDataSource.login(loginRequest)
        if (response is RepoSuccessResponse) {
            val loginApiToken = response.body.user?.api_token
            if (loginApiToken != null) {
                authLocalDataSource.saveAuthToken(loginApiToken)
            }
        }
        response
    }

    /**
     * Floor 1 is used when no floor number is given.
     */
    suspend fun getUsersCount(floorNumber: Int = 1) = withContext(Dispatchers.IO) {authRemoteDataSource.getUsersCount(floorNumber)}

    suspend fun getAvailableFloor() = withContext(Dispatchers.IO) {authRemoteDataSource.getAvailableFloor()}
    suspend fun sendFirebaseToken(token: String) = withContext(Dispatchers.IO) {authRemoteDataSource.sendFirebaseToken(token)}

    /**
     * Unlike password login, the token here is read straight from the body rather than from a
     * nested user, and it is saved without a null check.
     */
    suspend fun facebookLogin(accessToken: String) = withContext(Dispatchers.IO) {
        val response = authRemoteDataSource.facebookLogin(accessToken)
        if (response is RepoSuccessResponse) {
            val loginApiToken =response.body.api_token
            authLocalDataSource.saveAuthToken(loginApiToken)
        }
        response
    }

    suspend fun googleLogin(accessToken: String) = withContext(Dispatchers.IO) {
        val response = authRemoteDataSource.googleLogin(accessToken)
        if (response is RepoSuccessResponse) {
            val loginApiToken =response.body.api_token
            authLocalDataSource.saveAuthToken(loginApiToken)
        }
        response
    }

    suspend fun registerUser(
        email: String,
        password: String,
        fullname: String,
        phone: String,
        company: String?,
        position: String?,
    )= withContext(Dispatchers.IO) {

        // Fills passwordConfirmation with the same password, so the two fields never differ.
        val registerUserRequest = RegisterUserRequest(
            email = email,
            password = password,
            passwordConfirmation = password,
            name = fullname,
            phone = phone,
            company = company,
            position = position,
        )

        val response = authRemoteDataSource.registerUser(registerUserRequest)
        if (response is RepoSuccessResponse) {
            val loginApiToken =response.body.user?.api_token
            if (loginApiToken != null) {
                authLocalDataSource.saveAuthToken(loginApiToken)
            }
        }
        response
    }

}
