/*
 * Screen actions the presenter handles: the load-port command and opening either controller.
 */
package peldevik.details;

import mvp.presenter.Presenter;

public interface PeldeVikDetailsView extends Presenter {
    void loadDetails();
    void openFirstController();
    void openSecondController();
}
