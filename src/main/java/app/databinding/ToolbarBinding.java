/*
 * Binds the rationale screen's content: bind looks up the icon, the message, the option check box
 * and the confirm and cancel buttons among the root's children in that order, then builds the
 * binding with the LinearLayout root. A missing view stops the lookups at once and is reported by
 * its resource name; views after it are not searched.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.gallarex.btbattery.R;

/**
 * View binding of layout toolbar_content: The rationale screen's content (toolbar_content), included in coordinator_toolbar under primaryContent.
 */
public final class ToolbarBinding {

    private final LinearLayout rootView;

    public final ImageView iconImage;
    public final TextView messageText;
    /**
     * Exposed as a CheckBox, so callers can read and set its checked state directly.
     */
    public final CheckBox optionCheckBox;
    public final Button confirmButton;
    public final Button cancelButton;

    /**
     * Private; only bind calls it, after every lookup returned a view, so each public field is set
     * and non-null.
     */
    private ToolbarBinding(LinearLayout rootView, ImageView iconImage, TextView messageText, CheckBox optionCheckBox, Button confirmButton, Button cancelButton) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.messageText = messageText;
        this.optionCheckBox = optionCheckBox;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException naming the first view of the layout that is missing.
     */
    public static ToolbarBinding bind(View rootView) {
        // Last id tried; when a lookup fails, the throw after the block reads it to name the
        // missing view.
        int id;
        missingId: {
            id = R.id.iconImage;
            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.messageText;
            TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.optionCheckBox;
            CheckBox optionCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (optionCheckBox == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            Button confirmButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.cancelButton;
            Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            // Casting the root to LinearLayout throws ClassCastException if the layout's root is
            // of another type.
            return new ToolbarBinding((LinearLayout) rootView, iconImage, messageText, optionCheckBox, confirmButton, cancelButton);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
