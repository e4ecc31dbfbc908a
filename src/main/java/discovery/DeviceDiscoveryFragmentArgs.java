/*
 * Carries the one optional hub address argument for the device discovery screen, kept in a map
 * under the key found_hub_address. fromBundle reads it from an Android Bundle, toBundle writes it
 * back, and the Builder fills the same map for code that creates the arguments directly. equals,
 * hashCode and toString all go through getFoundHubAddress, but equals also compares whether the
 * key is present at all.
 */
package discovery;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public class DeviceDiscoveryFragmentArgs {

    /**
     * Holds the key and its value; a key stored with a null value still counts as present in
     * equals.
     */
    private final HashMap values = new HashMap<>();

    @SuppressWarnings("unchecked")
    @NonNull
    public static DeviceDiscoveryFragmentArgs fromBundle(@NonNull Bundle bundle) {

        DeviceDiscoveryFragmentArgs result = new DeviceDiscoveryFragmentArgs();
        bundle.setClassLoader(DeviceDiscoveryFragmentArgs.class.getClassLoader());

        if (bundle.containsKey("found_hub_address")) {
            String foundHubAddress = bundle.getString("found_hub_address");
            result.values.put("found_hub_address", foundHubAddress);
        } else {
            // A bundle without the key still yields a map entry holding null, so args read from
            // any bundle always contain the key.
            result.values.put("found_hub_address", null);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    public String getFoundHubAddress() {
        return (String) values.get("found_hub_address");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {

        Bundle result = new Bundle();

        if (values.containsKey("found_hub_address")) {
            String foundHubAddress = (String) values.get("found_hub_address");
            result.putString("found_hub_address", foundHubAddress);
        } else {
            // Args from a Builder whose setter was never called lack the key; the bundle still
            // gets an explicit null entry for it.
            result.putString("found_hub_address", null);
        }

        return result;
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        DeviceDiscoveryFragmentArgs that = (DeviceDiscoveryFragmentArgs) object;

        // Builder-made args with no setter call have no key, so they differ from args read from a
        // bundle without the address, although both return null from the getter.
        if (values.containsKey("found_hub_address") != that.values.containsKey("found_hub_address")) {
            return false;
        }

        if (getFoundHubAddress() != null ? !getFoundHubAddress().equals(that.getFoundHubAddress()) : that.getFoundHubAddress() != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {

        int result = 1;
        // Only the address feeds the hash, so two args that differ only in key presence hash alike
        // but are not equal.
        result = 31 * result + (getFoundHubAddress() != null ? getFoundHubAddress().hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {

        return "DeviceDiscoveryFragmentArgs{" +
                "foundHubAddress=" + getFoundHubAddress() +
                "}";
    }

    private DeviceDiscoveryFragmentArgs() {}

    private DeviceDiscoveryFragmentArgs(HashMap map) {
        values.putAll(map);
    }

    public static final class Builder {

        private final HashMap values = new HashMap<>();

        @NonNull
        public DeviceDiscoveryFragmentArgs build() {

            // The constructor copies the builder's map, so later setter calls on the builder do
            // not change args already built.
            DeviceDiscoveryFragmentArgs result = new DeviceDiscoveryFragmentArgs(values);

            return result;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public Builder setFoundHubAddress(@Nullable String foundHubAddress) {
            values.put("found_hub_address", foundHubAddress);
            return this;
        }
    }
}
