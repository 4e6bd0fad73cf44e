/*
 * Declares the Retrofit suspend endpoints for login, registration, Facebook and Google sign-in,
 * user reservations, push-token upload, event reporting and floor occupancy. Every method returns
 * a Retrofit Response instead of a bare body, so the HTTP status and error body stay available for
 * RepoResponse.create to sort into success, empty or error results.
 */
package com.telteren.shababmall.remote

import com.telteren.shababmall.data.login.datamodel.CoinsEventResponse
import com.telteren.shababmall.data.login.datamodel.LoginRequest
import com.telteren.shababmall.data.login.datamodel.LoginResponse
import com.telteren.shababmall.data.login.datamodel.RegisterUserRequest
import com.telteren.shababmall.data.login.datamodel.Schedule
import com.telteren.shababmall.data.login.datamodel.User
import com.telteren.shababmall.data.login.datamodel.UsersCountResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiEndpoints {

    /**
     * Login using coroutines
     * @param request LoginRequest
     * @return LoginResponse
     */

    @POST("user/login")
    suspend fun login(
        @Body request: LoginRequest,
    ): Response<LoginResponse>

    /**
     * Sends the registration request as a JSON body and reuses LoginResponse as its result type.
     */
    @POST("user/register")
    suspend fun registerUser(
        @Body request: RegisterUserRequest,
    ): Response<LoginResponse>

    /**
     * FormUrlEncoded sends the access token as a form field, not as JSON.
     */
    @FormUrlEncoded
    @POST("user/facebook-login")
    suspend fun facebookLogin(
        @Field("access_token") access_token: String,
    ): Response<User>

    @FormUrlEncoded
    @POST("user/google-login")
    suspend fun googleLogin(
        @Field("id_token") id_token: String,
    ): Response<User>

    /**
     * The user id is placed into the URL path, and the response parses as a list of Schedule
     * entries.
     */
    @GET("reservations/user_reservations/{user_id}")
    suspend fun getUserSchedule(
        @Path("user_id") userID: Int,
    ): Response<List<Schedule>>

    /**
     * The body is typed Any, so no specific model is bound to this response.
     */
    @FormUrlEncoded
    @POST("user/firebase")
    suspend fun sendFirebaseToken(
        @Field("firebase_token") token: String,
    ): Response<Any>

    /**
     * Posts the event name and media id as form fields and parses the reply as CoinsEventResponse.
     */
    @FormUrlEncoded
    @POST("events")
    suspend fun sendEvent(
        @Field("event") event: String,
        @Field("media_id") mediaId: String,
    ): Response<CoinsEventResponse>

    /**
     * The floor number is placed into the URL path.
     */
    @GET("themes/get-user-count/{floor_number}")
    suspend fun getUsersCount(
        @Path("floor_number") floorNumber: Int,
    ): Response<UsersCountResponse>

    /**
     * Takes no parameters and reuses UsersCountResponse as its result type.
     */
    @GET("themes/floor-availability")
    suspend fun getAvailableFloor(): Response<UsersCountResponse>

}
