/*
 * Runs the statistics filter dialog. On attach it lists the group's non-multiplexer controllers by
 * prefix, converts them to devices, sorts them by entity name and keys each one by its position in
 * that order. The selection is a set of these position indices. It comes from saved state when
 * present, and otherwise holds every device whose label is in allowedIds. updateSelection replaces
 * the set and re-renders. loadFilterItems turns the selected indices back into labels for the
 * items view held as router.
 */
package app.statistics;

import android.os.Parcelable;

import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikDeviceEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.VisitableDevice;
import app.convert.Converter;
import app.device.mapping.ControllerEntityMapper;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;

import device.PhysicalDeviceType;

import presenter.SavedStateBasePresenter;
import presenter.ExtendedView;

import java.util.Comparator;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.val;

public class StatisticFilterPresenterImpl extends SavedStateBasePresenter
  implements StatisticFilterPresenter {

  private final ControllerService repository;
  private final Converter nameResolver;
  private final String groupName;
  /**
   * Labels selected by default when there is no saved selection; each is matched against a
   * device's getLabel.
   */
  private final List<String> allowedIds;

  private StatisticFilterViewState viewState;

  public StatisticFilterPresenterImpl(ControllerService repository,
                                      Converter nameResolver, String groupName,
                                      List<String> allowedIds) {
    this.repository = repository;
    this.nameResolver = nameResolver;
    this.groupName = groupName;
    this.allowedIds = allowedIds;
    viewState = StatisticFilterViewState.builder()
      .build();
  }

  private static boolean isNotMultiplexer(PeldevikController controller) {
    return controller.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer;
  }

  /**
   * Sort key for the list. Only the two Peldevik entity types are accepted, and anything else
   * throws.
   */
  private static String resolveItemName(VisitableDevice device) {
    final PeldevikDeviceEntity entity;
    if (device instanceof PeldevikEntity) {
      entity = ((PeldevikEntity) device).getDeviceEntity();
    } else if (device instanceof PeldevikBoostEntity) {
      entity = ((PeldevikBoostEntity) device).getDeviceEntity();
    } else {
      throw new IllegalStateException("Unknown entity");
    }
    return entity.getName();
  }

  private boolean isAllowedEntry(Map.Entry<Integer, VisitableDevice> entry) {
    return allowedIds.contains(entry.getValue().getLabel());
  }

  /**
   * Compares map keys, which are sorted positions, not labels.
   */
  private boolean isSelectedEntry(Map.Entry<Integer, VisitableDevice> entry) {
    return viewState.getSelectedMoonrays().contains(entry.getKey());
  }

  private static String getEntryId(Map.Entry<Integer, VisitableDevice> entry) {
    return entry.getValue().getLabel();
  }

  private void restoreSelection(StatisticFilterSavedState savedState) {
    viewState = viewState.toBuilder()
      .setSelectedMoonrays(savedState.getSelectedMoonrays())
      .build();
  }

  public void onViewAttached(StatisticFilterView statisticFilterView, Parcelable savedState) {
    super.restoreState(statisticFilterView, savedState);
    // Sorting before indexing decides which position each device gets. Saved indices therefore
    // only match when the same devices sort the same way on the next attach.
    List<VisitableDevice> peldevikEntities = (List<VisitableDevice>) repository.listForPrefix(groupName)
      .stream()
      .filter(controller -> isNotMultiplexer((PeldevikController) controller))
      .map(new ControllerEntityMapper(nameResolver))
      .sorted(Comparator.comparing(StatisticFilterPresenterImpl::resolveItemName))
      .collect(Collectors.toList());
    // Keys run from 0 to n-1, e.g. sorted devices A, B, C give 0→A, 1→B, 2→C.
    val allMoonraysMap = IntStream.range(0, peldevikEntities.size())
      .boxed()
      .collect(Collectors.toMap(Function.identity(), new IndexToItemFunction(peldevikEntities)));
    viewState = viewState.toBuilder()
      .setAllMoonrays(allMoonraysMap)
      .build();
    // A saved selection is used as it stands, and allowedIds is not consulted.
    if (savedState != null) {
      restoreSelection((StatisticFilterSavedState) savedState);
    } else {
      viewState = viewState.toBuilder()
        .setSelectedMoonrays(allMoonraysMap.entrySet().stream()
          .filter(this::isAllowedEntry)
          .map(Map.Entry::getKey)
          .collect(Collectors.toSet()))
        .build();
    }
    ((StatisticFilterView) view).showViewState(viewState);
  }

  /**
   * Only the index set is saved; the device list is rebuilt from the repository on restore.
   */
  @Override
  public Parcelable saveState() {
    return new StatisticFilterSavedState.Builder()
      .setSelectedMoonrays(viewState.getSelectedMoonrays())
      .build();
  }

  @Override
  public void loadFilterItems() {
    // Maps each selected index back to its device label. Only map entries are visited, so an index
    // with no device contributes nothing.
    val selectedItems = viewState.getAllMoonrays().entrySet().stream()
      .filter(this::isSelectedEntry)
      .map(StatisticFilterPresenterImpl::getEntryId)
      .collect(Collectors.toList());

    ((StatisticFilterItemsView) router).showFilterItems(selectedItems);
  }

  @Override
  public void updateSelection(Set<Integer> selectedMoonrays) {
    // Replaces the whole index set rather than merging, then shows the new state.
    viewState = viewState.toBuilder()
      .setSelectedMoonrays(selectedMoonrays)
      .build();
    ((StatisticFilterView) view).showViewState(viewState);
  }

  /**
   * Restoring means a full re-attach. The super.restoreState call inside onViewAttached reaches
   * the base class, not this override.
   */
  @Override
  public void restoreState(ExtendedView view, Parcelable savedState) {
    onViewAttached((StatisticFilterView) view, savedState);
  }

}
