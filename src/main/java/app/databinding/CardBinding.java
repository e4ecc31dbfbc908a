/*
 * Binds a card layout. `bind` takes a view that is already inflated and finds five required
 * children by id. It stores them with the root in final fields, so callers reach them without
 * further lookups. A missing child or a root of the wrong type ends in an exception, never in a
 * partly filled binding.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import app.ids.ResourceIdsC;
import androidx.viewbinding.ViewBindings;

public final class CardBinding {
  /**
   * Kept private and returned through `getRoot` already typed as `CardView`, so callers need no
   * cast.
   */
  @NonNull private final CardView rootView;

  @NonNull public final TextView titleText;

  @NonNull public final ImageView iconImage;

  @NonNull public final TextView subtitleText;

  @NonNull public final TextView detailText;

  @NonNull public final TextView footerText;

  private CardBinding(@NonNull CardView rootView, @NonNull TextView titleText,
      @NonNull ImageView iconImage, @NonNull TextView subtitleText, @NonNull TextView detailText,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.footerText = footerText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets `id` before testing the lookup, so a break carries the failing id out. For
    // example, if the title is found but the icon is not, `id` holds `ResourceIdsC.cardIcon` when
    // control reaches the throw.
    missingId: {
      id = ResourceIdsC.cardTitle;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIdsC.cardIcon;
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ResourceIdsC.cardSubtitle;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIdsC.cardDetail;
      TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ResourceIdsC.cardFooter;
      TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root is cast only after all five children are found. A missing child therefore raises
      // the `NullPointerException` below, while a root that is not a `CardView` raises
      // `ClassCastException` here.
      return new CardBinding((CardView) rootView, titleText, iconImage, subtitleText, detailText,
          footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
