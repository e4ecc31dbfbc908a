/*
 * Gives dialog fragments a throttled Navigator for the NavController that NavHostFragment finds,
 * cached per controller instance.
 */
package app.ui.base;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import navigation.events.Navigator;
import navigation.events.NavigatorFactory;

abstract public class BaseDialogFragment extends AppCompatDialogFragment
{
  // ----------------------------------
  //
  // States
  //
  // ----------------------------------

  private Navigator cache;

  private NavController controller;

  // ----------------------------------
  //
  // Main part
  //
  // ----------------------------------

  protected final Navigator getCache ()
  {
    final NavController newController = NavHostFragment.findNavController
    (
      this
    );

    // The controller is looked up on every call, but a new throttled navigator is created only
    // when that controller differs from the cached one.
    if (controller == null || controller != newController)
    {
      controller = newController;

      cache = NavigatorFactory.createThrottledNavigator (controller);
    }

    return cache;
  }
}
