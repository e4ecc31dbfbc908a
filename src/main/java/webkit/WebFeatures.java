package webkit;

import android.os.Build;

/**
 * Which optional WebView features the platform's own WebView offers on this device. FORCE_DARK is
 * a WebSettings call from API 29 on; the others are not offered by the platform.
 */
public final class WebFeatures {

    private WebFeatures() {
    }

    public static boolean isSupported(String feature) {
        if ("FORCE_DARK".equals(feature)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }
        return false;
    }
}
