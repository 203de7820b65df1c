/*
 * Declares two video-meeting endpoints as a Retrofit interface and builds its implementation,
 * service, once, when the interface is first initialized. service takes AppConfig.serverUrl and
 * the client HttpInitializer.getClient() returns at that moment, so HttpInitializer.init has to
 * run first for its timeouts and cache to apply. No converter is added, so both calls return the
 * raw ResponseBody, which HttpCallback reads as text and parses.
 */
package cn.quaderex.net.api;

import app.base.config.AppConfig;
import cn.quaderex.okhttp.client.HttpInitializer;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The video-meeting endpoints of the app's server, called through Retrofit.
 */
public interface MeetingApi {
    MeetingApi service = new Retrofit.Builder()
            .baseUrl(AppConfig.serverUrl)
            .client(HttpInitializer.getClient())
            .build()
            .create(MeetingApi.class);

    @GET("api/meeting/list")
    Call<ResponseBody> getMeetingList(@Query("token") String token, @Query("userId") String userId,
                                      @Query("pageNo") int pageNo, @Query("pageSize") int pageSize,
                                      @Query("keyword") String keyword, @Query("startDate") String startDate,
                                      @Query("endDate") String endDate);

    @FormUrlEncoded
    @POST("api/meeting/delete")
    Call<ResponseBody> deleteMeeting(@Field("id") String id, @Field("userId") String userId,
                                     @Field("token") String token);
}
