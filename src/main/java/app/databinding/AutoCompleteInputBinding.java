/*
 * Wraps an inflated card layout that holds an autocomplete text field and the input layout around
 * it, and exposes both as final fields. inflate builds the view tree from the layout resource and
 * passes its root to bind. bind looks up each required child by ID and either returns a binding or
 * throws an exception naming the first ID it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * 布局的视图绑定类。
 * 嵌入控件：
 * - AutoCompleteTextView: autoCompleteText
 * - TextInputLayout: inputLayout
 */
public final class AutoCompleteInputBinding {

    private AutoCompleteInputBinding(CardView rootView, AutoCompleteTextView autoCompleteText,
            TextInputLayout inputLayout) {
        this.rootView = rootView;
        this.autoCompleteText = autoCompleteText;
        this.inputLayout = inputLayout;
    }

    private final CardView rootView;

    public final AutoCompleteTextView autoCompleteText;

    public final TextInputLayout inputLayout;

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static AutoCompleteInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attach set to false so the inflater can use it for layout
        // parameters without adding the view, and the view is added separately below so bind
        // always gets the new root itself. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(LayoutIds.auto_complete_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AutoCompleteInputBinding bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
// id always holds the ID of the lookup in progress, so a break reports exactly the view that was
// not found, and any lookups after it are skipped.
missingId: {
            id = ViewIds.auto_complete_text;
            AutoCompleteTextView autoCompleteText = ViewBindings.findChildViewById(rootView, id);
            if (autoCompleteText == null) {
                break missingId;
            }

            id = ViewIds.input_layout;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            // The root must be a CardView; any other root type fails here with a
            // ClassCastException, even after both children were found.
            return new AutoCompleteInputBinding((CardView) rootView, autoCompleteText, inputLayout);
        }
        // getResourceName turns the numeric ID into its package:type/entry form so the exception
        // message can be read.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
