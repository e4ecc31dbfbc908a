package widget;

import android.content.res.Resources;

/**
 * The statistics time-range spinner items under the names the boost statistics screen reads them
 * by.
 */
public class RangeSpinnerAdapter extends stats.RangeSpinnerAdapter {

    public RangeSpinnerAdapter(Resources resources) {
        super(resources);
    }

    public int getTimeDiscrete(int position) {
        return timeDiscreteAt(position);
    }

    public int getPosition(int timeDiscrete) {
        return positionOf(timeDiscrete);
    }
}
