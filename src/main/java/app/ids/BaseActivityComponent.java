/*
 * Combines activity injection, Hilt's activity component and the fragment-component-builder entry
 * point into one abstract type with no members of its own.
 */
package app.ids;

import app.battery.wizard.ActivityInjector;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class BaseActivityComponent implements ActivityInjector, ActivityComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {
}
