/*
 * Static checks on the app's runtime permission grants and on whether the system exempts the app's
 * package from battery optimization.
 */
package app.reflect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

public abstract class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBatteryOptimizationIgnored(Context context) {
        PowerManager powerManager = ContextCompat.getSystemService(context, PowerManager.class);
        // Below API 23 there is no such optimization call, so the check reports the app as exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
