package com.gallarex.btbattery.core.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that asks the user to enable Bluetooth and hands the outcome back as its own result.
 */
public final class RequestBluetoothPermissionActivity extends AppCompatActivity {
  /**
   * Registered as a field initializer so it happens before the activity is started, which
   * registerForActivityResult requires.
   */
  private final ActivityResultLauncher<Intent> enableBluetoothLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleBluetoothResult);

  public static Intent createIntent(final Context context) {
    return new Intent(context, RequestBluetoothPermissionActivity.class);
  }

  /**
   * The system returns RESULT_OK only if the user turned Bluetooth on; any other code reaches the
   * caller unchanged.
   */
  private void handleBluetoothResult(final ActivityResult result) {
    // Propagate the actual result from the nested Bluetooth enable request
    setResult(result.getResultCode());
    finish();
  }

  private void requestBluetoothEnable() {
    final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    enableBluetoothLauncher.launch(enableBtIntent);
  }

  @Override public void onBackPressed() {
    // Leaving with the back button reports a cancellation
    setResult(RESULT_CANCELED);
    super.onBackPressed();
  }

  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Locks the current orientation so a rotation does not recreate the activity while the system
    // prompt is up.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    // Any exit before the nested result arrives reports a cancellation.
    setResult(RESULT_CANCELED);
    // After recreation the pending result is redelivered to the launcher, so launching again would
    // show a second prompt.
    if (savedInstanceState == null) {
      requestBluetoothEnable();
    }
  }
}
