package app.peldevik.group;

import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.VisitableDevice;
import mvp.presenter.Presenter;

/**
 * Actions the group screen can ask of its presenter. PeldevikGroupPresenter implements all of them
 * and routes most of them to the router.
 */
public interface PeldevikGroupView extends Presenter {
    void createPeldevik(PeldevikEntity peldevikEntity);
    void showPeldevikAdded(VisitableDevice peldevikEntity);
    void showGroupRemoved();
    void showGroupAttached(PeldevikBoostEntity groupName);
    void showControllerAttached(PeldevikEntity controllerName);
    void showGroupChanged();
    void showPeldevikDetails(VisitableDevice peldevikEntity);
    void showGroupCreated();
    void removePeldevikFromGroup(VisitableDevice peldevikEntity);
}
