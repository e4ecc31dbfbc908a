/*
 * Shows DeviceEntity items as rows with a label and a switch, and reports which device's switch
 * was tapped. A tap goes from the switch's click listener in HubViewHolder to the shared
 * HubItemClickConsumer and dispatchClick. From there it reaches notifySelected, which looks up the
 * item at the holder's current position and passes it to the OnHubSelectedListener. The checked
 * state is set from isShown on bind, and a tap on a bound row is reverted right after the listener
 * runs.
 */
package com.gallarex.btbattery.ui.hubs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.image.ItemDiffCallback;
import app.databinding.SwitchRowBinding;
import app.devices4.DeviceEntity;

import java.util.function.Consumer;

final class HubListAdapter extends ListAdapter {
    /**
     * Optional; while null, taps on bound rows are still reverted but reach no one.
     */
    private OnHubSelectedListener listener;
    /**
     * One consumer shared by all holders and created with the adapter, so onCreateViewHolder
     * always passes a non-null consumer.
     */
    private final Consumer clickConsumer = new HubItemClickConsumer(this);

    public interface OnHubSelectedListener {
        void onHubSelected(DeviceEntity deviceEntity);
    }

    static final class HubViewHolder extends RecyclerView.ViewHolder {
        private final SwitchRowBinding binding;

        public HubViewHolder(SwitchRowBinding switchRowBinding, Consumer consumer) {
            super(switchRowBinding.getRoot());
            this.binding = switchRowBinding;
            // With a null consumer no listener is set, and the switch toggles freely.
            if (consumer != null) {
                switchRowBinding.switchView.setOnClickListener(view -> onItemClick(consumer, view));
            }
        }

        private void onItemClick(Consumer consumer, View view) {
            // A tap with no position is ignored, and the
            // switch keeps its toggled state.
            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                consumer.accept(this);
                // Undo the switch's own toggle
                SwitchCompat switchCompat = (SwitchCompat) view;
                switchCompat.setChecked(!switchCompat.isChecked());
            }
        }

        public void bind(DeviceEntity deviceEntity) {
            this.binding.labelView.setText(deviceEntity.getName());
            // Set again on every bind, so a recycled row shows this device's isShown value and not
            // the previous one.
            this.binding.switchView.setChecked(deviceEntity.isShown());
        }
    }

    public static void dispatchClick(HubListAdapter adapter, HubViewHolder hubViewHolder) {
        adapter.notifySelected(hubViewHolder);
    }

    private void notifySelected(HubViewHolder hubViewHolder) {
        if (this.listener != null) {
            // getBindingAdapterPosition() is read again here, after the NO_POSITION check in
            // onItemClick.
            DeviceEntity deviceEntity = (DeviceEntity) getItem(hubViewHolder.getBindingAdapterPosition());
            this.listener.onHubSelected(deviceEntity);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHubItem((HubViewHolder) viewHolder, i);
    }

    @Override
    public long getItemId(int i) {
        // Stable ids come from the unique id's hashCode widened to long; the constructor's
        // setHasStableIds makes RecyclerView use them to match rows across list updates.
        return ((DeviceEntity) getItem(i)).getUniqueId().hashCode();
    }

    public HubListAdapter() {
        super(new ItemDiffCallback());
        setHasStableIds(true);
    }

    public void bindHubItem(HubViewHolder hubViewHolder, int i) {
        hubViewHolder.bind((DeviceEntity) getItem(i));
    }

    @Override
    public HubViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        SwitchRowBinding switchRowBinding = SwitchRowBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        return new HubViewHolder(switchRowBinding, this.clickConsumer);
    }

    void setListener(OnHubSelectedListener onHubSelectedListener) {
        this.listener = onHubSelectedListener;
    }
}
