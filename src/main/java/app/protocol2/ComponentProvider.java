package app.protocol2;

import java.util.Optional;

/**
 * This interface describes an object that provide a set of components-of-interest, if instances
 * of specific classes are available from it.
 */
public interface ComponentProvider {

	/**
	 * Find the first instance of the given object class and return it.
	 * @param aCls Class of the component-of-interest.
	 * @return Component-of-interest instance, if available.
	 */
	<C> Optional<C> find(Class<C> aCls);
}
