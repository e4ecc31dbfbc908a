/*
 * Same restore behaviour: attach the view and ignore the saved Parcelable.
 */
package presenter;

import android.os.Parcelable;

public abstract class SavedStatePresenter extends BasePresenter
        implements StateContract {

    protected SavedStatePresenter() {

    }

    @Override
    public void restoreState(ExtendedView view, Parcelable state) {
        super.attachView(view);
    }
}
