package errors;

import android.app.ForegroundServiceStartNotAllowedException;
import android.os.Build;

/**
 * Tells the failures a caller may log and go on from apart from those it must rethrow.
 */
public final class ExceptionClassifier {

    private ExceptionClassifier() {
    }

    /**
     * From Android 12 the system refuses to start a foreground service while the app is in the
     * background; that refusal is ignorable. Everything else is not.
     */
    public static boolean isIgnorable(Throwable error) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && error instanceof ForegroundServiceStartNotAllowedException;
    }
}
