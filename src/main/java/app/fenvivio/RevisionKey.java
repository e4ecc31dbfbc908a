/*
 * Keys an item by two ints and a name, with equality over all three; its label is primaryId in
 * decimal, so 42 gives "42".
 */
package app.fenvivio;

import app.common.ItemMatcher;
import app.common.Labeled;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class RevisionKey implements Labeled, ItemMatcher {
    private final int primaryId;

    private final int secondaryId;

    private final String name;

    @Override
    public boolean matches(Object item) {
        // The cast throws ClassCastException for a non-null item of another type; a null item
        // passes the cast and does not match.
        return matchesKey((RevisionKey)item);
    }

    @Override
    public String getLabel() {
        return String.valueOf(primaryId);
    }

    public boolean matchesKey(RevisionKey other) {
        return equals(other);
    }
}
