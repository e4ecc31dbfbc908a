/*
 * Feeds a RecyclerView with Device items, choosing a card layout for each row and routing card
 * clicks back to listeners supplied by the caller. getItemViewType picks a layout resource ID from
 * the device's runtime type or category, the current card size, the R.bool.colorOne resource and,
 * at size 3, the item count and position. onCreateViewHolder inflates that ID into a stub and maps
 * it to the matching view holder class. The label string is the row's identity in the diff item
 * match, the stable ID, the selection set and indexOf. Each holder forwards clicks through shared
 * consumers to dispatch methods that read the listener fields when the event fires.
 */
package com.gallarex.btbattery.ui.devices;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import cards.BatteryCardView;

import core.R;

import app.databinding.FrameStubBinding;

import device.DeviceCategory;

import com.google.common.base.Objects;
import com.google.common.base.Verify;

import com.google.common.collect.Sets;

import app.device3.UnlicensedDeviceEntity;

import app.fenvivio.Device;
import app.fenvivio.DeviceEntity;
import app.fenvivio.ZalrevelPirDeviceEntity;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.MoonraysGroupEntity;
import app.fenvivio.SmartSwitcherDeviceEntity;
import app.fenvivio.VoltmeterDevice;

import com.gallarex.btbattery.ui.common.views.ZalrevelPirCardView;
import com.gallarex.btbattery.ui.common.views.PeldevikBoostCardView;
import com.gallarex.btbattery.ui.common.views.PeldevikCardView;
import com.gallarex.btbattery.ui.common.views.PeldevikGroupCardView;
import com.gallarex.btbattery.ui.common.views.NoLicenseDeviceCardView;
import com.gallarex.btbattery.ui.common.views.SmartSwitcherCardView;
import com.gallarex.btbattery.ui.common.views.VoltmeterCardView;

import java.util.Set;
import java.util.function.Consumer;

/**
 * Recyclerview adapter for a list of Device instances.
 */
public final class DeviceListAdapter extends ListAdapter<Device, DeviceListAdapter.DeviceViewHolder>
{
    // The diffing callback this adapter uses
    private static class DeviceDiffCallback extends DiffUtil.ItemCallback<Device> {
        /**
         * Delegates to sameDeviceId, so contents count as unchanged only when the whole Device
         * objects are equal under their equals method. When this returns false for a matched item,
         * ListAdapter rebinds that row.
         */
        @Override
        public boolean areContentsTheSame(@NonNull Device item1, @NonNull Device item2) {
            return sameDeviceId(item1, item2);
        }

        /**
         * Delegates to sameDeviceContents, so two items are the same row when their labels match.
         * This keeps the diff's notion of identity in line with getItemId, indexOf and
         * selectedIds, which are all keyed by label.
         */
        @Override
        public boolean areItemsTheSame(@NonNull Device item1, @NonNull Device item2) {
            return sameDeviceContents(item1, item2);
        }

        /**
         * Guava's Objects.equal is true when both references are null or when
         * oldItem.equals(newItem) holds.
         */
        public boolean sameDeviceId(@NonNull Device oldItem, @NonNull Device newItem) {
            return Objects.equal(oldItem, newItem);
        }

        public boolean sameDeviceContents(@NonNull Device oldItem, @NonNull Device newItem) {
            // The reference check is a shortcut; the label comparison below would give the same
            // answer for an identical object.
            if (oldItem == newItem) return true;
            // Labels are compared null-safely, so two devices with null labels also count as the
            // same item.
            return Objects.equal(oldItem.getLabel(), newItem.getLabel());
        }
    }

    // Defines the base class used for DeviceListAdapter viewholders
    static abstract class DeviceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Subclasses look up their card and overlay views in itemView, which onCreateViewHolder
         * passes in as the frame holding the stub-inflated layout.
         */
        DeviceViewHolder(View itemView) {
            super(itemView);
        }

        // Binds this view for the device and the current selection state
        public abstract void bind(Device d, boolean selected);
    }

    // Consumer that forwards clicks on the individual cards back to an item click listener
    private final Consumer<DeviceViewHolder> clickConsumer = this::dispatchClick;

    // Consumer that forwards long clicks on the individual cards back to an item long click listener
    private final Consumer<DeviceViewHolder> longClickConsumer = this::dispatchLongClick;

    // Called when a contained smart switch has been clicked
    private final SmartSwitcherViewHolder.SwitchClickListener boundSwitchListener =
            this::dispatchSwitchClick;

    // Event backlink handlers
    private void dispatchClick(DeviceViewHolder holder) {
        // With no listener set, the click is dropped. The listener field is read when the click
        // happens, so a listener set after the holders were created still receives clicks.
        if (clickListener == null) return;

        // Holders call this only after checking that the binding position is not NO_POSITION, so
        // getItem receives a valid index here. The position is read a second time for the
        // callback.
        Device d = getItem(holder.getBindingAdapterPosition());
        clickListener.onItemClick(d, holder.getBindingAdapterPosition());
    }

    private void dispatchLongClick(DeviceViewHolder holder) {
        // Works like dispatchClick, but for long clicks: a missing listener drops the event.
        if (longClickListener == null) return;

        Device d = getItem(holder.getBindingAdapterPosition());
        longClickListener.onItemLongClick(d, holder.getBindingAdapterPosition());
    }

    /**
     * Static entry point to the private dispatchClick, taking the adapter explicitly instead of
     * going through the bound consumer.
     */
    static void handleClick(DeviceListAdapter adapter, DeviceViewHolder holder) {
        adapter.dispatchClick(holder);
    }

    /**
     * Static counterpart of handleClick for long clicks.
     */
    static void handleLongClick(DeviceListAdapter adapter, DeviceViewHolder holder) {
        adapter.dispatchLongClick(holder);
    }

    /**
     * switchNum is 1 or 2, as sent by SmartSwitcherViewHolder. The callback receives the device
     * and the switch number but not the row position.
     */
    private void dispatchSwitchClick(DeviceViewHolder holder, int switchNum) {
        if (switchClickListener == null) return;

        Device d = getItem(holder.getBindingAdapterPosition());
        switchClickListener.onSwitchClick(d, switchNum);
    }

    /**
     * Values 0 to 2 select one fixed layout per device kind. Any value outside 0 to 3 is accepted
     * by setCardSize but makes the view-type methods throw IllegalStateException at the next
     * layout pass.
     */
    private int cardSize = 2;   // Card size index; 3 selects the grid layouts
    /**
     * Read only to query R.bool.colorOne whenever a view type is computed, so a configuration that
     * changes that resource affects rows as they are rebound.
     */
    private final Resources resources;
    /**
     * Holds labels, not positions or objects, so a selection follows a device that moves within
     * the list or is replaced by a new object with the same label.
     */
    private final Set<String> selectedIds = Sets.newHashSet();
    /**
     * Any of these listener fields may be null; the matching dispatch method then ignores the
     * event.
     */
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private OnSwitchClickListener switchClickListener;

    // Receives clicks on the switches of a smart switcher card
    public interface OnSwitchClickListener {
        /**
         * switchNum identifies which of the two switches on the card was clicked: 1 or 2.
         */
        void onSwitchClick(Device itemData, int switchNum);
    }

    public interface OnItemClickListener {
        /**
         * position is the holder's binding adapter position at the moment of the click.
         */
        void onItemClick(Device itemData, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Device itemData, int position);
    }

    /**
     * The setters only store the reference; no rebind is needed, because dispatch reads the field
     * each time an event fires.
     */
    void setSwitchClickListener(OnSwitchClickListener listener) {
        switchClickListener = listener;
    }

    void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    void setLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * setHasStableIds must run before any observer is registered, since RecyclerView rejects the
     * change afterwards; doing it in the constructor satisfies that. IDs come from getItemId.
     */
    DeviceListAdapter(Resources resources) {
        super(new DeviceDiffCallback());
        setHasStableIds(true);
        this.resources = resources;
    }

    // Call to set the card size for this adapter
    public void setCardSize(int size) {
        // The early return avoids a full rebind when nothing changed. notifyDataSetChanged makes
        // RecyclerView call getItemViewType again for every row, so each card moves to the layout
        // for the new size.
        if (cardSize == size) return;
        cardSize = size;
        notifyDataSetChanged();
    }

    // Finds the position of this device in the list, or -1
    private int indexOf(@NonNull Device d) {
        // Linear scan by label, returning the first match. This costs O(n) per lookup and ignores
        // every other field of the device.
        for (int i = 0; i < getItemCount(); ++i) {
            Device test = getItem(i);
            if (Objects.equal(test.getLabel(), d.getLabel())) return i;
        }

        return -1;
    }

    // Chooses proper layout ID based on item count
    private int batteryLayoutSingle() {
        // Used at card size 3 when colorOne is false: a lone item gets battery_report_stub, and
        // any other count gets battery_report_stub_small2 for every position.
        if (getItemCount() == 1) {
            return R.layout.battery_report_stub;
        }
        return R.layout.battery_report_stub_small2;
    }

    // Chooses proper layout ID based on item count and position
    private int batteryLayoutMulti(int position) {
        // Example: with three items, position 0 gets battery_report_stub12 and positions 1 and 2
        // get battery_report_stub_small. With two items, position 0 gets stub13 and position 1
        // gets stub_small1.
        if (getItemCount() == 3) {
            switch (position) {
                case 0:
                    return R.layout.battery_report_stub12;
                default:
                    return R.layout.battery_report_stub_small;
            }
        } else if (getItemCount() == 2) {
            switch (position) {
                case 0:
                    return R.layout.battery_report_stub13;
                default:
                    return R.layout.battery_report_stub_small1;
            }
        }

        // The count is never 0 here, since view types are only asked for existing positions.
        // Counts of four or more fall through to the small layout below, whatever the position.
        if (getItemCount() == 1) {
            return R.layout.battery_report_stub;
        }

        return R.layout.battery_report_stub_small2;
    }

    // Chooses proper layout ID based on item count
    private int boostLayoutSingle() {
        // A lone item gets peldevik_boost_stub4, and two or more items get
        // peldevik_boost_stub_small1 for every position.
        if (getItemCount() == 1) {
            return R.layout.peldevik_boost_stub4;
        }
        return R.layout.peldevik_boost_stub_small1;
    }

    private int boostLayoutMulti(int position) {
        // Example: with three items, position 0 gets peldevik_boost_stub2 and positions 1 and 2
        // get peldevik_boost_stub_small3. Four or more items all get stub_small3.
        if (getItemCount() == 3) {
            switch (position) {
                case 0:
                    return R.layout.peldevik_boost_stub2;
                default:
                    return R.layout.peldevik_boost_stub_small3;
            }
        } else if (getItemCount() == 2) {
            // With two items, both positions share peldevik_boost_stub2; only the 3-item case
            // varies by position.
            return R.layout.peldevik_boost_stub2;
        }

        // With one item, this multi variant returns peldevik_boost_stub_small, while
        // boostLayoutSingle returns peldevik_boost_stub4 for the same count.
        if (getItemCount() == 1) {
            return R.layout.peldevik_boost_stub_small;
        }

        return R.layout.peldevik_boost_stub_small3;
    }

    /**
     * No single-column counterpart exists for groups; groupViewType calls this at size 3 whatever
     * colorOne holds. Example: three items give moonraygroup_stub2 at position 0 and
     * moonraygroup_stub_small2 elsewhere, and two items give moonraygroup_stub2 for both.
     */
    private int groupLayoutMulti(int position) {
        if (getItemCount() == 3) {
            switch (position) {
                case 0:
                    return R.layout.moonraygroup_stub2;
                default:
                    return R.layout.moonraygroup_stub_small2;
            }
        } else if (getItemCount() == 2) {
            return R.layout.moonraygroup_stub2;
        }

        if (getItemCount() == 1) {
            return R.layout.moonraygroup_stub_small;
        }

        return R.layout.moonraygroup_stub_small2;
    }

    // Chooses proper layout ID based on item count
    private int peldevikLayoutSingle()
    {
        // A lone item gets peldevik_stub, and any larger count gets peldevik_stub_small1.
        if (getItemCount() == 1) return R.layout.peldevik_stub;
        return R.layout.peldevik_stub_small1;
    }

    // Chooses proper layout ID based on item count and position
    private int peldevikLayoutMulti(int position)
    {
        // Example: with three items, position 0 gets peldevik_stub2 and the rest get
        // peldevik_stub_small3. Two items both get peldevik_stub2, a lone item gets
        // peldevik_stub_alt, and four or more get peldevik_stub_small3.
        if (getItemCount() == 3) {
            switch (position) {
                case 0:
                    return R.layout.peldevik_stub2;
                default:
                    return R.layout.peldevik_stub_small3;
            }
        }
        else if (getItemCount() == 2) {
            return R.layout.peldevik_stub2;
        }

        if (getItemCount() == 1) {
            return R.layout.peldevik_stub_alt;
        }

        return R.layout.peldevik_stub_small3;

    }

    // -----------------
    // Zalrevel PIR Layout
    // -----------------
    private int zalrevelPirLayoutSingle() {
        // A lone item gets meebleppir_layout2, and any larger count gets ppir_level_layout.
        if (getItemCount() == 1) return R.layout.meebleppir_layout2;
        return R.layout.ppir_level_layout;
    }

    private int zalrevelPirLayoutMulti(int position) {
        // Example: with three items, position 0 gets meebleppir_layout1 and the rest get
        // ppir_level_layout. Two items both get meebleppir_layout1, and four or more get
        // ppir_level_layout.
        if (getItemCount() == 3) {
            switch (position) {
                case 0:
                    return R.layout.meebleppir_layout1;
                default:
                    return R.layout.ppir_level_layout;
            }
        }

        if (getItemCount() == 2) {
            return R.layout.meebleppir_layout1;
        }

        if (getItemCount() == 1) {
            return R.layout.meebleppir_layout2;
        }

        return R.layout.ppir_level_layout;
    }

    // ---------------
    // Switcher Layout
    // ---------------
    private int switcherLayoutMulti(int position) {
        // Example: with three items, position 0 gets switcher_alt_layout_small and positions 1 and
        // 2 get switcher_layout2. Two items both get switcher_alt_layout_small.
        if (getItemCount() == 3) {
            switch (position) {
                case 0:
                    return R.layout.switcher_alt_layout_small;
                default:
                    return R.layout.switcher_layout2;
            }

        }
        else if (getItemCount() == 2) {
            return R.layout.switcher_alt_layout_small;
        }

        // Only one card in the list
        if (getItemCount() == 1) {
            return R.layout.switcher_alt_layout;
        }

        // Four or more items all get switcher_layout2, matching the size-3 default for positions 1
        // and 2.
        return R.layout.switcher_layout2;
    }

    private int switcherLayoutSingle() {
        // A lone item gets switcher_alt_layout, and any larger count gets switcher_layout2.
        if (getItemCount() == 1) return R.layout.switcher_alt_layout;
        return R.layout.switcher_layout2;
    }

    // ---------------------
    // Voltmeter Layout
    // ---------------------
    private int voltmeterLayoutSingle() {
        // A lone item gets voltmeter_layout2, and any larger count gets voltmeter_layout.
        if (getItemCount() == 1) return R.layout.voltmeter_layout2;
        return R.layout.voltmeter_layout;
    }

    private int voltmeterLayoutMulti(int position) {
        // Example: with three items, position 0 gets voltmeter_layout1 and the rest get
        // voltmeter_layout. Two items both get voltmeter_layout1, and four or more get
        // voltmeter_layout.
        if (getItemCount() == 3) {
            switch (position) {
                case 0:
                    return R.layout.voltmeter_layout1;
                default:
                    return R.layout.voltmeter_layout;
            }
        }
        else if (getItemCount() == 2) {
            return R.layout.voltmeter_layout1;
        }

        // Only one card in the list
        if (getItemCount() == 1) {
            return R.layout.voltmeter_layout2;
        }

        return R.layout.voltmeter_layout;
    }

    // Sets the correct viewType for battery reports
    private int batteryViewType(int position) {
        // The returned layout ID doubles as the RecyclerView view type, so rows of the same kind
        // and size share recycled holders only when their layouts match.
        switch (cardSize) {
            case 0:
                return R.layout.battery_report_stub11;
            case 1:
                return R.layout.battery_report_stub_small3;
            case 2:
                return R.layout.battery_smallest;
            case 3:
                // At size 3, colorOne false selects the count-only layouts. When it is true,
                // position also matters, so the layout of a row can change when items are added or
                // removed around it.
                if (!resources.getBoolean(R.bool.colorOne)) return batteryLayoutSingle();

                return batteryLayoutMulti(position);
        }

        // Reached only for a cardSize outside 0 to 3, because each handled case returns.
        throw new IllegalStateException("Unexpected card size: " + cardSize);
    }

    // Sets the correct viewType for Peldevik boosts
    private int boostViewType(int position) {
        // Unlike batteries, boosts consult colorOne at size 0 as well as size 3.
        switch (cardSize) {
            case 0:
                // For peldevik boosts, size 0 also depends on colorOne, whereas sizes 1 and 2 have
                // a single fixed layout.
                if (!resources.getBoolean(R.bool.colorOne))
                    return R.layout.peldevik_boost_stub3;
                return R.layout.peldevik_boost_stub5;
            case 1:
                return R.layout.peldevik_boost_stub_small2;
            case 2:
                return R.layout.peldevik_boost_small;
            case 3:
                // When colorOne is false, boostLayoutSingle picks by count alone. Example: one
                // item gives peldevik_boost_stub4, while boostLayoutMulti would give
                // peldevik_boost_stub_small for the same single item.
                if (!resources.getBoolean(R.bool.colorOne))
                    return boostLayoutSingle();
                return boostLayoutMulti(position);
        }

        throw new IllegalStateException("Unexpected card size: " + cardSize);
    }

    // Sets the correct viewType for Peldevik controllers
    private int peldevikViewType(int position) {
        // Follows the same pattern as boostViewType: size 0 and size 3 both depend on colorOne,
        // and sizes 1 and 2 each have one fixed layout.
        switch (cardSize) {
            case 0:
                if (!resources.getBoolean(R.bool.colorOne))
                    return R.layout.peldevik_stub3;
                return R.layout.peldevik_stub4;
            case 1:
                return R.layout.peldevik_stub_small2;
            case 2:
                return R.layout.peldevik_small;
            case 3:
                if (!resources.getBoolean(R.bool.colorOne))
                    return peldevikLayoutSingle();

                return peldevikLayoutMulti(position);
        }
        throw new IllegalStateException("Unexpected card size: " + cardSize);
    }

    // Sets the correct viewType for peldevik groups
    private int groupViewType(int position) {
        // Groups ignore colorOne at every size, including size 3, where the position-aware
        // groupLayoutMulti is always used.
        switch (cardSize) {
            case 0:
                return R.layout.moonraygroup_stub4;
            case 1:
                return R.layout.moonraygroup_stub3;
            case 2:
                return R.layout.moonraygroup_smallest;
            case 3:
                return groupLayoutMulti(position);
        }
        throw new IllegalStateException("Unexpected card size: " + cardSize);
    }

    // Zalrevel PIRs view types
    private int zalrevelPirViewType(int position) {
        // At sizes 0 to 2 each size has one fixed PIR layout. Size 3 splits on colorOne between
        // the count-only and the position-aware choosers.
        switch (cardSize) {
            case 0:
                return R.layout.meebleppir_layout;
            case 1:
                return R.layout.meebleppir_layout3;
            case 2:
                return R.layout.ppir_level_layout_small;
            case 3:
                if (!resources.getBoolean(R.bool.colorOne))
                    return zalrevelPirLayoutSingle();

                return zalrevelPirLayoutMulti(position);
        }
        throw new IllegalStateException("Unexpected card size: " + cardSize);
    }

    // ---------------
    // Switcher layout
    // ---------------
    private int switcherViewType(int position) {
        // Sizes 0 to 2 each map to one fixed switcher layout. Size 3 splits on colorOne.
        switch (cardSize) {
            case 0:
                return R.layout.switcher_big_layout;
            case 1:
                return R.layout.switcher_alt_layout_small2;
            case 2:
                return R.layout.switcher_small_layout;
            case 3:
                if (!resources.getBoolean(R.bool.colorOne))
                    return switcherLayoutSingle();

                return switcherLayoutMulti(position);
        }

        throw new IllegalStateException("Unexpected card size: " + cardSize);
    }

    // ----------------
    // Voltmeter layout
    // ----------------
    private int voltmeterViewType(int position) {
        // Sizes 0 to 2 each map to one fixed voltmeter layout. Size 3 splits on colorOne.
        switch (cardSize) {
            case 0:
                return R.layout.voltmeter_layout4;
            case 1:
                return R.layout.voltmeter_layout3;
            case 2:
                return R.layout.voltmeter_layout_small;
            case 3:
                if (!resources.getBoolean(R.bool.colorOne))
                    return voltmeterLayoutSingle();

                return voltmeterLayoutMulti(position);
        }

        throw new IllegalStateException("Unexpected card size: " + cardSize);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the label's int hashCode widened to long, so a device keeps its ID across
        // resubmitted lists as long as its label is unchanged. Two devices with equal labels share
        // an ID.
        return getItem(position).getLabel().hashCode();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The order of checks matters: the runtime type is tested before the category, so
        // unlicensed devices and groups never reach the category switch.
        Device itemData = getItem(position);

        // An unlicensed device gets the same card at every card size and item count, and its
        // category is never read.
        if (itemData instanceof UnlicensedDeviceEntity) {
            return R.layout.no_license_card;
        }

        // This must come before the category switch. Otherwise a group would fall into the
        // PeldevikController branch and get a peldevik or boost layout instead of a group one.
        if (itemData instanceof MoonraysGroupEntity) {
            return groupViewType(position);
        }

        // Categories without a case below fall through to the exception after the switch.
        DeviceCategory deviceType = itemData.getDeviceType();

        switch (deviceType) {
            case Battery:
            {
                return batteryViewType(position);
            }

            case PeldevikController:
            {
                // Boost entities share the PeldevikController category, so only the runtime type
                // tells the boost layouts apart from the plain peldevik ones.
                if (itemData instanceof PeldevikBoostEntity) {
                    return boostViewType(position);
                }
                else return peldevikViewType(position);
            }

            case Switcher:
            {
                return switcherViewType(position);
            }

            case Voltmeter:
            {
                return voltmeterViewType(position);
            }

            case ZalrevelPir:
            {
                return zalrevelPirViewType(position);
            }
        }

        // Reached for any category the switch does not handle, which stops the list at layout time
        // instead of showing a blank row.
        throw new IllegalStateException("Unexpected type: " + deviceType);
    }
    
    public void bindDevice(@NonNull DeviceViewHolder holder,
                                 final int position) {
        // Selection is looked up by label on every bind, so addSelected and removeSelected only
        // need to notify the affected position.
        Device itemData = getItem(position);
        boolean selected = selectedIds.contains(itemData.getLabel());
        // The holder was created for this position's view type, so its bind cast matches the
        // device's type; the Verify checks inside bind throw VerifyException if the category
        // disagrees.
        holder.bind(itemData, selected);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent's context keeps the RecyclerView's theme on the cards.
        LayoutInflater li = LayoutInflater.from(parent.getContext());

        // The stub inflation attributes have to be set programmatically if done this way
        FrameStubBinding binding = FrameStubBinding.inflate(li, parent, false);

        // root is the FrameLayout wrapper that becomes the holder's itemView; the card layout ends
        // up inside it in place of the stub.
        FrameLayout root = binding.getRoot();
        // The layout resource has to be set before inflate(), since the stub inflates whatever
        // resource it holds at that moment and can be inflated only once.
        binding.loadingStub.setLayoutResource(viewType);
        binding.loadingStub.inflate();

        // Create the viewholder matching the inflated layout
        switch (viewType) {
            // Every layout ID returned by the view-type methods needs a case here; an ID missing
            // from this switch reaches the default branch and throws.
            case R.layout.battery_report_stub:
            case R.layout.battery_report_stub11:
            case R.layout.battery_report_stub12:
            case R.layout.battery_report_stub13:
            // One case carries several labels here; each listed battery layout is bound by the
            // same BatteryCardViewHolder.
            case R.layout.battery_report_stub_small, R.layout.battery_report_stub_small1, R.layout.battery_report_stub_small2, R.layout.battery_report_stub_small3, R.layout.battery_smallest:
                return new BatteryCardViewHolder(root, clickConsumer, longClickConsumer);

            case R.layout.peldevik_stub:
            case R.layout.peldevik_stub_alt:
            case R.layout.peldevik_stub_small1:
            case R.layout.peldevik_stub_small2:
            case R.layout.peldevik_stub_small3:
            case R.layout.peldevik_small:
            case R.layout.peldevik_stub2:
            case R.layout.peldevik_stub3:
            case R.layout.peldevik_stub4:
                // All plain peldevik layouts share one holder, which casts to PeldevikEntity in
                // bind.
                return new PeldevikCardViewHolder(root, clickConsumer, longClickConsumer);

            case R.layout.peldevik_boost_stub2:
            case R.layout.peldevik_boost_stub3:
            case R.layout.peldevik_boost_stub5:
            case R.layout.peldevik_boost_stub_small2:
            case R.layout.peldevik_boost_stub_small1:
            case R.layout.peldevik_boost_small:
            case R.layout.peldevik_boost_stub4:
            case R.layout.peldevik_boost_stub_small3:
            case R.layout.peldevik_boost_stub_small:
                // Boost layouts get their own holder, which casts to PeldevikBoostEntity, so a
                // boost layout must never be chosen for a plain peldevik entity.
                return new PeldevikBoostViewHolder(root, clickConsumer, longClickConsumer);

            case R.layout.voltmeter_layout:
            case R.layout.voltmeter_layout_small:
            case R.layout.voltmeter_layout1:
            case R.layout.voltmeter_layout2:
            case R.layout.voltmeter_layout3:
            case R.layout.voltmeter_layout4:
                return new VoltmeterCardViewHolder(root, clickConsumer, longClickConsumer);

            case R.layout.switcher_layout2:
            case R.layout.switcher_alt_layout_small2:
            case R.layout.switcher_big_layout:
            case R.layout.switcher_small_layout:
            case R.layout.switcher_alt_layout:
            case R.layout.switcher_alt_layout_small:
                // Only switcher holders receive the switch listener, which forwards switch clicks
                // to dispatchSwitchClick.
                return new SmartSwitcherViewHolder(root, clickConsumer, longClickConsumer, boundSwitchListener);

            case R.layout.ppir_level_layout:
            case R.layout.meebleppir_layout:
            case R.layout.meebleppir_layout1:
            case R.layout.meebleppir_layout2:
            case R.layout.meebleppir_layout3:
            case R.layout.ppir_level_layout_small:
                return new ZalrevelPirCardViewHolder(root, clickConsumer, longClickConsumer);

            case R.layout.moonraygroup_stub2:
            case R.layout.moonraygroup_stub3:
            case R.layout.moonraygroup_stub4:
            case R.layout.moonraygroup_stub_small:
            case R.layout.moonraygroup_smallest:
            case R.layout.moonraygroup_stub_small2:
             // Group layouts map to the group holder, which casts to MoonraysGroupEntity.
             return new PeldevikGroupCardViewHolder(root, clickConsumer, longClickConsumer);

            case R.layout.no_license_card:
                return new NoLicenseCardViewHolder(root, clickConsumer, longClickConsumer);

            default:
                // Thrown when viewType is not one of the layout IDs listed above.
                throw new IllegalStateException("Unexpected view type: " + viewType);
        }
    }

    // -----------------------------------------------
    // Battery device report viewholder
    // -----------------------------------------------
    static final class BatteryCardViewHolder extends DeviceViewHolder {
        /**
         * Every holder constructor follows this pattern: find the card and overlay by ID, then
         * attach click handlers only for non-null consumers. This adapter always passes its two
         * consumer fields.
         */
        BatteryCardViewHolder(View itemView, Consumer<DeviceViewHolder> clickConsumer, Consumer<DeviceViewHolder> longClickConsumer) {
            super(itemView);
            // The inflated card layout must contain R.id.cardView; otherwise findViewById returns
            // null and attaching the listener throws NullPointerException.
            cardView = itemView.findViewById(R.id.cardView);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);

            if (clickConsumer != null) {
                cardView.setOnClickListener(v -> onCardClick(clickConsumer, v));
            }

            if (longClickConsumer != null) {
                // The lambda returns the boolean from onCardLongClick, which tells the framework
                // whether the long press was consumed.
                cardView.setOnLongClickListener(v -> onCardLongClick(longClickConsumer, v));
            }
        }

        @Override
        public void bind(Device d, boolean selected) {
            // Guards the cast below: a non-battery device fails here with VerifyException instead
            // of a ClassCastException.
            Verify.verify(d.getDeviceType() == DeviceCategory.Battery);

            DeviceEntity batteryEntity = (DeviceEntity)d;

            // The card's selected state and the overlay's visibility are both set on each bind,
            // because a recycled holder may carry the state of a previously bound row.
            cardView.setSelected(selected);
            cardView.setDevice(batteryEntity, true);
            selectionOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        private void onCardClick(Consumer<DeviceViewHolder> clickConsumer, View v) {
            // The click is dropped when getBindingAdapterPosition() equals NO_POSITION (-1), so
            // dispatchClick never looks up an item with -1.
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            // The consumer is the adapter's clickConsumer, which resolves the device from this
            // holder's current position.
            clickConsumer.accept(this);
        }

        private boolean onCardLongClick(Consumer<DeviceViewHolder> longClickConsumer, View view) {
            // Returning false during a pending layout leaves the long press unconsumed, so the
            // framework goes on with its normal handling.
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;

            longClickConsumer.accept(this);
            // Returning true consumes the long press, so the framework does not also deliver a
            // plain click for it.
            return true;
        }

        private final BatteryCardView cardView;
        private final View selectionOverlay;
    }

    // -----------------------------------------------
    // Peldevik device report viewholder
    // -----------------------------------------------

    static final class PeldevikCardViewHolder extends DeviceViewHolder {
        /**
         * Same wiring as BatteryCardViewHolder, but for peldevik cards.
         */
        PeldevikCardViewHolder(View itemView, Consumer<DeviceViewHolder> clickConsumer, Consumer<DeviceViewHolder> longClickConsumer) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);

            if (clickConsumer != null) {
                cardView.setOnClickListener(v -> onCardClick(clickConsumer, v));
            }

            if (longClickConsumer != null) {
                cardView.setOnLongClickListener(v -> onCardLongClick(longClickConsumer, v));
            }
        }

        @Override
        public void bind(Device d, boolean selected) {
            // Boost entities share this category, so the check alone cannot tell them apart;
            // getItemViewType already sent boosts to their own holder.
            Verify.verify(d.getDeviceType() == DeviceCategory.PeldevikController);

            PeldevikEntity peldevikDevice = (PeldevikEntity)d;

            cardView.setSelected(selected);
            cardView.setDevice(peldevikDevice);
            selectionOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        private void onCardClick(Consumer<DeviceViewHolder> clickConsumer, View v) {
            // Dropped while the holder has no binding position, for example during removal
            // animations.
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            clickConsumer.accept(this);
        }

        private boolean onCardLongClick(Consumer<DeviceViewHolder> longClickConsumer, View view) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;

            longClickConsumer.accept(this);
            return true;
        }

        private final PeldevikCardView cardView;
        private final View selectionOverlay;
    }

    // -----------------------------------------------
    // Peldevik Boost device report viewholder
    // -----------------------------------------------

    static final class PeldevikBoostViewHolder extends DeviceViewHolder {
        /**
         * Same wiring as the other holders, with a boost card view.
         */
        PeldevikBoostViewHolder(View itemView, Consumer<DeviceViewHolder> clickConsumer, Consumer<DeviceViewHolder> longClickConsumer) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);

            if (clickConsumer != null) {
                cardView.setOnClickListener(v -> onCardClick(clickConsumer, v));
            }

            if (longClickConsumer != null) {
                cardView.setOnLongClickListener(v -> onCardLongClick(longClickConsumer, v));
            }
        }

        @Override
        public void bind(Device d, boolean selected) {
            // The category check passes for both plain and boost peldevik devices; the cast below
            // is what requires a PeldevikBoostEntity.
            Verify.verify(d.getDeviceType() == DeviceCategory.PeldevikController);

            PeldevikBoostEntity peldevikBoostController = (PeldevikBoostEntity)d;

            cardView.setSelected(selected);
            cardView.setDevice(peldevikBoostController);
            selectionOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        private void onCardClick(Consumer<DeviceViewHolder> clickConsumer, View v) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            clickConsumer.accept(this);
        }

        private boolean onCardLongClick(Consumer<DeviceViewHolder> longClickConsumer, View view) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;

            longClickConsumer.accept(this);
            return true;
        }

        private final PeldevikBoostCardView cardView;
        private final View selectionOverlay;
    }

    // -----------------------------------------------
    // Zalrevel PIR Device report viewholder
    // -----------------------------------------------
    static final class ZalrevelPirCardViewHolder extends DeviceViewHolder {
        /**
         * Same wiring as the other holders, with a PIR card view.
         */
        ZalrevelPirCardViewHolder(View itemView, Consumer<DeviceViewHolder> clickConsumer, Consumer<DeviceViewHolder> longClickConsumer) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);

            if (clickConsumer != null) {
                cardView.setOnClickListener(v -> onCardClick(clickConsumer, v));
            }

            if (longClickConsumer != null) {
                cardView.setOnLongClickListener(v -> onCardLongClick(longClickConsumer, v));
            }
        }

        @Override
        public void bind(Device d, boolean selected) {
            // Only ZalrevelPir devices pass; this matches the category that selects the PIR
            // layouts in getItemViewType.
            Verify.verify(d.getDeviceType() == DeviceCategory.ZalrevelPir);

            ZalrevelPirDeviceEntity pirDevice = (ZalrevelPirDeviceEntity)d;

            cardView.setSelected(selected);
            cardView.setDevice(pirDevice);
            selectionOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        private void onCardClick(Consumer<DeviceViewHolder> clickConsumer, View v) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            clickConsumer.accept(this);
        }

        private boolean onCardLongClick(Consumer<DeviceViewHolder> longClickConsumer, View view) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;

            longClickConsumer.accept(this);
            return true;
        }

        private final ZalrevelPirCardView cardView;
        private final View selectionOverlay;
    }


    // -----------------------------------------------
    // Peldevik group viewholder
    // -----------------------------------------------

    static final class PeldevikGroupCardViewHolder extends DeviceViewHolder {
        /**
         * Same wiring as the other holders, with a group card view.
         */
        PeldevikGroupCardViewHolder(View itemView, Consumer<DeviceViewHolder> clickConsumer, Consumer<DeviceViewHolder> longClickConsumer) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);

            if (clickConsumer != null) {
                cardView.setOnClickListener(v -> onCardClick(clickConsumer, v));
            }

            if (longClickConsumer != null) {
                cardView.setOnLongClickListener(v -> onCardLongClick(longClickConsumer, v));
            }
        }

        @Override
        public void bind(Device d, boolean selected) {
            // Groups are expected to carry the PeldevikController category, as the comment in
            // getItemViewType explains; the cast below then requires a MoonraysGroupEntity.
            Verify.verify(d.getDeviceType() == DeviceCategory.PeldevikController);

            MoonraysGroupEntity peldevikGroupEntity = (MoonraysGroupEntity)d;

            cardView.setSelected(selected);
            cardView.setDevice(peldevikGroupEntity);
            selectionOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        private void onCardClick(Consumer<DeviceViewHolder> clickConsumer, View v) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            clickConsumer.accept(this);
        }

        private boolean onCardLongClick(Consumer<DeviceViewHolder> longClickConsumer, View view) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;

            longClickConsumer.accept(this);
            return true;
        }

        private final PeldevikGroupCardView cardView;
        private final View selectionOverlay;
    }

    // -----------------------------------------------
    // Smart switcher device report viewholder
    // -----------------------------------------------
    static final class SmartSwitcherViewHolder extends DeviceViewHolder {
        /**
         * Besides the card listeners, this holder attaches handlers to the card's two switches,
         * which report back through the adapter's boundSwitchListener.
         */
        SmartSwitcherViewHolder(View itemView, Consumer<DeviceViewHolder> clickConsumer, Consumer<DeviceViewHolder> longClickConsumer,
                                       SwitchClickListener switchClickListener) {
            super(itemView);
            switcherCard = itemView.findViewById(R.id.cardView);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);

            if (clickConsumer != null) {
                switcherCard.setOnClickListener(v -> onCardClick(clickConsumer, v));
            }

            if (longClickConsumer != null) {
                switcherCard.setOnLongClickListener(v -> onCardLongClick(longClickConsumer, v));
            }

            // With a null listener the switches get no handlers here; this adapter always passes
            // its boundSwitchListener field.
            if (switchClickListener != null) {
                // Each switch is bound to a fixed number, 1 or 2, so the adapter learns which
                // switch fired without inspecting the button view.
                switcherCard.setSwitch1ClickListener(buttonView -> onSwitch1Click(switchClickListener, buttonView));
                switcherCard.setSwitch2ClickListener(buttonView -> onSwitch2Click(switchClickListener, buttonView));
            }
        }

        @Override
        public void bind(Device d, boolean selected) {
            // Only Switcher devices pass; the cast below needs a SmartSwitcherDeviceEntity.
            Verify.verify(d.getDeviceType() == DeviceCategory.Switcher);

            SmartSwitcherDeviceEntity switchEntity = (SmartSwitcherDeviceEntity)d;

            switcherCard.setSelected(selected);
            switcherCard.setDevice(switchEntity);
            selectionOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        /**
         * Receives the holder rather than a position, so the adapter resolves the device itself
         * from the holder's binding position.
         */
        private interface SwitchClickListener {
            void onSwitchClick(DeviceViewHolder holder, int switchNum);
        }

        private void onCardClick(Consumer<DeviceViewHolder> clickConsumer, View v) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            clickConsumer.accept(this);
        }

        private boolean onCardLongClick(Consumer<DeviceViewHolder> longClickConsumer, View view) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;

            longClickConsumer.accept(this);
            return true;
        }

        private void onSwitch1Click(SwitchClickListener switchClickListener, CompoundButton buttonView) {
            // Same NO_POSITION guard as the card clicks, so dispatchSwitchClick never calls
            // getItem with -1.
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            switchClickListener.onSwitchClick(this, 1);
        }

        private void onSwitch2Click(SwitchClickListener switchClickListener, CompoundButton buttonView) {
            // Same as onSwitch1Click, but reports switch number 2.
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            switchClickListener.onSwitchClick(this, 2);
        }

        private final SmartSwitcherCardView switcherCard;
        private final View selectionOverlay;
    }

    // -----------------------------------------------
    // Voltmeter device report viewholder
    // -----------------------------------------------
    static final class VoltmeterCardViewHolder extends DeviceViewHolder {
        /**
         * Same wiring as the other holders, with a voltmeter card view.
         */
        VoltmeterCardViewHolder(View itemView, Consumer<DeviceViewHolder> clickConsumer, Consumer<DeviceViewHolder> longClickConsumer) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);

            if (clickConsumer != null) {
                cardView.setOnClickListener(v -> onCardClick(clickConsumer, v));
            }

            if (longClickConsumer != null) {
                cardView.setOnLongClickListener(v -> onCardLongClick(longClickConsumer, v));
            }
        }

        @Override
        public void bind(Device d, boolean selected) {
            // Only Voltmeter devices pass; the cast below needs a VoltmeterDevice.
            Verify.verify(d.getDeviceType() == DeviceCategory.Voltmeter);

            VoltmeterDevice meterDevice = (VoltmeterDevice)d;

            cardView.setSelected(selected);
            cardView.setDevice(meterDevice);
            selectionOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        private void onCardClick(Consumer<DeviceViewHolder> clickConsumer, View v) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            clickConsumer.accept(this);
        }

        private boolean onCardLongClick(Consumer<DeviceViewHolder> longClickConsumer, View view) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;

            longClickConsumer.accept(this);
            return true;
        }

        private final VoltmeterCardView cardView;
        private final View selectionOverlay;
    }

    // -----------------------------------------------
    // Unlicensed device report viewholder
    // -----------------------------------------------
    static final class NoLicenseCardViewHolder extends DeviceViewHolder {
        /**
         * Same wiring as the other holders, with the card used for unlicensed devices.
         */
        NoLicenseCardViewHolder(View itemView, Consumer<DeviceViewHolder> clickConsumer, Consumer<DeviceViewHolder> longClickConsumer) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);

            if (clickConsumer != null) {
                cardView.setOnClickListener(v -> onCardClick(clickConsumer, v));
            }

            if (longClickConsumer != null) {
                cardView.setOnLongClickListener(v -> onCardLongClick(longClickConsumer, v));
            }
        }

        @Override
        public void bind(Device d, boolean selected) {
            // This bind does no category check; the cast alone requires an UnlicensedDeviceEntity,
            // which getItemViewType guarantees by choosing no_license_card only for that type.
            UnlicensedDeviceEntity noLicenseEntity = (UnlicensedDeviceEntity)d;

            cardView.setSelected(selected);
            cardView.setDevice(noLicenseEntity);
            selectionOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        private void onCardClick(Consumer<DeviceViewHolder> clickConsumer, View v) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            clickConsumer.accept(this);
        }

        private boolean onCardLongClick(Consumer<DeviceViewHolder> longClickConsumer, View view) {
            if ( getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;

            longClickConsumer.accept(this);
            return true;
        }

        private final NoLicenseDeviceCardView cardView;
        private final View selectionOverlay;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        // All binding goes through bindDevice, which adds the selection state looked up by label.
        bindDevice((DeviceViewHolder) holder, position);
    }

    /**
     * Marks a device as selected by its label and rebinds only that row.
     */
    public void addSelected(Device d) {
        // Get the index of the selected device
        int position = indexOf(d);
        // A device whose label is not in the current list is ignored and is not added to the
        // selection.
        if (position == -1) return;

        // Set.add returns false for a label that is already selected, so selecting twice causes no
        // extra rebind.
        if (selectedIds.add(d.getLabel())) {
            notifyItemChanged(position);
        }
    }

    /**
     * Clears a device's selection by label and rebinds only that row.
     */
    public void removeSelected(Device d) {
        // Get the index of the device to deselect
        int position = indexOf(d);
        // Returns before touching selectedIds when the label is not in the list, so a label for an
        // absent device stays in the set if it was already there.
        if (position == -1) return;

        // Set.remove returns false when the label was not selected, so no rebind happens in that
        // case.
        if (selectedIds.remove(d.getLabel())) {
            notifyItemChanged(position);
        }
    }
}
