/*
 * Builder contract: supply an Activity through activity, then build returns an ActivityComponent.
 */
package app.inject;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;

public interface ActivityComponentBuilder {
    ActivityComponentBuilder activity(final Activity activity);

    ActivityComponent build();
}
