/*
 * Marker contract extending ViewContract; it declares no methods of its own.
 */
package app.device3;

import presenter.ViewContract;

public interface PermissionsView extends ViewContract {

}
