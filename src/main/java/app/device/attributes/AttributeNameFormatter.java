package app.device.attributes;

import java.util.function.Function;

/**
 * Raw Function that gives the text of an attribute id, for the records' toString.
 */
public final class AttributeNameFormatter implements Function {

    @Override
    public final Object apply(Object id) {
        return String.valueOf(id);
    }
}
