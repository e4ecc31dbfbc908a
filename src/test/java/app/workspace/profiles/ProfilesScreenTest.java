/*
 * A single test opens the profiles page from the drawer and reads it through two views: rows()
 * gives the labels of the list's child rows, and drawerProfiles() gives the titles of menu items
 * in the drawer's profile group. Navigation taps first advance the main looper one second, because
 * of the one-second tap throttle, then idle it so the navigation completes. saveAs types a name
 * into the editor, clicks the save menu item and checks the app returned to the profiles page.
 * After each add, rename and delete, both the list and the drawer are compared with the expected
 * names.
 */
package app.workspace.profiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MainScreen;

/**
 * Workspace profiles from the drawer: the list opens with the home entry, a new profile is added,
 * renamed and removed, and the drawer's profile menu follows each change.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesScreenTest {

    private static Menu drawer(MainScreen screen) {
        // The menu is looked up afresh on each call, so it reflects the latest drawer contents.
        return ((NavigationView) screen.activity.get().findViewById(R.id.navigationView)).getMenu();
    }

    /** The names the drawer offers in its profile group. */
    private static List<String> drawerProfiles(MainScreen screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer(screen).size(); i++) {
            MenuItem item = drawer(screen).getItem(i);
            // Only items in the profile group count; the drawer's other entries share the same
            // menu.
            if (item.getGroupId() == R.id.profilesGroup) {
                names.add(item.getTitle().toString());
            }
        }
        return names;
    }

    private static RecyclerView list(MainScreen screen) {
        return screen.shown().requireView().findViewById(R.id.recyclerView);
    }

    private static List<String> rows(MainScreen screen) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(screen);
        // Only child views laid out by the RecyclerView are read, which covers every row while the
        // list is this short.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.rowLabelText)).getText().toString());
        }
        return names;
    }

    /** Taps the row's button that says what it does, once the one-second tap throttle has passed. */
    private static void tap(MainScreen screen, String button, int row) {
        ArrayList<View> found = new ArrayList<>();
        // Matches by content description, so the button is found by what it says, not by its view
        // id.
        list(screen).getChildAt(row).findViewsWithText(found, button, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one match in the row, so the click cannot land on the wrong button.
        assertEquals(1, found.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Names the profile in the open editor and saves it. */
    private static void saveAs(MainScreen screen, String name) {
        EditText input = screen.shown().requireView().findViewById(R.id.cardsInput);
        input.setText(name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(screen.activity.get()).clickMenuItem(R.id.save_profile);
        shadowOf(Looper.getMainLooper()).idle();
        // Saving must navigate back to the profiles page, or the following row checks would read
        // the wrong screen.
        assertEquals(R.id.workspaceProfilesFragment, screen.nav().getCurrentDestination().getId());
    }

    @Test
    public void profileIsAddedRenamedAndRemovedFromTheProfilesPage() {
        MainScreen screen = MainScreen.start();
        // Opens the page through the drawer's menu action, as a tap on the drawer entry would.
        drawer(screen).performIdentifierAction(R.id.workspaceProfilesFragment, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.workspaceProfilesFragment, screen.nav().getCurrentDestination().getId());
        // The home entry's label is a string resource; it appears as a list row but never in the
        // drawer's profile group.
        String home = screen.app.getString(R.string.invalid_profile_name);
        assertEquals(List.of(home), rows(screen));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.shown().requireView().findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.updateWorkspaceFragment, screen.nav().getCurrentDestination().getId());
        saveAs(screen, "Boat");
        assertEquals(List.of(home, "Boat"), rows(screen));
        assertEquals(List.of("Boat"), drawerProfiles(screen));

        // Row 1 is the new profile, since row 0 is always the home entry here.
        tap(screen, "Edit", 1);
        EditText input = screen.shown().requireView().findViewById(R.id.cardsInput);
        // The editor opens holding the profile's current name.
        assertEquals("Boat", input.getText().toString());
        saveAs(screen, "Cabin");
        assertEquals(List.of(home, "Cabin"), rows(screen));
        assertEquals(List.of("Cabin"), drawerProfiles(screen));

        tap(screen, "Delete", 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(home), rows(screen));
        assertEquals(List.of(), drawerProfiles(screen));
        // After the delete the sync manager holds no profiles, so the home row shown is not a
        // stored profile.
        assertEquals(0, screen.app.getSyncManager().getAllProfiles().size());
    }
}
