package details;

import java.util.function.Function;

/**
 * Raw Function giving the text of a value, e.g. a profile id's number as a list entry value.
 */
public final class ProfileTitleMapper implements Function {

    @Override
    public Object apply(Object value) {
        return String.valueOf(value);
    }
}
