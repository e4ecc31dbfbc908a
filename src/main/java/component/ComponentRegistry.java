/*
 * Registers a factory per class, starts components on demand, and finds, hands out or stops them
 * by that class key.
 */
package component;

import java.util.Optional;

import java.util.function.Supplier;

public interface ComponentRegistry {

    void stop(Class componentClass);

    boolean contains(Class componentClass);

    Optional find(Class componentClass);

    Component get(Class componentClass);

    void startIfAbsent(Class componentClass);

    void register(Class componentClass, Supplier provider);
}
