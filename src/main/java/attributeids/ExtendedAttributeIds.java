package attributeids;

/**
 * The attribute ids of a charge controller (extended record) record: the codes of
 * AttributeConverter's controller attribute names.
 */
public final class ExtendedAttributeIds {
    public static final int[] ids = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22
    };

    private ExtendedAttributeIds() {
    }
}
