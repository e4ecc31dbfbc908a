package com.gallarex.btbattery.network;

import java.util.List;
import java.util.Map;

import yf.s_2;

/**
 * Every method here declares its path on its own, so each path string must match its placeholder
 * names exactly.
 */
public interface DeviceApi extends ApiService {
    @yf.f_2("devices")
    oc.a0_2<List <DeviceInfo>> listDevices(
            @yf.t_2("filter[type]")
                    Integer physicalDevice,
            @yf.t_2("filter[address]")
                    String deviceId,
            @yf.t_2("filter[name]")
                    String name,
            @yf.t_2("expand")
                    String expand
    );

    @yf.o_2("devices")
    oc.a0_2<DeviceIdResponse> createDevice(@yf.a_2 final DeviceInfoRequest deviceInfo);

    /**
     * deviceId here is the int returned in DeviceIdResponse by createDevice.
     */
    @yf.n_2("devices/{device-id}")
    oc.a0_2<DeviceIdResponse> updateDevice(@s_2("device-id") final int deviceId, @yf.a_2 final DeviceAddressRequest addressRequest);

    /**
     * Hub ids are Strings while device ids are ints. The timestamp is sent as a long path segment.
     */
    @yf.o_2("devices/{device-id}/detach/{hub-id}/{timestamp}")
    oc.b_2 detachDevice(@s_2("device-id") final int deviceId, @s_2("hub-id") final String hubId, @s_2("timestamp") final long timestamp);

    @yf.o_2("hubs")
    oc.a0_2<HubResponse> createHub(@yf.a_2 final HubIdRequest hubId);

    @yf.f_2("devices")
    oc.a0_2<vf.j0_2<List <DeviceInfo>>> listDevicesPage(
            @yf.t_2("expand")
                    String attributes,
            @yf.t_2("page")
                    int page,
            @yf.t_2("per-page")
                    int perPage
    );

    @yf.f_2("devices/data/{device-id}/changed/{timestamp}")
    oc.a0_2<DeviceChangeData> fetchChangedData(
            @s_2("device-id")
                    int deviceId,
            @s_2("timestamp")
                    long timestamp
    );

    @yf.f_2("devices/data/{device-id}")
    oc.n_2<DeviceData> getDeviceData(@s_2("device-id") final int deviceId);

    /**
     * This call and uploadDeviceData share one path and body type and differ only in their
     * annotation. Keep them as separate methods.
     */
    @yf.p_2("devices/data/{device-id}")
    oc.b_2 replaceDeviceData(@s_2("device-id") final int deviceId, @yf.a_2 final Map<Long, Map<String, Object>> values);

    @yf.n_2("devices/data/{device-id}")
    oc.b_2 uploadDeviceData(@s_2("device-id") final int deviceId, @yf.a_2 final Map<Long, Map<String, Object>> values);

    /**
     * The header value is passed through unchanged, so the caller builds the whole Authorization
     * string.
     */
    @yf.o_2("auth/login")
    oc.a0_2<AuthToken> login(@yf.i_2("Authorization") String authorization);
}
