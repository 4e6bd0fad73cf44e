/*
 * Wraps each authentication and user-count call on ApiEndpoints so that it yields a RepoResponse
 * instead of throwing. Every method follows the same shape: it calls the suspend endpoint and
 * passes the result to RepoResponse.create. On any Exception it passes the exception to another
 * create overload instead. Callers check the returned RepoResponse and need no try/catch of their
 * own. The class holds no state beyond the injected endpoints.
 */
package com.telteren.shababmall.data.login.repository

import com.telteren.shababmall.data.login.datamodel.LoginRequest
import com.telteren.shababmall.data.login.datamodel.LoginResponse
import com.telteren.shababmall.data.login.datamodel.RegisterUserRequest
import com.telteren.shababmall.data.login.datamodel.User
import com.telteren.shababmall.data.login.datamodel.UsersCountResponse
import com.telteren.shababmall.remote.ApiEndpoints
import com.telteren.shababmall.remote.RepoResponse

class AuthRemoteDataSource(
    private val endpoints: ApiEndpoints
) {

    /**
     * Login with the given [LoginRequest].
     */
    suspend fun login(loginRequest: LoginRequest): RepoResponse<LoginResponse> {
        // The try is an expression, so whichever branch runs supplies the returned RepoResponse.
        return try {
            val response = endpoints.login(loginRequest)
            RepoResponse.create(response)
        } catch (exception: Exception) {
            // An exception thrown by the endpoint call or by create(response) becomes a
            // RepoResponse here instead of reaching the caller.
            RepoResponse.create(exception)
        }
    }

    /**
     * Facebook login using Facebook access token.
     */
    suspend fun facebookLogin(accessToken: String): RepoResponse<User> {
        return try {
            // The provider token is passed on unchanged. Facebook and Google logins yield a User,
            // while login and registerUser yield a LoginResponse.
            val response = endpoints.facebookLogin(accessToken)
            RepoResponse.create(response)
        } catch (exception: Exception) {
            RepoResponse.create(exception)
        }
    }


    /**
     * Get users count by floor number.
     */
    suspend fun getUsersCount(floorNumber : Int): RepoResponse<UsersCountResponse> {
        return try {
            // floorNumber goes to the endpoint unchanged, with no range check here.
            val response = endpoints.getUsersCount(floorNumber)
            RepoResponse.create(response)
        } catch (exception: Exception) {
            RepoResponse.create(exception)
        }
    }

    /**
     * Get available floor.
     */
    suspend fun getAvailableFloor(): RepoResponse<UsersCountResponse> {
        return try {
            // Takes no floor argument but uses the same UsersCountResponse type as getUsersCount.
            val response = endpoints.getAvailableFloor()
            RepoResponse.create(response)
        } catch (exception: Exception) {
            RepoResponse.create(exception)
        }
    }


    /**
     * Send Firebase token.
     */
    suspend fun sendFirebaseToken(token: String): RepoResponse<Any> {
        return try {
            // The result is typed as Any, so no particular body shape is expected here.
            val response = endpoints.sendFirebaseToken(token)
            RepoResponse.create(response)
        } catch (exception: Exception) {
            RepoResponse.create(exception)
        }
    }


    /**
     * Google login using Google access token.
     */
    suspend fun googleLogin(accessToken: String): RepoResponse<User> {
        return try {
            val response = endpoints.googleLogin(accessToken)
            RepoResponse.create(response)
        } catch (exception: Exception) {
            RepoResponse.create(exception)
        }
    }

    /**
     * Register a new user.
     */
    suspend fun registerUser(registerUserRequest: RegisterUserRequest): RepoResponse<LoginResponse> {
        return try {
            // Registration yields the same LoginResponse type as login, so callers can handle both
            // results the same way.
            val response = endpoints.registerUser(registerUserRequest)
            RepoResponse.create(response)
        } catch (exception: Exception) {
            RepoResponse.create(exception)
        }
    }

}
