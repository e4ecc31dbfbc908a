/*
 * Immutable snapshot of what the details screen shows: the load-port flags, whether the device is
 * a multiplexer, its connection state, its display name and the entity list. Lombok generates the
 * getters and a builder whose defaults apply to any field left unset. toBuilder lets the presenter
 * copy a state while changing a few fields.
 */
package peldevik.details;

import app.battery.ConnectionState;

import java.util.Collections;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder(toBuilder = true)
public class PeldeVikDetailsState {
    @Builder.Default
    private final boolean isLoadPortEnabled = false;
    /**
     * Defaults to true, unlike the other flags. loadController sets it explicitly in both visitor
     * branches.
     */
    @Builder.Default
    private final boolean isManualControlOfLoadPortAllowed = true;
    @Builder.Default
    private final boolean isMultiplexerDevice = false;
    /**
     * Lombok null checks make build() throw if this field, deviceName or controllers is set to
     * null.
     */
    @NonNull
    @Builder.Default
    private final ConnectionState connectivityStatus = ConnectionState.NoConnection;
    @NonNull
    @Builder.Default
    private final String deviceName = "";
    /**
     * The presenter stores a single boost or multiplexer entity here and reads it back by casting
     * the first element to VisitableDevice.
     */
    @NonNull
    @Builder.Default
    private final List<?> controllers = Collections.emptyList();

    /**
     * The three flags under the names the details screen reads them by.
     */
    public boolean isLoadPortEnabledState() {
        return isLoadPortEnabled;
    }

    public boolean isManualControlOfLoadPortAllowedState() {
        return isManualControlOfLoadPortAllowed;
    }

    public boolean isMultiplexerDeviceState() {
        return isMultiplexerDevice;
    }

    /**
     * Replaces the builder toString that Lombok would generate. It prints each pending field value
     * from the builder's $value fields.
     */
    public static class PeldeVikDetailsStateBuilder {
        @Override
        public String toString() {
            return "PeldeVikDetailsContract.ViewState.ViewStateBuilder(isLoadPortEnabled$value=" + this.isLoadPortEnabled$value
                    + ", isManualControlOfLoadPortAllowed$value=" + this.isManualControlOfLoadPortAllowed$value
                    + ", isMultiplexerDevice$value=" + this.isMultiplexerDevice$value
                    + ", connectivityStatus$value=" + this.connectivityStatus$value
                    + ", deviceName$value=" + this.deviceName$value
                    + ", controllers$value=" + this.controllers$value + ")";
        }
    }
}
