/*
 * View contract that can show a one-time first-run screen.
 */
package app.devices4;

import presenter.ViewContract;

public interface FirstRunView extends ViewContract {
  void showFirstRun();
}
