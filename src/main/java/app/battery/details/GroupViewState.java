package app.battery.details;

import app.battery.BatteryDetailsConfiguration;
import app.fenvivio.BatteriesGroupEntity;

import java.util.List;

/**
 * View state payload describing how the battery group details screen should render,
 * bundling the group entity, member batteries, and configuration.
 */
public class GroupViewState {

    private boolean allowAddBatteryToGroup;

    private BatteriesGroupEntity group;

    private List batteries;

    private BatteryDetailsConfiguration configuration;

    /**
     * Builds view state for the group screen.
     *
     * @param allowAddBatteryToGroup flag controlling whether batteries may be added
     * @param group                  group entity represented by screen, must not be null
     * @param batteries              batteries displayed for the group, must not be null
     * @param configuration          configuration, must not be null
     */
    GroupViewState(
            boolean allowAddBatteryToGroup, BatteriesGroupEntity group,
            List batteries, BatteryDetailsConfiguration configuration) {
        // Group, batteries and configuration are required, and build() reaches these checks when a
        // setter was skipped. GroupDetailsPresenter passes a configuration that is null before
        // attachView and after detachView.
        if (group == null) {
            throw new NullPointerException("group is marked non-null but is null");
        }
        if (batteries == null) {
            throw new NullPointerException("batteries is marked non-null but is null");
        }
        if (configuration == null) {
            throw new NullPointerException("configuration is marked non-null but is null");
        }
        this.allowAddBatteryToGroup = allowAddBatteryToGroup;
        this.group = group;
        // The list is stored as given, not copied, so later changes made through the caller's
        // reference show in this state.
        this.batteries = batteries;
        this.configuration = configuration;
    }

    public static GroupViewStateBuilder builder() {
        return new GroupViewStateBuilder();
    }

    public List getBatteries() {
        return batteries;
    }

    public BatteryDetailsConfiguration getConfiguration() {
        return configuration;
    }

    public BatteriesGroupEntity getGroup() {
        return group;
    }

    public boolean isAllowAddBatteryToGroup() {
        return allowAddBatteryToGroup;
    }

    /**
     * isAllowAddBatteryToGroup under the name the group screen reads it by.
     */
    public boolean canAddBattery() {
        return allowAddBatteryToGroup;
    }

    public static class GroupViewStateBuilder {

        /**
         * Defaults to false when setAllowAddBatteryToGroup is not called. Unlike the other fields
         * it has no null check.
         */
        private boolean allowAddBatteryToGroup;

        private BatteriesGroupEntity group;

        private List batteries;

        private BatteryDetailsConfiguration configuration;

        GroupViewStateBuilder() {}

        public GroupViewStateBuilder setAllowAddBatteryToGroup(boolean allowAddBatteryToGroup) {
            this.allowAddBatteryToGroup = allowAddBatteryToGroup;
            return this;
        }

        public GroupViewStateBuilder setBatteries(List batteries) {
            if (batteries == null) {
                throw new NullPointerException("batteries is marked non-null but is null");
            }
            this.batteries = batteries;
            return this;
        }

        /**
         * Setters reject only null arguments. An unset group, batteries or configuration fails in
         * the constructor instead.
         */
        public GroupViewState build() {
            return new GroupViewState(allowAddBatteryToGroup, group, batteries, configuration);
        }

        public GroupViewStateBuilder setConfiguration(BatteryDetailsConfiguration configuration) {
            if (configuration == null) {
                throw new NullPointerException("configuration is marked non-null but is null");
            }
            this.configuration = configuration;
            return this;
        }

        public GroupViewStateBuilder setGroup(BatteriesGroupEntity group) {
            if (group == null) {
                throw new NullPointerException("group is marked non-null but is null");
            }
            this.group = group;
            return this;
        }

        @Override
        public String toString() {
            return "GroupDetailsContract.ViewState.ViewStateBuilder(allowAddBatteryToGroup=" + allowAddBatteryToGroup
                    + ", group=" + group + ", batteries=" + batteries + ", configuration=" + configuration + ")";
        }
    }
}
