/*
 * Binds an input form in a `FrameLayout` root. `inflate` creates the tree from
 * `ResourceIdsE.form`. `bind` then resolves fourteen required children: an inner container and
 * scroll view, paired text-input layouts with their edit fields, three buttons, a checkbox,
 * status, subtitle and hint texts, and a progress bar. The binding is built only when all fourteen
 * are found, so code that fills or reads the form can use every field without null checks.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

public final class FormBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final ConstraintLayout container;

  @NonNull public final TextView statusText;

  @NonNull public final ProgressBar progressBar;

  @NonNull public final Button submitButton;

  @NonNull public final TextView subtitle;

  @NonNull public final Button cancelButton;

  /**
   * The edit field and its enclosing `TextInputLayout` are bound as two separate fields, each by
   * its own id, so the layout must give both an id.
   */
  @NonNull public final TextInputEditText emailInput;

  @NonNull public final TextInputLayout emailLayout;

  @NonNull public final Button saveButton;

  @NonNull public final CheckBox checkBox;

  @NonNull public final TextView hintText;

  @NonNull public final TextInputEditText passwordInput;

  @NonNull public final TextInputLayout passwordLayout;

  /**
   * The scroll view is looked up last, after the container it may sit beside or around. Lookup
   * order in `bind` follows the field list, not the view nesting, and says nothing about which
   * view contains which.
   */
  @NonNull public final NestedScrollView scrollView;

  private FormBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout container,
      @NonNull TextView statusText, @NonNull ProgressBar progressBar,
      @NonNull Button submitButton, @NonNull TextView subtitle, @NonNull Button cancelButton,
      @NonNull TextInputEditText emailInput, @NonNull TextInputLayout emailLayout,
      @NonNull Button saveButton, @NonNull CheckBox checkBox, @NonNull TextView hintText,
      @NonNull TextInputEditText passwordInput, @NonNull TextInputLayout passwordLayout,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.container = container;
    this.statusText = statusText;
    this.progressBar = progressBar;
    this.submitButton = submitButton;
    this.subtitle = subtitle;
    this.cancelButton = cancelButton;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.saveButton = saveButton;
    this.checkBox = checkBox;
    this.hintText = hintText;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.scrollView = scrollView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // `parent` only supplies layout params here; the view is added to it below when
    // `attachToParent` is true, which then needs a non-null `parent`.
    View root = inflater.inflate(ResourceIdsE.form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The fourteen lookups run in a fixed order and the first null ends the block. A layout
    // missing both the save button and the scroll view reports only the save button id, so
    // restoring one id can expose the next missing one on the following run.
    missingId: {
      id = ResourceIdsC.formContainer;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ResourceIdsC.formStatusText;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIdsC.formProgressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIdsC.formSubmitButton;
      Button submitButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = ResourceIdsC.formSubtitle;
      TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = ResourceIdsC.formCancelButton;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = ResourceIdsC.formEmailInput;
      // The cast applies to whatever view carries this id. If the layout puts a plain `EditText`
      // there, the cast throws `ClassCastException` instead of the missing-view exception.
      TextInputEditText emailInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = ResourceIdsC.formEmailLayout;
      TextInputLayout emailLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = ResourceIdsC.formSaveButton;
      Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = ResourceIdsC.formCheckBox;
      CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ResourceIdsC.formHintText;
      TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ResourceIdsC.formPasswordInput;
      TextInputEditText passwordInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = ResourceIdsC.formPasswordLayout;
      TextInputLayout passwordLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = ResourceIdsC.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The `FrameLayout` cast of the root is the last step, reached only when every child lookup
      // succeeded.
      return new FormBinding((FrameLayout) rootView, container, statusText, progressBar,
          submitButton, subtitle, cancelButton, emailInput, emailLayout, saveButton, checkBox,
          hintText, passwordInput, passwordLayout, scrollView);
    }
    // `getResourceName` turns the numeric id into its full resource name for the message. It
    // throws `Resources.NotFoundException` if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
