/*
 * Drives the workspace profile editor presenter against a real Robolectric database and real
 * preferences, with proxy fakes standing in for its router and view. Each test opens a presenter
 * through open, which records the state of every render call and the name of every router call.
 * The test then acts on the presenter and reads the last rendered state. A null id opens the
 * editor for a new profile, which is saved as a stored row. WorkspaceProfileId.INVALID opens the
 * home entry, whose card size is written only to preferences, and both saves route exactly one
 * "close".
 */
package app.workspace.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.profile.ProfileRepository;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;

import com.gallarex.btbattery.dao.DatabaseHolder;
import com.gallarex.btbattery.services.PreferencesSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import presenter.ExtendedContract;

import testsupport.Fakes;

/**
 * The workspace profile editor over the app's database and preferences: a new profile is stored
 * with its name and card size, the home entry keeps only its card size, in preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateWorkspacePresenterTest {

    /**
     * Every state passed to render, in call order; last reads the newest one.
     */
    private final List<UpdateWorkspaceProfileViewState> rendered = new ArrayList<>();
    /**
     * Names of the router methods the presenter called, in order.
     */
    private final List<String> routed = new ArrayList<>();
    private ProfileRepository profiles;
    private PreferencesSettings preferences;
    private ResourceFormatter formatter;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        formatter = new ResourceFormatter(context.getResources());
        DatabaseHolder holder = new DatabaseHolder(context, formatter);
        // Waits for the database to finish opening, so the repository below can be used before any
        // presenter is built.
        holder.initializeAsync(null).get();
        profiles = holder.createEventRepository();
        preferences = new PreferencesSettings(context);
    }

    private UpdateWorkspacePresenter open(WorkspaceProfileId id) {
        UpdateWorkspacePresenter presenter = new UpdateWorkspacePresenter(profiles, id, formatter, preferences);
        // Any router method is recorded by name and answers null.
        presenter.setRouter(Fakes.proxy(ExtendedContract.class, (name, args) -> {
            routed.add(name);
            return null;
        }));
        // Only render calls are captured; other view methods are ignored and answer null.
        presenter.attachView(Fakes.proxy(UpdateWorkspaceProfileView.class, (name, args) -> {
            if (name.equals("render")) {
                rendered.add((UpdateWorkspaceProfileViewState) args[0]);
            }
            return null;
        }), null);
        return presenter;
    }

    private UpdateWorkspaceProfileViewState last() {
        // Throws if nothing has rendered yet, so each test relies on attachView rendering a state
        // at once.
        return rendered.get(rendered.size() - 1);
    }

    @Test
    public void newProfileIsStoredWithItsNameAndCardSize() {
        UpdateWorkspacePresenter presenter = open(null);
        assertTrue(last().isNewProfile());
        // A fresh profile starts with a non-blank default name.
        assertFalse(last().getName().trim().isEmpty());
        assertTrue(last().isSubmitAllowed());

        // A name made only of spaces counts as empty, so submitting is refused.
        presenter.setName("  ");
        assertFalse(last().isSubmitAllowed());
        presenter.setName("Boat");
        presenter.setCardSize(2);
        assertTrue(last().isSubmitAllowed());
        assertTrue(last().isConfirmationRequired());
        presenter.saveProfile();

        List<ProfileSummary> stored = new ArrayList<>(profiles.getAllProfiles());
        assertEquals(1, stored.size());
        assertEquals("Boat", stored.get(0).getName());
        // The card size chosen with setCardSize is stored as the profile's rank.
        assertEquals(2, stored.get(0).getRank());
        assertEquals(List.of("close"), routed);
    }

    @Test
    public void homeEntryKeepsOnlyItsCardSizeInPreferences() {
        UpdateWorkspacePresenter presenter = open(WorkspaceProfileId.INVALID);
        assertFalse(last().isRenamingAllowed());
        // The home entry shows the card size already held in preferences.
        assertEquals(preferences.getIndex(), last().getCardSize());

        presenter.setCardSize(1);
        presenter.saveProfile();

        assertEquals(1, preferences.getIndex());
        // Saving the home entry writes no profile row.
        assertTrue(profiles.getAllProfiles().isEmpty());
        assertEquals(List.of("close"), routed);
    }
}
