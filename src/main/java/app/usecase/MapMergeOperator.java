/*
 * Exposes SendDeviceDataUseCase.mergeMaps as a BinaryOperator over raw maps, so it can serve as a
 * stream reduce step.
 */
package app.usecase;

import java.util.Map;
import java.util.function.BinaryOperator;

public final class MapMergeOperator implements BinaryOperator<Map> {

    public Map apply(Map t, Map u) {
        return SendDeviceDataUseCase.mergeMaps(t, u);
    }
}
