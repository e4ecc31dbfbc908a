package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A phone of 360 by 740 dp, and what a user sees on it: each control that shows takes room, lies
 * inside the window (or inside the list or scroller that brings it there), and is the view a
 * touch on its middle reaches.
 */
public final class SmallPhone {

    public static final String QUALIFIERS = "w360dp-h740dp-port-xhdpi";

    private SmallPhone() {
    }

    /** The faults of the shown controls under the window's root, one line each. */
    public static List<String> faults(View root) {
        List<String> faults = new ArrayList<>();
        collect(root, root, faults);
        return faults;
    }

    private static boolean isControl(View view) {
        if (view instanceof TextView) {
            return view.isClickable() || view instanceof Button || view instanceof EditText
                    || view instanceof CompoundButton || ((TextView) view).getText().length() > 0;
        }
        return view instanceof ImageView && (view.isClickable() || ((ImageView) view).getDrawable() != null)
                || view instanceof Spinner || view.isClickable() && !(view instanceof ViewGroup);
    }

    /** The outermost list, pager or scroller that the view lies in, if any. */
    private static View scroller(View view) {
        View outermost = null;
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof NestedScrollView || p instanceof HorizontalScrollView
                    || p instanceof RecyclerView || p instanceof AbsListView || p instanceof ViewPager2
                    || p instanceof ViewPager) {
                outermost = (View) p;
            }
        }
        return outermost;
    }

    private static void collect(View root, View view, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (isControl(view)) {
            String name = describe(view);
            Rect window = onScreen(root);
            Rect bounds = onScreen(view);
            View scroller = scroller(view);
            Rect room = scroller == null ? window : onScreen(scroller);
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is 0 px: " + view.getWidth() + "x" + view.getHeight());
            } else if (!Rect.intersects(room, bounds) && scroller == null || !window.contains(room)
                    || scroller == null && !window.contains(bounds)) {
                faults.add(name + " is off the screen at " + bounds.toShortString() + ", window "
                        + window.toShortString());
            } else if (Rect.intersects(room, bounds)) {
                Rect seen = new Rect(bounds);
                seen.intersect(room);
                View hit = hit(root, seen.centerX(), seen.centerY());
                // The selection's action mode covers the toolbar, as it is meant to.
                if (hit != null && !related(hit, view) && !inActionMode(hit)) {
                    faults.add(name + " is covered by " + describe(hit));
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(root, group.getChildAt(i), faults);
            }
        }
    }

    private static boolean inActionMode(View view) {
        return within(view, ActionBarContextView.class::isInstance);
    }

    private static boolean related(View a, View b) {
        return within(a, v -> v == b) || within(b, v -> v == a);
    }

    /** Whether the view or one of its parents is as asked. */
    private static boolean within(View view, Predicate<Object> asked) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (asked.test(v)) {
                return true;
            }
        }
        return false;
    }

    /** The topmost shown view at the point that a touch there would go to first. */
    static View hit(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || !onScreen(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
            for (int i = children.size() - 1; i >= 0; i--) {
                View hit = hit(children.get(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || isControl(view) || view.getBackground() != null
                ? view : null;
    }

    public static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    public static String describe(View view) {
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException generated) {
            id = "#" + view.getId();
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }

    /** Taps the view's middle as a finger does, through the window it lies in. */
    public static void tap(View view) {
        Rect at = onScreen(view);
        View root = view.getRootView();
        int[] rootAt = new int[2];
        root.getLocationOnScreen(rootAt);
        long now = SystemClock.uptimeMillis();
        float x = at.centerX() - rootAt[0];
        float y = at.centerY() - rootAt[1];
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a second pass as a screen shows it: each frame draws the window, which moves what
     * animates by scrolling (a drawer that closes), and runs the main looper on.
     */
    public static void frames(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** The shown text view under the root that reads the text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
