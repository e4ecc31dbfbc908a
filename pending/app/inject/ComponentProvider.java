package app.inject;

import component.AppComponent;

public interface ComponentProvider {
    /**
     * Creates the application-level dependency component.
     */
    AppComponent createComponent();
}
