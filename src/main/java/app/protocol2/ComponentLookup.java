package app.protocol2;

import app.collect.EnumSets;

import java.util.Optional;

import java.util.Collection;
import java.util.Set;

public abstract class ComponentLookup {

	/**
	 * Find component-of-interest of a specified class.
	 * @param aClass Class of the component-of-interest.
	 * @return Component instance, if available.
	 */
	public abstract Optional find(final Class aClass);

	/**
	 * Create an all-failing lookup instance, where {@link #find(Class)} always returns {@link Optional#empty()}.
	 * @return New instance.
	 */
	public static ComponentLookup empty() {
		return new ComponentLookup() {

			@Override
			public Optional find(final Class aClass) {
				return Optional.empty();
			}
		};
	}

	/**
	 * Create a new lookup instance, where {@link #find(Class)} returns the given aObj when asked
	 * for one of aClasses.
	 * @param aObj Object to return.
	 * @param aClasses Object types.
	 * @return New instance.
	 * @throws ClassCastException if aObj is not an instance of every one of aClasses.
	 */
	public static ComponentLookup ofAll(final Visitable aObj, final Collection<Class> aClasses) {

		final Set<Class> clsSet = EnumSets.copyOf(aClasses);
		for (Class cls : clsSet) {
			if (!cls.isInstance(aObj)) {
				throw new ClassCastException(
						"Cannot cast " + aObj.getClass().getName() + " to " + cls.getName());
			}
		}
		return new FixedLookup(aObj, clsSet);
	}

	/**
	 * Create a new lookup instance, where {@link #find(Class)} returns the given aObj when asked
	 * for aClass.
	 * @param aObj Object to return.
	 * @param aClass Object type.
	 * @return New instance.
	 */
	public static ComponentLookup of(final Visitable aObj, final Class aClass) {
		return new FixedLookup(aObj, EnumSets.singleton(aClass));
	}

	private ComponentLookup() {}

	private static final class FixedLookup extends ComponentLookup {

		private final Visitable instance;
		private final Set<Class> classes;

		private FixedLookup(final Visitable i, final Set<Class> aClasses) {
			instance = i;
			classes = EnumSets.copyOf(aClasses);
		}

		@Override
		public Optional find(final Class aClass) {
			if (!classes.contains(aClass)) {
				return Optional.empty();
			}
			return Optional.of(instance);
		}
	}

}
