/*
 * Screen side that receives rebuilt group state and a chosen peldevik from the presenter.
 */
package app.peldevik.group;

import app.fenvivio.VisitableDevice;
import presenter.PageView;

public interface GroupDetailsView extends PageView {

    void displayPeldevik(VisitableDevice peldevik);

    void showGroupDetails(GroupDetails viewState);
}
