/*
 * Parses the remove-hub dialog's Bundle once, in fromBundle, into three fields that the dialog
 * reads back through their getters.
 */
package injection;

import android.os.Bundle;

/**
 * Arguments of the remove-hub dialog, as HubActions.ActionOpenRemoveHub writes them: the required
 * hub_id and allSilenced, and the optional result_key.
 */
public class RemoveHubDialogArgs {
    private long hubId;
    private boolean allSilenced;
    private String resultKey;

    private RemoveHubDialogArgs() {
    }

    public static RemoveHubDialogArgs fromBundle(Bundle bundle) {
        // containsKey guards the two primitives because getLong and getBoolean return 0 and false
        // for absent keys, which could not be told apart from real values.
        if (!bundle.containsKey("hub_id")) {
            throw new IllegalArgumentException("Required argument \"hub_id\" is missing and does not have an android:defaultValue");
        }
        if (!bundle.containsKey("allSilenced")) {
            throw new IllegalArgumentException("Required argument \"allSilenced\" is missing and does not have an android:defaultValue");
        }
        RemoveHubDialogArgs result = new RemoveHubDialogArgs();
        result.hubId = bundle.getLong("hub_id");
        result.allSilenced = bundle.getBoolean("allSilenced");
        // result_key is optional: getString returns null when it is absent, and getResultKey
        // passes that null on.
        result.resultKey = bundle.getString("result_key");
        return result;
    }

    public long getHubId() {
        return hubId;
    }

    public boolean getAllSilenced() {
        return allSilenced;
    }

    public String getResultKey() {
        return resultKey;
    }
}
