/*
 * Holds direct references to the views of the pir_details layout, so callers read them as fields
 * instead of looking them up. inflate creates the layout and hands its root to bind. bind looks up
 * each required child by id through find and wraps the included picker in its own
 * AutoCompleteInputBinding. The root must be a ScrollView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.gallarex.btbattery.R;

import app.databinding.AutoCompleteInputBinding;

/**
 * View binding of the pir_details layout: the PIR card's texts, its connectivity animation and
 * alarm icon, and the included workspace-profile picker.
 */
public final class PirDetailsBinding implements ViewBinding {
    private final ScrollView rootView;
    public final TextView footerText;
    public final TextView subtitle;
    public final LottieAnimationView animation;
    public final ImageView icon;
    public final TextView batteryText;
    public final TextView noteText;
    public final TextView detailValue;
    public final TextView detailLabel;
    public final TextView hintText;
    public final TextView timeText;
    /**
     * Binding of the included picker layout, built from the view with id content.
     */
    public final AutoCompleteInputBinding content;

    private PirDetailsBinding(ScrollView rootView, TextView footerText, TextView subtitle,
            LottieAnimationView animation, ImageView icon, TextView batteryText, TextView noteText,
            TextView detailValue, TextView detailLabel, TextView hintText, TextView timeText,
            AutoCompleteInputBinding content) {
        this.rootView = rootView;
        this.footerText = footerText;
        this.subtitle = subtitle;
        this.animation = animation;
        this.icon = icon;
        this.batteryText = batteryText;
        this.noteText = noteText;
        this.detailValue = detailValue;
        this.detailLabel = detailLabel;
        this.hintText = hintText;
        this.timeText = timeText;
        this.content = content;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static PirDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passes parent so the root gets layout params from it, but attaches only when asked; with
        // attachToParent true, a null parent makes addView throw NullPointerException.
        View root = inflater.inflate(R.layout.pir_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static PirDetailsBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException if the root is not a ScrollView. Views are looked up
        // in argument order, so the first missing one stops the rest.
        return new PirDetailsBinding((ScrollView) rootView,
                find(rootView, R.id.footerText),
                find(rootView, R.id.subtitle),
                find(rootView, R.id.animation),
                find(rootView, R.id.icon),
                find(rootView, R.id.batteryText),
                find(rootView, R.id.noteText),
                find(rootView, R.id.detailValue),
                find(rootView, R.id.detailLabel),
                find(rootView, R.id.hintText),
                find(rootView, R.id.timeText),
                AutoCompleteInputBinding.bind(find(rootView, R.id.content)));
    }

    /**
     * The generic return lets each call site infer the view type from the constructor parameter,
     * so a view of another type fails with ClassCastException at that call, not here.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            // getResourceName gives the id's full package:type/name for the message.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
