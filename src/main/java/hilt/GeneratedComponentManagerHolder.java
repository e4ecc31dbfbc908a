package hilt;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * A Hilt-injected class that holds its component manager (Hilt's GeneratedComponentManagerHolder under the name the discovery screen uses).
 * The screens' Hilt bases keep the manager under getComponentManager.
 */
public interface GeneratedComponentManagerHolder extends dagger.hilt.internal.GeneratedComponentManagerHolder {

    GeneratedComponentManager<?> getComponentManager();

    @Override
    default GeneratedComponentManager<?> componentManager() {
        return getComponentManager();
    }
}
