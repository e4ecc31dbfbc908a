package app.device3;

import java.util.Optional;
import java.util.function.Function;

/**
 * Raw Function that unwraps an Optional the stream has already found present. Other input fails
 * the cast.
 */
public final class ControllerTransform implements Function {

    @Override
    public final Object apply(Object found) {
        return ((Optional) found).get();
    }
}
