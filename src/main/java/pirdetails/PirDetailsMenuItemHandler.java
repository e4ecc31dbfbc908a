package pirdetails;

import android.view.MenuItem;

import com.gallarex.btbattery.ui.pir_details.PirDetailsFragment;

import java.util.function.Function;

/**
 * Raw Function passing a menu item to the PIR details screen's click handling. Anything that is
 * not a MenuItem throws ClassCastException.
 */
public final class PirDetailsMenuItemHandler implements Function {
    private final PirDetailsFragment fragment;

    public PirDetailsMenuItemHandler(PirDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object apply(Object item) {
        return PirDetailsFragment.dispatchMenuItem(fragment, (MenuItem) item);
    }
}
