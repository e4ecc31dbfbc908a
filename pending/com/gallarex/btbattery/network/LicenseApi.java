package com.gallarex.btbattery.network;

/**
 * The only call is a license check; the ClientInfo body yields a License.
 */
public interface LicenseApi extends ApiService
{
  @yf.o_2("license/check")
  oc.a0_2<License> checkLicense(@yf.a_2 final ClientInfo clientInfo);
}
