package app.battery.details;

import java.util.function.Consumer;

/**
 * Forwards battery names to the group presenter's rename callback.
 */
public final class GroupNameConsumer implements Consumer {

    /**
     * Presenter receiving the names.
     */
    public final GroupDetailsPresenter presenter;

    /**
     * Composes consumer bridging battery name notifications to presenter instance.
     *
     * @param presenter collaborating presenter orchestrating view state
     */
    public GroupNameConsumer(final GroupDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Passes the battery name to the presenter.
     *
     * @param name battery name for which notification was emitted
     */
    @Override
    public final void accept(final Object name) {
        // The cast requires the upstream optional to hold a String name. GroupDetailsPresenter
        // refreshes only for names in its batteryNames set.
        presenter.onChanged(((String) name));
    }
}
