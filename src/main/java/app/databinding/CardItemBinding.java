/*
 * Binds the LayoutIds.cardItem layout, whose root is a CardView holding many text fields plus an
 * image button, a Lottie animation, two images, a progress bar and a switch. inflate builds the
 * tree and hands its root to bind. bind runs twenty-five lookups by id, casts each result to its
 * widget type, and stops at the first null to throw an exception naming that id. The lookup order
 * differs from both the field order and the constructor's parameter order. On success, one binding
 * object holds every view, so callers never search the tree again.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.airbnb.lottie.LottieAnimationView;
import androidx.viewbinding.ViewBindings;

public final class CardItemBinding {
  /**
   * Same object as the public cardView field; both come from the root passed to bind.
   */
  @NonNull private final CardView rootView;

  @NonNull public final ImageButton actionButton;

  @NonNull public final LottieAnimationView animationView;

  @NonNull public final TextView amountText;

  @NonNull public final TextView badgeText;

  @NonNull public final TextView captionText;

  /**
   * Not looked up by id: bind passes the root itself here, so cardView == getRoot().
   */
  @NonNull public final CardView cardView;

  @NonNull public final TextView countText;

  @NonNull public final TextView dateText;

  @NonNull public final TextView descriptionText;

  @NonNull public final TextView detailText;

  @NonNull public final TextView extraText;

  @NonNull public final TextView footerText;

  @NonNull public final TextView headerText;

  @NonNull public final TextView hintText;

  @NonNull public final ImageView iconImage;

  @NonNull public final TextView labelText;

  @NonNull public final TextView nameText;

  @NonNull public final TextView noteText;

  @NonNull public final ProgressBar progressBar;

  @NonNull public final TextView priceText;

  @NonNull public final TextView statusText;

  @NonNull public final TextView subtitleText;

  @NonNull public final ImageView thumbImage;

  @NonNull public final TextView timeText;

  @NonNull public final Switch toggleSwitch;

  @NonNull public final TextView valueText;

  /**
   * Parameters follow field order, not lookup order. Most are TextView, so two swapped arguments
   * of the same type would still compile; keep each argument at its matching parameter when
   * editing.
   */
  private CardItemBinding(@NonNull CardView rootView, @NonNull ImageButton actionButton,
      @NonNull LottieAnimationView animationView, @NonNull TextView amountText,
      @NonNull TextView badgeText, @NonNull TextView captionText, @NonNull CardView cardView,
      @NonNull TextView countText,
      @NonNull TextView dateText, @NonNull TextView descriptionText, @NonNull TextView detailText,
      @NonNull TextView extraText, @NonNull TextView footerText, @NonNull TextView headerText,
      @NonNull TextView hintText, @NonNull ImageView iconImage, @NonNull TextView labelText,
      @NonNull TextView nameText, @NonNull TextView noteText, @NonNull ProgressBar progressBar,
      @NonNull TextView priceText, @NonNull TextView statusText, @NonNull TextView subtitleText,
      @NonNull ImageView thumbImage, @NonNull TextView timeText, @NonNull Switch toggleSwitch,
      @NonNull TextView valueText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.animationView = animationView;
    this.amountText = amountText;
    this.badgeText = badgeText;
    this.captionText = captionText;
    this.cardView = cardView;
    this.countText = countText;
    this.dateText = dateText;
    this.descriptionText = descriptionText;
    this.detailText = detailText;
    this.extraText = extraText;
    this.footerText = footerText;
    this.headerText = headerText;
    this.hintText = hintText;
    this.iconImage = iconImage;
    this.labelText = labelText;
    this.nameText = nameText;
    this.noteText = noteText;
    this.progressBar = progressBar;
    this.priceText = priceText;
    this.statusText = statusText;
    this.subtitleText = subtitleText;
    this.thumbImage = thumbImage;
    this.timeText = timeText;
    this.toggleSwitch = toggleSwitch;
    this.valueText = valueText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can give root layout params; attachment happens only in
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.cardItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, whose id is then reported.
    int id;
    // The first absent id in this order is the one reported. For example, if cardDateText and
    // cardBadgeText are both missing, bind stops at the third lookup and names cardDateText, and
    // the other twenty-two are never searched.
    missingId: {
      id = ViewIds.cardNameText;
      TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ViewIds.cardDescriptionText;
      TextView descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = ViewIds.cardDateText;
      TextView dateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ViewIds.cardTimeText;
      TextView timeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ViewIds.cardStatusText;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ViewIds.cardValueText;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ViewIds.cardIconImage;
      // The cast requires the view under cardIconImage to be an ImageView or a subclass; any other
      // type throws ClassCastException instead of the missing-view exception.
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.cardCaptionText;
      TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ViewIds.cardSubtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.cardLabelText;
      TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ViewIds.cardProgressBar;
      // Likewise, this cast needs an android.widget.ProgressBar or a subclass.
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.cardToggleSwitch;
      // The cast targets android.widget.Switch, so the view under cardToggleSwitch must be that
      // class or a subclass of it.
      Switch toggleSwitch = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = ViewIds.cardCountText;
      TextView countText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = ViewIds.cardThumbImage;
      ImageView thumbImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbImage == null) {
        break missingId;
      }

      id = ViewIds.cardAmountText;
      TextView amountText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = ViewIds.cardPriceText;
      TextView priceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = ViewIds.cardDetailText;
      TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ViewIds.cardNoteText;
      TextView noteText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ViewIds.cardActionButton;
      ImageButton actionButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.cardAnimationView;
      // Needs the Lottie library's LottieAnimationView, or a subclass, under cardAnimationView.
      LottieAnimationView animationView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = ViewIds.cardHintText;
      TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ViewIds.cardFooterText;
      TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = ViewIds.cardHeaderText;
      TextView headerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = ViewIds.cardExtraText;
      TextView extraText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      // Last lookup; once badgeText is found, every required child is known to exist.
      id = ViewIds.cardBadgeText;
      TextView badgeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      // rootView is cast to CardView twice, once for the private root and once for the public
      // cardView, so both refer to one object. A root that is not a CardView throws
      // ClassCastException here, after all twenty-five lookups have succeeded.
      return new CardItemBinding((CardView) rootView, actionButton, animationView, amountText,
          badgeText, captionText, (CardView) rootView, countText, dateText, descriptionText,
          detailText, extraText,
          footerText, headerText, hintText, iconImage, labelText, nameText, noteText, progressBar,
          priceText, statusText, subtitleText, thumbImage, timeText, toggleSwitch, valueText);
    }
    // The id still holds the failed lookup's value, and getResourceName turns it into the
    // package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
