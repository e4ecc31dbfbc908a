package app.device3;

import java.util.Collection;

import presenter.ViewContract;

/**
 * Peldevik setup screen for name, identifier, choices, and label and name errors.
 */
public interface PeldevikSetupView extends ViewContract {
  void showLabelError(String str);

  void showNameError(String str);

  void showPeldevikName(String name);

  void showStatusText(String text);

  void showIdentifier(String identifier);

  void showChoices(Collection devices);

  void showTitle(String str);

  void showItems(Collection items);

  void showSubtitleText(String text);

  void showPlaceholder(String text);

  void showHint(String text);
}
