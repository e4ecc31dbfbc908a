/*
 * Shows discovered devices in a RecyclerView list that DiffUtil diffs against each submitted list.
 * Each row shows the device name, a status line, a signal icon, a progress bar while connecting,
 * and a marker for multiplexer devices. A row tap goes from the holder's click handler, through
 * one Consumer shared by every holder, to the adapter, which looks up the entity at the holder's
 * current position. The entity is then passed to whatever DeviceClickListener is set at that
 * moment.
 */
package com.gallarex.btbattery.ui.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.CardProgressBinding;
import app.devices3.ConnectionState;
import app.devices3.DiscoveredDeviceEntity;
import equality.DeviceEquality;
import device.PhysicalDeviceType;
import ids.DrawableIds;
import app.ids.StringResourceIds;
import app.image.ConnectivityAnimations;
import app.reflect.SignalStrength;

final class DeviceListAdapter extends ListAdapter<DiscoveredDeviceEntity, DeviceListAdapter.DeviceViewHolder> {
    /**
     * A single instance is shared by every holder. Because the listener field is read at click
     * time, a setListener call made after holders exist still takes effect.
     */
    private final Consumer<DeviceViewHolder> clickListener = holder -> dispatchClick(holder);

    private DeviceClickListener listener;

    DeviceListAdapter() {
        super(new DeviceDiffCallback());
        // Stable ids come from getItemId, which derives them from each device's unique id.
        setHasStableIds(true);
    }

    private void dispatchClick(DeviceViewHolder holder) {
        DeviceClickListener current = listener;
        if (current != null) {
            // handleClick has already filtered out NO_POSITION, so getItem receives a valid index
            // here.
            current.onDeviceClick(getItem(holder.getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceViewHolder.bind(holder, getItem(position));
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        CardProgressBinding binding = CardProgressBinding.inflate(inflater, viewGroup, false);
        return new DeviceViewHolder(binding, clickListener);
    }

    void setListener(DeviceClickListener newListener) {
        // Null is accepted; taps are then silently ignored.
        listener = newListener;
    }

    @Override
    public long getItemId(int position) {
        // The same device keeps the same id across list updates because only its unique id feeds
        // the hash.
        return getItem(position).getUniqueId().hashCode();
    }

    public interface DeviceClickListener {
        void onDeviceClick(DiscoveredDeviceEntity device);
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final CardProgressBinding binding;

        DeviceViewHolder(CardProgressBinding binding, Consumer<DeviceViewHolder> clickListener) {
            super(binding.getRoot());
            this.binding = binding;
            // Only the inner card is clickable, not the whole row root.
            binding.innerCard.setOnClickListener(v -> handleClick(clickListener, v));
        }

        static void bind(DeviceViewHolder holder, DiscoveredDeviceEntity device) {
            holder.bindDevice(device);
        }

        private void bindDevice(DiscoveredDeviceEntity device) {
            binding.subtitleView.setText(device.getName());
            // The pairing-request text replaces the details only while the device is Connecting
            // and also asks to pair on connection. In every other case the details are shown.
            if (device.getConnectionState() == ConnectionState.Connecting && device.requestsPairingOnConnection()) {
                binding.titleView.setText(StringResourceIds.pairing_request);
            } else {
                binding.titleView.setText(device.getDetails());
            }
            // A device with NoSignal that is still present on the network server gets the remote
            // icon. Otherwise the icon follows the signal strength.
            if (device.getSignalStrength() == SignalStrength.NoSignal && device.isPresentOnNetworkServer()) {
                binding.thumbView.setImageResource(DrawableIds.ic_signal_remote);
            } else {
                binding.thumbView.setImageResource(ConnectivityAnimations.signalIconRes(device.getSignalStrength()));
            }
            if (device.isConnecting()) {
                binding.progressBar.setVisibility(View.VISIBLE);
            } else {
                binding.progressBar.setVisibility(View.GONE);
            }
            // The extra icon appears only for Multiplexer devices.
            binding.iconView.setVisibility(device.getDeviceType() == PhysicalDeviceType.Multiplexer ? View.VISIBLE : View.GONE);
        }

        private void handleClick(Consumer<DeviceViewHolder> clickListener, View view) {
            // dispatchClick passes getAdapterPosition() straight to getItem, so NO_POSITION must
            // never reach it.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.accept(this);
            }
        }
    }

    /**
     * The areContentsTheSame check defers to whole-entity equality. The areItemsTheSame check
     * compares only ids.
     */
    private static class DeviceDiffCallback extends DiffUtil.ItemCallback<DiscoveredDeviceEntity> {
        @Override
        public boolean areContentsTheSame(DiscoveredDeviceEntity oldItem, DiscoveredDeviceEntity newItem) {
            // Whole-entity equality, so any changed field rebinds the row.
            return isSameDevice(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(DiscoveredDeviceEntity oldItem, DiscoveredDeviceEntity newItem) {
            // Compares unique ids only, so a device whose other fields changed is still treated as
            // the same row.
            return isSameDeviceContent(oldItem, newItem);
        }

        public boolean isSameDevice(DiscoveredDeviceEntity a, DiscoveredDeviceEntity b) {
            return DeviceEquality.equal(a, b);
        }

        public boolean isSameDeviceContent(DiscoveredDeviceEntity a, DiscoveredDeviceEntity b) {
            return DeviceEquality.equal(a.getUniqueId(), b.getUniqueId());
        }
    }
}
