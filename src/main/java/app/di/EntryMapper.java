package app.di;

import java.util.Map;
import java.util.function.Function;

/**
 * Maps a map entry to its value, so a key-ordered entry list becomes the list of bound objects.
 */
public final class EntryMapper implements Function<Map.Entry, Object> {
    @Override
    public Object apply(Map.Entry entry) {
        return entry.getValue();
    }
}
