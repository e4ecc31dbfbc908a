/*
 * Gives typed access to the device_cards_scroll layout: four card views of different custom
 * classes, each with a title text, a subtitle for the adaptive card, an edit text and a footer
 * text, all under a NestedScrollView root. inflate creates the layout, optionally attaches it, and
 * defers to bind. bind resolves all eleven children in a fixed order and builds the object only
 * when every one is found, so no field of a returned binding is null. The first lookup that fails
 * stops the rest and throws with that view's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.gallarex.btbattery.ui.common.views.AdaptiveDeviceCardView;
import com.gallarex.btbattery.ui.common.views.MaxiDeviceCardView;
import com.gallarex.btbattery.ui.common.views.MidiDeviceCardView;
import com.gallarex.btbattery.ui.common.views.MiniDeviceCardView;

import res.LayoutIds;
import res.ViewIds;

public final class DeviceCardsScrollBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each card field has its own class; the generic lookup result is cast to that class on
   * assignment, so a view of another type under the card's id throws ClassCastException instead of
   * the missing-id error.
   */
  @NonNull
  public final AdaptiveDeviceCardView adaptiveCard;

  @NonNull
  public final TextView adaptiveTitle;

  @NonNull
  public final TextView adaptiveSubtitle;

  @NonNull
  public final MaxiDeviceCardView maxiCard;

  @NonNull
  public final TextView maxiTitle;

  @NonNull
  public final MidiDeviceCardView midiCard;

  @NonNull
  public final TextView midiTitle;

  @NonNull
  public final MiniDeviceCardView miniCard;

  @NonNull
  public final TextView miniTitle;

  /**
   * Filled from the cardsInput id; the field name and the id name differ.
   */
  @NonNull
  public final EditText input;

  /**
   * Filled from the cardsFooterText id, not an id named footerText.
   */
  @NonNull
  public final TextView footerText;

  private DeviceCardsScrollBinding(@NonNull NestedScrollView rootView,
      @NonNull AdaptiveDeviceCardView adaptiveCard, @NonNull TextView adaptiveTitle,
      @NonNull TextView adaptiveSubtitle, @NonNull MaxiDeviceCardView maxiCard,
      @NonNull TextView maxiTitle, @NonNull MidiDeviceCardView midiCard,
      @NonNull TextView midiTitle, @NonNull MiniDeviceCardView miniCard,
      @NonNull TextView miniTitle, @NonNull EditText input, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.adaptiveCard = adaptiveCard;
    this.adaptiveTitle = adaptiveTitle;
    this.adaptiveSubtitle = adaptiveSubtitle;
    this.maxiCard = maxiCard;
    this.maxiTitle = maxiTitle;
    this.midiCard = midiCard;
    this.midiTitle = midiTitle;
    this.miniCard = miniCard;
    this.miniTitle = miniTitle;
    this.input = input;
    this.footerText = footerText;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceCardsScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false; when attaching is wanted the root
    // is added afterwards, so bind still receives the NestedScrollView itself.
    View root = inflater.inflate(LayoutIds.device_cards_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceCardsScrollBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Lookups run adaptive, maxi, midi, mini, then input and footer; when several views are
    // missing, only the first in this order is named in the exception.
    missingId: {
      id = ViewIds.adaptiveCard;
      AdaptiveDeviceCardView adaptiveCard = ViewBindings.findChildViewById(rootView, id);
      if (adaptiveCard == null) {
        break missingId;
      }

      id = ViewIds.adaptiveTitle;
      TextView adaptiveTitle = ViewBindings.findChildViewById(rootView, id);
      if (adaptiveTitle == null) {
        break missingId;
      }

      id = ViewIds.adaptiveSubtitle;
      TextView adaptiveSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (adaptiveSubtitle == null) {
        break missingId;
      }

      id = ViewIds.maxiCard;
      MaxiDeviceCardView maxiCard = ViewBindings.findChildViewById(rootView, id);
      if (maxiCard == null) {
        break missingId;
      }

      id = ViewIds.maxiTitle;
      TextView maxiTitle = ViewBindings.findChildViewById(rootView, id);
      if (maxiTitle == null) {
        break missingId;
      }

      id = ViewIds.midiCard;
      MidiDeviceCardView midiCard = ViewBindings.findChildViewById(rootView, id);
      if (midiCard == null) {
        break missingId;
      }

      id = ViewIds.midiTitle;
      TextView midiTitle = ViewBindings.findChildViewById(rootView, id);
      if (midiTitle == null) {
        break missingId;
      }

      id = ViewIds.miniCard;
      MiniDeviceCardView miniCard = ViewBindings.findChildViewById(rootView, id);
      if (miniCard == null) {
        break missingId;
      }

      id = ViewIds.miniTitle;
      TextView miniTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniTitle == null) {
        break missingId;
      }

      id = ViewIds.cardsInput;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = ViewIds.cardsFooterText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root must be a NestedScrollView or this cast throws ClassCastException.
      return new DeviceCardsScrollBinding((NestedScrollView) rootView, adaptiveCard, adaptiveTitle,
          adaptiveSubtitle, maxiCard, maxiTitle, midiCard, midiTitle, miniCard, miniTitle, input,
          footerText);
    }
    // The resource name of the failed id becomes part of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
