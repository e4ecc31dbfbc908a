/*
 * Each detail method takes a single string, while the two creator methods take an untyped
 * Collection; finish and the rest of the navigation contract come from ViewContract.
 */
package app.device3;

import java.util.Collection;

import presenter.ViewContract;

/**
 * Peldevik setup screen for name, identifier, choices, and label and name errors.
 */
public interface PeldevikSetupView extends ViewContract {
  void showFenviVioChooser(String str);

  void showPeldevikGroupChooser(String str);

  void showPeldevikControllerDetails(String name);

  void showMoonraysGroupDetails(String text);

  void showPirDetails(String identifier);

  void showMoonraysGroupCreator(Collection devices);

  void showVoltmeterDetails(String str);

  void showBatteriesGroupCreator(Collection items);

  void showSmartSwitcherDetails(String text);

  void showBatteryDetails(String text);

  void showBatteriesGroupDetails(String text);
}
