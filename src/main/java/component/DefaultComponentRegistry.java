/*
 * Keeps a factory per class and the components currently running per class. There are two ways to
 * start a component. startIfAbsent builds and starts it inside ConcurrentHashMap.computeIfAbsent
 * and stores the component itself. get instead hands out an unstarted ComponentProxy whose start()
 * builds a fresh delegate and claims the class slot with putIfAbsent. Stopping through stop(Class)
 * or through the proxy frees the slot again. find returns whatever runs under the class, swapping
 * a proxy for its delegate.
 */
package component;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import app.reflect.MathUtils;

import logging.Logger;

import java.util.Map;
import java.util.function.Supplier;

public final class DefaultComponentRegistry implements ComponentRegistry {

    /**
     * Class key to running component: either the component itself, stored by startIfAbsent, or the
     * proxy that started it.
     */
    private final Map started;
    /**
     * Class key to supplier; nothing here removes entries, so a class stays startable again after
     * it is stopped.
     */
    private final Map factories;

    public DefaultComponentRegistry() {
        this.started = new ConcurrentHashMap();
        this.factories = new ConcurrentHashMap();
    }

    // Proxies are stored in the started map; callers get the wrapped component instead.
    private Component unwrapComponent(Component component) {
        ComponentProxy unwrapped = (ComponentProxy) MathUtils.castIfInstance(component,
                ComponentProxy.class);

        // Only a proxy is replaced by its delegate; a null from the cast leaves the component as
        // it is.
        return unwrapped != null ? unwrapped.getDelegate() : component;
    }

    /**
     * Builds through the factory registered under key and starts it before returning, so the map
     * only ever gains started components; called from computeIfAbsent, a missing factory or a
     * throwing start() leaves no entry behind.
     */
    private Component startComponent(Class key, Class componentClass) {
        Logger.info("Starting component '%s' ...", key.getSimpleName());
        Supplier factory = (Supplier) factories.get(key);
        if (factory == null) {
            throw new IllegalStateException("Factory for " + key + " is not registered");
        }

        Component delegate = (Component) factory.get();
        delegate.start();
        Logger.info("Started component '%s'", key.getSimpleName());

        return delegate;
    }

    private Component createProxy(Class componentClass) {
        Supplier factory = (Supplier) factories.get(componentClass);
        if (factory == null) {
            throw new IllegalArgumentException("No factory for " + componentClass);
        }

        return new ComponentProxy(factory, componentClass);
    }

    /**
     * These static accessors let the proxy and the two Function classes reach private state and
     * methods.
     */
    static Map getStarted(DefaultComponentRegistry registry) {
        return registry.started;
    }

    public static Component start(DefaultComponentRegistry registry, Class componentClass,
                                  Class key) {
        return registry.startComponent(componentClass, key);
    }

    public static Component unwrap(DefaultComponentRegistry registry, Component component) {
        return registry.unwrapComponent(component);
    }

    @Override
    public void stop(Class key) {
        // Removing first matters for a proxy entry: its stop() then sees the slot empty, passes
        // its check, and stops its delegate without throwing.
        Component component = (Component) started.remove(key);
        if (component != null) {
            Logger.info("Stopping component '%s' ...", key.getSimpleName());
            component.stop();
            Logger.info("Stopped component '%s'", key.getSimpleName());
        }
    }

    @Override
    public boolean contains(Class componentClass) {
        // True for a class that is only registered and never started.
        if (started.containsKey(componentClass)) {
            return true;
        } else {
            return factories.containsKey(componentClass);
        }
    }

    @Override
    public Optional find(Class componentClass) {
        // Empty when nothing runs under the class, even if a factory is registered for it.
        return Optional.ofNullable((Component) started.get(componentClass))
                .map(new UnwrapComponentFunction(this));
    }

    @Override
    public Component get(Class componentClass) {
        if (!contains(componentClass)) {
            throw new IllegalStateException("Component " + componentClass + " is not added");
        }

        // Each call returns a new, unstarted proxy; starting a second proxy throws while the first
        // still holds the slot.
        return createProxy(componentClass);
    }

    @Override
    public void startIfAbsent(Class componentClass) {
        // Atomic per key: if the class is already running, stored directly or through a proxy,
        // nothing is built or started.
        started.computeIfAbsent(componentClass, new StartComponentFunction(this, componentClass));
    }

    @Override
    public void register(Class type, Supplier provider) {
        // Registering the same class twice throws and keeps the first supplier.
        boolean containsKey = factories.containsKey(type);
        if (containsKey) {
            throw new IllegalStateException("Component " + type + " is already added");
        }
        factories.put(type, provider);
    }

    private class ComponentProxy implements Component {

        /**
         * Null until start() and again after stop().
         */
        private Component delegate;
        private final Supplier factory;
        private final Class componentClass;

        private ComponentProxy(Supplier factory, Class componentClass) {
            this.factory = factory;
            this.componentClass = componentClass;
        }

        public Component getDelegate() {
            Component component = (Component) this.delegate;
            Objects.requireNonNull(component);
            return component;
        }

        @Override
        public void start() {
            // putIfAbsent returns the existing entry. A non-null one means the class is already
            // started, and this throws before the delegate is started.
            this.delegate = (Component) this.factory.get();
            Component replaced = (Component)
                    DefaultComponentRegistry.getStarted(DefaultComponentRegistry.this)
                            .putIfAbsent(this.componentClass, this);
            if (replaced != null) {
                throw new IllegalStateException();
            }
            this.delegate.start();
        }

        @Override
        public void stop() {
            // fails fast when the proxy was never started
            this.delegate.getClass();
            Component registered = (Component)
                    DefaultComponentRegistry.getStarted(DefaultComponentRegistry.this)
                            .get(this.componentClass);
            // Throws only when a different component holds the slot; an empty slot, as left by
            // stop(Class), is allowed.
            if (this != registered && registered != null) {
                throw new IllegalStateException();
            }
            // The two-argument remove clears the entry only while it still maps to this proxy.
            DefaultComponentRegistry.getStarted(DefaultComponentRegistry.this)
                    .remove(this.componentClass, this);
            this.delegate.stop();
            this.delegate = null;
        }
    }
}
