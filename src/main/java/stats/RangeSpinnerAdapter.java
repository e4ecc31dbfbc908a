package stats;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallarex.btbattery.R;

/**
 * Spinner items for a statistics chart's time range: the time discretes the statistics presenters
 * take, 0 for hourly and 1 for daily bars, in that order, labelled from the time discrete names.
 */
public class RangeSpinnerAdapter extends BaseAdapter {
    private static final int[] TIME_DISCRETES = {0, 1};

    private final String[] labels;

    public RangeSpinnerAdapter(Resources resources) {
        String[] names = resources.getStringArray(R.array.vds_time_discrete);
        labels = new String[TIME_DISCRETES.length];
        for (int i = 0; i < TIME_DISCRETES.length; i++) {
            labels[i] = names[TIME_DISCRETES[i]];
        }
    }

    /**
     * The time discrete shown at this spinner position.
     */
    public int timeDiscreteAt(int position) {
        return TIME_DISCRETES[position];
    }

    /**
     * The spinner position of this time discrete; an unknown one throws IllegalArgumentException.
     */
    public int positionOf(int timeDiscrete) {
        for (int i = 0; i < TIME_DISCRETES.length; i++) {
            if (TIME_DISCRETES[i] == timeDiscrete) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unexpected time discrete: " + timeDiscrete);
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public String getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return timeDiscreteAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindText(convertView, parent, android.R.layout.simple_spinner_item, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindText(convertView, parent, android.R.layout.simple_spinner_dropdown_item, position);
    }

    private View bindText(View convertView, ViewGroup parent, int layout, int position) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        view.setText(labels[position]);
        return view;
    }
}
