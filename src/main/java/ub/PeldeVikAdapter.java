/*
 * Adapter position 0 is always the group card and device i sits at position i+1, so every device
 * lookup subtracts one. One instanceof test on the device picks the row kind, the layout and the
 * cast in bind. Holders set their click listeners once and read the adapter's listener fields and
 * device list at click time, so setters and updates need no rebind. Selection is one adapter
 * position, set and cleared by startSelection and endSelection.
 */
package ub;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.ui.common.views.PeldevikBoostCardView;
import com.gallarex.btbattery.ui.common.views.PeldevikCardView;
import com.gallarex.btbattery.ui.common.views.PeldevikGroupCardView;

import app.databinding.AutoCompleteInputBinding;
import app.fenvivio.MoonraysGroupEntity;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.VisitableDevice;
import app.profile.ProfileSummary;
import app.workspace.profile.ProfilePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import widget.ProfileSelectionView;

/**
 * The peldevik group screen's list: the group's card with its workspace-profile picker first, then
 * a card per controller or boost of the group. A tap on a card hands its device on, a long press
 * starts a selection at its position, and a tap on a controller's load row chooses that controller.
 * compact picks the small card layouts; the factory gives the picker's presenter for a group id.
 */
public final class PeldeVikAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds: position 0 always gets TYPE_GROUP, and other rows are told apart by device class.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_PELDEVIK = 1;
    private static final int TYPE_BOOST = 2;

    private final boolean compact;
    /**
     * Applied to the group's label on the group card's first bind; its result is cast to
     * ProfilePresenter.
     */
    private final Function serviceFactory;
    private final List<VisitableDevice> devices = new ArrayList<>();
    /**
     * Stays null until updateGroup, and while it is null the list shows no rows at all.
     */
    private MoonraysGroupEntity group;
    /**
     * An adapter position, group row included, or NO_POSITION when nothing is selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private BiConsumer<VisitableDevice, Integer> onSelectionStart;
    private Consumer<PeldevikEntity> onItemChosen;
    private Consumer<VisitableDevice> onGroupListenerBind;

    public PeldeVikAdapter(boolean compact, Function serviceFactory) {
        this.compact = compact;
        this.serviceFactory = serviceFactory;
    }

    /**
     * Listeners may stay null; every click handler checks for null and then does nothing.
     */
    public void setOnSelectionStart(BiConsumer<VisitableDevice, Integer> listener) {
        this.onSelectionStart = listener;
    }

    public void setOnItemChosen(Consumer<PeldevikEntity> listener) {
        this.onItemChosen = listener;
    }

    public void setOnGroupListenerBind(Consumer<VisitableDevice> listener) {
        this.onGroupListenerBind = listener;
    }

    /**
     * Shows the group and its devices, in the given order.
     */
    public void updateGroup(List moonrays, MoonraysGroupEntity group) {
        this.group = group;
        this.devices.clear();
        // Copies the elements, so later changes to moonrays don't reach the list; each must be a
        // VisitableDevice or the cast throws ClassCastException. selectedPosition is left as it
        // was.
        for (Object device : moonrays) {
            this.devices.add((VisitableDevice) device);
        }
        notifyDataSetChanged();
    }

    public void startSelection(int position) {
        // Only this row is redrawn, so a row selected before keeps its selected look until it is
        // bound again.
        selectedPosition = position;
        notifyItemChanged(position);
    }

    public void endSelection(int position) {
        // With row 3 selected, endSelection(2) keeps 3 selected but still redraws row 2.
        if (selectedPosition == position) {
            selectedPosition = RecyclerView.NO_POSITION;
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // One row more than devices for the group card, e.g. 4 devices give 5 rows.
        return group == null ? 0 : devices.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_GROUP;
        }
        // Anything that is not a PeldevikBoostEntity gets the controller layout and is later cast
        // to PeldevikEntity.
        return devices.get(position - 1) instanceof PeldevikBoostEntity ? TYPE_BOOST : TYPE_PELDEVIK;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_GROUP) {
            // The group row is a column built in code holding the card stub and then the picker;
            // as the item root it needs RecyclerView layout params.
            LinearLayout column = new LinearLayout(parent.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            inflater.inflate(compact ? R.layout.moonraygroup_stub_small : R.layout.moonraygroup_stub2, column, true);
            AutoCompleteInputBinding picker = AutoCompleteInputBinding.inflate(inflater, column, true);
            return new GroupHolder(column, picker);
        }
        // Four layouts: boost or controller, each small or full size by compact.
        int layout = viewType == TYPE_BOOST
                ? (compact ? R.layout.peldevik_boost_stub_small : R.layout.peldevik_boost_stub2)
                : (compact ? R.layout.peldevik_stub_small1 : R.layout.peldevik_stub2);
        return new DeviceHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holder class follows view type; device rows are marked selected when their position
        // equals selectedPosition.
        if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).bind(group);
        } else {
            ((DeviceHolder) holder).bind(devices.get(position - 1), position == selectedPosition);
        }
    }

    private final class GroupHolder extends RecyclerView.ViewHolder {
        private final PeldevikGroupCardView cardView;
        private final AutoCompleteInputBinding picker;
        /**
         * Made on the first bind and kept for the holder's life, so a reused group holder keeps
         * the presenter for the label it was first bound with.
         */
        private ProfilePresenter presenter;
        private ProfileSelectionView pickerView;

        GroupHolder(View itemView, AutoCompleteInputBinding picker) {
            super(itemView);
            this.cardView = itemView.findViewById(R.id.cardView);
            this.picker = picker;
        }

        void bind(MoonraysGroupEntity group) {
            cardView.setDevice(group);
            if (presenter == null) {
                presenter = (ProfilePresenter) serviceFactory.apply(group.getLabel());
                // Forwards the user's pick to the presenter; message and progress calls do
                // nothing, so errors show nothing here.
                pickerView = new ProfileSelectionView(picker) {
                    @Override
                    protected void selectProfile(ProfileSummary profile) {
                        presenter.selectProfile(profile);
                    }

                    @Override
                    public void showMessage(String message) {
                    }

                    @Override
                    public void showProgress() {
                    }

                    @Override
                    public void hideProgress() {
                    }
                };
                presenter.attachView(pickerView);
            }
        }
    }

    private final class DeviceHolder extends RecyclerView.ViewHolder {
        /**
         * Typed as View because the layout holds either card kind; bind casts it by device class.
         */
        private final View cardView;
        /**
         * May be null when the layout has no overlay; bind checks for that.
         */
        private final View selectionOverlay;

        DeviceHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);
            // Position is read at click time because the holder is reused for other rows;
            // NO_POSITION, during pending layout changes, is ignored.
            cardView.setOnClickListener(v -> {
                if (onGroupListenerBind != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    onGroupListenerBind.accept(devices.get(getBindingAdapterPosition() - 1));
                }
            });
            // Returns false when unhandled so the long press isn't consumed; the adapter position
            // passed on is what startSelection takes.
            cardView.setOnLongClickListener(v -> {
                if (onSelectionStart == null || getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return false;
                }
                onSelectionStart.accept(devices.get(getBindingAdapterPosition() - 1), getBindingAdapterPosition());
                return true;
            });
            // Not every layout has a load row; its tap only reports controllers, never boosts.
            View loadRow = itemView.findViewById(R.id.peldevikLoad);
            if (loadRow != null) {
                loadRow.setOnClickListener(v -> {
                    int position = getBindingAdapterPosition();
                    if (onItemChosen != null && position != RecyclerView.NO_POSITION
                            && devices.get(position - 1) instanceof PeldevikEntity) {
                        onItemChosen.accept((PeldevikEntity) devices.get(position - 1));
                    }
                });
            }
        }

        void bind(VisitableDevice device, boolean selected) {
            if (device instanceof PeldevikBoostEntity) {
                ((PeldevikBoostCardView) cardView).setDevice((PeldevikBoostEntity) device);
            } else {
                ((PeldevikCardView) cardView).setDevice((PeldevikEntity) device);
            }
            // Selected state and overlay are both set on each bind, so a recycled holder never
            // keeps another row's selection.
            cardView.setSelected(selected);
            if (selectionOverlay != null) {
                selectionOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }
    }
}
