package peldevik;

import app.braromex.PeldevikControllerNamedProfile;

import java.util.function.Function;

/**
 * The name of a charge profile, for notices that name the profile a controller now uses. Input
 * other than a PeldevikControllerNamedProfile fails the cast.
 */
public final class ProfileNameMapper implements Function<Object, String> {

    @Override
    public String apply(Object profile) {
        return ((PeldevikControllerNamedProfile) profile).getName();
    }
}
