package attributeids;

/**
 * The attribute ids of a smart switcher record: the codes of
 * AttributeConverter's switcher attribute names.
 */
public final class SwitcherAttributeIds {
    public static final int[] ids = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12
    };

    private SwitcherAttributeIds() {
    }
}
