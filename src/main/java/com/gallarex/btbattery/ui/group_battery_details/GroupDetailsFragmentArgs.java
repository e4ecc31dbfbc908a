/*
 * Converts the single required "group_id" argument between a Bundle and a typed object. Instances
 * come from fromBundle, which checks an incoming Bundle, or from the builder, which checks a
 * caller's string. Both paths reject a missing or null id, so every instance they produce holds a
 * non-null group_id. toBundle writes the id back under the same key, and equals, hashCode and
 * toString all work on that one value.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.os.Bundle;

import java.util.HashMap;

public class GroupDetailsFragmentArgs {
    /**
     * Raw map keyed by argument name; only "group_id" is ever put into it, always as a String.
     */
    private final HashMap arguments = new HashMap();

    private GroupDetailsFragmentArgs() {
    }

    private GroupDetailsFragmentArgs(HashMap hashMap) {
        this.arguments.putAll(hashMap);
    }

    public static GroupDetailsFragmentArgs fromBundle(Bundle bundle) {
        GroupDetailsFragmentArgs groupDetailsFragmentArgs = new GroupDetailsFragmentArgs();
        bundle.setClassLoader(GroupDetailsFragmentArgs.class.getClassLoader());
        // A missing key and a key mapped to null fail with different IllegalArgumentException
        // messages.
        if (bundle.containsKey("group_id")) {
            String string = bundle.getString("group_id");
            if (string != null) {
                groupDetailsFragmentArgs.arguments.put("group_id", string);
                return groupDetailsFragmentArgs;
            }
            throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.");
        }
        throw new IllegalArgumentException("Required argument \"group_id\" is missing and does not have an android:defaultValue");
    }

    public String getGroupId() {
        return (String) this.arguments.get("group_id");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (this.arguments.containsKey("group_id")) {
            bundle.putString("group_id", (String) this.arguments.get("group_id"));
        }
        return bundle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GroupDetailsFragmentArgs groupDetailsFragmentArgs = (GroupDetailsFragmentArgs) obj;
        if (this.arguments.containsKey("group_id") != groupDetailsFragmentArgs.arguments.containsKey("group_id")) {
            return false;
        }
        // Presence is compared first, then the ids by value, so two instances built from equal
        // strings are equal.
        return getGroupId() == null ? groupDetailsFragmentArgs.getGroupId() == null : getGroupId().equals(groupDetailsFragmentArgs.getGroupId());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id would give 31.
        return 31 + (getGroupId() != null ? getGroupId().hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GroupDetailsFragmentArgs{groupId=");
        sb.append(getGroupId());
        sb.append("}");
        return sb.toString();
    }

    public static final class GroupDetailsFragmentArgsBuilder {
        private final HashMap arguments;

        public GroupDetailsFragmentArgsBuilder(String str) {
            this.arguments = new HashMap();
            // Applies the same non-null rule as fromBundle, throwing before any args object
            // exists.
            if (str != null) {
                this.arguments.put("group_id", str);
                return;
            }
            throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.");
        }

        public GroupDetailsFragmentArgs build() {
            // The private constructor copies the entries with putAll into the new instance's own
            // map.
            return new GroupDetailsFragmentArgs(this.arguments);
        }
    }
}
