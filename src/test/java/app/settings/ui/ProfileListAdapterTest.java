/*
 * Renders a RecyclerView around ProfileListAdapter under Robolectric with one built-in and one
 * user profile. It checks each row's label and whether the row's second button shows, then clicks
 * the first button of the user row. The action listener appends a copy to the local list on Copy,
 * and resubmitting that list must add a third row with its second button shown. submitAndWait and
 * layout run after every submission so that the rows exist before they are read.
 */
package app.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.braromex.PeldevikControllerProfile;
import app.databinding.TwoButtonBarBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The profile list shows built-in profiles read-only and user profiles with delete, and a copy
 * resubmitted by the action listener adds a row.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileListAdapterTest {
    private static PeldevikControllerProfile profile(String id, String name) {
        return PeldevikControllerProfile.newBuilder().setUniqueId(id).setName(name).build();
    }

    private static void submitAndWait(ProfileListAdapter adapter, List<PeldevikControllerProfile> list)
            throws InterruptedException {
        AtomicBoolean applied = new AtomicBoolean();
        // The commit callback sets applied once the adapter has taken the list; the loop below
        // waits for it.
        adapter.submitListWithHighlight(list, () -> applied.set(true), null);
        // The diff runs on a background thread: up to 20 s on a loaded machine.
        for (int i = 0; i < 2000 && !applied.get(); i++) {
            // Idling the main looper runs what the background diff posted back, which is where the
            // commit callback fires.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(true, applied.get());
    }

    /**
     * Measures and lays out at 480×1600 so the rows get bound; findViewHolderForAdapterPosition
     * finds holders only for rows that were laid out.
     */
    private static void layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private static TwoButtonBarBinding row(RecyclerView view, int position) {
        return TwoButtonBarBinding.bind(view.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void showsBuiltInAndUserProfilesAndCopyAddsOne() throws Exception {
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        new FrameLayout(view.getContext()).addView(view);
        ProfileListAdapter adapter = new ProfileListAdapter();
        view.setAdapter(adapter);
        List<PeldevikControllerProfile> profiles = new ArrayList<>();
        profiles.add(profile("profile-id-sealed", "Sealed"));
        profiles.add(profile("user-1", "Mine"));
        adapter.setActionListener((source, action) -> {
            if (action == ProfileListAdapter.ActionListener.ActionKind.Copy) {
                profiles.add(profile("user-2", "Copy of " + source.getName()));
            }
        });
        // A copy is submitted because the listener later appends to profiles, so the second
        // submission is a different list that holds three items.
        submitAndWait(adapter, new ArrayList<>(profiles));
        layout(view);

        assertEquals(2, adapter.getItemCount());
        assertEquals("Sealed", row(view, 0).labelText.getText().toString());
        // The first profile is expected to be read-only, with its second button hidden, while the
        // user profile's second button is visible.
        assertEquals(View.GONE, row(view, 0).secondButton.getVisibility());
        assertEquals("Mine", row(view, 1).labelText.getText().toString());
        assertEquals(View.VISIBLE, row(view, 1).secondButton.getVisibility());

        // The user row's first button is expected to raise the Copy action, which appends "Copy of
        // Mine" to profiles.
        row(view, 1).firstButton.performClick();
        submitAndWait(adapter, new ArrayList<>(profiles));
        layout(view);

        assertEquals(3, adapter.getItemCount());
        assertEquals("Copy of Mine", row(view, 2).labelText.getText().toString());
        assertEquals(View.VISIBLE, row(view, 2).secondButton.getVisibility());
    }
}
