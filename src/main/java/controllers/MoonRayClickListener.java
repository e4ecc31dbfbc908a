package controllers;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.ui.peldevik_details.PeldeVikDetailsFragment;

import java.util.function.Function;

/**
 * Raw Function giving the controller details screen's profile presenter for a controller id.
 * Anything that is not a String throws ClassCastException.
 */
public final class MoonRayClickListener implements Function {
    private final PeldeVikDetailsFragment fragment;
    private final MainApplication application;

    public MoonRayClickListener(PeldeVikDetailsFragment fragment, MainApplication application) {
        this.fragment = fragment;
        this.application = application;
    }

    @Override
    public Object apply(Object controllerId) {
        return PeldeVikDetailsFragment.createControllerFor(fragment, application, (String) controllerId);
    }
}
