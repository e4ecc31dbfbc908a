/*
 * Feeds a RecyclerView with a card row for each controller and, when profileRows is true, a
 * profile-picker row after each card. setControllers replaces the backing list. getItemCount,
 * getItemViewType and onBindViewHolder all map an adapter position back to a controller by
 * dividing by rowsPerController, so the rows run card, picker, card, picker. Card rows pick a
 * boost or plain layout from the controller's runtime type, and picker rows get their presenters
 * from serviceFactory.
 */
package controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.ui.common.views.PeldevikBoostCardView;
import com.gallarex.btbattery.ui.common.views.PeldevikCardView;

import app.databinding.AutoCompleteInputBinding;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.VisitableDevice;
import app.image.FilterViewHolder;
import app.workspace.profile.ProfilePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The controller details screen's list: each controller's card (plain or boost) and, when
 * profileRows is set, the controller's workspace-profile picker under it. The factory gives the
 * picker's presenter for a controller id.
 */
public final class MoonRayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PELDEVIK = 1;
    private static final int TYPE_BOOST = 2;
    private static final int TYPE_PROFILE = 3;

    private final boolean profileRows;
    /**
     * Raw Function whose result is cast to ProfilePresenter inside the picker's lambda, so any
     * other result throws ClassCastException when a picker asks for its presenter.
     */
    private final Function serviceFactory;
    private final List<VisitableDevice> controllers = new ArrayList<>();

    public MoonRayAdapter(boolean profileRows, Function serviceFactory) {
        this.profileRows = profileRows;
        this.serviceFactory = serviceFactory;
    }

    /**
     * Shows these controllers, in the given order.
     */
    public void setControllers(List<?> controllers) {
        // Copies the elements into the adapter's own list, casting each one; an element that is
        // not a VisitableDevice throws ClassCastException partway through, with the elements
        // before it already added.
        this.controllers.clear();
        for (Object controller : controllers) {
            this.controllers.add((VisitableDevice) controller);
        }
        // Refreshes every row, because each controller added or removed changes the row count by
        // rowsPerController.
        notifyDataSetChanged();
    }

    private int rowsPerController() {
        return profileRows ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: 3 controllers give 6 rows with profileRows and 3 rows without it.
        return controllers.size() * rowsPerController();
    }

    @Override
    public int getItemViewType(int position) {
        // With two rows per controller, odd positions are pickers, so position 3 is the picker of
        // controller 1. With one row, position % 1 is always 0, so no picker type is ever
        // returned.
        if (position % rowsPerController() == 1) {
            return TYPE_PROFILE;
        }
        // Uses the same instanceof test as CardHolder.bind, so the inflated layout always matches
        // the card view that bind casts to.
        return controllers.get(position / rowsPerController()) instanceof PeldevikBoostEntity ? TYPE_BOOST : TYPE_PELDEVIK;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROFILE) {
            // The lambda calls the factory only when the holder asks for a presenter.
            return new FilterViewHolder(AutoCompleteInputBinding.inflate(inflater, parent, false),
                    id -> (ProfilePresenter) serviceFactory.apply(id));
        }
        int layout = viewType == TYPE_BOOST ? R.layout.peldevik_boost_stub2 : R.layout.peldevik_stub2;
        return new CardHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both rows of one controller resolve to the same index; with pickers, positions 2 and 3
        // both give controller 1.
        VisitableDevice controller = controllers.get(position / rowsPerController());
        if (holder instanceof FilterViewHolder) {
            ((FilterViewHolder) holder).bind(controller.getLabel());
        } else {
            ((CardHolder) holder).bind(controller);
        }
    }

    private static final class CardHolder extends RecyclerView.ViewHolder {
        private final View cardView;

        CardHolder(View itemView) {
            super(itemView);
            // Found once per holder and reused on every bind; both card layouts need a view with
            // this id of the matching card type.
            cardView = itemView.findViewById(R.id.cardView);
        }

        void bind(VisitableDevice controller) {
            if (controller instanceof PeldevikBoostEntity) {
                ((PeldevikBoostCardView) cardView).setDevice((PeldevikBoostEntity) controller);
            } else {
                ((PeldevikCardView) cardView).setDevice((PeldevikEntity) controller);
            }
        }
    }
}
