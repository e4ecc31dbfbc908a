/*
 * Binds an already inflated card layout whose root is a CardView holding a nested
 * ConstraintLayout, a title, subtitle, image, Lottie animation, a constraint Group, and nine other
 * text views. There is no inflate or getRoot here: callers must supply a root view and use the
 * public cardView field to reach it. bind looks up each child by id in a fixed order and throws,
 * naming the first id it cannot find. Unlike the other bindings, it casts the root to CardView
 * partway through the lookups rather than at the end.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import app.ids.ViewIds;
import com.airbnb.lottie.LottieAnimationView;
import androidx.viewbinding.ViewBindings;

public final class DetailCardBinding {
  /**
   * Holds the root passed to bind. It has no getter and is the same object as the public cardView
   * field.
   */
  @NonNull private final CardView cardRoot;

  @NonNull public final LottieAnimationView animationView;

  @NonNull public final CardView cardView;

  @NonNull public final ConstraintLayout containerLayout;

  @NonNull public final TextView fieldFive;

  @NonNull public final TextView fieldFour;

  @NonNull public final TextView fieldOne;

  @NonNull public final TextView fieldSix;

  @NonNull public final TextView fieldThree;

  @NonNull public final TextView fieldTwo;

  @NonNull public final ImageView imageView;

  /**
   * A ConstraintLayout Group is a helper view, yet it carries an id and is found and cast like any
   * other child.
   */
  @NonNull public final Group groupView;

  @NonNull public final TextView firstText;

  @NonNull public final TextView secondText;

  @NonNull public final TextView subtitleText;

  @NonNull public final TextView thirdText;

  @NonNull public final TextView titleText;

  private DetailCardBinding(@NonNull CardView cardRoot,
      @NonNull LottieAnimationView animationView, @NonNull CardView cardView,
      @NonNull ConstraintLayout containerLayout, @NonNull TextView fieldFive,
      @NonNull TextView fieldFour, @NonNull TextView fieldOne, @NonNull TextView fieldSix,
      @NonNull TextView fieldThree, @NonNull TextView fieldTwo, @NonNull ImageView imageView,
      @NonNull Group groupView, @NonNull TextView firstText, @NonNull TextView secondText,
      @NonNull TextView subtitleText, @NonNull TextView thirdText, @NonNull TextView titleText) {
    this.cardRoot = cardRoot;
    this.animationView = animationView;
    this.cardView = cardView;
    this.containerLayout = containerLayout;
    this.fieldFive = fieldFive;
    this.fieldFour = fieldFour;
    this.fieldOne = fieldOne;
    this.fieldSix = fieldSix;
    this.fieldThree = fieldThree;
    this.fieldTwo = fieldTwo;
    this.imageView = imageView;
    this.groupView = groupView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.subtitleText = subtitleText;
    this.thirdText = thirdText;
    this.titleText = titleText;
  }

  @NonNull
  public static DetailCardBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, whose id is then reported.
    int id;
    missingId: {
      // The nested container is found by id under the root, so it is a separate object from the
      // CardView root.
      id = ViewIds.detailContainerLayout;
      ConstraintLayout containerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      // titleText, subtitleText, imageView and the three numbered texts are checked next, and a
      // missing one is reported in that order.
      id = ViewIds.detailTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.detailSubtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.detailImageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.detailFirstText;
      TextView firstText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ViewIds.detailSecondText;
      TextView secondText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ViewIds.detailThirdText;
      TextView thirdText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // The root cast happens here, before animationView and the later ids are checked. A root
      // that is not a CardView throws ClassCastException at this point, even if one of those later
      // views is also missing.
      CardView cardView = (CardView) rootView;

      id = ViewIds.detailAnimationView;
      LottieAnimationView animationView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // The cast needs androidx.constraintlayout.widget.Group or a subclass under detailGroup.
      id = ViewIds.detailGroup;
      Group groupView = (Group) ViewBindings.findChildViewById(rootView, id);
      if (groupView == null) {
        break missingId;
      }

      // The six field texts are searched in the order One to Six; if fieldTwo and fieldFive are
      // both absent, the message names detailFieldTwo.
      id = ViewIds.detailFieldOne;
      TextView fieldOne = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fieldOne == null) {
        break missingId;
      }

      id = ViewIds.detailFieldTwo;
      TextView fieldTwo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fieldTwo == null) {
        break missingId;
      }

      id = ViewIds.detailFieldThree;
      TextView fieldThree = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fieldThree == null) {
        break missingId;
      }

      id = ViewIds.detailFieldFour;
      TextView fieldFour = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fieldFour == null) {
        break missingId;
      }

      id = ViewIds.detailFieldFive;
      TextView fieldFive = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fieldFive == null) {
        break missingId;
      }

      id = ViewIds.detailFieldSix;
      TextView fieldSix = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fieldSix == null) {
        break missingId;
      }

      // rootView is cast again here for cardRoot, so cardRoot and cardView hold one object.
      // Arguments follow the constructor's parameter order, not the lookup order, and most are
      // TextView, so a swap would still compile.
      return new DetailCardBinding((CardView) rootView, animationView, cardView, containerLayout,
          fieldFive, fieldFour, fieldOne, fieldSix, fieldThree, fieldTwo, imageView, groupView,
          firstText, secondText, subtitleText, thirdText, titleText);
    }
    // The id holds the value of the lookup that returned null; getResourceName turns it into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
