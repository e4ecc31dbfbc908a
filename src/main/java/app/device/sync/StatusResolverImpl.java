/*
 * Builds a snapshot by double dispatch: resolve triggers the matching on-method, which stores a
 * wrapper in pending.
 */
package app.device.sync;

import java.util.Optional;

class StatusResolverImpl implements StatusResolver {
    private StatusSnapshot pending;

    StatusResolverImpl() {
    }

    @Override // app.device.sync.StatusResolver
    public void onBatteryState(BatteryState aState) {
        this.pending = new BatteryControllerInfoError(aState);
    }

    @Override // app.device.sync.StatusResolver
    public Optional resolve(DeviceState aState) {
        aState.resolve(this);
        Optional<StatusSnapshot> info = Optional.ofNullable(this.pending);
        // Clearing pending stops one result from leaking into the next call; because the field is
        // shared, run one resolve at a time per instance.
        this.pending = null;
        return info;
    }

    @Override // app.device.sync.StatusResolver
    public void onSignalState(SignalState aState) {
        this.pending = new SignalControllerInfo(aState);
    }
}
