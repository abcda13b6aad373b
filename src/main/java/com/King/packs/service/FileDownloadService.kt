/*
 * Retrofit calls that fetch any full URL as a raw byte stream or as parsed JSON.
 */
package com.King.packs.service

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileDownloadService {
    /**
     * Streaming leaves the body unbuffered, so callers must read and close it.
     */
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>

    @GET
    fun downloadSchema(@Url url: String): Call<JsonObject>
}
