/*
 * Presenter contract for saving state as a Parcelable and restoring it with a view.
 */
package presenter;

import android.os.Parcelable;

import mvp.presenter.Presenter;

public interface StateContract extends Presenter {
    /**
     * Saves contracts state.
     */
    Parcelable saveState();

    void restoreState(ExtendedView view, Parcelable state);
}
