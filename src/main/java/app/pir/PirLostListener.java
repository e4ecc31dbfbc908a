/*
 * Component contract notified with the identifier of a PIR that was lost.
 */
package app.pir;

import component.Component;

public interface PirLostListener extends Component {
    void onPirLost(String str);
}
