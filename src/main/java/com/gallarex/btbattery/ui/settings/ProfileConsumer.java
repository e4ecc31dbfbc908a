/*
 * Adapts a Consumer call to VoltageRatiosAdapter.dispatchItemClick on the stored adapter; the
 * object must be a VoltageRatioViewHolder, or the cast throws.
 */
package com.gallarex.btbattery.ui.settings;

import java.util.function.Consumer;

public final class ProfileConsumer implements Consumer {
    public final VoltageRatiosAdapter target;

    public ProfileConsumer(VoltageRatiosAdapter target) {
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        VoltageRatiosAdapter.dispatchItemClick(this.target, (VoltageRatiosAdapter.VoltageRatioViewHolder) obj);
    }
}
