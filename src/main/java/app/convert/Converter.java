package app.convert;

/**
 * Turns one model object into another; the implementations cast the input to the type they
 * take.
 */
public interface Converter {
    Object convert(Object in);
}
