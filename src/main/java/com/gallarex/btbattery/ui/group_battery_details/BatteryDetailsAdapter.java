/*
 * Flattens a list of BatteryEntity objects into display rows and binds each row to one of three
 * holder kinds. For every battery a header row is always emitted. A cells row follows when the
 * battery has cells, and a workspace-profile row is added where capabilitiesLookup reports
 * profiles for the label. getItemViewType maps row classes to view types 1 to 3,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder dispatches through
 * ItemVisitor. Selection is kept as a set of labels that is read while binding headers, and header
 * clicks travel through one shared handler to the registered OnCellClickListener.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.battery.BatteryDetailsConfiguration;
import app.fenvivio.BatteriesGroupEntity;
import app.fenvivio.BatteryEntity;
import app.fenvivio.RevisionKey;
import collect.SetFactory;
import app.common.Labeled;
import app.databinding.AutoCompleteInputBinding;
import app.databinding.CardListBinding;
import app.databinding.LottieCardBinding;
import app.image.FilterViewHolder;
import app.profile.WorkspaceProfileId;
import app.workspace.profile.ProfilePresenter;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.EqualsAndHashCode;

final class BatteryDetailsAdapter
    extends ListAdapter<BatteryDetailsAdapter.BatteryDetailsItem, RecyclerView.ViewHolder> {
  /**
   * Rows are matched by label and compared by their Lombok equals. The prefixes give a battery's
   * cells and profile rows labels distinct from its header label.
   */
  private static class ItemDiffCallback
      extends DiffUtil.ItemCallback<BatteryDetailsItem> {

    // Same row when both items carry the same label.
    @Override
    public boolean areItemsTheSame(final BatteryDetailsItem oldItem, final BatteryDetailsItem newItem) {
      return oldItem == newItem || Objects.equals(oldItem.getLabel(), newItem.getLabel());
    }

    // Same content when the items are equal.
    @Override
    public boolean areContentsTheSame(final BatteryDetailsItem oldItem, final BatteryDetailsItem newItem) {
      return Objects.equals(oldItem, newItem);
    }
  }

  /**
   * Holds the labels of selected batteries rather than their positions, so a selection stays with
   * its battery when rows move; header binding checks membership here.
   */
  private final Set<String> selectedIds = SetFactory.newSet();
  /**
   * Given a label, yields the ProfilePresenter whose hasProfiles decides whether a
   * workspace-profile row is emitted; FilterViewHolder also receives this lookup.
   */
  private final Function<String, ProfilePresenter> capabilitiesLookup;
  /**
   * Handed to each header holder when the holder is created; setWorkspace replaces it and marks
   * every row changed.
   */
  private BatteryDetailsConfiguration workspace;
  private final Context context;
  private final boolean editable;
  /**
   * One handler is shared by every header holder and routes their clicks to onHolderClicked.
   */
  private final Consumer<GroupBatteryViewHolder> holderClickHandler = viewHolder -> onHolderClicked(viewHolder);
  private OnCellClickListener cellClickListener;

  public BatteryDetailsAdapter(final Context context, final BatteryDetailsConfiguration configuration,
                               final boolean editable,
                               final Function<String, ProfilePresenter> capabilitiesLookup) {
    super(new ItemDiffCallback());
    this.context = context;
    workspace = configuration;
    this.editable = editable;
    this.capabilitiesLookup = capabilitiesLookup;
    setHasStableIds(true);
  }

  private void onHolderClicked(final GroupBatteryViewHolder viewHolder) {
    if (cellClickListener != null) {
      // Without a listener, clicks are ignored. NO_POSITION is reported while the holder is not
      // tied to an adapter row, for example after its item was removed, and such clicks are
      // dropped.
      final int position = viewHolder.getBindingAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      // The cast in headerAt holds because only header holders receive this handler.
      final BatteryHeaderItem item = headerAt(position);
      cellClickListener.onCellClicked(item.getGroup(), position);
    }
  }

  /**
   * Emits a header row always, a cells row only for a non-empty cell list, and never a profile
   * row. A battery with three cells yields two rows; one with no cells yields one row.
   */
  private static Stream<BatteryDetailsItem> buildRows(final BatteryEntity group) {
    final Stream.Builder<BatteryDetailsItem> builder = Stream.<BatteryDetailsItem>builder()
        .add(new BatteryHeaderItem(group));
    if (!group.getCells().isEmpty()) {
      builder.add(new CellsItem(group));
    }
    return builder.build();
  }

  private Stream<BatteryDetailsItem> buildRowsWithWorkspace(final BatteryEntity group) {
    final Stream.Builder<BatteryDetailsItem> builder = Stream.<BatteryDetailsItem>builder()
        .add(new BatteryHeaderItem(group));
    if (!group.getCells().isEmpty()) {
      builder.add(new CellsItem(group));
    }
    // The lookup runs once per battery each time the rows are built.
    if (capabilitiesLookup.apply(group.getLabel()).hasProfiles()) {
      builder.add(new WorkspaceProfileItem(group, group.getWorkspaceProfileId()));
    }
    return builder.build();
  }

  /**
   * The rows of one battery with its workspace-profile row, for a caller outside the adapter.
   */
  static Stream<BatteryDetailsItem> workspaceRows(final BatteryDetailsAdapter owner, final BatteryEntity group) {
    return owner.buildRowsWithWorkspace(group);
  }

  /**
   * Casts without checking, so a position that holds a cells or profile row throws
   * ClassCastException.
   */
  public BatteryHeaderItem headerAt(final int position) {
    return (BatteryHeaderItem) getItem(position);
  }

  public void selectItem(final int index) {
    if (index < 0 || index >= getItemCount()) {
      return;
    }
    final BatteryDetailsItem listItem = getItem(index);
    if (!(listItem instanceof BatteryHeaderItem)) {
      return;
    }
    final BatteryEntity group = ((BatteryHeaderItem) listItem).getGroup();
    final String groupId = group.getLabel();
    // add returns false when the label is already selected, so a repeated select causes no redraw.
    // Out-of-range indexes and non-header rows were ignored above.
    if (selectedIds.add(groupId)) {
      notifyItemChanged(index);
    }
  }

  public void setWorkspace(final BatteryDetailsConfiguration workspace) {
    this.workspace = workspace;
    // Rebinds all current rows; with an empty list the range is empty and nothing changes.
    notifyItemRangeChanged(0, getItemCount());
  }

  void setCellClickListener(final OnCellClickListener listener) {
    this.cellClickListener = listener;
  }

  /**
   * Unlike submitGroups, batteries get no profile rows of their own; at most one profile row, for
   * workspaceProfile, is appended after all battery rows. For two batteries where only the first
   * has cells, the rows are header, cells, header, then the profile row if its lookup has
   * profiles.
   */
  public void submitWorkspace(final List<BatteryEntity> groups, final BatteriesGroupEntity workspaceProfile) {
    final Stream<BatteryDetailsItem> stream = groups.stream()
        .flatMap(BatteryDetailsAdapter::buildRows);

    final Stream<BatteryDetailsItem> finalStream;
    if (capabilitiesLookup.apply(workspaceProfile.getLabel()).hasProfiles()) {
      finalStream = Stream.concat(stream, Stream.of(new WorkspaceProfileItem(workspaceProfile, workspaceProfile.getWorkspaceProfileId())));
    } else {
      finalStream = stream;
    }
    // submitList diffs the new rows against the current ones with ItemDiffCallback before
    // updating.
    submitList(finalStream.collect(Collectors.toList()));
  }

  /**
   * Each battery may add its own profile row here, through buildRowsWithWorkspace.
   */
  public void submitGroups(final List<BatteryEntity> groups) {
    submitList(groups.stream().flatMap(this::buildRowsWithWorkspace).collect(Collectors.toList()));
  }

  public void deselectItem(final int index) {
    if (index < 0 || index >= getItemCount()) {
      return;
    }
    final BatteryDetailsItem listItem = getItem(index);
    if (!(listItem instanceof BatteryHeaderItem)) {
      return;
    }
    final BatteryEntity group = ((BatteryHeaderItem) listItem).getGroup();
    final String groupId = group.getLabel();
    // remove returns false when the label was not selected, so only a real change triggers a
    // redraw.
    if (selectedIds.remove(groupId)) {
      notifyItemChanged(index);
    }
  }

  @Override
  public long getItemId(final int position) {
    // Row labels differ by prefix, so a battery's rows get distinct ids unless their hashes
    // collide.
    return getItem(position).getLabel().hashCode();
  }

  /**
   * Types 1, 2 and 3 must match the cases in onCreateViewHolder(). Any other item subclass throws.
   */
  @Override
  public int getItemViewType(final int position) {
    final BatteryDetailsItem item = getItem(position);
    if (item instanceof BatteryHeaderItem) {
      return 1;
    }
    if (item instanceof CellsItem) {
      return 2;
    }
    if (item instanceof WorkspaceProfileItem) {
      return 3;
    }
    throw new IllegalArgumentException("Unknown type: " + item);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    switch (viewType) {
      case 1:
        // Header holders get the current workspace, the context and the shared click handler.
        return new GroupBatteryViewHolder(LottieCardBinding.inflate(inflater, parent, false), workspace, context,
            holderClickHandler);
      case 2:
        return new CellGroupViewHolder(CardListBinding.inflate(inflater, parent, false));
      case 3:
        return new FilterViewHolder(AutoCompleteInputBinding.inflate(inflater, parent, false),
            capabilitiesLookup);
      default:
        // Reached only for a viewType outside 1 to 3, which getItemViewType never returns.
        throw new IllegalStateException("Unexpected value: " + viewType);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
    // Each cast relies on getItemViewType() having chosen the matching holder kind for this row.
    getItem(position).accept(new ItemVisitor() {
      @Override
      public void visitCells(final CellsItem cellsItem) {
        ((CellGroupViewHolder) holder).bindGroup(cellsItem.getGroup());
      }

      @Override
      public void visitWorkspace(final WorkspaceProfileItem profileItem) {
        ((FilterViewHolder) holder).bind(profileItem.getProfile().getLabel());
      }

      @Override
      public void visitHeader(final BatteryHeaderItem headerItem) {
        final GroupBatteryViewHolder viewHolder = (GroupBatteryViewHolder) holder;
        final BatteryEntity group = headerItem.getGroup();
        // Selection is looked up by label, and editable stays fixed for the adapter's lifetime.
        viewHolder.bind(group,
            selectedIds.contains(group.getLabel()), editable);
      }
    });
  }

  /**
   * Each row class calls exactly one of these methods from accept, which lets binding pick its
   * behaviour by row kind.
   */
  interface ItemVisitor {
    void visitCells(CellsItem cellsItem);

    void visitWorkspace(WorkspaceProfileItem profileItem);

    void visitHeader(BatteryHeaderItem headerItem);
  }

  /**
   * Lombok generates equals over group, so header contents are compared through BatteryEntity's
   * equals.
   */
  @Data
  static final class BatteryHeaderItem extends BatteryDetailsItem {
    @NonNull
    private final BatteryEntity group;

    public BatteryHeaderItem(@NonNull final BatteryEntity group) {
      this.group = group;
    }

    @Override
    public void accept(@NonNull final ItemVisitor itemVisitor) {
      itemVisitor.visitHeader(this);
    }

    @Override
    public String getLabel() {
      return group.getLabel();
    }
  }

  @Data
  static final class WorkspaceProfileItem extends BatteryDetailsItem {
    // Equality follows the profile id only.
    @NonNull
    @EqualsAndHashCode.Exclude
    private final Labeled profile;
    @NonNull
    private final WorkspaceProfileId settings;

    public WorkspaceProfileItem(@NonNull final Labeled profile, @NonNull final WorkspaceProfileId settings) {
      this.profile = profile;
      this.settings = settings;
    }

    @Override
    public void accept(@NonNull final ItemVisitor itemVisitor) {
      itemVisitor.visitWorkspace(this);
    }

    @Override
    public String getLabel() {
      return "workspace-profile/" + profile.getLabel();
    }
  }

  @Data
  static final class CellsItem extends BatteryDetailsItem {
    // Equality follows the cell list only.
    @NonNull
    @EqualsAndHashCode.Exclude
    private final BatteryEntity group;
    @NonNull
    private final List<RevisionKey> cells;

    public CellsItem(@NonNull final BatteryEntity group) {
      this.group = group;
      this.cells = group.getCells();
    }

    @Override
    public void accept(@NonNull final ItemVisitor itemVisitor) {
      itemVisitor.visitCells(this);
    }

    @Override
    public String getLabel() {
      return "cells/" + group.getLabel();
    }
  }

  /**
   * getLabel from Labeled drives both diff matching and stable ids. accept must call the visitor
   * method for the concrete row kind.
   */
  static abstract class BatteryDetailsItem implements Labeled {

    public abstract void accept(ItemVisitor itemVisitor);

  }

  /**
   * Receives the battery of the clicked header and that header's adapter position.
   */
  public interface OnCellClickListener {
    void onCellClicked(BatteryEntity group, int position);
  }
}
