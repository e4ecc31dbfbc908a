package app.battery.details;

import java.util.function.Consumer;

/**
 * Forwards battery names to the presenter's rename callback.
 */
public final class BatteryNameConsumer implements Consumer {

    /**
     * Presenter receiving the names.
     */
    public final BatteryDetailsPresenter presenter;

    /**
     * Constructs consumer targeting presenter callback for renamed battery notifications.
     */
    public BatteryNameConsumer(BatteryDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Passes the name to the presenter so it may refresh its view state.
     *
     * @param name battery name
     */
    @Override
    public final void accept(Object name) {
        // The cast requires the optional to hold a String. Any other element type throws
        // ClassCastException.
        presenter.onChanged(((String) name));
    }
}
