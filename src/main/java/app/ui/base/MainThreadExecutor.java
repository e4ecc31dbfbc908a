/*
 * Adapts an Android Handler to Executor. Each execute posts the runnable to the handler's Looper,
 * so it runs later on that Looper's thread, in posting order with other plain posts.
 */
package app.ui.base;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import java.util.concurrent.Executor;

final public class MainThreadExecutor implements Executor
{
  // ---------------------------------------
  //
  // States
  //
  // ---------------------------------------

  private final Handler handler;

  // ---------------------------------------
  //
  // Main part
  //
  // ---------------------------------------

  @Override
  public void execute (final Runnable aRunnable)
  {
    // The boolean that post returns is ignored, so a runnable posted after the Looper has quit is
    // dropped without an exception.
    handler.post (aRunnable);
  }

  // ---------------------------------------
  //
  // Construction
  //
  // ---------------------------------------

  private MainThreadExecutor (final Handler aHandler)
  {
    handler = aHandler;
  }

  public static MainThreadExecutor of (final Handler aHandler)
  {
    return new MainThreadExecutor (aHandler);
  }

  public static MainThreadExecutor mainThread ()
  {
    // Each call creates a new asynchronous Handler on the main Looper, whose messages are not held
    // back by synchronization barriers.
    return new MainThreadExecutor (HandlerCompat.createAsync (Looper.getMainLooper ()));
  }
}
