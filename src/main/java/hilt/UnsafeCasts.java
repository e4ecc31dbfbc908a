package hilt;

/**
 * Hilt's unchecked cast, under the name the screens' Hilt bases call it by.
 */
public final class UnsafeCasts {

    private UnsafeCasts() {
    }

    public static <T> T unsafeCast(Object object) {
        return dagger.hilt.internal.UnsafeCasts.unsafeCast(object);
    }
}
