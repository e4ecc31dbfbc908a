package profile;

import android.os.Bundle;

/**
 * Arguments of the boost statistics screen, as the openBoostStats action writes them: the required
 * boost controller id under "boost_id".
 */
public class ProfileRepositoryProvider {
    private final String peldevikId;

    private ProfileRepositoryProvider(String peldevikId) {
        this.peldevikId = peldevikId;
    }

    public static ProfileRepositoryProvider fromBundle(Bundle bundle) {
        String boostId = bundle.getString("boost_id");
        if (boostId == null) {
            throw new IllegalArgumentException("Required argument \"boost_id\" is missing and does not have an android:defaultValue");
        }
        return new ProfileRepositoryProvider(boostId);
    }

    public String getPeldevikId() {
        return peldevikId;
    }
}
