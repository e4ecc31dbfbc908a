package app.convert;

/**
 * Turns one model object, with a second value that shapes the result, into another.
 */
public interface RecordMapperPair {
    Object convert(Object in, Object second);
}
