/*
 * Immutable pair of ints; Lombok supplies getters, value equality and the static factory of.
 */
package app.braromex;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@EqualsAndHashCode
@RequiredArgsConstructor(staticName = "of")
public class IntPair {

    private final int first;
    private final int second;

}
