/*
 * Builds BatteryDetailsAdapter over a real DatabaseHolder and checks the view types of its rows
 * for given batteries. battery makes a connected battery with workspace profile id 1 and the cells
 * passed in, which may be none. Two adapters are compared: one built before any workspace profile
 * is stored and one built after a profile is stored in the same repository. Each gets a factory
 * that builds a BatteryDataLoader for each battery id from that repository.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.gallarex.btbattery.dao.DatabaseHolder;

import app.battery.BatteryDetailsConfiguration;
import app.battery.ConnectionState;
import app.battery.details.BatteryDataLoader;
import app.battery.wizard.ResourceFormatter;
import app.fenvivio.BatteryEntity;
import app.fenvivio.RevisionKey;
import app.profile.ProfileRepository;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * The battery details list: a header row per battery, a cells row only for a battery that reports
 * cells, and its workspace-profile row only while workspace profiles exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BatteryDetailsAdapterTest {

    /**
     * The name equals the id, and every battery points to workspace profile 1 and is marked
     * connected over BLE.
     */
    private static BatteryEntity battery(String id, RevisionKey... cells) {
        return BatteryEntity.builder()
                .setUniqueId(id)
                .setName(id)
                .setConnectivityStatus(ConnectionState.ConnectedToBle)
                .setWorkspaceProfileId(WorkspaceProfileId.of(1L))
                .setCells(Arrays.asList(cells))
                .build();
    }

    @Test
    public void rowsFollowCellsAndWorkspaceProfiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        // get blocks until the database is ready, so the repository below can be used.
        holder.initializeAsync(null).get();
        // The same repository backs both adapters' loaders and receives the profile added later.
        ProfileRepository profiles = holder.createEventRepository();

        // The configuration and the false flag are the same in both adapters, so only the stored
        // profiles differ.
        BatteryDetailsAdapter withoutProfiles = new BatteryDetailsAdapter(context,
                BatteryDetailsConfiguration.builder().build(), false,
                id -> new BatteryDataLoader(context.getResources(), profiles, null, id));
        // bat-1 has two cells and bat-2 none.
        withoutProfiles.submitGroups(Arrays.asList(
                battery("bat-1", new RevisionKey(1, 50, "3.31 V"), new RevisionKey(2, 48, "3.30 V")),
                battery("bat-2")));
        // header + cells for the first battery, header alone for the second
        assertEquals(3, withoutProfiles.getItemCount());
        // View type 1 is the header and 2 the cells row.
        assertEquals(1, withoutProfiles.getItemViewType(0));
        assertEquals(2, withoutProfiles.getItemViewType(1));
        // bat-2's header follows directly, with no cells row.
        assertEquals(1, withoutProfiles.getItemViewType(2));

        // Stores a profile named Boat with UNSET as its id, so the repository now holds a profile.
        profiles.updateProfile(new ProfileSummary(WorkspaceProfileId.UNSET, "Boat", 0));
        BatteryDetailsAdapter withProfiles = new BatteryDetailsAdapter(context,
                BatteryDetailsConfiguration.builder().build(), false,
                id -> new BatteryDataLoader(context.getResources(), profiles, null, id));
        // bat-2 again: it has no cells, so the only extra row is the profile row.
        withProfiles.submitGroups(Collections.singletonList(battery("bat-2")));
        // header, then the battery's workspace-profile row
        assertEquals(2, withProfiles.getItemCount());
        // View type 3 is the workspace-profile row, second after the header.
        assertEquals(3, withProfiles.getItemViewType(1));
    }
}
