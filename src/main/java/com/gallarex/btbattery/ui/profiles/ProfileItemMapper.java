package com.gallarex.btbattery.ui.profiles;

import java.util.function.Function;

import app.profile.ProfileSummary;

/**
 * Raw Function turning a profile summary from the view state into a list row. Anything that is not
 * a ProfileSummary throws ClassCastException.
 */
public final class ProfileItemMapper implements Function {

    @Override
    public final Object apply(Object summary) {
        return ProfileListItem.fromEntry((ProfileSummary) summary);
    }
}
