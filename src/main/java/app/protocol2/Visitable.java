package app.protocol2;

/**
 * Marker of the objects that events visit: a visitor is found through
 * {@link ComponentLookup} by the interfaces it implements.
 */
public interface Visitable {
}
