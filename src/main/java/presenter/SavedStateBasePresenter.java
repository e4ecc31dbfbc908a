/*
 * Presenter without resources. Its restoreState only attaches the view, and saveState is left to
 * subclasses.
 */
package presenter;

import android.os.Parcelable;

public abstract class SavedStateBasePresenter extends BasePresenter
        implements StateContract {

    protected SavedStateBasePresenter() {
    }

    @Override
    public void restoreState(ExtendedView view, Parcelable state) {
        super.attachView(view);
    }
}
