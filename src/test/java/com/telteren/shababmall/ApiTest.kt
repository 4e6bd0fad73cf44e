/*
 * Runs the authentication repository against the local test server and checks what goes out on
 * each request and what comes back. Outgoing requests are read from server.requests as pairs whose
 * second element holds the headers, and stored users from server.users. AppTest starts a new
 * server for every test. Errors are checked through RepoErrorResponse for an unknown token, a
 * server validation failure and raw Retrofit failures.
 */
package com.telteren.shababmall

import com.telteren.shababmall.data.login.repository.AuthRepository
import com.telteren.shababmall.remote.RepoEmptyResponse
import com.telteren.shababmall.remote.RepoErrorResponse
import com.telteren.shababmall.remote.RepoResponse
import com.telteren.shababmall.remote.RepoSuccessResponse
import com.telteren.shababmall.utils.LocalizationHelper
import com.telteren.shababmall.utils.PreferenceHelper
import com.telteren.shababmall.utils.UnauthorizedException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ApiTest : AppTest() {

    /**
     * Looked up in the global Koin context on every access instead of kept in a field, so the test
     * holds no instance across the stopKoin call in AppTest.
     */
    private val repository get() = GlobalContext.get().get<AuthRepository>()

    private fun register(email: String) = runBlocking {
        repository.registerUser(email, "secret", "Sara", "0500", null, null)
    }

    @Test
    fun registeredUserLogsInAndTheLoginTokenGoesOutAsBearer() {
        register("sara@mail.test")
        // Clearing the preferences after registering means the Bearer token checked below comes
        // from the login call.
        PreferenceHelper.customPrefs(app, PreferenceHelper.PREF_NAME).edit().clear().commit()
        val login = runBlocking { repository.login("sara@mail.test", "secret") } as RepoSuccessResponse
        assertTrue(runBlocking { repository.sendFirebaseToken("push-id") } is RepoSuccessResponse)

        val headers = server.requests.last().second
        assertEquals("Bearer ${login.body.user!!.api_token}", headers.getFirst("Authorization"))
        assertEquals("application/json", headers.getFirst("Accept"))
        // Accept-Language follows the app language: en here, then ar once LocalizationHelper
        // switches it below, with the same repository.
        assertEquals("en", headers.getFirst("Accept-Language"))
        assertEquals("push-id", server.users.single().firebaseToken)

        LocalizationHelper.setLanguage(app, LocalizationHelper.LANG_ARABIC)
        runBlocking { repository.getAvailableFloor() }
        assertEquals("ar", server.requests.last().second.getFirst("Accept-Language"))
        assertEquals("application/json", server.requests.last().second.getFirst("Content-Type"))
    }

    @Test
    fun unknownTokenBecomesUnauthorizedException() {
        PreferenceHelper.customPrefs(app, PreferenceHelper.PREF_NAME).edit()
            .putString(PreferenceHelper.PREF_JWT_TOKEN, "stale").commit()
        // The server does not know this token, so the repository reports an UnauthorizedException
        // with errorCode -1 rather than the HTTP status.
        val response = runBlocking { repository.sendFirebaseToken("push-id") } as RepoErrorResponse
        assertTrue(response.error is UnauthorizedException)
        assertEquals(-1, response.errorCode)
    }

    @Test
    fun validationErrorReadsTheErrorsObject() {
        register("sara@mail.test")
        // The second registration with the same email fails with 422, and the error message
        // carries the server's JSON errors object keyed by field name.
        val response = register("sara@mail.test") as RepoErrorResponse
        assertEquals(422, response.errorCode)
        assertEquals("The email has already been taken.",
            JSONObject(response.error.message!!).getJSONArray("email").getString(0))
    }

    @Test
    fun emptyBodyAndOtherFailuresHaveTheirOwnResponses() {
        // A successful response with a null body counts as empty, while a 500 with an empty body
        // stays an error that keeps its status code.
        assertTrue(RepoResponse.create(Response.success<String>(null)) is RepoEmptyResponse)
        val failure = RepoResponse.create(Response.error<String>(500, "".toResponseBody(null)))
        assertEquals(500, (failure as RepoErrorResponse).errorCode)
    }
}
