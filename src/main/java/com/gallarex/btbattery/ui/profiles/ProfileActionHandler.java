/*
 * Adapts a raw two-argument callback to WorkspaceProfilesFragment.dispatchAction, casting the
 * first argument to ProfileListItem and the second to ProfileAction and passing both with the held
 * fragment.
 */
package com.gallarex.btbattery.ui.profiles;

import java.util.function.BiConsumer;

public final class ProfileActionHandler implements BiConsumer {
    public final WorkspaceProfilesFragment fragment;

    public ProfileActionHandler(WorkspaceProfilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object object, Object object2) {
        WorkspaceProfilesFragment.dispatchAction(this.fragment, (ProfileListItem)object, (ProfilesAdapter.ProfileActionListener.ProfileAction)object2);
    }
}
