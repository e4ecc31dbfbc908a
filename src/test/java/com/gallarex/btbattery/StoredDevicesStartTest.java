/*
 * Seeds the database through the running application's own stores, then builds a fresh
 * AppComponents over it and loads it, as a process restart would, and checks what that start does.
 * Battery tests follow the result into notifications and into WorkManager entries tagged per
 * physical device. Through a shared AppServer rule and one account, they also follow it into that
 * account's data on the server. Workers run through the application's worker factory via run, so
 * they get their real dependencies. Cleanup tests poll the database with Looping.until until the
 * restarted start has trimmed it. The restarted components are stopped after each test.
 */
package com.gallarex.btbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.ListenableWorker;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceInfo;

import com.gallarex.btbattery.services.realtime_data.DataCreateEmptySnapshotWorker;
import com.gallarex.btbattery.services.realtime_data.DataReceivingWorker;
import com.gallarex.btbattery.services.realtime_data.DataSendingWorker;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;
import com.gallarex.btbattery.ui.MainActivity;

import app.battery2.BatteryDevice;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.controller.db.SnapshotRecord;
import app.voltmeter3.VoltmeterDevice;


import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.ClassRule;
import okhttp3.Credentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppServer;
import testsupport.Looping;
import testsupport.MainScreen;
import testsupport.ServerApi;

/**
 * Starts that find devices stored by an earlier run: a stored battery is connected, its readings
 * reach the notifications, and for a signed-in syncing user its data is uploaded
 * to the server, or, out of range, its readings come from the server, and when its poll cannot reach
 * the server the devices page offers the no-network dialog; a stored charge controller and a stored voltmeter keep their statistics small
 * through the daily cleanup work.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredDevicesStartTest {

    /**
     * One server serves the whole class, created with the credentials that signInSyncing and the
     * account checks log in with.
     */
    @ClassRule
    public static final AppServer server = new AppServer("user@example.com:secret");

    /**
     * The application Robolectric created for this test; every seed is written through it before
     * restart.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by restart and stopped by stopRestarted after the test. It stays null when a test never
     * restarts.
     */
    private AppComponents restarted;

    /**
     * The restarted components stop with the test, as the app's own do.
     */
    @After
    public void stopRestarted() {
        // Tests that never call restart leave this null, and there is nothing extra to stop.
        if (restarted != null) {
            TestMainApplication.stopComponents(restarted.componentBootstrapper);
        }
    }

    @Test
    public void storedBatteryUnderTheAlarmLevelGetsItsAlarmAndStatusNotifications() {
        // Runs the tasks the application's own start posted, so they do not interleave with the
        // seeding below.
        shadowOf(Looper.getMainLooper()).idle();
        SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:01:01", "smartLi-12345");
        // 8% lies below the 20% named in the expected alarm title, so the restarted start is
        // expected to post both an alarm and a status notification.
        bms.stateOfCharge = 8;
        bms.switchOn();
        storedBattery(bms.address, bms.name);

        restart();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for exactly two notifications. The channel ids are sorted before the comparison so
        // the order of posting does not matter.
        Looping.until(() -> shadowOf(notifications).getAllNotifications().size() == 2);

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(List.of("alarmWithSoundChannel", "statusChannel"),
                shown.stream().map(Notification::getChannelId).sorted().collect(Collectors.toList()));
        Notification alarm = shown.stream().filter(n -> n.getChannelId().equals("alarmWithSoundChannel")).findFirst().get();
        assertEquals("Battery below 20%", shadowOf(alarm).getContentTitle());
        assertEquals("House is at 8%", shadowOf(alarm).getContentText());
        Notification status = shown.stream().filter(n -> n.getChannelId().equals("statusChannel")).findFirst().get();
        // String.valueOf turns the CharSequence title into a String before the comparison.
        assertEquals("House - 8%", String.valueOf(shadowOf(status).getContentTitle()));
    }

    @Test
    public void storedBatteryOfASignedInSyncingUserIsUploadedToTheServer() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:01:03", "smartLi-12347");
        bms.switchOn();
        PhysicalDevice host = storedBattery(bms.address, bms.name);
        // Both the battery and the session are stored before restart, as an earlier run would have
        // left them.
        signInSyncing();

        restart();
        WorkManager workManager = WorkManager.getInstance(app);
        // Work for a device carries a tag built from its physical identifier. The wait ends once
        // any work under that tag also carries the sending worker's class name.
        Looping.until(() -> works(workManager, "physical:" + host.identifier().getValue()).stream()
                .anyMatch(work -> work.getTags().contains(DataSendingWorker.class.getName())));
        // Exactly one entry may exist under the empty-snapshot worker's class-name tag.
        assertEquals(1, works(workManager, DataCreateEmptySnapshotWorker.class.getName()).size());

        // What WorkManager runs once the network is there, built by the app's worker factory: the
        // periodic empty snapshot, then the upload of what the device has stored.
        assertEquals(ListenableWorker.Result.success(), run(DataCreateEmptySnapshotWorker.class,
                new DataCreateEmptySnapshotWorker.DeviceIdInput(host).toWorkData()));
        assertEquals(ListenableWorker.Result.success(), run(DataSendingWorker.class,
                new DataSendingWorker.DeviceRequest(host, true).toData()));

        // A separate login as the same account reads what the upload left. A device found by the
        // battery's address, with a data timestamp above zero, shows the upload arrived.
        DeviceApi account = new ServerApi(server.stub()).login("user@example.com", "secret").api;
        // get(0) fails the test if no device with this address was registered on the account.
        DeviceInfo remote = account.listDevices(null, bms.address, null, null).blockingGet().get(0);
        assertTrue(account.getDeviceData(remote.getId()).blockingGet().getTimestamp() > 0);
    }

    @Test
    public void storedBatteryOutOfRangeOfASignedInSyncingUserTakesItsReadingsFromTheServer() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // A battery this phone does not reach over Bluetooth.
        PhysicalDevice host = app.getBatteryMonitor().replace(BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE).deviceAddress("C0:00:00:00:01:04").name("smartLi-12351")
                .type(PhysicalDeviceType.SmartLiBms).build());
        // Unlike storedBattery, this host is not pinned. The logical id kept here is the key later
        // used to open the battery's reading stream.
        String battery = app.getStateMachine().updateDevice(BatteryDevice.builder().identifier("").friendlyName("Shed")
                .host(host).build()).getLogicalId();
        signInSyncing();

        restart();
        WorkManager workManager = WorkManager.getInstance(app);
        Looping.until(() -> works(workManager, "physical:" + host.identifier().getValue()).stream()
                .anyMatch(work -> work.getTags().contains(DataReceivingWorker.class.getName())));
        // The first poll registers the battery on the account.
        Data poll = new DataReceivingWorker.DeviceRequest(host, true).toData();
        // The same request data serves both polls. The first poll is the one expected to register
        // the battery on the account.
        assertEquals(ListenableWorker.Result.success(), run(DataReceivingWorker.class, poll));
        // Another phone near the battery sends its readings to the account.
        DeviceApi account = new ServerApi(server.stub()).login("user@example.com", "secret").api;
        // The remote id is looked up by the host's address, because only the server assigns it.
        int remoteId = account.listDevices(null, host.deviceAddress(), null, null).blockingGet().get(0).getId();
        // Writes a voltage of 12950 under the current time, as another phone would. The second
        // poll must then carry it into the local stream.
        account.replaceDeviceData(remoteId, Map.of(System.currentTimeMillis(), Map.of("voltage", 12950)))
                .blockingAwait();

        assertEquals(ListenableWorker.Result.success(), run(DataReceivingWorker.class, poll));
        // Waits until the reading stream for the battery's logical id reports the voltage written
        // to the server.
        Looping.until(() -> app.getRetryPolicy().openStream(battery).getVoltage() == 12950);
    }

    @Test
    public void pollsThatCannotReachTheServerShowTheNoNetworkItemWhichOpensItsDialog() throws Exception {
        // The main screen is opened first, and the battery is stored while it runs.
        MainScreen screen = MainScreen.start();
        PhysicalDevice host = storedBattery("C0:00:00:00:01:05", "smartLi-12352");
        // The port is kept so the server can come back on the same address the app's clients were
        // built with. The finally block restores it even if the assertion fails, because the
        // class-wide server serves the other tests.
        int port = server.stub().port();
        server.stub().stop();
        try {
            // What WorkManager runs for the battery: its poll, with the server away.
            assertEquals(ListenableWorker.Result.retry(), run(DataReceivingWorker.class,
                    new DataReceivingWorker.DeviceRequest(host, true).toData()));
        } finally {
            server.restart(port);
        }

        MainActivity main = screen.activity.get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Waits for the pause item to become visible before tapping it.
        Looping.until(() -> toolbar.getMenu().findItem(R.id.action_pause).isVisible());
        // A second after the start, as the page's menu lets a tap through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This tap is expected to lead to the no-network dialog destination. The dialog's message
        // is then read from the latest dialog and compared with the app's string.
        shadowOf(main).clickMenuItem(R.id.action_pause);
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.noNetworkDialogFragment);
        assertEquals(app.getString(R.string.noNetworkMessage), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Builds the worker with the factory from WorkManager's configuration, so its dependencies are
     * injected as WorkManager would inject them. startWork returns a future that Looping.until
     * pumps until it completes. getUnchecked then returns the result, or rethrows a failure
     * unchecked.
     */
    private ListenableWorker.Result run(Class<? extends ListenableWorker> type, Data input) {
        ListenableWorker worker = TestListenableWorkerBuilder.from(app, type)
                .setWorkerFactory(WorkManagerImpl.getInstance(app).getConfiguration().getWorkerFactory())
                .setInputData(input).build();
        ListenableFuture<ListenableWorker.Result> result = worker.startWork();
        Looping.until(result::isDone);
        return Futures.getUnchecked(result);
    }

    @Test
    public void storedControllerGetsItsAmperageCleanup() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The controller is stored with default settings. Only its logical id is kept, for saving
        // and reading its snapshots.
        String controller = app.getNotificationRegistry().withSettings(PeldevikController.builder().identifier("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress("AA:BB:CC:DD:EE:0E")
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build(), PeldevikControllerSettings.newBuilder().build()).getLogicalId();
        long now = System.currentTimeMillis();
        // The first record is three days old and the second is one hour old. The last arguments, 4
        // and 7, come back as endTime below, which tells the two records apart.
        app.getUserPreferences().saveRecord(controller, now - TimeUnit.DAYS.toMillis(3), 4);
        app.getUserPreferences().saveRecord(controller, now - TimeUnit.HOURS.toMillis(1), 7);

        restart();
        // The restarted start must have enqueued the cleanup as exactly one unique work under this
        // name.
        List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosForUniqueWork("peldevik_amperage_statistic_cleanup").get();
        assertEquals(1, works.size());

        // Waits until the cleanup has removed a record, then checks that the one left has endTime
        // 7, the hour-old record.
        Looping.until(() -> readings(controller).size() < 2);
        List<SnapshotRecord> left = readings(controller);
        assertEquals(1, left.size());
        assertEquals(7, left.get(0).endTime);
    }

    @Test
    public void storedVoltmeterGetsItsOldReadingsFoldedIntoHourlyMeans() {
        shadowOf(Looper.getMainLooper()).idle();
        PhysicalDevice host = app.getBatteryMonitor().replace(BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE).deviceAddress("AA:BB:CC:DD:EE:0F").name("Battery Monitor")
                .type(PhysicalDeviceType.Voltmeter).build());
        String voltmeter = app.getReportGenerator().copyProfile(VoltmeterDevice.builder().identifier("")
                .friendlyName("Cellar").host(host).build()).getLogicalId();
        long now = System.currentTimeMillis();
        // Floors the time three days back to the start of its hour. Integer division by the hour's
        // length drops the minutes, and multiplying back gives milliseconds again. The two old
        // readings, one and two minutes into that hour, therefore share a single hour.
        long oldHour = (now - TimeUnit.DAYS.toMillis(3)) / TimeUnit.HOURS.toMillis(1) * TimeUnit.HOURS.toMillis(1);
        app.getReportGenerator().saveEnergyStats(voltmeter, oldHour + 60_000, 12000);
        app.getReportGenerator().saveEnergyStats(voltmeter, oldHour + 120_000, 12400);
        // These two readings fall within the last minute and are expected to stay as they are.
        app.getReportGenerator().saveEnergyStats(voltmeter, now - 60_000, 12600);
        app.getReportGenerator().saveEnergyStats(voltmeter, now - 30_000, 12700);

        restart();
        // The mean of 12000 and 12400 is 12200, so the cleanup turns four rows into three.
        Looping.until(() -> rows("SELECT voltage FROM voltmeter_energy_stats ORDER BY timestamp").size() < 4);
        // The old hour's two readings stand as their mean; the last day's stay as they were.
        assertEquals(List.of(12200L, 12600L, 12700L), rows("SELECT voltage FROM voltmeter_energy_stats ORDER BY timestamp"));
    }

    /**
     * Reads the first column of each row as a long, in the order the query returns them. The
     * try-with-resources block closes the cursor.
     */
    private List<Long> rows(String query) {
        List<Long> values = new ArrayList<>();
        try (Cursor cursor = app.getDatabase().query(query, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getLong(0));
            }
        }
        return values;
    }

    /**
     * Stores a SmartLi host and a battery named House on it, then pins the host. The host that
     * replace returns is handed back, and its identifier is what the work tags use.
     */
    private PhysicalDevice storedBattery(String address, String name) {
        PhysicalDevice host = app.getBatteryMonitor().replace(BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE).deviceAddress(address).name(name)
                .type(PhysicalDeviceType.SmartLiBms).build());
        app.getStateMachine().updateDevice(BatteryDevice.builder().identifier("").friendlyName("House").host(host).build());
        app.getNetworkClient().setPinned(host, true);
        return host;
    }

    /**
     * Blocks on the WorkManager future and turns any failure into an AssertionError, so lambdas
     * that call it need no checked exceptions.
     */
    private static List<WorkInfo> works(WorkManager workManager, String tag) {
        try {
            return workManager.getWorkInfosByTag(tag).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The process starts again on what the earlier run stored.
     */
    /** The account's session of a user who syncs devices, as the login screen stores it. */
    private void signInSyncing() {
        // Gets an access token from the stub server with basic credentials, then stores it with
        // syncing turned on.
        String token = new ServerApi(server.stub()).api.login(Credentials.basic("user@example.com", "secret"))
                .blockingGet().getAccessToken();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_auth_token", token)
                .putBoolean("pref_sync_devices_to_server", true).commit();
    }

    /**
     * Builds a second component set over the same application and database. Runnable::run as the
     * executor makes loadAll do its whole load on the calling thread before it returns.
     */
    private void restart() {
        restarted = new AppComponents(app);
        restarted.initComponents();
        restarted.componentBootstrapper.loadAll(Runnable::run);
    }

    private List<SnapshotRecord> readings(String controller) {
        // Long.MAX_VALUE as the upper bound reads every snapshot stored for the controller.
        return app.getDatabase().getPeldevikGroupDao().getSnapshotsUpTo(controller, Long.MAX_VALUE);
    }
}
