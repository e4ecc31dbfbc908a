/*
 * Base activity with three jobs. It caches a throttled Navigator for the NavController that a
 * subclass supplies through getController. It keeps a stack of requested screen orientations so
 * that temporary changes can be undone in reverse order. It also offers subclasses an onPreCreate
 * hook.
 */
package app.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.util.Deque;
import java.util.LinkedList;

import navigation.events.Navigator;
import navigation.events.NavigatorFactory;

abstract public class BaseActivity extends AppCompatActivity
{
  // ----------------------------------
  //
  // States
  //
  // ----------------------------------

  private final Deque orientationStack = new LinkedList ();

  private boolean resumed;

  private Navigator cache;

  private NavController controller;

  // ----------------------------------
  //
  // Main part
  //
  // ----------------------------------

  @Override
  protected void onCreate (Bundle aSavedInstanceState)
  {
    // The hook runs before super.onCreate, so an override acts before AppCompatActivity's own
    // creation work and state restore.
    onPreCreate (aSavedInstanceState);

    super.onCreate (aSavedInstanceState);
  }

  @Override
  protected void onPause ()
  {
    super.onPause ();

    resumed = false;
  }

  @Override
  protected void onResume ()
  {
    super.onResume ();

    resumed = true;
  }

  protected void onPreCreate (final Bundle aSavedInstanceState)
  {
  }

  protected final Navigator getCache ()
  {
    // getController throws UnsupportedOperationException unless a subclass overrides it, so
    // getCache fails here without such an override.
    final NavController newController = getController ();

    // The navigator is rebuilt only when the controller instance changes, so repeated calls share
    // one throttled navigator.
    if (controller == null || controller != newController)
    {
      controller = newController;

      cache = NavigatorFactory.createThrottledNavigator (controller);
    }

    return cache;
  }

  protected NavController getController ()
  {
    throw new UnsupportedOperationException ();
  }

  public final void popOrientation ()
  {
    if (orientationStack.isEmpty ())
    {
      throw new IllegalStateException
      (
        "Stack of requested orientations is empty"
      );
    }

    // Restores the orientation that the matching push saved. For example, pushing landscape and
    // then portrait and then popping twice restores landscape first and then the original request.
    setRequestedOrientation ((Integer) orientationStack.pop ());
  }

  @SuppressWarnings("unchecked")
  public final void pushOrientation (final int aActivityInfoScreenOrientation)
  {
    // The current request is saved before it is replaced, which is what lets pop restore it; the
    // int is autoboxed into the raw Deque.
    orientationStack.push (getRequestedOrientation ());

    setRequestedOrientation (aActivityInfoScreenOrientation);
  }

  protected final NavController findNavController (final int aViewId)
  {
    return Navigation.findNavController
    (
      this, aViewId
    );
  }
}
