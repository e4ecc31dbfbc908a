package app.device3;

import presenter.ViewContract;

/**
 * Marker contract with no members beyond those of ViewContract.
 */
public interface ReadyView extends ViewContract {}
