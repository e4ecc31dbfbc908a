/*
 * Retrofit endpoint that posts a ClientInfo body to license/check and emits the License reply
 * once.
 */
package com.gallarex.btbattery.network;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LicenseApi extends ApiService
{
  @POST("license/check")
  Single<License> checkLicense(@Body final ClientInfo clientInfo);
}
