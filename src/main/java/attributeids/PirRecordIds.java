package attributeids;

/**
 * The attribute ids of a PIR motion sensor record: the codes of
 * AttributeConverter's movement attribute names.
 */
public final class PirRecordIds {
    public static final int[] ids = {
            1, 2, 3
    };

    private PirRecordIds() {
    }
}
