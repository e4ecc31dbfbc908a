/*
 * Adapts the registry's start entry point into a Function for ConcurrentHashMap.computeIfAbsent in
 * startIfAbsent. apply receives the map key and returns the started component, which becomes the
 * stored value.
 */
package component;


import java.util.function.Function;

public final class StartComponentFunction implements Function {

    public final DefaultComponentRegistry registry;
    public final Class componentClass;

    public StartComponentFunction(DefaultComponentRegistry registry, Class componentClass) {
        this.registry = registry;
        this.componentClass = componentClass;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object key) {
        return DefaultComponentRegistry.start(registry, componentClass, (Class) key);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
