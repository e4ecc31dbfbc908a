package webkit;

import android.os.Build;
import android.webkit.WebSettings;

/**
 * WebView settings that callers set only after WebFeatures.isSupported answers true for them.
 */
public final class WebSettingsHelper {

    private WebSettingsHelper() {
    }

    /**
     * Sets the dark rendering mode (0 off, 1 auto, 2 on), as WebSettings.setForceDark takes it.
     */
    @SuppressWarnings("deprecation")
    public static void setForceDark(WebSettings settings, int mode) {
        settings.setForceDark(mode);
    }

    /**
     * The platform WebView has no dark strategy setting; WebFeatures answers false for it.
     */
    public static void setForceDarkStrategy(WebSettings settings, int strategy) {
        throw new UnsupportedOperationException("FORCE_DARK_STRATEGY");
    }
}
