/*
 * Wraps the registry's unwrap entry point as a Function for Optional.map in find, turning a stored
 * proxy into its delegate and passing other components through.
 */
package component;


import java.util.function.Function;

public final class UnwrapComponentFunction implements Function {

    public final DefaultComponentRegistry registry;

    public UnwrapComponentFunction(DefaultComponentRegistry registry) {
        this.registry = registry;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object component) {
        return DefaultComponentRegistry.unwrap(registry, (Component) component);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
