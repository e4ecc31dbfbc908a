/*
 * Caches a throttled Navigator per NavController for fragments and can drop that cache.
 * runWithCache runs a task after installing an unthrottled navigator.
 */
package app.ui.base;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import navigation.events.Navigator;
import navigation.events.NavigatorFactory;

abstract public class BaseFragment extends Fragment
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

    // A new throttled navigator is built only when the looked-up controller is a different
    // instance.
    if (controller == null || controller != newController)
    {
      controller = newController;

      cache = NavigatorFactory.createThrottledNavigator (controller);
    }

    return cache;
  }

  /**
   * Drops the cached navigator and controller, e.g. when the view that hosted them goes away.
   */
  protected final void releaseNavigation ()
  {
    cache = null;

    controller = null;
  }

  protected void runWithCache (final Runnable aRunnable)
  {
    final NavController newController = NavHostFragment.findNavController
    (
      this
    );

    if (controller == null || controller != newController)
    {
      controller = newController;
    }

    // This always replaces the cache with a navigator from createNavigator instead of the
    // throttled one. Because controller is left matching, later getCache calls return this
    // navigator until the controller changes or releaseNavigation runs.
    cache = NavigatorFactory.createNavigator
    (
      controller
    );

    aRunnable.run ();
  }
}
