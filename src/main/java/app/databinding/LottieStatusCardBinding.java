/*
 * Gives typed access to the lottie_card layout: an icon, many text views, a CardView, an animation
 * view and one included sub-layout, all under a ConstraintLayout root. inflate creates the layout,
 * optionally attaches it to the parent, and passes the root to bind. bind resolves fourteen
 * children in a fixed order, the last being the included layout, which it wraps in its own
 * binding. The object is built only when every lookup succeeds, so none of its fields is null; the
 * first missing id ends the method with a NullPointerException naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import res.LayoutIds;
import res.ViewIds;

import com.airbnb.lottie.LottieAnimationView;

public final class LottieStatusCardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final CardView card;

  @NonNull
  public final TextView detailLabel;

  @NonNull
  public final TextView detailValue;

  @NonNull
  public final TextView footerText;

  /**
   * Holds a view from the Lottie animation library; its class must match whatever the layout
   * declares under the animation id.
   */
  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final TextView batteryText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView noteText;

  /**
   * Unlike the other fields this is a nested binding, not a view; its views are reached through
   * it.
   */
  @NonNull
  public final IncludedContentBinding content;

  private LottieStatusCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull TextView title, @NonNull TextView subtitle, @NonNull CardView card,
      @NonNull TextView detailLabel, @NonNull TextView detailValue, @NonNull TextView footerText,
      @NonNull LottieAnimationView animation, @NonNull TextView batteryText,
      @NonNull TextView statusText, @NonNull TextView timeText, @NonNull TextView hintText,
      @NonNull TextView noteText, @NonNull IncludedContentBinding content) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.card = card;
    this.detailLabel = detailLabel;
    this.detailValue = detailValue;
    this.footerText = footerText;
    this.animation = animation;
    this.batteryText = batteryText;
    this.statusText = statusText;
    this.timeText = timeText;
    this.hintText = hintText;
    this.noteText = noteText;
    this.content = content;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LottieStatusCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource is lottie_card, so the layout and class names differ.
    View root = inflater.inflate(LayoutIds.lottie_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LottieStatusCardBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // ViewBindings.findChildViewById searches the children of rootView and their descendants, not
    // rootView itself, so none of these ids can belong to the root.
    missingId: {
      id = ViewIds.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = ViewIds.card;
      // Declared as CardView, so the view under this id must be a CardView or a subclass or the
      // assignment throws ClassCastException.
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = ViewIds.detailLabel;
      TextView detailLabel = ViewBindings.findChildViewById(rootView, id);
      if (detailLabel == null) {
        break missingId;
      }

      id = ViewIds.detailValue;
      TextView detailValue = ViewBindings.findChildViewById(rootView, id);
      if (detailValue == null) {
        break missingId;
      }

      id = ViewIds.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = ViewIds.animation;
      // The lookup result is cast to LottieAnimationView when assigned.
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = ViewIds.batteryText;
      TextView batteryText = ViewBindings.findChildViewById(rootView, id);
      if (batteryText == null) {
        break missingId;
      }

      id = ViewIds.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ViewIds.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ViewIds.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ViewIds.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ViewIds.content;
      // The included layout is looked up last, so its nested bind runs only after all thirteen
      // direct views are found.
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // Errors in the included layout's own children come from IncludedContentBinding.bind, not
      // from this method's missing-id message.
      IncludedContentBinding binding_content = IncludedContentBinding.bind(content);

      // The root must be a ConstraintLayout or this cast throws; argument order must match the
      // constructor's fifteen parameters.
      return new LottieStatusCardBinding((ConstraintLayout) rootView, icon, title, subtitle, card,
          detailLabel, detailValue, footerText, animation, batteryText, statusText, timeText,
          hintText, noteText, binding_content);
    }
    // Turns the failed id into a resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
