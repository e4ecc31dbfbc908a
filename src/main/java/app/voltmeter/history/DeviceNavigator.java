/*
 * Navigation that the details presenter triggers, each call passing the current voltmeter's
 * logical id.
 */
package app.voltmeter.history;

import presenter.ViewContract;

public interface DeviceNavigator extends ViewContract {
    void openSettings(String name);

    void openWorkspace(String name);

}
