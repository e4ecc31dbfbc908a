/*
 * Resource-aware presenter with state support. restoreState only attaches the given view; the
 * Parcelable argument is not read.
 */
package presenter;

import android.content.res.Resources;
import android.os.Parcelable;

public abstract class ResourceSavedPresenter extends ResourcePresenter
        implements StateContract {

    protected ResourceSavedPresenter(Resources resources) {
        super(resources);
    }

    @Override
    public void restoreState(ExtendedView view, Parcelable state) {
        super.attachView(view);
    }
}
