/*
 * Recycler adapter for a list of controller profiles whose first row is a header. Items are diffed
 * by unique id. Rows report taps through three shared dispatch consumers, which look up the
 * profile at the row's current position and forward it to the select or action listener. A profile
 * id passed with a submitted list is flashed once when its row binds. The flash uses press
 * runnables that are cancelled when the row is rebound or recycled.
 */
package app.settings.ui;

import androidx.core.util.Consumer;
import androidx.core.view.OneShotPreDrawListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

import app.databinding.TwoButtonBarBinding;
import app.ids.ResourceIdsE;
import app.ids.StringResourceIds;
import app.braromex.PeldevikControllerProfile;
import app.res.PreferenceLayouts;
import app.res.PreferenceViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.DeviceEquality;

import app.collect.ListUtils;

import java.util.List;
import androidx.recyclerview.widget.DiffUtil;

final class ProfileListAdapter extends ListAdapter {
   /**
    * Created once in the constructor and shared by every row holder. Each one resolves the
    * holder's current position when it fires.
    */
   private final Consumer dispatchCopy;
   private final Consumer dispatchDelete;
   private final Consumer dispatchSelect;
   private ActionListener actionListener;
   /**
    * Id of the row to flash. It is cleared after its first bind, so later rebinds of that row do
    * not flash again.
    */
   private String pendingHighlightId;
   private SelectListener selectListener;

   ProfileListAdapter() {
      super(new ProfileDiffCallback());
      dispatchSelect = holder -> dispatchSelect((ProfileViewHolder) holder);
      dispatchCopy = holder -> dispatchCopy((ProfileViewHolder) holder);
      dispatchDelete = holder -> dispatchDelete((ProfileViewHolder) holder);
      // Stable ids let the RecyclerView track rows across changes; they come from getItemId below.
      setHasStableIds(true);
   }

   public static void cancelPressFeedback(ProfileViewHolder holder, Runnable runnable) {
      cancelPendingPress(holder, runnable);
   }

   private void dispatchSelect(ProfileViewHolder holder) {
      SelectListener listener = selectListener;
      // With no listener set, taps are ignored.
      if (listener != null) {
         listener.onSelect((PeldevikControllerProfile) getItem(holder.getBindingAdapterPosition()));
      }

   }

   private void dispatchCopy(ProfileViewHolder holder) {
      ActionListener listener = actionListener;
      if (listener != null) {
         // Copy and Delete share one ActionListener and differ only in the kind passed.
         listener.onAction((PeldevikControllerProfile) getItem(holder.getBindingAdapterPosition()), ActionListener.ActionKind.Copy);
      }

   }

   private void dispatchDelete(ProfileViewHolder holder) {
      ActionListener listener = actionListener;
      if (listener != null) {
         listener.onAction((PeldevikControllerProfile) getItem(holder.getBindingAdapterPosition()), ActionListener.ActionKind.Delete);
      }

   }

   private static void cancelPendingPress(ProfileViewHolder holder, Runnable runnable) {
      ProfileViewHolder.getBinding(holder).getRoot().removeCallbacks(runnable);
   }

   @Override
   public void onViewRecycled(RecyclerView.ViewHolder holder) {
      super.onViewRecycled(holder);
      if (holder instanceof ProfileViewHolder) {
         ProfileViewHolder profileHolder = (ProfileViewHolder) holder;
         // Removes any flash still queued on the root view, so a recycled view does not flash for
         // the next item bound to it, then empties the list.
         if (!ProfileViewHolder.getPendingCallbacks(profileHolder).isEmpty()) {
            ProfileViewHolder.getPendingCallbacks(profileHolder).forEach(new RemoveAdapterCallbackConsumer(profileHolder));
            ProfileViewHolder.clearPending(profileHolder);
         }
      }

   }

   /**
    * Linear scan comparing unique ids; returns -1 when no row matches.
    */
   int findPosition(String id) {
      int count = getItemCount();

      for (int position = 0; position < count; ++position) {
         if (DeviceEquality.equal(((PeldevikControllerProfile) getItem(position)).getUniqueId(), id)) {
            return position;
         }
      }

      return -1;
   }

   void setActionListener(ActionListener listener) {
      actionListener = listener;
   }

   void setSelectListener(SelectListener listener) {
      selectListener = listener;
   }

   void submitListWithHighlight(List list, Runnable runnable, String highlightId) {
      // The highlight id is stored before submitting, so it is in place when the diff result binds
      // rows. The runnable runs once the new list is committed.
      pendingHighlightId = highlightId;
      submitList(list, runnable);
   }

   @Override
   public long getItemId(int position) {
      // The id is the hash of the unique id, so a profile keeps the same item id across list
      // submissions.
      return ((PeldevikControllerProfile) getItem(position)).getUniqueId().hashCode();
   }

   @Override
   public int getItemViewType(int position) {
      // Layout resource ids double as view types, and only the reserved header id gets the header
      // layout. onCreateViewHolder inflates the header by that same id.
      return "dummy_header".equals(((PeldevikControllerProfile) getItem(position)).getUniqueId()) ? PreferenceLayouts.header : ResourceIdsE.profileItem;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder.getItemViewType() == PreferenceLayouts.header) {
         HeaderViewHolder.getTitleView((HeaderViewHolder) holder).setText(StringResourceIds.headerTitle);
      } else if (holder.getItemViewType() == ResourceIdsE.profileItem) {
         ProfileViewHolder profileHolder = (ProfileViewHolder) holder;
         PeldevikControllerProfile profile = (PeldevikControllerProfile) getItem(position);
         // For example, with pendingHighlightId "p7", only p7's row binds with highlight true, and
         // the id is then cleared.
         boolean shouldHighlight = DeviceEquality.equal(pendingHighlightId, profile.getUniqueId());
         ProfileViewHolder.bindItem(profileHolder, profile, shouldHighlight);
         if (shouldHighlight) {
            pendingHighlightId = null;
         }
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(group.getContext());
      if (viewType == PreferenceLayouts.header) {
         View view = inflater.inflate(viewType, group, false);
         return new HeaderViewHolder(view);
      } else if (viewType == ResourceIdsE.profileItem) {
         TwoButtonBarBinding binding = TwoButtonBarBinding.inflate(inflater, group, false);
         return new ProfileViewHolder(binding, dispatchSelect, dispatchCopy, dispatchDelete);
      } else {
         // Any view type other than the two returned by getItemViewType fails here.
         throw new IllegalStateException("Unexpected value: " + viewType);
      }
   }

   private static class ProfileDiffCallback extends DiffUtil.ItemCallback {
      public @Override
      boolean areContentsTheSame(Object oldItem, Object newItem) {
         return contentsEqual((PeldevikControllerProfile) oldItem, (PeldevikControllerProfile) newItem);
      }

      public @Override
      boolean areItemsTheSame(Object oldItem, Object newItem) {
         return idsEqual((PeldevikControllerProfile) oldItem, (PeldevikControllerProfile) newItem);
      }

      public boolean contentsEqual(PeldevikControllerProfile first, PeldevikControllerProfile second) {
         return DeviceEquality.equal(first, second);
      }

      public boolean idsEqual(PeldevikControllerProfile first, PeldevikControllerProfile second) {
         return DeviceEquality.equal(first.getUniqueId(), second.getUniqueId());
      }
   }

   public interface ActionListener {
      void onAction(PeldevikControllerProfile profile, ActionKind action);

      enum ActionKind {
         Copy,
         Delete,
      }
   }

   static class HeaderViewHolder extends RecyclerView.ViewHolder {
      private final TextView titleView;

      HeaderViewHolder(View view) {
         super(view);
         titleView = (TextView) view.findViewById(android.R.id.title);
         // The header layout's extra view is hidden; only the title is used.
         view.findViewById(PreferenceViewIds.headerExtra).setVisibility(View.GONE);
      }

      static TextView getTitleView(HeaderViewHolder holder) {
         return holder.titleView;
      }
   }

   static class ProfileViewHolder extends RecyclerView.ViewHolder {
      private final TwoButtonBarBinding binding;
      /**
       * Runnables posted for the current flash, kept so they can be removed from the root view
       * before a rebind or recycling.
       */
      private final List pendingCallbacks;

      ProfileViewHolder(TwoButtonBarBinding binding, Consumer rowClick, Consumer copyClick, Consumer deleteClick) {
         super(binding.getRoot());
         this.binding = binding;
         pendingCallbacks = ListUtils.newMutableList();
         // Listeners are set once per holder and pass this holder to the shared consumers.
         binding.getRoot().setOnClickListener((view) -> onRowClick(rowClick, view));
         binding.firstButton.setOnClickListener((view) -> onCopyClick(copyClick, view));
         binding.secondButton.setOnClickListener((view) -> onDeleteClick(deleteClick, view));
      }

      public static void cancelPress(ProfileViewHolder holder, Runnable runnable) {
         holder.cancelPressCallback(runnable);
      }

      static TwoButtonBarBinding getBinding(ProfileViewHolder holder) {
         return holder.binding;
      }

      static void bindItem(ProfileViewHolder holder, PeldevikControllerProfile profile, boolean highlight) {
         holder.bind(profile, highlight);
      }

      static void clearPending(ProfileViewHolder holder) {
         holder.clearPendingCallbacks();
      }

      static List getPendingCallbacks(ProfileViewHolder holder) {
         return holder.pendingCallbacks();
      }

      private void bind(PeldevikControllerProfile profile, boolean highlight) {
         // A reused holder may still have flashes queued for its previous item; they are removed
         // before the new item is bound.
         if (!pendingCallbacks.isEmpty()) {
            pendingCallbacks.forEach(new RemoveItemCallbackConsumer(this));
            clearPendingCallbacks();
         }

         binding.labelText.setText(profile.getName());
         // The second button, wired to delete, is shown only for profiles whose isSupported() is
         // false.
         binding.secondButton.setVisibility(profile.isSupported() ? View.GONE : View.VISIBLE);
         if (highlight) {
            Runnable pressDown = () -> pressDown();
            Runnable pressUp = () -> pressUp();
            pendingCallbacks.add(pressDown);
            pendingCallbacks.add(pressUp);
            // Both runnables are recorded before scheduling so they can be cancelled. The flash
            // starts just before the row is next drawn.
            OneShotPreDrawListener.add(binding.getRoot(), () -> schedulePressFeedback(pressDown, pressUp));
         }

      }

      private void clearPendingCallbacks() {
         pendingCallbacks.clear();
      }

      private List pendingCallbacks() {
         return pendingCallbacks;
      }

      private void cancelPressCallback(Runnable runnable) {
         binding.getRoot().removeCallbacks(runnable);
      }

      private void pressDown() {
         binding.getRoot().setPressed(true);
      }

      private void pressUp() {
         binding.getRoot().setPressed(false);
      }

      // Flashes the pressed state twice to draw attention to the row.
      private void schedulePressFeedback(Runnable pressDown, Runnable pressUp) {
         // Timeline: pressed at 0 ms, released at 500, pressed at 1000, released at 1500. Each
         // runnable is posted twice, and removeCallbacks drops every queued posting of it, so
         // removing both stops the whole sequence.
         binding.getRoot().post(pressDown);
         binding.getRoot().postDelayed(pressUp, 500L);
         binding.getRoot().postDelayed(pressDown, 1000L);
         binding.getRoot().postDelayed(pressUp, 1500L);
      }

      private void onRowClick(Consumer rowClick, View view) {
         // The position is NO_POSITION while the row is being removed or the adapter is updating;
         // without this check, getItem would be called with -1.
         if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
            rowClick.accept(this);
         }

      }

      private void onCopyClick(Consumer copyClick, View view) {
         if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
            copyClick.accept(this);
         }

      }

      private void onDeleteClick(Consumer deleteClick, View view) {
         if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
            deleteClick.accept(this);
         }

      }
   }

   public interface SelectListener {
      void onSelect(PeldevikControllerProfile profile);
   }
}
