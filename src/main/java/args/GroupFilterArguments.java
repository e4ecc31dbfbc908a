/*
 * Turns the filter dialog's argument bundle into an immutable-field value: fromBundle reads each
 * key once and throws IllegalArgumentException on a missing required one, and the getters then
 * return what was read.
 */
package args;

import android.os.Bundle;

/**
 * Reads the statistics filter dialog's arguments, as ActionOpenFilterDirections writes them: the
 * group id and the selected controller ids are required, the result key may be null.
 */
public final class GroupFilterArguments {
    private final String groupId;
    private final String[] selectedPeldevikIds;
    private final String resultKey;

    private GroupFilterArguments(String groupId, String[] selectedPeldevikIds, String resultKey) {
        this.groupId = groupId;
        this.selectedPeldevikIds = selectedPeldevikIds;
        this.resultKey = resultKey;
    }

    public static GroupFilterArguments fromBundle(Bundle bundle) {
        // Set before any read, so that unparcelling the bundle's contents uses this app's class
        // loader.
        bundle.setClassLoader(GroupFilterArguments.class.getClassLoader());
        String groupId = bundle.getString("group_id");
        if (groupId == null) {
            throw new IllegalArgumentException("Required argument \"group_id\" is missing and does not have an android:defaultValue");
        }
        String[] selectedIds = bundle.getStringArray("selected_ids");
        if (selectedIds == null) {
            throw new IllegalArgumentException("Required argument \"selected_ids\" is missing and does not have an android:defaultValue");
        }
        return new GroupFilterArguments(groupId, selectedIds, bundle.getString("result_key"));
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show in later calls.
     */
    public String[] getSelectedPeldevikIds() {
        return selectedPeldevikIds;
    }

    public String getResultKey() {
        return resultKey;
    }
}
