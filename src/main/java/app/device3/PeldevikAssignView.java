/*
 * Page view that lists moonrays to choose from and then shows the group a chosen peldevik was
 * assigned to.
 */
package app.device3;

import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import presenter.PageView;

import java.util.Collection;

public interface PeldevikAssignView extends PageView {

   void showPeldevikAssigned(PeldevikGroup group, PeldevikController peldevik);

   void showMoonrays(Collection<PeldevikController> moonrays);
}
