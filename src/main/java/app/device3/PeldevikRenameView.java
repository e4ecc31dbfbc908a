package app.device3;

import mvp.presenter.Presenter;

/**
 * Presenter input carrying the new name chosen for a peldevik group.
 */
public interface PeldevikRenameView extends Presenter {

   void renamePeldevik(String name);
}
