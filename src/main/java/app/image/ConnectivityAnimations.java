/*
 * Maps connection states, signal strengths and numeric levels to resource ids, and applies them to
 * a LottieAnimationView either as a looping animation or as a static image. The three apply
 * methods choose a resource with a switch and pass it to playAnimation or showStaticIcon, both of
 * which record the chosen id in the view's tag. playAnimation reads that tag back, so repeated
 * calls with the same state do not restart the animation. Unsupported states throw in
 * applyGroupIcon and applyHubIcon, while applyConnectivityIcon leaves the view unchanged for them.
 */
package app.image;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.battery.ConnectionState;
import app.reflect.SignalStrength;

import java.util.Objects;

import ids.AnimationIds;
import ids.DrawableIds;

public abstract class ConnectivityAnimations {

    /**
     * Only the three awaiting states are valid for a group; each maps to a looping animation, and
     * any other state throws IllegalStateException.
     */
    public static void applyGroupIcon(ConnectionState connectionState, LottieAnimationView view) {
        int animationRes;
        switch (connectionState) {
            case AwaitingBle:
                animationRes = AnimationIds.groupAwaitingBle;
                break;
            case AwaitingNetwork:
                animationRes = AnimationIds.groupAwaitingNetwork;
                break;
            case AwaitingBleOrNetwork:
                animationRes = AnimationIds.groupAwaitingBleOrNetwork;
                break;
            default:
                throw new IllegalStateException("Unsupported connectivity status for a group: "
                        + connectionState);
        }

        playAnimation(view, animationRes);
    }

    public static void applyHubIcon(ConnectionState connectionState, SignalStrength signalStrength,
                                    LottieAnimationView view) {
        // A hub animates while awaiting BLE, shows the signal icon once connected (for example
        // LowSignal gives iconLow), and shows iconNone with no connection.
        switch (connectionState) {
            case AwaitingBle:
                playAnimation(view, AnimationIds.hubAwaitingBle);
                break;
            case ConnectedToBle:
                showStaticIcon(view, signalIconRes(signalStrength));
                break;
            case NoConnection:
                // Sets the image without updating the tag; the drawable is then no longer a
                // LottieDrawable, so a later playAnimation call reloads its animation.
                view.setImageResource(DrawableIds.iconNone);
                break;
            default:
                throw new IllegalStateException("Unknown connectivity status for hub: "
                        + connectionState);
        }
    }

    public static void applyConnectivityIcon(
            ConnectionState state, SignalStrength signal, LottieAnimationView view) {
        int animationRes;
        int iconRes;
        // Awaiting states fall through to playAnimation after the switch, while connected and
        // no-connection states show a static icon and return early.
        switch (state) {
            case AwaitingBle:
                animationRes = AnimationIds.groupAwaitingBle;
                break;
            case AwaitingNetwork:
                animationRes = AnimationIds.groupAwaitingNetwork;
                break;
            case AwaitingBleOrNetwork:
                animationRes = AnimationIds.groupAwaitingBleOrNetwork;
                break;
            case ConnectedToNetwork:
                iconRes = DrawableIds.iconConnectedNetwork;
                showStaticIcon(view, iconRes);
                return;
            case ConnectedToBle:
            // NoConnection also goes through the signal icon, so NoSignal yields iconNone.
            case NoConnection:
                iconRes = signalIconRes(signal);
                showStaticIcon(view, iconRes);
                return;
            default:
                // No connectivity icon
                return;
        }

        playAnimation(view, animationRes);
    }

    public static int signalIconRes(SignalStrength signalStrength) {
        switch (signalStrength) {
            case HighSignal:
                return DrawableIds.iconHigh;
            case LowSignal:
                return DrawableIds.iconLow;
            case WeakSignal:
                return DrawableIds.iconWeak;
            case NoSignal:
                return DrawableIds.iconNone;
            case StrongSignal:
                return DrawableIds.iconStrong;
            default:
                throw new IndexOutOfBoundsException("Missed value: " + signalStrength.name());
        }
    }

    // Restarts the looping animation only when a different one is requested
    private static void playAnimation(LottieAnimationView view, int animationRes) {
        // The drawable check keeps a tag written by showStaticIcon from being taken for a loaded
        // animation with the same id.
        if (view.getDrawable() instanceof LottieDrawable
                && Objects.equals(view.getTag(), animationRes)) {
            // The same animation is already loaded, so it is resumed only if paused, keeping its
            // current frame instead of starting over.
            if (!view.isAnimating()) {
                view.resumeAnimation();
            }
        } else {
            view.setAnimation(animationRes);
            view.setTag(animationRes);
            // A repeat count of -1 makes Lottie loop the animation until it is replaced.
            view.setRepeatCount(-1);
            view.playAnimation();
        }
    }

    private static void showStaticIcon(LottieAnimationView view, int iconRes) {
        view.setImageResource(iconRes);
        // Writing the icon id over any animation id means the next playAnimation call reloads
        // rather than resumes.
        view.setTag(iconRes);
    }

    /**
     * Levels 0 through 5 map to one icon each; anything else, including negative values, throws
     * IllegalStateException.
     */
    public static int iconForLevel(int level) {
        switch (level) {
            case 0:
                return DrawableIds.iconLevel0;
            case 1:
                return DrawableIds.iconLevel1;
            case 2:
                return DrawableIds.iconLevel2;
            case 3:
                return DrawableIds.iconLevel3;
            case 4:
                return DrawableIds.iconLevel4;
            case 5:
                return DrawableIds.iconLevel5;
            default:
                throw new IllegalStateException("Unexpected value: " + level);
        }
    }
}
