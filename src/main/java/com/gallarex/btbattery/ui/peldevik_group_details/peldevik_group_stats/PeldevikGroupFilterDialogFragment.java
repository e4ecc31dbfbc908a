/*
 * Shows a multi-choice dialog for picking a subset of a group's peldeviks and hands the chosen ids
 * to the parent fragment. onCreate builds a StatisticFilterPresenterImpl from the arguments,
 * restores any saved presenter state and registers this fragment as its items view. The view state
 * stored by showViewState must be present before onCreateDialog reads it. Each tick goes through
 * updateSelection, which keeps the row array, the list view and the presenter's selection in step.
 * The positive button asks the presenter to load the filter items, and showFilterItems publishes
 * them as a fragment result.
 */
package com.gallarex.btbattery.ui.peldevik_group_details.peldevik_group_stats;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.MainApplication;

import util.ArrayConverter;

import app.device.mapping.BatteryFormatter;
import app.device.mapping.DetailMapper;

import app.fenvivio.DeviceVisitor;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.VisitableDevice;

import app.ids.StringResourceIds;

import app.statistics.StatisticFilterItemsView;
import app.statistics.StatisticFilterPresenter;
import app.statistics.StatisticFilterPresenterImpl;
import app.statistics.StatisticFilterView;
import app.statistics.StatisticFilterViewState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import base.BaseDialogFragment;

import args.GroupFilterArguments;

/**
 * Multi-choice dialog over a group's moonrays. Row 0 is "select all" and row k+1 stands for the
 * peldevik with key k.
 */
public class PeldevikGroupFilterDialogFragment extends BaseDialogFragment implements StatisticFilterView, StatisticFilterItemsView {
    /**
     * Created in onCreateDialog; updateSelection and refreshListView use it, so they rely on the
     * dialog having been built.
     */
    private AlertDialog alertDialog;
    /**
     * Checked state per row, one longer than the peldevik map; index 0 is the select-all row.
     */
    private boolean[] selectedItems;
    /**
     * Built in onCreate from the group id and the preselected ids; onDestroy unregisters this
     * fragment from it.
     */
    private StatisticFilterPresenter presenter;
    /**
     * Fragment-result key taken from the arguments; when it is null, showFilterItems sends
     * nothing.
     */
    private String resultKey;
    /**
     * Latest state pushed through showViewState; it supplies the full peldevik map and the
     * selected keys.
     */
    private StatisticFilterViewState viewData;
    /**
     * Bundle key under which the presenter's Parcelable state is saved and restored.
     */
    private final String presenterStateKey = "presenter_state";

    /**
     * Passes the map's key set so that the select-all row can add or remove every key at once.
     */
    private void onItemChecked(Map map, DialogInterface dialogInterface, int which, boolean isChecked) {
        this.updateSelection(map.keySet(), which, isChecked);
    }

    /**
     * Wired to the positive button, not the negative one: it asks the presenter to load the filter
     * items, and showFilterItems is the registered items-view callback that forwards them.
     */
    private void onCancelClick(DialogInterface dialogInterface, int i) {
        presenter.loadFilterItems();
    }

    /**
     * Casts to BaseAdapter, so the dialog's list adapter must be one; notifying it redraws the
     * check marks.
     */
    private void refreshListView() {
        ((BaseAdapter) alertDialog.getListView().getAdapter()).notifyDataSetChanged();
    }

    // Row 0 toggles all items; every other row stands for the key (row - 1).
    private void updateSelection(Set set, int which, boolean isChecked) {
        // Recorded before either branch, so the array matches the tapped row even when a branch
        // returns early.
        selectedItems[which] = isChecked;
        // Works on a copy, so the view state's own set stays unchanged until the new set is handed
        // to the presenter.
        Set selectedMoonrays = new HashSet(viewData.getSelectedMoonrays());
        int i2 = 0;
        // On the select-all row, every row and every key follow its state. For example, unticking
        // it with keys {0,1,2} clears all four rows and leaves an empty set.
        if (which == 0) {
            if (isChecked) {
                Arrays.fill(selectedItems, true);
                while (i2 < selectedItems.length) {
                    alertDialog.getListView().setItemChecked(i2, true);
                    i2++;
                }
                selectedMoonrays.addAll(set);
            } else {
                Arrays.fill(selectedItems, false);
                int i3 = 0;
                while (i3 < selectedItems.length) {
                    alertDialog.getListView().setItemChecked(i3, false);
                    i3++;
                }
                selectedMoonrays.removeAll(set);
            }
            refreshListView();
            presenter.updateSelection(selectedMoonrays);
            return;
        }
        // add returns false for a key already present, so a repeat tick falls to the next test and
        // returns without notifying the presenter.
        if (isChecked && selectedMoonrays.add(which - 1)) {
            selectedItems[which] = true;
            presenter.updateSelection(selectedMoonrays);
            // Select-all ticks only when every key is chosen. For example, with keys {0,1,2} and
            // {0,1} chosen, ticking row 3 adds key 2, the size 3 equals 3, and row 0 ticks.
            if (selectedMoonrays.size() != set.size()) {
                return;
            }
            selectedItems[0] = true;
            alertDialog.getListView().setItemChecked(0, true);
        } else if (isChecked || !selectedMoonrays.remove(which - 1)) {
            return;
        } else {
            selectedItems[which] = false;
            presenter.updateSelection(selectedMoonrays);
            selectedItems[0] = false;
            alertDialog.getListView().setItemChecked(0, false);
        }
        refreshListView();
    }

    @Override
    public void showViewState(StatisticFilterViewState statisticFilterViewState) {
        viewData = statisticFilterViewState;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requireArguments throws IllegalStateException when the fragment has no arguments.
        GroupFilterArguments args = GroupFilterArguments.fromBundle(this.requireArguments());
        MainApplication application = MainApplication.from(this.requireContext());
        this.resultKey = args.getResultKey();
        DetailMapper mapper = new DetailMapper(application.getNotificationRegistry(), application.getBatteryMonitor(), application.getSensorRegistry(), application.getAnalyticsTracker(), application.getWorkScheduler(), application.getConnectionManager(), application.getEventBus(), application.getRealtimeSource(), application.getCrashReporter(), new BatteryFormatter(this.requireContext()), this.getResources());
        // The preselected id array is wrapped by Arrays.asList as a fixed-size list backed by that
        // array.
        this.presenter = new StatisticFilterPresenterImpl(application.getNotificationRegistry(), mapper, args.getGroupId(), Arrays.asList(args.getSelectedPeldevikIds()));
        Object savedState = null;
        // On a first start the bundle is null, so restoreState receives null.
        if(bundle != null) {
            if(bundle.containsKey(this.presenterStateKey)) {
                savedState = bundle.getParcelable(this.presenterStateKey);
            }
        }

        this.presenter.restoreState(this, ((Parcelable) savedState));
        // Registered after restoreState, so the items view is attached only once the state is in
        // place.
        this.presenter.registerItemsView(this);
    }

    @Override
    public void onDestroy() {
        // Both registrations are dropped before super.onDestroy, pairing with those made in
        // onCreate.
        this.presenter.unregisterView(this);
        this.presenter.unregisterItemsView(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // A null state is not stored, which onCreate then treats the same as a first start.
        Parcelable state = this.presenter.saveState();
        if(state != null) {
            bundle.putParcelable(this.presenterStateKey, state);
        }
    }

    @Override
    public void showFilterItems(List list) {
        if(this.resultKey == null) {
            return;
        }

        Bundle result = new Bundle();
        // The list is converted to a String array under peldevik_ids, so its elements must be
        // strings.
        result.putStringArray("peldevik_ids", (String[]) ArrayConverter.toArray(list, String.class));
        this.getParentFragmentManager().setFragmentResult(this.resultKey, result);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // viewData must already be set; if it is null, this line throws NullPointerException.
        Map moonrays = this.viewData.getAllMoonrays();
        String[] items = new String[moonrays.size() + 1];
        this.selectedItems = new boolean[moonrays.size() + 1];
        items[0] = this.getString(StringResourceIds.filterSelectAll);
        // Select-all starts ticked when the selected count equals the total, for example 3 of 3.
        this.selectedItems[0] = moonrays.size() == this.viewData.getSelectedMoonrays().size();
        // Each key k fills row k+1, so keys must run from 0 to size-1 or the index falls outside
        // both arrays.
        for (Map.Entry entry : (Set<Map.Entry>) moonrays.entrySet()) {
            Integer key = (Integer) entry.getKey();
            ((VisitableDevice) entry.getValue()).accept(new DeviceVisitor() {
                @Override
                public void visitMultiplexerEntity(PeldevikEntity peldevikEntity) {
                    // Both visitor branches use the display name, so a row shows the name
                    // whichever entity type its key holds.
                    items[key.intValue() + 1] = peldevikEntity.getDisplayName();
                }

                @Override
                public void visitPeldevikBoostEntity(PeldevikBoostEntity peldevikBoostEntity) {
                    items[key.intValue() + 1] = peldevikBoostEntity.getDisplayName();
                }
            });
            // Rows start out false, so only the selected keys need setting.
            if(this.viewData.getSelectedMoonrays().contains(key)) {
                this.selectedItems[key.intValue() + 1] = true;
            }
        }

        // The row array is passed as the initial checked state; the negative button has no
        // listener and only closes the dialog.
        this.alertDialog = new AlertDialog.Builder(this.requireContext(), this.getTheme()).setTitle(this.getString(StringResourceIds.filterTitle)).setMultiChoiceItems(items, this.selectedItems, (dialog, which, isChecked) -> PeldevikGroupFilterDialogFragment.this.onItemChecked(moonrays, dialog, which, isChecked)).setNegativeButton(StringResourceIds.filterCancel, null).setPositiveButton(StringResourceIds.filterApply, (dialog, which) -> PeldevikGroupFilterDialogFragment.this.onCancelClick(dialog, which)).create();
        return this.alertDialog;
    }
}
