package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.gallarex.btbattery.R;

/**
 * View binding of layout included_content: An included content block (included_content), included under content.
 */
public final class IncludedContentBinding {

    private final LinearLayout rootView;

    public final TextView contentText;

    private IncludedContentBinding(LinearLayout rootView, TextView contentText) {
        this.rootView = rootView;
        this.contentText = contentText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException naming the first view of the layout that is missing.
     */
    public static IncludedContentBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.contentText;
            TextView contentText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (contentText == null) {
                break missingId;
            }

            return new IncludedContentBinding((LinearLayout) rootView, contentText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
