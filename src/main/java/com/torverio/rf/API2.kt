package com.torverio.rf

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit service with suspend calls. A non-2xx reply or an empty body throws, so callers catch.
 */
interface API2 {

    /**
     * Unauthenticated check that the server answers; success is {"answer":"success"}.
     */
    @GET("auth/test_login/")
    suspend fun testLogin(): RFAnswer?

    /**
     * Tasks whose creation day lies in dateFrom..dateTo (dd.MM.yyyy). own 0 = the user's own,
     * -1 = all.
     */
    @GET("task/ajax/load/")
    suspend fun loadTasks(@Query("token") token: String,
                          @Query("email") email: String,
                          @Query("password") password: String,
                          @Query("date_from") dateFrom: String,
                          @Query("date_to") dateTo: String,
                          @Query("own") own: Int): RFTaskData?
}
