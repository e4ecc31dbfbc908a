/*
 * Builds navigation actions from the voltmeter details screen to the settings and statistics
 * screens. Each action keeps its voltmeter id in a map under "voltmeter_id", copies it into a
 * Bundle for the destination, and returns its own action id. The two nested classes behave the
 * same apart from action id and toString name; equality and hash code combine the id string with
 * the action id.
 */
package com.gallarex.btbattery.ui.voltmeter_details;

import android.os.Bundle;

import ids.R;

import java.util.HashMap;

import navigation.Action;

public abstract class VoltmeterDetailsFragmentDirections {
    public static ActionOpenVoltmeterSettings openVoltmeterSettings(String voltmeterId) {
        return new ActionOpenVoltmeterSettings(voltmeterId);
    }

    public static ActionOpenVoltmeterStats openVoltmeterStats(String voltmeterId) {
        return new ActionOpenVoltmeterStats(voltmeterId);
    }

    public static class ActionOpenVoltmeterSettings implements Action {
        /**
         * Holds the single argument; the private constructor always fills it, so on any instance
         * built here the containsKey checks below find the key.
         */
        private final HashMap arguments = new HashMap();

        private ActionOpenVoltmeterSettings(String voltmeterId) {
            // A null id is rejected with IllegalArgumentException before the map is touched.
            if (voltmeterId == null) {
                throw new IllegalArgumentException("Argument \"voltmeter_id\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("voltmeter_id", voltmeterId);
            }
        }

        @Override
        public Bundle getArguments() {
            // A new Bundle is built on each call, so changes a caller makes to it do not reach the
            // action.
            Bundle result = new Bundle();
            if (this.arguments.containsKey("voltmeter_id")) {
                result.putString("voltmeter_id", (String) this.arguments.get("voltmeter_id"));
            }

            return result;
        }

        @Override
        public int getActionId() {
            return R.id.action_open_voltmeter_settings;
        }

        public String getVoltmeterId() {
            return (String) this.arguments.get("voltmeter_id");
        }

        @Override
        public boolean equals(Object object) {
            // Equal only to an instance of the same class with an equal voltmeter id (or both
            // null) and the same action id; a settings action never equals a stats action for the
            // same id because getClass differs.
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionOpenVoltmeterSettings that = (ActionOpenVoltmeterSettings) object;
                if (this.arguments.containsKey("voltmeter_id") != that.arguments.containsKey("voltmeter_id")) {
                    return false;
                } else if (this.getVoltmeterId() != null) {
                    if (!this.getVoltmeterId().equals(that.getVoltmeterId())) {
                        return false;
                    }
                } else if (that.getVoltmeterId() != null) {
                    return false;
                }

                return this.getActionId() == that.getActionId();
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // For id "a" (hashCode 97): 31 * 1 + 97 = 128, then 31 * 128 + actionId = 3968 +
            // actionId; a null id contributes 0. This uses the same two values equals compares, so
            // equal actions hash alike.
            int result = 1;
            result = 31 * result + (this.getVoltmeterId() != null ? this.getVoltmeterId().hashCode() : 0);
            return 31 * result + this.getActionId();
        }

        @Override
        public String toString() {
            // With id v1 the text reads ActionOpenVoltmeterSettings(actionId=...){voltmeterId=v1},
            // using the numeric resource id.
            return "ActionOpenVoltmeterSettings(actionId=" + this.getActionId() + "){" + "voltmeterId=" + this.getVoltmeterId() + "}";
        }
    }

    /**
     * Same contract as ActionOpenVoltmeterSettings, but returns R.id.action_open_voltmeter_stats
     * as its action id.
     */
    public static class ActionOpenVoltmeterStats implements Action {
        private final HashMap arguments = new HashMap();

        private ActionOpenVoltmeterStats(String voltmeterId) {
            if (voltmeterId == null) {
                throw new IllegalArgumentException("Argument \"voltmeter_id\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("voltmeter_id", voltmeterId);
            }
        }

        @Override
        public Bundle getArguments() {
            Bundle result = new Bundle();
            if (this.arguments.containsKey("voltmeter_id")) {
                result.putString("voltmeter_id", (String) this.arguments.get("voltmeter_id"));
            }

            return result;
        }

        @Override
        public int getActionId() {
            return R.id.action_open_voltmeter_stats;
        }

        public String getVoltmeterId() {
            return (String) this.arguments.get("voltmeter_id");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionOpenVoltmeterStats that = (ActionOpenVoltmeterStats) object;
                if (this.arguments.containsKey("voltmeter_id") != that.arguments.containsKey("voltmeter_id")) {
                    return false;
                } else if (this.getVoltmeterId() != null) {
                    if (!this.getVoltmeterId().equals(that.getVoltmeterId())) {
                        return false;
                    }
                } else if (that.getVoltmeterId() != null) {
                    return false;
                }

                return this.getActionId() == that.getActionId();
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (this.getVoltmeterId() != null ? this.getVoltmeterId().hashCode() : 0);
            return 31 * result + this.getActionId();
        }

        @Override
        public String toString() {
            return "ActionOpenVoltmeterStats(actionId=" + this.getActionId() + "){" + "voltmeterId=" + this.getVoltmeterId() + "}";
        }
    }
}
