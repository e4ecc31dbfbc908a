/*
 * Supplies a spinner with six image items, one for each icon index from 0 to 5. getItem maps an
 * index to a drawable resource id through ConnectivityAnimations.iconForLevel, and getView shows
 * that drawable.
 */
package details;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.image.ConnectivityAnimations;

/**
 * Spinner items for a switch output's icon: one image per icon index, 0 to 5, the same icons the
 * switcher card shows for that index.
 */
public class IconSpinnerAdapter extends BaseAdapter {
    private static final int ICON_COUNT = 6;

    private final Resources resources;

    public IconSpinnerAdapter(Resources resources) {
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return ICON_COUNT;
    }

    @Override
    public Integer getItem(int position) {
        return ConnectivityAnimations.iconForLevel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is an ImageView.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        // Converts 8dp to pixels: at density 2.0 this gives 16 px, and the cast drops any
        // fraction.
        int padding = (int) (8 * resources.getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setImageDrawable(resources.getDrawable(getItem(position), null));
        // The index becomes the content description, so accessibility services read out the
        // number.
        view.setContentDescription(String.valueOf(position));
        return view;
    }
}
