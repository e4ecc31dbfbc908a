/*
 * Binds the dual_include layout, a LinearLayout holding two included sub-layouts, and exposes each
 * as its own nested binding rather than as a plain view. bind finds the view for each include by
 * id and passes it to that layout's binding class, which resolves the included children itself. A
 * missing include view stops binding with a NullPointerException naming the id; failures inside a
 * nested bind come from that class instead.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import res.LayoutIds;
import res.ViewIds;

public final class DualIncludeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludedHeaderBinding headerInclude;

  @NonNull
  public final AutoCompleteInputBinding contentInclude;

  private DualIncludeBinding(@NonNull LinearLayout rootView,
      @NonNull IncludedHeaderBinding headerInclude,
      @NonNull AutoCompleteInputBinding contentInclude) {
    this.rootView = rootView;
    this.headerInclude = headerInclude;
    this.contentInclude = contentInclude;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.dual_include, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualIncludeBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.headerInclude;
      // Only the presence of the included root is checked here, as a plain View; its type and
      // children are checked by the nested bind.
      View headerInclude = ViewBindings.findChildViewById(rootView, id);
      if (headerInclude == null) {
        break missingId;
      }
      // IncludedHeaderBinding.bind runs before the second lookup, so an error in the header's own
      // children is raised before content is ever looked up.
      IncludedHeaderBinding binding_headerInclude = IncludedHeaderBinding.bind(headerInclude);

      // The field is named contentInclude, but its view is found under the content id.
      id = ViewIds.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      AutoCompleteInputBinding binding_content = AutoCompleteInputBinding.bind(content);

      // The root must be a LinearLayout or this cast throws.
      return new DualIncludeBinding((LinearLayout) rootView, binding_headerInclude,
          binding_content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
