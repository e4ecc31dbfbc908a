/*
 * Binds a titled list in a `ConstraintLayout` root. `inflate` builds `ResourceIdsE.listContainer`,
 * and `bind` finds a title text and a `RecyclerView` beneath the root. This class sets neither the
 * list's adapter nor its layout manager; it only locates the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

public final class ListContainerBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final TextView title;

  @NonNull public final RecyclerView list;

  private ListContainerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title,
      @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.title = title;
    this.list = list;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against `parent` without attaching gives the root layout params. The manual
    // `addView` follows only when requested and needs a non-null `parent`.
    View root = inflater.inflate(ResourceIdsE.listContainer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListContainerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The title is checked before the list, so when both are absent the message names the title
    // id.
    missingId: {
      id = ResourceIdsC.listTitle;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ResourceIdsC.listItems;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new ListContainerBinding((ConstraintLayout) rootView, title, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
