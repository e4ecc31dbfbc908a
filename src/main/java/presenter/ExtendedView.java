/*
 * Marker extending PageView; restoreState takes this view type.
 */
package presenter;

public interface ExtendedView extends PageView {

}
