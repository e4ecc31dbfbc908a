/*
 * Router contract that opens the screen for a device by its identifier.
 */
package app.pir.ui;

import presenter.ViewContract;

public interface PirNavigator extends ViewContract {

    void openPir(String identifier);
}
