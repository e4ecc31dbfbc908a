package app.device3;

import app.braromex.PeldevikGroup;
import presenter.PageView;

/**
 * Page view showing the peldevik group loaded for renaming.
 */
public interface PeldevikGroupAssignView extends PageView {

   void showAssignedGroup(PeldevikGroup group);
}
