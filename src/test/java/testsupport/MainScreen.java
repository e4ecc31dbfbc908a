package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as a user has it: the manifest's MainApplication started, MainActivity on its devices
 * page, and the screens reached through the activity's own NavController.
 */
public final class MainScreen {

    public final MainApplication app;
    public final ActivityController<MainActivity> activity;

    private MainScreen(Intent intent) {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainScreen start() {
        return new MainScreen(null);
    }

    /** The main screen as a tap on the notification's (or its action's) intent opens it. */
    public static MainScreen tapped(PendingIntent tap) {
        Intent[] intents = shadowOf(tap).getSavedIntents();
        return new MainScreen(intents[intents.length - 1]);
    }

    public NavController nav() {
        return Navigation.findNavController(activity.get(), R.id.navHostFragment);
    }

    /**
     * Navigates to the destination with the arguments and returns the fragment it shows.
     */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T open(int destination, Bundle args) {
        nav().navigate(destination, args);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) shown();
    }

    public Fragment shown() {
        NavHostFragment host = (NavHostFragment) activity.get().getSupportFragmentManager()
                .findFragmentById(R.id.navHostFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Opens the details page of the charge controller with the logical id. */
    public static <T extends Fragment> T controllerDetails(MainScreen screen, String id) {
        Bundle args = new Bundle();
        args.putString("peldevik_controller_id", id);
        return screen.open(R.id.peldevikDetailsFragment, args);
    }

    /** Measures and lays out the view on a 1080 x 1920 screen, so that a list binds its rows. */
    public static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The text of the view with the id under the root, as shown now. */
    public static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The texts the view shows, one after the other, each followed by " | ". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Picks the named workspace profile in a details page's profile section, as the user does. */
    public static void pickProfile(Fragment page, String name) {
        AutoCompleteTextView profiles = page.requireView().findViewById(R.id.auto_complete_text);
        // The profile section shows once a workspace profile exists.
        assertTrue(profiles.isShown());
        int row = -1;
        for (int i = 0; i < profiles.getAdapter().getCount(); i++) {
            row = name.equals(profiles.getAdapter().getItem(i)) ? i : row;
        }
        profiles.showDropDown();
        profiles.getOnItemClickListener().onItemClick(null, null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
