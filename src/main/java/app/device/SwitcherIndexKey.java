package app.device;

import app.devices5.Switcher;

import java.util.function.Function;

/**
 * Keys a switcher by its switcher index.
 */
public final class SwitcherIndexKey implements Function<Switcher, Integer> {

    @Override
    public Integer apply(Switcher switcher) {
        return switcher.getSwitcherIndex();
    }
}
