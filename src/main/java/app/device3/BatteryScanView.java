package app.device3;

import java.util.Collection;

import app.braromex.PeldevikGroup;

import presenter.PageView;

import app.braromex.PeldevikController;

/**
 * Page view that renders a PeldevikGroup, either alone or with a collection.
 */
public interface BatteryScanView extends PageView {
  void showBatteryItem(PeldevikGroup peldevikGroup);

  void showBatteryItems(PeldevikGroup peldevikGroup, Collection<PeldevikController> collection);
}
