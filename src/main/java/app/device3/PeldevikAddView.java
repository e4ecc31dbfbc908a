package app.device3;

import app.braromex.PeldevikController;
import mvp.presenter.Presenter;

/**
 * Allows the user to select a Peldevik to assign to a group.
 */
public interface PeldevikAddView extends Presenter {

   /**
    * Assigns the given Peldevik to the group.
    * @param peldevik the PeldevikController to assign.
    */
   void addPeldevik(PeldevikController peldevik);
}
