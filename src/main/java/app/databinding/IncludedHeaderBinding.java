/*
 * Binds the device details header layout: bind looks up twelve child views by id in a fixed order
 * and hands them, with the root, to the private constructor, which keeps them in final fields.
 * Callers read the views straight from those public fields and the root through getRoot. When a
 * lookup returns null, the labeled block is left early and that view's id becomes the resource
 * name in the exception, so views later in the order are never searched.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.gallarex.btbattery.R;

/**
 * View binding of layout included_header: A device details header (included_header), included under headerInclude.
 */
public final class IncludedHeaderBinding {

    /**
     * bind casts the passed view to ConstraintLayout, so a root of another type fails with
     * ClassCastException after all lookups succeed.
     */
    private final ConstraintLayout rootView;

    public final TextView nameText;
    public final TextView additionalNameText;
    public final TextView multiplexerLabel;
    public final TextView multiplexerNameText;
    /**
     * Held as a plain View, the only field with no widget cast, so any view class with this id
     * matches.
     */
    public final View multiplexerSeparator;
    public final ImageView movingIndicator;
    /**
     * The cast in bind requires the view with this id to be a LottieAnimationView.
     */
    public final LottieAnimationView connectivityIcon;
    public final TextView voltageText;
    public final TextView stateOfChargeText;
    public final Group stateOfChargeGroup;
    public final TextView updateTimeLabel;
    public final TextView updateTimeText;

    /**
     * Private and reached only through bind, after every lookup returned a view, so no field is
     * ever null.
     */
    private IncludedHeaderBinding(ConstraintLayout rootView, TextView nameText, TextView additionalNameText, TextView multiplexerLabel, TextView multiplexerNameText, View multiplexerSeparator, ImageView movingIndicator, LottieAnimationView connectivityIcon, TextView voltageText, TextView stateOfChargeText, Group stateOfChargeGroup, TextView updateTimeLabel, TextView updateTimeText) {
        this.rootView = rootView;
        this.nameText = nameText;
        this.additionalNameText = additionalNameText;
        this.multiplexerLabel = multiplexerLabel;
        this.multiplexerNameText = multiplexerNameText;
        this.multiplexerSeparator = multiplexerSeparator;
        this.movingIndicator = movingIndicator;
        this.connectivityIcon = connectivityIcon;
        this.voltageText = voltageText;
        this.stateOfChargeText = stateOfChargeText;
        this.stateOfChargeGroup = stateOfChargeGroup;
        this.updateTimeLabel = updateTimeLabel;
        this.updateTimeText = updateTimeText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException naming the first view of the layout that is missing.
     */
    public static IncludedHeaderBinding bind(View rootView) {
        // Holds the id of the lookup in progress; it is the one value that outlives the break, so
        // the throw below can name the missing view.
        int id;
        missingId: {
            id = R.id.nameText;
            // findChildViewById searches the children of rootView, not rootView itself, and
            // returns null when no child has the id.
            TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                // Leaves the labeled block with id still set to this view's id, skipping the
                // remaining lookups.
                break missingId;
            }

            id = R.id.additionalNameText;
            TextView additionalNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (additionalNameText == null) {
                break missingId;
            }

            id = R.id.multiplexerLabel;
            TextView multiplexerLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (multiplexerLabel == null) {
                break missingId;
            }

            id = R.id.multiplexerNameText;
            TextView multiplexerNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (multiplexerNameText == null) {
                break missingId;
            }

            id = R.id.multiplexerSeparator;
            View multiplexerSeparator = ViewBindings.findChildViewById(rootView, id);
            if (multiplexerSeparator == null) {
                break missingId;
            }

            id = R.id.movingIndicator;
            ImageView movingIndicator = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (movingIndicator == null) {
                break missingId;
            }

            id = R.id.connectivityIcon;
            LottieAnimationView connectivityIcon = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (connectivityIcon == null) {
                break missingId;
            }

            id = R.id.voltageText;
            TextView voltageText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (voltageText == null) {
                break missingId;
            }

            id = R.id.stateOfChargeText;
            TextView stateOfChargeText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (stateOfChargeText == null) {
                break missingId;
            }

            id = R.id.stateOfChargeGroup;
            Group stateOfChargeGroup = (Group) ViewBindings.findChildViewById(rootView, id);
            if (stateOfChargeGroup == null) {
                break missingId;
            }

            id = R.id.updateTimeLabel;
            TextView updateTimeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (updateTimeLabel == null) {
                break missingId;
            }

            id = R.id.updateTimeText;
            TextView updateTimeText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (updateTimeText == null) {
                break missingId;
            }

            // Reached only when all twelve lookups found a view.
            return new IncludedHeaderBinding((ConstraintLayout) rootView, nameText, additionalNameText, multiplexerLabel, multiplexerNameText, multiplexerSeparator, movingIndicator, connectivityIcon, voltageText, stateOfChargeText, stateOfChargeGroup, updateTimeLabel, updateTimeText);
        }
        // getResourceName turns the numeric id into its package:type/name text, and throws
        // Resources.NotFoundException if the id has no name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
