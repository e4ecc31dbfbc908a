/*
 * View contract that renders a PirDetails snapshot supplied by the presenter.
 */
package app.pir.ui;

import presenter.PageView;

public interface PirDetailsView extends PageView {

    void showDetails(PirDetails details);
}
