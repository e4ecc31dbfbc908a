/*
 * Component subtype that declares no members beyond those of Component.
 */
package app.bluetooth.hubs;

import component.Component;

public interface HubScanLifecycle extends Component {

}
