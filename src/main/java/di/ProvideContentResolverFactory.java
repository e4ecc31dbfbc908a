/*
 * Binds the context's ContentResolver for injection; checkNotNullFromProvides throws if the
 * context returns null, so injected users never get null.
 */
package di;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideContentResolverFactory implements Provider<ContentResolver> {
    public static ContentResolver provide(Context context) {
        return Preconditions.checkNotNullFromProvides(context.getContentResolver());
    }
}
