package arguments;

import android.os.Bundle;

/**
 * Arguments of the create-peldevik-group dialog: the required ids of the controllers to group,
 * under "peldevik_ids" as ActionFactory.ActionCreateGroupForMoonrays writes them.
 */
public class CreateMoonrayGroupDialogFragmentArgs {
    private String[] peldevikIds;

    private CreateMoonrayGroupDialogFragmentArgs() {
    }

    public static CreateMoonrayGroupDialogFragmentArgs fromBundle(Bundle bundle) {
        String[] peldevikIds = bundle.getStringArray("peldevik_ids");
        if (peldevikIds == null) {
            throw new IllegalArgumentException("Required argument \"peldevik_ids\" is missing and does not have an android:defaultValue");
        }
        CreateMoonrayGroupDialogFragmentArgs result = new CreateMoonrayGroupDialogFragmentArgs();
        result.peldevikIds = peldevikIds;
        return result;
    }

    public String[] getPeldevikIds() {
        return peldevikIds;
    }
}
