/*
 * Shows ProfileListItem rows in a RecyclerView, each with a label and two buttons. Clicks on
 * secondButton report Update and clicks on firstButton report Delete to the ProfileActionListener
 * set through setListener or setActionListener. Two callbacks built once per adapter are handed to
 * every view holder; the holder drops clicks that have no position, and the adapter looks the item
 * up by that position at click time. setProfiles hands the list to ListAdapter for diffing, and
 * stable row ids come from each item's label.
 */
package com.gallarex.btbattery.ui.profiles;

import java.util.List;
import app.databinding.ButtonRowBinding;
import app.ids.StringResourceIds;
import app.image.ItemDiffCallback;
import app.profile.WorkspaceProfileId;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

final class ProfilesAdapter extends ListAdapter<ProfileListItem, ProfilesAdapter.ProfileViewHolder> {
    private final Context context;
    private ProfileActionListener listener;
    /**
     * Resolving the item at click time rather than at bind time means a row that has moved still
     * reports the item now at its position.
     */
    private final Consumer<ProfileViewHolder> updateCallback = (item) -> this.onUpdateItem(item);

    private final Consumer<ProfileViewHolder> deleteCallback = (item) -> this.onDeleteItem(item);


    private void onUpdateItem(ProfileViewHolder holder) {
        // With no listener set, clicks are ignored.
        if(listener == null) return;
        final ProfileListItem item = getItem(holder.getBindingAdapterPosition());
        listener.onProfileAction(item, ProfileActionListener.ProfileAction.Update);
    }

    private void onDeleteItem(ProfileViewHolder holder) {
        if(listener == null) return;
        final ProfileListItem item = getItem(holder.getBindingAdapterPosition());
        listener.onProfileAction(item, ProfileActionListener.ProfileAction.Delete);
    }



    public void bindItem(ProfilesAdapter.ProfileViewHolder holder, int position) {
        ProfileListItem profileListItem = getItem(position);
        holder.bind(profileListItem);
    }

    @NonNull
    @Override
    public ProfilesAdapter.ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        ButtonRowBinding binding = ButtonRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ProfilesAdapter.ProfileViewHolder(binding, this.updateCallback, this.deleteCallback, context);
    }

    void setListener(ProfileActionListener eventListener) {
        this.listener = eventListener;

    }

    /**
     * Passing null here stops all reporting, since both click paths return early on a null
     * listener.
     */
    void setActionListener(ProfileActionListener eventListener) {
        setListener(eventListener);
    }

    void setProfiles(List<ProfileListItem> profiles) {
        // ListAdapter diffs the new list against the current one with the callback given to the
        // constructor.
        submitList(profiles);
    }

    @Override
    public long getItemId(int position) {
        // The label is the item's key, so a key of "42" gives the id '4' * 31 + '2' = 52 * 31 + 50
        // = 1662.
        return (long)getItem(position).getLabel().hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull ProfilesAdapter.ProfileViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    public ProfilesAdapter(Context context) {
        super(new ItemDiffCallback());
        this.context = context;
        // setHasStableIds must run before the adapter gets observers, which holds here because it
        // is called in the constructor.
        setHasStableIds(true);
    }


    public interface ProfileActionListener {
        void onProfileAction(ProfileListItem item, ProfileActionListener.ProfileAction action);

        public static enum ProfileAction {
            Update,
            Delete
        }
    }

    static final class ProfileViewHolder extends RecyclerView.ViewHolder {
        private final ButtonRowBinding binding;
        private final Context context;

        private void onUpdateClick(Consumer<ProfileViewHolder> updateCallback, View view) {

            // A click is dropped when getBindingAdapterPosition() is RecyclerView.NO_POSITION, so
            // getItem is never asked for that position.
            if(this.getBindingAdapterPosition() != RecyclerView.NO_POSITION)
                updateCallback.accept(this);
        }

        private void onDeleteClick(Consumer<ProfileViewHolder> deleteCallback, View view) {
            if(this.getBindingAdapterPosition() != RecyclerView.NO_POSITION)
                deleteCallback.accept(this);
        }

        public void bind(@NonNull ProfileListItem item) {
            // Compared by reference to the INVALID constant. View.INVISIBLE means the
            // delete button is hidden but keeps its space, and the label shows a fixed placeholder
            // instead of the name.
            if (item.getIdentifier() == WorkspaceProfileId.INVALID) {
                this.binding.firstButton.setVisibility(View.INVISIBLE);
                this.binding.labelText.setText(this.context.getResources().getString(StringResourceIds.invalid_profile_name));
            } else {
                // Restores a button hidden by an earlier bind.
                this.binding.firstButton.setVisibility(View.VISIBLE);
                this.binding.labelText.setText(item.getName());
            }

        }

        public ProfileViewHolder(@NonNull ButtonRowBinding binding, Consumer<ProfileViewHolder> updateCallback, Consumer<ProfileViewHolder> deleteCallback, Context context) {
            super((View)binding.getRoot());
            this.binding = binding;
            this.context = context;


            // firstButton is the delete button, the same one bind hides for the INVALID
            // identifier.
            binding.secondButton.setOnClickListener(v -> this.onUpdateClick(updateCallback, v));
            binding.firstButton.setOnClickListener(v -> this.onDeleteClick(deleteCallback, v));
        }
    }
}
