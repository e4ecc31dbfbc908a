package attributeids;

/**
 * The attribute ids of a voltmeter record: the codes of
 * AttributeConverter's battery-capacity attribute names.
 */
public final class VoltmeterAttributeIds {
    public static final int[] ids = {
            1, 2, 3, 4, 5, 6, 7, 8, 9
    };

    private VoltmeterAttributeIds() {
    }
}
