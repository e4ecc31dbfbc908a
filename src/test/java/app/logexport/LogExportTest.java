package app.logexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.databinding.SwitchBinding;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.ui.MainActivity;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testsupport.MainScreen;

import timber.log.Timber;

/**
 * The debug mode's log export: the file log is zipped, encrypted for the vendor's RSA key and
 * offered through the share chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class LogExportTest {

    @After
    public void tearDown() {
        Timber.uprootAll();
    }

    @Test
    public void exportsTheLogEncryptedForTheKeyOwner() throws Exception {
        // MainActivity runs the export with itself as the context.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        FileLogAppender.install(context);
        Timber.tag("battery").i("SmartBat-A1234 voltage 12.6 V");
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();

        new LogExporter(context, FileLogAppender.find(), FileEncryptor.create((RSAPublicKey) keys.getPublic())).export();

        // Only the encrypted file is left, and the chooser offers it as a zip.
        File[] exported = LogExporter.getExportDir(context).listFiles();
        assertEquals(1, exported.length);
        assertTrue(exported[0].getName().endsWith("_android.enc"));
        Intent chooser = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());

        // Layout: RSA-OAEP (SHA-256) wrapped AES key, then the 16-byte IV, then the AES/CBC content.
        byte[] bytes = Files.readAllBytes(exported[0].toPath());
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.UNWRAP_MODE, keys.getPrivate(), new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        Key aesKey = rsa.unwrap(Arrays.copyOfRange(bytes, 0, 256), "AES", Cipher.SECRET_KEY);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(Arrays.copyOfRange(bytes, 256, 272)));
        byte[] zip = aes.doFinal(Arrays.copyOfRange(bytes, 272, bytes.length));

        StringBuilder logs = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                logs.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(logs.toString(), logs.toString().contains("SmartBat-A1234 voltage 12.6 V"));
    }

    @Test
    public void debugModeExportsTheLogFromTheDrawerAndTurningItOffClearsTheExport() throws Exception {
        // FileProvider keeps the paths of the first app it served in a static cache; each test's
        // app has its own data directory, as a new process would.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        MainScreen screen = MainScreen.start();
        MainActivity main = screen.activity.get();
        NavigationView drawer = main.findViewById(R.id.navigationView);
        for (int i = 0; i < 10; i++) {
            drawer.getHeaderView(0).performClick();
        }
        Timber.tag("battery").i("SmartBat-A1234 voltage 12.6 V");

        drawer.getMenu().performIdentifierAction(R.id.debugItem, 0);
        // The export runs off the main thread; the chooser comes once the bundle is written.
        Intent chooser = null;
        for (int i = 0; i < 400 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            chooser = shadowOf(screen.app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("application/zip", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(1, LogExporter.getExportDir(main).listFiles().length);

        // The debug switch off removes the exported files again.
        SwitchBinding.bind(drawer.getMenu().findItem(R.id.debugItem).getActionView()).toggle.setChecked(false);
        assertFalse(LogExporter.getExportDir(main).exists());
        assertFalse(drawer.getMenu().findItem(R.id.debugItem).isVisible());
    }
}
