/*
 * Shows a full-screen explanation before asking for a runtime permission or system setting, or
 * before introducing a feature, chosen by the RationaleIntention sent in the intent. onCreate
 * reads the intention and bindContent fills the title, icon, message, checkbox and buttons for it.
 * Confirm leads to onConfirm, which opens a permission dialog, a settings screen, or completes at
 * once; both result callbacks route into completeRequest, which sets RESULT_OK when the
 * intention's condition holds and finishes. FeatureFlags keeps the checkbox choices and which
 * permissions were already requested, and shouldRequest reads the latter back.
 */
package com.gallarex.btbattery.ui.rationale;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import base.BaseActivity;
import app.databinding.CoordinatorToolbarBinding;
import app.ids.DrawableResourceIds;
import app.ids.StringIds;
import app.ids.StringResourceIds;
import app.image.CircleBulletSpan;
import app.reflect.PermissionUtils;

import com.gallarex.btbattery.MainApplication;

import component.FeatureFlags;

import org.xml.sax.XMLReader;
import timber.log.Timber;

public final class RationaleActivity extends BaseActivity {
    /**
     * REQUEST_PERMISSION tags runtime permission dialogs. Settings screens are started with the
     * request code REQUEST_ACTION, so their return reaches completeRequest through
     * onActivityResult.
     */
    public static final int REQUEST_PERMISSION = 3001;
    public static final int REQUEST_ACTION = 3002;
    /**
     * binding, intention and featureFlags are set in onCreate; intention and featureFlags stay
     * null when the intent has no intention extra, and the confirm and result paths read both.
     */
    private CoordinatorToolbarBinding binding;
    private RationaleIntention intention;
    private FeatureFlags featureFlags;

    @Keep
    public static enum RationaleIntention {
        BatteryOptimization,
        SchedulingExactAlarms,
        BluetoothPermissions,
        NotificationPermissions,
        IntroduceHubs,
        IntroduceZalrevelPir;
    }

    /**
     * Parses the HTML resource text and then swaps its bullet spans, so list items get circle
     * bullets sized by screen density.
     */
    private static SpannableStringBuilder formatMessage(Context context, String text) {
        return replaceBulletSpans(fromHtml(text), context);
    }

    // Swaps the framework bullet spans for density-scaled circle bullets.
    private static SpannableStringBuilder replaceBulletSpans(Spanned spanned, Context context) {
        SpannableStringBuilder builder = SpannableStringBuilder.valueOf(spanned);
        int length = builder.length();
        for (BulletSpan span : builder.getSpans(0, length, BulletSpan.class)) {
            int spanStart = builder.getSpanStart(span);
            int spanEnd = builder.getSpanEnd(span);
            builder.removeSpan(span);
            // The new span covers exactly the range of the one
            // removed.
            builder.setSpan(new CircleBulletSpan(context.getResources().getDisplayMetrics().density), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Tag handler for the pre-N parse path: an li start appends a tab, a bullet character and a
     * space, and an li end appends a newline, so "<li>A</li><li>B</li>" becomes "\t• A\n\t• B\n".
     * Any other tag adds nothing.
     */
    private static void handleListItemTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equals("li") && opening == true) {
            output.append("\t•");
            output.append(" ");
        }

        if (tag.equals("li") && opening == false) {
            output.append("\n");
        }
    }

    /**
     * Back navigation sets no result, so the caller gets the RESULT_CANCELED set in onCreate
     * unless completeRequest already set RESULT_OK.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void onCancelClick(View view) {
        finishCancelled();
    }

    private void onConfirmClick(View view) {
        onConfirm();
    }

    /**
     * On N and later the framework handles li tags itself; older versions pass them to
     * handleListItemTag.
     */
    private static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source,
                    Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source,null, RationaleActivity::handleListItemTag);

    }

    /**
     * Cases that open a permission dialog or settings screen return at once, and completeRequest
     * runs later from onRequestPermissionsResult or onActivityResult; cases that need no request
     * on this SDK fall through to completeRequest here. For example, SchedulingExactAlarms on a
     * device below S skips the settings screen and finishes with RESULT_OK.
     */
    @SuppressWarnings("unchecked")
    private void onConfirm() {
        switch (intention) {
            case BatteryOptimization:
                requestBatteryOptimizationExemption();
                // The checkbox state is stored right after the request is started, before any
                // result arrives.
                featureFlags.setBatteryOptimizationChecked(binding.toolbarInclude.optionCheckBox.isChecked());
                return;

            case SchedulingExactAlarms:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    requestExactAlarmPermission();
                    featureFlags.setExactAlarmChecked(binding.toolbarInclude.optionCheckBox.isChecked());
                    return;
                }
                break;

            // Bluetooth stores no checkbox state, matching bindContent, which hides the checkbox
            // for this intention.
            case BluetoothPermissions:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    requestAllPermissions(Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_ADVERTISE);
                    return;
                }
                break;

            case NotificationPermissions:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermission(Manifest.permission.POST_NOTIFICATIONS);
                    featureFlags.setNotificationChecked(binding.toolbarInclude.optionCheckBox.isChecked());
                    return;
                }
                break;
            case IntroduceHubs:
                completeRequest();
                featureFlags.setHubsIntroChecked(binding.toolbarInclude.optionCheckBox.isChecked());
                return;
            // Nothing to request, so the break leads straight to completeRequest and RESULT_OK.
            case IntroduceZalrevelPir:
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + intention);
        }
        completeRequest();
    }

    /**
     * Sets RESULT_OK only when the intention's condition holds, otherwise leaves the earlier
     * result in place, and finishes in every case that does not throw. For exact alarms, Bluetooth
     * and notifications, a device below S or TIRAMISU respectively counts as granted.
     */
    @SuppressWarnings("unchecked")
    private void completeRequest() {
        switch (intention) {
            case BatteryOptimization:
                // Checked through PermissionUtils when the settings screen returns; without an
                // exemption no RESULT_OK is set.
                if(PermissionUtils.isBatteryOptimizationIgnored(this)) {
                    setResult(Activity.RESULT_OK);
                }
                break;
            case SchedulingExactAlarms:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !featureFlags.isExactAlarmDenied()) {
                    setResult(Activity.RESULT_OK);
                } else Timber.tag("rationale").w("Permissions are denied: %s", Manifest.permission.SCHEDULE_EXACT_ALARM);
                break;
            case BluetoothPermissions:
                // The three Bluetooth permissions count as granted only if FeatureFlags reports
                // none of them denied; a single denied flag leaves the result unset and logs a
                // warning.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !(featureFlags.isBluetoothScanDenied() || featureFlags.isBluetoothConnectDenied() || featureFlags.isBluetoothAdvertiseDenied()))
                    setResult(Activity.RESULT_OK);
                else Timber.tag("rationale").w("Bluetooth (SDK 31) permissions are denied");
                break;
            case NotificationPermissions:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || !featureFlags.isNotificationPermissionDenied()) {
                    setResult(Activity.RESULT_OK);
                } else Timber.tag("rationale").w("Notification permission is denied: %s", Manifest.permission.POST_NOTIFICATIONS);
                break;
            case IntroduceHubs:
            case IntroduceZalrevelPir:
                setResult(Activity.RESULT_OK);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + intention);
        }
        finish();
    }


    /**
     * Used by the cancel button and when the intention extra is missing.
     */
    private void finishCancelled(){
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    @RequiresApi(api = Build.VERSION_CODES.S)
    private void requestExactAlarmPermission() {
        // The package URI scopes the system screen to this app; the result comes back under
        // REQUEST_ACTION.
        Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        this.startActivityForResult(intent, REQUEST_ACTION);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("BatteryLife")
    private void requestIgnoreBatteryOptimizations() {
        Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        this.startActivityForResult(intent, REQUEST_ACTION);
    }

    @SuppressLint("BatteryLife")
    private void openBatteryOptimizationSettings() {
        // Unlike requestIgnoreBatteryOptimizations, no package URI is set, so this opens the
        // general battery optimization list rather than a dialog for this app.
        Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        this.startActivityForResult(intent, REQUEST_ACTION);
    }

    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        // Used when the permission dialog can no longer be shown, so the user can change
        // permissions on the app's details screen.
        this.startActivityForResult(intent, REQUEST_ACTION);
    }

    /**
     * Below M no exemption exists, so the request completes at once. From M on, the direct
     * exemption dialog is used only when the app holds REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;
     * otherwise the general settings list opens. Both screens return through REQUEST_ACTION.
     */
    private void requestBatteryOptimizationExemption() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            completeRequest();
            return;
        }

        if(PermissionUtils.hasPermission(this, "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"))
            this.requestIgnoreBatteryOptimizations();
        else
            this.openBatteryOptimizationSettings();

    }

    /**
     * The permission is marked as requested only when the dialog is shown, which lets
     * shouldRequest tell a first request from a later refusal.
     */
    private void requestPermission(String permission) {
        if (this.shouldRequest(permission)) {
            String[] list = new String[]{permission};
            ActivityCompat.requestPermissions(this, list, REQUEST_PERMISSION);
            this.featureFlags.markPermissionRequested(permission);
        } else {
            this.openAppSettings();
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.S)
    private void requestAllPermissions(String... permissions) {
        // The whole array is requested, including entries already granted, and every entry is
        // marked as requested.
        if (this.shouldRequestAll(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);

            for(String item: permissions)
                this.featureFlags.markPermissionRequested(item);


        } else {
            this.openAppSettings();
        }
    }


    /**
     * Sets the title, icon, message, checkbox and buttons per intention; every case hides the
     * cancel button. Bluetooth and notifications pick a request or a denied message by
     * shouldRequestAll, so featureFlags must be set before this runs.
     */
    private void bindContent() {
        switch (this.intention) {
            case BatteryOptimization:
                super.setTitle(StringResourceIds.rationale_battery_optimization_title);
                this.binding.toolbarInclude.iconImage.setImageResource(DrawableResourceIds.ic_rationale_battery);
                this.binding.toolbarInclude.messageText.setText(formatMessage(getApplicationContext(), getString(StringResourceIds.rationale_battery_optimization_message)));
                this.binding.toolbarInclude.optionCheckBox.setVisibility(View.VISIBLE);
                this.binding.toolbarInclude.optionCheckBox.setText(StringResourceIds.rationale_checkbox_text);
                this.binding.toolbarInclude.cancelButton.setVisibility(View.GONE);
                this.binding.toolbarInclude.confirmButton.setText(StringResourceIds.rationale_request_button);
                break;
            case SchedulingExactAlarms:
                super.setTitle(StringResourceIds.rationale_exact_alarm_title);
                binding.toolbarInclude.messageText.setText(formatMessage(this.getApplicationContext(), getString(StringResourceIds.rationale_exact_alarm_message)));
                binding.toolbarInclude.confirmButton.setText(StringResourceIds.rationale_proceed_button);
                binding.toolbarInclude.iconImage.setImageResource(DrawableResourceIds.ic_rationale_alarm);
                binding.toolbarInclude.optionCheckBox.setVisibility(View.GONE);
                binding.toolbarInclude.cancelButton.setVisibility(View.GONE);
                binding.toolbarInclude.confirmButton.setVisibility(View.VISIBLE);
                break;
            case BluetoothPermissions:
                super.setTitle(StringResourceIds.rationale_bluetooth_title);
                if (this.shouldRequestAll(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)) {
                    binding.toolbarInclude.messageText.setText(formatMessage(this.getApplicationContext(), getString(StringResourceIds.rationale_bluetooth_message)));
                    binding.toolbarInclude.confirmButton.setText(StringResourceIds.rationale_request_button);
                } else {
                    binding.toolbarInclude.messageText.setText(formatMessage(this.getApplicationContext(), getString(StringResourceIds.rationale_bluetooth_denied_message)));
                    binding.toolbarInclude.confirmButton.setText(StringResourceIds.rationale_proceed_button);
                }

                binding.toolbarInclude.iconImage.setImageResource(DrawableResourceIds.ic_rationale_bluetooth);
                binding.toolbarInclude.optionCheckBox.setVisibility(View.GONE);
                binding.toolbarInclude.cancelButton.setVisibility(View.GONE);
                binding.toolbarInclude.confirmButton.setVisibility(View.VISIBLE);
                break;
            case NotificationPermissions:
                super.setTitle(this.getString(StringResourceIds.rationale_notification_title));
                // In the denied branch confirm leads to app settings; the checkbox text is set
                // only in that branch, while the checkbox is shown in both.
                if (this.shouldRequestAll(Manifest.permission.POST_NOTIFICATIONS)) {
                    binding.toolbarInclude.messageText.setText(formatMessage(this.getApplicationContext(), this.getString(StringResourceIds.rationale_notification_message)));
                    binding.toolbarInclude.confirmButton.setText(StringResourceIds.rationale_request_button);
                } else {
                    binding.toolbarInclude.messageText.setText(formatMessage(this.getApplicationContext(), this.getString(StringResourceIds.rationale_notification_denied_message)));
                    binding.toolbarInclude.confirmButton.setText(StringResourceIds.rationale_proceed_button);
                    binding.toolbarInclude.optionCheckBox.setText(StringResourceIds.rationale_checkbox_text);
                }

                binding.toolbarInclude.optionCheckBox.setVisibility(View.VISIBLE);
                binding.toolbarInclude.iconImage.setImageResource(DrawableResourceIds.ic_rationale_notification);
                binding.toolbarInclude.cancelButton.setVisibility(View.GONE);
                binding.toolbarInclude.confirmButton.setVisibility(View.VISIBLE);
                break;
            case IntroduceHubs:
                super.setTitle(StringResourceIds.rationale_hubs_title);
                binding.toolbarInclude.iconImage.setImageResource(DrawableResourceIds.ic_rationale_hubs);
                binding.toolbarInclude.messageText.setText(formatMessage(getApplicationContext(), getString(StringResourceIds.rationale_hubs_message)));
                binding.toolbarInclude.optionCheckBox.setText(StringResourceIds.rationale_hubs_checkbox_text);
                binding.toolbarInclude.optionCheckBox.setVisibility(View.VISIBLE);
                binding.toolbarInclude.cancelButton.setVisibility(View.GONE);
                binding.toolbarInclude.confirmButton.setText(StringResourceIds.rationale_hubs_button);
                binding.toolbarInclude.confirmButton.setVisibility(View.VISIBLE);
                break;
            case IntroduceZalrevelPir:
                setTitle(StringResourceIds.rationale_zalrevel_pir_title);
                binding.toolbarInclude.iconImage.setImageResource(DrawableResourceIds.ic_rationale_zalrevel_pir);
                binding.toolbarInclude.messageText.setText(formatMessage(getApplicationContext(), getString(StringResourceIds.rationale_zalrevel_pir_message)));
                binding.toolbarInclude.optionCheckBox.setVisibility(View.GONE);
                binding.toolbarInclude.cancelButton.setVisibility(View.GONE);
                binding.toolbarInclude.confirmButton.setText(StringResourceIds.rationale_proceed_button);
                binding.toolbarInclude.confirmButton.setVisibility(View.VISIBLE);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + this.intention);
        }
        // Makes links in the message text respond to taps.
        binding.toolbarInclude.messageText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * A granted permission needs no request. A permission never marked in FeatureFlags gets its
     * first dialog. After that, shouldShowRequestPermissionRationale decides: it returns true
     * after a plain refusal and false once the system will no longer show the dialog, which sends
     * the caller to app settings.
     */
    private boolean shouldRequest(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (!featureFlags.wasPermissionRequested(permission))
            return true;

        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    /**
     * True only if every permission not yet granted passes; granted permissions are skipped.
     * An empty list gives true.
     */
    private boolean shouldRequestAll(String... permissions) {
        for (String item : permissions) {
            if (ContextCompat.checkSelfPermission(this, item) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (!shouldRequest(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The extra key must match the one onCreate reads back.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull RationaleIntention intention) {
        var result = new Intent(context, RationaleActivity.class);
        result.putExtra("intention", intention);

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored because completeRequest checks the permission or setting state
        // itself.
        if (requestCode == REQUEST_ACTION) {
            completeRequest();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.binding = CoordinatorToolbarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setUpRootView(binding.getRoot(), StringIds.rationale_screen);

        // A launch without the extra reads null and finishes cancelled, leaving intention and
        // featureFlags unset.
        var intention = (RationaleIntention) this.getIntent().getSerializableExtra("intention");
        if (intention == null) {
            this.finishCancelled();
            return;
        }
        this.intention = intention;

        setSupportActionBar(this.binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 0 is RESULT_CANCELED, the result reported unless completeRequest later sets RESULT_OK.
        this.setResult(0);
        this.binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // Must come before bindContent, which reads FeatureFlags through shouldRequestAll for the
        // Bluetooth and notification cases.
        this.featureFlags = MainApplication.from(this).getFeatureFlags();
        this.bindContent();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The click listeners are attached only after onCreate has bound the content for the
        // intention.
        this.binding.toolbarInclude.cancelButton.setOnClickListener(this::onCancelClick);
        this.binding.toolbarInclude.confirmButton.setOnClickListener(this::onConfirmClick);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is not read; completeRequest decides from its own checks.
        if (requestCode == REQUEST_PERMISSION) {
            completeRequest();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
