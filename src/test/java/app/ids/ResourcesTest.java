package app.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.ActivityNavigator;
import androidx.navigation.NavAction;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.DialogFragmentNavigator;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.gallarex.btbattery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * The app's own resources under the app theme: every layout and preference screen inflates, the
 * large icon and the animations decode, and the navigation graph inflates with each action
 * leading to one of its destinations. A layout or screen may only fail on a view or preference
 * class that is not in the build yet and that the files waiting in pending/ hold or import.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // Not in the manifest, so it runs under the application's theme, the app theme.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void everyLayoutInflates() throws IOException {
        List<String> failures = new ArrayList<>();
        for (Map.Entry<String, Integer> layout : appResources("layout", R.layout.class).entrySet()) {
            // Each layout in an activity of its own: a layout that holds a fragment adds it to
            // its activity, and the layouts that include it would add it a second time.
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            try {
                LayoutInflater.from(host).inflate(layout.getValue(), new FrameLayout(host), false);
            } catch (RuntimeException e) {
                check(layout.getKey(), e, failures);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void everyPreferenceScreenInflates() throws IOException {
        PreferenceManager manager = new PreferenceManager(activity);
        List<String> failures = new ArrayList<>();
        for (Map.Entry<String, Integer> xml : appResources("xml", R.xml.class).entrySet()) {
            if (!isPreferenceScreen(xml.getValue())) {
                continue;
            }
            try {
                manager.inflateFromResource(activity, xml.getValue(), null);
            } catch (RuntimeException e) {
                check(xml.getKey(), e, failures);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void largeIconAndAnimationsDecode() {
        List<String> failures = new ArrayList<>();
        // aapt checks the images; the large icons are decoded as bitmaps by the notifiers.
        if (BitmapFactory.decodeResource(activity.getResources(), MipmapIds.hubLargeIcon) == null) {
            failures.add("the large icon does not decode");
        }
        for (Map.Entry<String, Integer> raw : appResources("raw", R.raw.class).entrySet()) {
            if (raw.getKey().startsWith("group_") || raw.getKey().startsWith("hub_")) {
                LottieResult<LottieComposition> result =
                        LottieCompositionFactory.fromRawResSync(activity, raw.getValue());
                if (result.getValue() == null) {
                    failures.add(raw.getKey() + ": " + result.getException());
                }
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void navigationGraphActionsReachItsDestinations() throws Exception {
        NavController controller = new NavController(activity);
        controller.getNavigatorProvider().addNavigator(
                new FragmentNavigator(activity, activity.getSupportFragmentManager(), android.R.id.content));
        controller.getNavigatorProvider().addNavigator(
                new DialogFragmentNavigator(activity, activity.getSupportFragmentManager()));
        controller.getNavigatorProvider().addNavigator(new ActivityNavigator(activity));
        NavGraph graph = controller.getNavInflater().inflate(NavigationIds.mainGraph);
        assertEquals(DestinationIds.devicesFragment, graph.getStartDestinationId());

        // Walks the graph's XML: each action, global or on a destination, must lead to a node.
        List<String> failures = new ArrayList<>();
        int source = graph.getId();
        try (XmlResourceParser parser = activity.getResources().getXml(NavigationIds.mainGraph)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!parser.getName().equals("action")) {
                    if (!parser.getName().equals("argument")) {
                        source = attribute(parser, "id");
                    }
                    continue;
                }
                int actionId = attribute(parser, "id");
                NavDestination from = source == graph.getId() ? graph : graph.findNode(source);
                NavAction action = from.getAction(actionId);
                String name = activity.getResources().getResourceEntryName(actionId);
                if (action == null || graph.findNode(action.getDestinationId()) == null) {
                    failures.add(from.getDisplayName() + ": action " + name + " leads nowhere");
                }
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    private static int attribute(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals(name)) {
                return parser.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    private boolean isPreferenceScreen(int xmlId) {
        try (XmlResourceParser parser = activity.getResources().getXml(xmlId)) {
            int event = parser.next();
            while (event != XmlPullParser.START_TAG) {
                event = parser.next();
            }
            return parser.getName().equals("PreferenceScreen");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A failure counts unless its cause is a class that is not in the build yet and that the files
     * waiting in pending/ hold or import.
     */
    private static void check(String name, Throwable e, List<String> failures) throws IOException {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof ClassNotFoundException) {
                String missing = cause.getMessage();
                if (waitsForItsClass(missing)) {
                    return;
                }
            }
        }
        failures.add(name + ": " + e);
    }

    private static boolean waitsForItsClass(String className) throws IOException {
        if (className == null) {
            return false;
        }
        if (new File("pending/" + className.replace('.', '/') + ".java").isFile()) {
            return true;
        }
        // A class that no file holds yet, but that a waiting file imports.
        try (Stream<Path> files = Files.walk(Paths.get("pending"))) {
            String line = "import " + className + ";";
            return files.filter(file -> file.toString().endsWith(".java"))
                    .anyMatch(file -> contains(file, line));
        }
    }

    private static boolean contains(Path file, String line) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).contains(line);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The resources of the given type that come from the app's own res/ folder, by name.
     */
    private static Map<String, Integer> appResources(String type, Class<?> rClass) {
        Map<String, Integer> resources = new TreeMap<>();
        File[] files = new File("src/main/res/" + type).listFiles();
        assertTrue("no " + type + " folder", files != null && files.length > 0);
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().indexOf('.'));
            try {
                resources.put(name, rClass.getField(name).getInt(null));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError("no R field for " + file, e);
            }
        }
        return resources;
    }
}
