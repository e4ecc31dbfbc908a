/*
 * Contract for a factory that creates a Hilt SingletonComponent.
 */
package app.inject;

import dagger.hilt.components.SingletonComponent;

public interface ComponentProvider {
    SingletonComponent createComponent();
}
