package appbase;

import android.app.Application;

/**
 * The application's declared base class: the generated-component application (BaseApplication)
 * extends it, and it adds nothing to the platform Application.
 */
public abstract class ApplicationBase extends Application {
}
