/*
 * Declares Retrofit POST calls whose URL is passed per call, with or without a JSON body.
 */
package app.network;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

import retrofit2.Call;

public interface ApiService {

    @POST
    Call<JsonObject> postWithoutBody(@Url String url);

    @POST
    Call<JsonObject> postWithBody(@Url String url, @Body JsonObject requestBody);
}
