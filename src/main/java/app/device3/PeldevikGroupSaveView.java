package app.device3;

import app.battery2.CircuitType;
import mvp.presenter.Presenter;

/**
 * Presenter input for saving a peldevik group's name, circuit type and notifications.
 */
public interface PeldevikGroupSaveView extends Presenter {

   /**
    * Saves the group settings.
    * @param name the group name
    * @param circuitType the circuit type
    * @param nafcic whether status notifications are enabled
    */
   void updatePeldevikGroup(String name, CircuitType circuitType, boolean nafcic);
}
