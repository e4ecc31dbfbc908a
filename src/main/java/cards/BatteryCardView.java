package cards;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import app.fenvivio.DeviceEntity;

/**
 * A card that shows one battery of the device list; each size of card (mini, midi, maxi, adaptive)
 * fills its own views in bindDevice.
 */
public abstract class BatteryCardView extends CardView {

    public BatteryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the battery; showIcon says whether the device's icon is shown.
     */
    public abstract void bindDevice(DeviceEntity device, boolean showIcon);

    public final void setDevice(DeviceEntity device, boolean showIcon) {
        bindDevice(device, showIcon);
    }

    public final void bind(DeviceEntity device, boolean showIcon) {
        bindDevice(device, showIcon);
    }
}
