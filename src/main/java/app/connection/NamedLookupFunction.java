package app.connection;

import java.util.Map;
import java.util.function.Function;

/**
 * Looks a session up by its id in the map it was made with.
 */
final class NamedLookupFunction implements Function<Object, Object> {

    private final Map sessionsById;

    NamedLookupFunction(Map sessionsById) {
        this.sessionsById = sessionsById;
    }

    @Override
    public Object apply(Object sessionId) {
        return sessionsById.get(sessionId);
    }
}
