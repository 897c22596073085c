package app.network;

import y2.JsonObject;

import y5.Body;
import y5.POST;
import y5.Url;

import w5.Call;

public interface ApiService {

    @POST
    Call postWithoutBody(@Url String url);

    @POST
    Call postWithBody(@Url String url, @Body JsonObject requestBody);
}
