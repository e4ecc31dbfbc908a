package collect;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Fixed sets built one element at a time.
 */
public final class EnumSets {

    private EnumSets() {
    }

    public static <T> EnumSetBuilder<T> builder() {
        return new EnumSetBuilder<>();
    }

    /**
     * Collects elements in the order added; build() gives an unmodifiable copy.
     */
    public static final class EnumSetBuilder<T> {
        private final Set<T> elements = new LinkedHashSet<>();

        EnumSetBuilder() {
        }

        public EnumSetBuilder<T> add(T element) {
            elements.add(element);
            return this;
        }

        public Set<T> build() {
            return Collections.unmodifiableSet(new LinkedHashSet<>(elements));
        }
    }
}
