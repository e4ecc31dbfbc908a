/*
 * Presenter actions for the switcher screen: enable or schedule a numbered switch with an error
 * callback, and decide whether triggering needs confirmation.
 */
package app.switcher2;

import java.time.LocalTime;

import mvp.presenter.Presenter;

public interface SwitcherView extends Presenter {

    void setSwitcherEnabled(boolean isEnabled, int switcherNumber, Runnable onError);

    void setSwitcherTime(int switcherNumber, int onHour, int onMinute, LocalTime off, Runnable onError);

    boolean confirmTrigger(String switcherName, int switcherNumber, boolean isEnabled);
}
