package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.gallarex.btbattery.R;

/**
 * View binding of layout item_header: A card's header row (item_header), included under headerInclude.
 */
public final class ItemHeaderBinding {

    private final LinearLayout rootView;

    public final TextView itemHeaderText;

    private ItemHeaderBinding(LinearLayout rootView, TextView itemHeaderText) {
        this.rootView = rootView;
        this.itemHeaderText = itemHeaderText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException naming the first view of the layout that is missing.
     */
    public static ItemHeaderBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.itemHeaderText;
            TextView itemHeaderText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (itemHeaderText == null) {
                break missingId;
            }

            return new ItemHeaderBinding((LinearLayout) rootView, itemHeaderText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
