package app.switcher;

import app.devices5.Switcher;

import java.util.function.Function;

/**
 * The index of a switcher channel on its controller, the key of the scheduler's window map.
 * Input other than a Switcher fails the cast.
 */
public final class SwitcherIndexFunction implements Function<Object, Integer> {

    @Override
    public Integer apply(Object switcher) {
        return ((Switcher) switcher).getSwitcherIndex();
    }
}
