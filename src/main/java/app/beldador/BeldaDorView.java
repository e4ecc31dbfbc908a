/*
 * Screen side of the wizard; the presenter pushes each new view state to render.
 */
package app.beldador;

import presenter.PageView;

public interface BeldaDorView extends PageView {
    void render(BeldaDorViewState state);
}
