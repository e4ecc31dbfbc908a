/*
 * Builds the two navigation requests that the hubs screen issues, one opening the connections
 * destination and one opening hub removal, through static factory methods. Each request keeps its
 * arguments in a private map keyed by argument name. getArguments copies that map into a Bundle
 * for the navigation library. equals, hashCode and toString combine the same map values with the
 * action id, so two requests with equal arguments and the same action compare as equal.
 */
package com.gallarex.btbattery.ui.hubs;

import android.os.Bundle;

import java.util.HashMap;

import app.ids.ResourceIdsC;
import androidx.navigation.NavDirections;

public abstract class HubActions {
    /**
     * Takes no arguments, so the returned request carries no hub address.
     */
    public static ActionOpenConnections connectionsAction() {
        return new ActionOpenConnections();
    }

    /**
     * Both values are required and stored at once; the result key is optional and can be chained
     * on afterwards with setResultKey.
     */
    public static ActionOpenRemoveHub removeHubAction(long hubId, boolean allSilenced) {
        return new ActionOpenRemoveHub(hubId, allSilenced);
    }

    public static class ActionOpenConnections implements NavDirections {
        /**
         * Starts empty; getArguments still writes a found_hub_address entry, as null, when the key
         * is absent.
         */
        private final HashMap arguments = new HashMap();

        private ActionOpenConnections() {
        }

        @Override // NavDirections
        public int getActionId() {
            return ResourceIdsC.actionOpenConnections;
        }

        @Override // NavDirections
        public Bundle getArguments() {
            String str;
            Bundle result = new Bundle();
            // An absent key still produces an entry mapped to null, so the destination always
            // finds found_hub_address in its Bundle.
            if (this.arguments.containsKey("found_hub_address")) {
                str = (String) this.arguments.get("found_hub_address");
            } else {
                str = null;
            }
            result.putString("found_hub_address", str);
            return result;
        }

        public String getFoundHubAddress() {
            return (String) this.arguments.get("found_hub_address");
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionOpenConnections that = (ActionOpenConnections) object;
            // Key presence is compared before the values, so an absent key and a key explicitly
            // mapped to null are told apart.
            if (this.arguments.containsKey("found_hub_address") != that.arguments.containsKey("found_hub_address")) {
                return false;
            }
            if (getFoundHubAddress() != null) {
                String str = getFoundHubAddress();
                if (!str.equals(that.getFoundHubAddress())) {
                    return false;
                }
            } else if (that.getFoundHubAddress() != null) {
                return false;
            }
            // The action id is compared last, so requests with identical arguments but different
            // action ids are unequal.
            if (getActionId() == that.getActionId()) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            String str = getFoundHubAddress();
            // Uses the usual 31-based combination with 0 for a null address, consistent with
            // equals, which treats two null addresses as equal.
            int result = (31 * 1) + (str != null ? str.hashCode() : 0);
            return (31 * result) + getActionId();
        }

        public String toString() {
            return "ActionOpenConnections(actionId=" + getActionId() + "){foundHubAddress=" + getFoundHubAddress() + "}";
        }
    }

    public static class ActionOpenRemoveHub implements NavDirections {
        private final HashMap arguments;

        /**
         * The constructor always fills hub_id and allSilenced, so the getters that unbox them
         * never meet a missing key; result_key is only added by setResultKey.
         */
        private ActionOpenRemoveHub(long hubId, boolean allSilenced) {
            HashMap hashMap = new HashMap();
            this.arguments = hashMap;
            hashMap.put("hub_id", Long.valueOf(hubId));
            hashMap.put("allSilenced", Boolean.valueOf(allSilenced));
        }

        @Override // NavDirections
        public int getActionId() {
            return ResourceIdsC.actionOpenRemoveHub;
        }

        @Override // NavDirections
        public Bundle getArguments() {
            String str;
            Bundle result = new Bundle();
            // Both checks always pass for objects made by the constructor, since both keys are put
            // there.
            if (this.arguments.containsKey("hub_id")) {
                result.putLong("hub_id", ((Long) this.arguments.get("hub_id")).longValue());
            }
            if (this.arguments.containsKey("allSilenced")) {
                result.putBoolean("allSilenced", ((Boolean) this.arguments.get("allSilenced")).booleanValue());
            }
            // Like found_hub_address in the other request, result_key is written even when unset,
            // as null.
            String str2 = "result_key";
            if (this.arguments.containsKey(str2)) {
                str = (String) this.arguments.get(str2);
            } else {
                str = null;
            }
            result.putString(str2, str);
            return result;
        }

        public boolean isAllSilenced() {
            return ((Boolean) this.arguments.get("allSilenced")).booleanValue();
        }

        public long getHubId() {
            return ((Long) this.arguments.get("hub_id")).longValue();
        }

        public String getResultKey() {
            return (String) this.arguments.get("result_key");
        }

        /**
         * Mutates this request and returns it, so the key can be chained onto removeHubAction;
         * calling it again replaces the earlier key.
         */
        public ActionOpenRemoveHub setResultKey(String resultKey) {
            this.arguments.put("result_key", resultKey);
            return this;
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionOpenRemoveHub that = (ActionOpenRemoveHub) object;
            // getHubId and isAllSilenced unbox the stored values, which works here because both
            // keys are present from construction.
            if (this.arguments.containsKey("hub_id") != that.arguments.containsKey("hub_id") || getHubId() != that.getHubId() || this.arguments.containsKey("allSilenced") != that.arguments.containsKey("allSilenced") || isAllSilenced() != that.isAllSilenced() || this.arguments.containsKey("result_key") != that.arguments.containsKey("result_key")) {
                return false;
            }
            if (getResultKey() != null) {
                if (!getResultKey().equals(that.getResultKey())) {
                    return false;
                }
            } else if (that.getResultKey() != null) {
                return false;
            }
            if (getActionId() == that.getActionId()) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            int behave;
            // Worked example: hubId 5, allSilenced true and no result key give 36, then
            // (36*31+1)*31 = 34627, then 34627*31 + actionId = 1073437 + actionId. The xor of the
            // upper and lower 32 bits folds the long id into an int the way Long.hashCode does.
            int result = (31 * 1) + ((int) (getHubId() ^ (getHubId() >>> 32)));
            int i = 0;
            if (isAllSilenced()) {
                behave = 1;
            } else {
                behave = 0;
            }
            int result2 = ((result * 31) + behave) * 31;
            String str = getResultKey();
            if (str != null) {
                i = str.hashCode();
            }
            return ((result2 + i) * 31) + getActionId();
        }

        public String toString() {
            return "ActionOpenRemoveHub(actionId=" + getActionId() + "){hubId=" + getHubId() + ", allSilenced=" + isAllSilenced() + ", resultKey=" + getResultKey() + "}";
        }
    }
}
