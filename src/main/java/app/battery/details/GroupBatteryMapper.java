package app.battery.details;

import app.battery2.BatteryDevice;

import java.util.function.Function;

/**
 * Maps batteries to their device store entries through the group presenter.
 */
public final class GroupBatteryMapper implements Function {

    /**
     * Presenter instance supplying the lookups.
     */
    public final GroupDetailsPresenter presenter;

    /**
     * Constructs the mapper.
     *
     * @param presenter collaborating presenter resolving batteries
     */
    public GroupBatteryMapper(final GroupDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Resolves the battery through the presenter.
     *
     * @param battery battery instance pulled from domain
     * @return optional result of the lookup
     */
    @Override
    public final Object apply(final Object battery) {
        // Goes through the static resolveBattery because resolveBatteryDetails is private.
        // shouldRefresh keeps only results that are present.
        return GroupDetailsPresenter.resolveBattery(presenter, ((BatteryDevice) battery));
    }
}
