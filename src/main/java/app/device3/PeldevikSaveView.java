/*
 * Presenter input that saves a name, a circuit type and a status notification flag.
 */
package app.device3;

import app.battery2.CircuitType;
import mvp.presenter.Presenter;

public interface PeldevikSaveView extends Presenter {

   void savePeldevik(String name, CircuitType circuitType, boolean statusNotificationEnabled);
}
