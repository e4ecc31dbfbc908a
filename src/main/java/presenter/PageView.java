/*
 * Marker narrowing PresenterView to the views these presenters attach.
 */
package presenter;

import mvp.presenter.PresenterView;

public interface PageView extends PresenterView {

}
