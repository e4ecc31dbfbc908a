/*
 * Binds a card layout made of an included header, a group of text fields and labels, three image
 * views and a LottieAnimationView. bind performs twenty-eight ID lookups in a fixed order and
 * binds the header include through ItemHeaderBinding.bind first. It constructs the binding only
 * when each lookup returns a view; the first null stops the walk and raises a NullPointerException
 * naming that ID. inflate creates the tree from the layout resource, optionally attaches it to a
 * parent, and then calls bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import com.airbnb.lottie.LottieAnimationView;
import androidx.viewbinding.ViewBindings;

/**
 * All fields except innerCard come from child lookups; innerCard is the root card itself, so
 * thirty fields cover twenty-eight found views plus the root twice.
 */
public final class LottieCardBinding {
    /**
     * root and innerCard refer to one object, so a property changed through either field changes
     * the same view.
     */
    private final CardView root;
    /**
     * headerInclude wraps the included header layout and is bound by ItemHeaderBinding from the
     * view found under the headerInclude ID.
     */
    public final ItemHeaderBinding headerInclude;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView dateText;
    public final ImageView thumbImage;
    public final TextView badgeText;
    /**
     * innerCard has its own declaration, but bind assigns it the cast root view rather than
     * looking it up among the children.
     */
    public final CardView innerCard;
    /**
     * valueText through avgText are six TextViews of identical type. The constructor takes them by
     * position, so their order in the bind call must match these declarations.
     */
    public final TextView valueText;
    public final TextView unitText;
    public final TextView changeText;
    public final TextView minText;
    public final TextView maxText;
    public final TextView avgText;
    public final ImageView trendIcon;
    public final TextView noteText;
    public final TextView footerText;
    public final TextView countText;
    public final ImageView statusIcon;
    /**
     * animationView is cast to LottieAnimationView, so the layout must declare that class under
     * this ID, or bind throws ClassCastException instead of the missing-view exception.
     */
    public final LottieAnimationView animationView;
    public final TextView hintText;
    /**
     * The nine detail TextViews are the last lookups in bind, so a missing one is reported only
     * after every earlier view has been found.
     */
    public final TextView detailOneText;
    public final TextView detailTwoText;
    public final TextView detailThreeText;
    public final TextView detailFourText;
    public final TextView detailFiveText;
    public final TextView detailSixText;
    public final TextView detailSevenText;
    public final TextView detailEightText;
    public final TextView detailNineText;

    /**
     * The constructor takes thirty parameters, most of them TextView. The compiler cannot catch
     * two TextViews passed in swapped positions, so the single call in bind is the only place that
     * pairs views with fields.
     */
    private LottieCardBinding(final CardView root, final ItemHeaderBinding headerInclude,
                              final TextView titleText, final TextView subtitleText,
                              final TextView dateText, final ImageView thumbImage,
                              final TextView badgeText, final CardView innerCard,
                              final TextView valueText, final TextView unitText,
                              final TextView changeText, final TextView minText,
                              final TextView maxText, final TextView avgText,
                              final ImageView trendIcon, final TextView noteText,
                              final TextView footerText, final TextView countText,
                              final ImageView statusIcon, final LottieAnimationView animationView,
                              final TextView hintText, final TextView detailOneText,
                              final TextView detailTwoText, final TextView detailThreeText,
                              final TextView detailFourText, final TextView detailFiveText,
                              final TextView detailSixText, final TextView detailSevenText,
                              final TextView detailEightText, final TextView detailNineText) {
        // Assignments follow declaration order. The fields are final, so a binding never changes
        // which view it points to after construction.
        this.root = root;
        this.headerInclude = headerInclude;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dateText = dateText;
        this.thumbImage = thumbImage;
        this.badgeText = badgeText;
        this.innerCard = innerCard;
        this.valueText = valueText;
        this.unitText = unitText;
        this.changeText = changeText;
        this.minText = minText;
        this.maxText = maxText;
        this.avgText = avgText;
        this.trendIcon = trendIcon;
        this.noteText = noteText;
        this.footerText = footerText;
        this.countText = countText;
        this.statusIcon = statusIcon;
        this.animationView = animationView;
        this.hintText = hintText;
        this.detailOneText = detailOneText;
        this.detailTwoText = detailTwoText;
        this.detailThreeText = detailThreeText;
        this.detailFourText = detailFourText;
        this.detailFiveText = detailFiveText;
        this.detailSixText = detailSixText;
        this.detailSevenText = detailSevenText;
        this.detailEightText = detailEightText;
        this.detailNineText = detailNineText;
    }

    /**
     * Returns the same CardView that innerCard holds.
     */
    public CardView getRoot() {
        return this.root;
    }

    /**
     * Each level sets id, finds one child, and nests the next level inside its null check, so id
     * names the failed lookup when control falls through to the throw. For example, with the
     * header, title and subtitle present but dateText absent, the walk stops at the fourth lookup,
     * reports dateText, and searches nothing after it.
     */
    public static LottieCardBinding bind(final View rootView) {
        int id = ResourceIdsC.headerInclude;
        final View headerView = ViewBindings.findChildViewById(rootView, id);
        if (headerView != null) {
            // The header include is bound before any other lookup. An exception thrown inside
            // ItemHeaderBinding.bind therefore propagates from here, ahead of any missing-view
            // report for this card.
            final ItemHeaderBinding headerInclude = ItemHeaderBinding.bind(headerView);
            id = ResourceIdsC.titleText;
            // Casting a null result is legal in Java, so the null checks rather than the casts
            // detect missing views. Each cast fails only when a view of another class holds the
            // ID.
            final TextView textView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (textView != null) {
                id = ResourceIdsC.subtitleText;
                final TextView textView2 = (TextView)ViewBindings.findChildViewById(rootView, id);
                if (textView2 != null) {
                    id = ResourceIdsC.dateText;
                    final TextView textView3 = (TextView)ViewBindings.findChildViewById(rootView, id);
                    if (textView3 != null) {
                        id = ResourceIdsC.thumbImage;
                        final ImageView imageView = (ImageView)ViewBindings.findChildViewById(rootView, id);
                        if (imageView != null) {
                            id = ResourceIdsC.badgeText;
                            final TextView textView4 = (TextView)ViewBindings.findChildViewById(rootView, id);
                            if (textView4 != null) {
                                // The root is cast midway through the walk, after badgeText and
                                // before valueText. A root that is not a CardView throws
                                // ClassCastException at this point, even if later children are
                                // missing.
                                final CardView cardView = (CardView)rootView;
                                // id is assigned before searching, so if valueText is absent the
                                // message uses the valueText ID rather than the badgeText ID from
                                // the previous level.
                                id = ResourceIdsC.valueText;
                                final TextView textView5 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                if (textView5 != null) {
                                    id = ResourceIdsC.unitText;
                                    final TextView textView6 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                    if (textView6 != null) {
                                        id = ResourceIdsC.changeText;
                                        final TextView textView7 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                        if (textView7 != null) {
                                            id = ResourceIdsC.minText;
                                            final TextView textView8 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                            if (textView8 != null) {
                                                id = ResourceIdsC.maxText;
                                                final TextView textView9 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                if (textView9 != null) {
                                                    id = ResourceIdsC.avgText;
                                                    final TextView textView10 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                    if (textView10 != null) {
                                                        id = ResourceIdsC.trendIcon;
                                                        final ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                        if (imageView2 != null) {
                                                            id = ResourceIdsC.noteText;
                                                            final TextView textView11 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                            if (textView11 != null) {
                                                                id = ResourceIdsC.footerText;
                                                                final TextView textView12 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                if (textView12 != null) {
                                                                    id = ResourceIdsC.countText;
                                                                    final TextView textView13 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                    if (textView13 != null) {
                                                                        id = ResourceIdsC.statusIcon;
                                                                        final ImageView imageView3 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                        if (imageView3 != null) {
                                                                            id = ResourceIdsC.animationView;
                                                                            final LottieAnimationView lottieAnimationView = (LottieAnimationView)ViewBindings.findChildViewById(rootView, id);
                                                                            if (lottieAnimationView != null) {
                                                                                id = ResourceIdsC.hintText;
                                                                                final TextView textView14 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                if (textView14 != null) {
                                                                                    // From here the nine detail labels are fetched in
                                                                                    // numeric order. A gap such as a missing
                                                                                    // detailFiveText is reported only after
                                                                                    // detailOneText through detailFourText have
                                                                                    // succeeded, and detailSixText onward are never
                                                                                    // searched.
                                                                                    id = ResourceIdsC.detailOneText;
                                                                                    final TextView textView15 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                    if (textView15 != null) {
                                                                                        id = ResourceIdsC.detailTwoText;
                                                                                        final TextView textView16 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                        if (textView16 != null) {
                                                                                            id = ResourceIdsC.detailThreeText;
                                                                                            final TextView textView17 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                            if (textView17 != null) {
                                                                                                id = ResourceIdsC.detailFourText;
                                                                                                final TextView textView18 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                if (textView18 != null) {
                                                                                                    id = ResourceIdsC.detailFiveText;
                                                                                                    final TextView textView19 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (textView19 != null) {
                                                                                                        id = ResourceIdsC.detailSixText;
                                                                                                        final TextView textView20 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (textView20 != null) {
                                                                                                            id = ResourceIdsC.detailSevenText;
                                                                                                            final TextView textView21 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (textView21 != null) {
                                                                                                                id = ResourceIdsC.detailEightText;
                                                                                                                final TextView textView22 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (textView22 != null) {
                                                                                                                    id = ResourceIdsC.detailNineText;
                                                                                                                    final TextView textView23 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (textView23 != null) {
                                                                                                                        // cardView is passed twice, as root and as
                                                                                                                        // innerCard, which is why those two fields hold the
                                                                                                                        // same view.
                                                                                                                        return new LottieCardBinding(cardView, headerInclude, textView, textView2, textView3, imageView, textView4, cardView, textView5, textView6, textView7, textView8, textView9, textView10, imageView2, textView11, textView12, textView13, imageView3, lottieAnimationView, textView14, textView15, textView16, textView17, textView18, textView19, textView20, textView21, textView22, textView23);
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This throw is reached whenever any level saw null. getResourceName converts the numeric
        // ID kept in id into the resource name used in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * attachToRoot is false, so inflate returns the card root. b then decides whether viewGroup
     * receives that root, which requires viewGroup to be non-null when b is true.
     */
    public static LottieCardBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        final View inflate = layoutInflater.inflate(ResourceIdsE.lottieCard, viewGroup, false);
        if (b) {
            viewGroup.addView(inflate);
        }
        // bind runs after the optional addView. If a view is missing, the exception leaves the
        // root already added to viewGroup when b is true.
        return bind(inflate);
    }
}
