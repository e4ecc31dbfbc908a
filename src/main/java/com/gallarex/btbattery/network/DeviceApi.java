/*
 * Declares the device backend's HTTP endpoints for Retrofit, each returning an RxJava type: Single
 * for one reply, Completable where only success matters, and Maybe for device data. Calls cover
 * finding devices by filter or by page, creating devices, updating a device's address, detaching
 * devices, registering a hub, and reading, replacing or patching a device's data map. Login sends
 * its credentials in the Authorization header.
 */
package com.gallarex.btbattery.network;

import java.util.List;
import java.util.Map;

import retrofit2.http.Path;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface DeviceApi extends ApiService {
    /**
     * Retrofit omits any query parameter passed as null, so each filter and expand can be null to
     * leave it out; the type filter is an Integer so it can be null too.
     */
    @GET("devices")
    Single<List <DeviceInfo>> listDevices(
            @Query("filter[type]")
                    Integer physicalDevice,
            @Query("filter[address]")
                    String deviceId,
            @Query("filter[name]")
                    String name,
            @Query("expand")
                    String expand
    );

    @POST("devices")
    Single<DeviceIdResponse> createDevice(@Body final DeviceInfoRequest deviceInfo);

    @PATCH("devices/{device-id}")
    Single<DeviceIdResponse> updateDevice(@Path("device-id") final int deviceId, @Body final DeviceAddressRequest addressRequest);

    @POST("devices/{device-id}/detach/{hub-id}/{timestamp}")
    Completable detachDevice(@Path("device-id") final int deviceId, @Path("hub-id") final String hubId, @Path("timestamp") final long timestamp);

    @POST("hubs")
    Single<HubResponse> createHub(@Body final HubIdRequest hubId);

    /**
     * The list is wrapped in Response so the caller can also read the status and headers; page and
     * per-page are ints, so both are always sent.
     */
    @GET("devices")
    Single<Response<List <DeviceInfo>>> listDevicesPage(
            @Query("expand")
                    String attributes,
            @Query("page")
                    int page,
            @Query("per-page")
                    int perPage
    );

    @GET("devices/data/{device-id}/changed/{timestamp}")
    Single<DeviceChangeData> fetchChangedData(
            @Path("device-id")
                    int deviceId,
            @Path("timestamp")
                    long timestamp
    );

    @GET("devices/data/{device-id}")
    Maybe<DeviceData> getDeviceData(@Path("device-id") final int deviceId);

    /**
     * This call and uploadDeviceData send the same body shape, a long key mapped to a field map;
     * only the HTTP verb differs.
     */
    @PUT("devices/data/{device-id}")
    Completable replaceDeviceData(@Path("device-id") final int deviceId, @Body final Map<Long, Map<String, Object>> values);

    @PATCH("devices/data/{device-id}")
    Completable uploadDeviceData(@Path("device-id") final int deviceId, @Body final Map<Long, Map<String, Object>> values);

    @POST("auth/login")
    Single<AuthToken> login(@Header("Authorization") String authorization);
}
