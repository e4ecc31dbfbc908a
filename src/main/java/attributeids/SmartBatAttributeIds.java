package attributeids;

/**
 * The attribute ids of a battery record: the codes of
 * AttributeConverter's battery attribute names.
 */
public final class SmartBatAttributeIds {
    public static final int[] ids = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12
    };

    private SmartBatAttributeIds() {
    }
}
