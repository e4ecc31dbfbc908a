/*
 * Router contract the presenter casts its router to so it can close the wizard.
 */
package app.beldador;

import presenter.ViewContract;

public interface BeldaDorNavigator extends ViewContract {
    void close();
}
