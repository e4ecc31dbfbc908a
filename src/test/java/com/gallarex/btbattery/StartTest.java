/*
 * Drives the launcher path under Robolectric. The application starts, the splash activity is
 * created, and the paused main looper is advanced past the splash delay. The intent the splash
 * recorded is then used to build the main activity. A second test swaps in an application subclass
 * that leaves an older database and plants a logging tree. That tree blocks the thread that logs
 * the migration's completion until a latch is released, so the splash's loading page can be
 * checked while the migration is held.
 */
package com.gallarex.btbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.gallarex.btbattery.ui.MainActivity;
import com.gallarex.btbattery.ui.SplashActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testsupport.Looping;
import timber.log.Timber;

/**
 * The app as the launcher starts it: the manifest's MainApplication builds its graph and opens the
 * database, the splash page waits its delay and hands on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndSplashOpensMainScreen() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Runs the tasks that onCreate posted to the main looper before the application's state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // A new install has nothing to migrate, so the components started inside onCreate.
        assertTrue(app.getMultiplexerService().getFuture().isDone());
        // 29 is the schema version a fresh install is expected to open at. The older-install test
        // expects the same number after migrating up from 26.
        assertEquals(29, app.getDatabase().getOpenHelper().getReadableDatabase().getVersion());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Advancing the main looper three seconds of virtual time lets the splash's delayed
        // hand-off run. Without this step no next activity would be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        // Robolectric only records the started intent and does not launch it. The test reads that
        // intent here and passes it to the main activity's builder.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The navigation controller of the main activity's host fragment must have the devices
        // fragment as its current destination.
        assertEquals(res.ViewIds.devicesFragment, androidx.navigation.Navigation.findNavController(main, res.ViewIds.navHostFragment).getCurrentDestination().getId());
    }

    /**
     * The app on a phone where an older version left its database at version 26: the start
     * migrates it on its own thread, which is held before the migration completes (a long one),
     * until the test lets it go.
     */
    public static class OlderInstall extends TestMainApplication {

        /**
         * The test counts this down once. Until then, the thread that logs the completion waits
         * inside the tree below.
         */
        final CountDownLatch release = new CountDownLatch(1);
        final Timber.Tree hold = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Blocking inside log holds whichever thread logs a message starting with this
                // text. The 60 second cap on await stops a forgotten release from hanging the run
                // beyond that.
                if (message.startsWith("Completed migration")) {
                    try {
                        release.await(60, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag instead of dropping it, so the held thread
                        // can still see that it was interrupted.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };

        @Override
        public void onCreate() {
            // The order is needed here. The older database and the holding tree must both be in
            // place before super.onCreate starts the migration.
            ComponentBootstrapperTest.leaveOlderDatabase(this);
            Timber.plant(hold);
            super.onCreate();
        }
    }

    @Test
    @Config(application = OlderInstall.class)
    public void splashShowsTheLoadingPageWhileAnOlderDatabaseIsMigratedThenOpensMainScreen() {
        OlderInstall app = (OlderInstall) RuntimeEnvironment.getApplication();
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            // The loading message and the primary content share a ViewAnimator parent. While the
            // migration is held, child index 1 of that parent is the page being shown.
            ViewAnimator pages = (ViewAnimator) splash.get().findViewById(R.id.primaryContent).getParent();
            TextView message = splash.get().findViewById(R.id.loading_text);
            assertEquals(1, pages.getDisplayedChild());
            assertEquals("Loading", message.getText().toString());

            // Releasing the latch lets the migration finish. Looping.until then pumps until the
            // splash finishes, after which the message and the next intent are checked.
            app.release.countDown();
            Looping.until(() -> splash.get().isFinishing());
            assertEquals("Loading all devices", message.getText().toString());
            assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
            assertEquals(29, app.getDatabase().getOpenHelper().getReadableDatabase().getVersion());
        } finally {
            // countDown on a latch already at zero does nothing, so this is harmless after the
            // earlier release. It also frees the thread if an assertion failed first. Uprooting
            // the tree keeps it from holding logs in later tests.
            app.release.countDown();
            Timber.uproot(app.hold);
        }
    }
}
