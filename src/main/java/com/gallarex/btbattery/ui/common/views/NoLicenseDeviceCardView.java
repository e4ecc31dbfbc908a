/*
 * Card view that shows a device lacking a license in one of three looks, chosen by setDevice from
 * the entity's flags: checking in progress, network failure, or a default look with contact links
 * for requesting a license. The constructor inflates a layout chosen through a styleable
 * attribute, looks up the child views, resolves the colors and starts the card unselected. After
 * that, setDevice can be called again and again to rebind the card. dispatchSetSelected swaps the
 * card background between the selected color and transparent whenever the selection changes.
 */
package com.gallarex.btbattery.ui.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import app.device3.UnlicensedDeviceEntity;

import app.ids.IntResourceIds;
import app.ids.ResourceIdsC;
import app.ids.StringIds;
import app.ids.StringResourceIds;
import app.ids.StyleableAttrIds;

/**
 * Shows a device without a license in the device list.
 *
 * This view may be in one of the following three states:
 * 1. Default state -- when a device entity is set.
 * 2. "Checking in progress" state -- when an access key is checking
 * 3. "Network failure" state -- when a network error appear during access key check.
 */
public class NoLicenseDeviceCardView extends CardView {

    protected final TextView titleText;
    protected final TextView statusText;
    protected final ImageView iconView;
    protected final TextView actionText;
    protected final TextView hintText;
    protected final ProgressBar progressBar;

    protected final int selectedColor;
    protected final int unselectedColor;
    protected final int warningColor;
    protected final int errorColor;

    public NoLicenseDeviceCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoLicenseDeviceCardView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        // The layout id is resolved from attrs first, then from the defStyleAttr theme attribute,
        // then from noLicenseDeviceCardStyle. It comes back as -1 when none of them supplies one.
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        StyleableAttrIds.noLicenseDeviceCardView,
                        defStyleAttr,
                        IntResourceIds.noLicenseDeviceCardStyle
                );
        int layoutResource = a.getResourceId(StyleableAttrIds.noLicenseDeviceCardViewLayout, -1);
        // Only the layout id is read from the TypedArray, so it is recycled right away.
        a.recycle();

        inflate(getContext(), layoutResource, this);

        // Each child is looked up by id in the layout just inflated into this card. setDevice uses
        // all six without null checks, so the layout must contain them.
        titleText = findViewById(ResourceIdsC.noLicenseTitle);
        statusText = findViewById(ResourceIdsC.noLicenseStatus);
        iconView = findViewById(ResourceIdsC.noLicenseIcon);
        actionText = findViewById(ResourceIdsC.noLicenseAction);
        hintText = findViewById(ResourceIdsC.noLicenseHint);
        progressBar = findViewById(ResourceIdsC.noLicenseProgress);

        selectedColor = ContextCompat.getColor(getContext(), StringIds.cardSelectedBackground);
        unselectedColor = Color.TRANSPARENT;
        warningColor = ContextCompat.getColor(getContext(), StringIds.warning);
        errorColor = ContextCompat.getColor(getContext(), StringIds.error);
        // Called only after the color fields are assigned, because the override reads them. The
        // card starts with a transparent background.
        dispatchSetSelected(false);
    }

    /**
     * Bind a battery device entity to the controls present in this view
     */
    public void setDevice(UnlicensedDeviceEntity entity) {
        titleText.setText(entity.getName2());

        // Checking in progress wins over a network failure: when both flags are set, only the
        // progress look is shown.
        if (entity.isCheckingInProgress()) {
            // Every branch sets the visibility of all five status views (status, progress, action,
            // hint, icon). This way, rebinding a card never leaves a view from its previous state
            // showing.
            statusText.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);

            actionText.setVisibility(VISIBLE);
            actionText.setText(StringResourceIds.licenseCheckInProgress);


            iconView.setVisibility(GONE);
            hintText.setVisibility(GONE);
        } else
            // Check if a network failure hint should be displayed
            if (entity.hasNetworkFailure()) {
                statusText.setVisibility(VISIBLE);
                statusText.setText(StringResourceIds.noLicense);

                progressBar.setVisibility(GONE);
                actionText.setVisibility(GONE);

                hintText.setVisibility(VISIBLE);
                hintText.setText(StringResourceIds.licenseCheckNetworkFailure);

                iconView.setVisibility(GONE);
            } else {
                // At this point just modify this view to be a status hint for a device

                statusText.setVisibility(VISIBLE);
                statusText.setText(StringResourceIds.noLicense);

                progressBar.setVisibility(GONE);

                actionText.setVisibility(VISIBLE);

                // The request message, built with the device name, and the email text, built with
                // the app name, are percent-encoded by Uri.encode. They then go into the
                // licenseRequestLinks format as its third and fourth arguments. The device name
                // and the support contact string are the first and second.
                Resources resources = actionText.getResources();
                String phoneBody = resources.getString(StringResourceIds.licenseRequestMessage, entity.getName2());
                String phone = Uri.encode(phoneBody);
                String email =
                        resources.getString(StringResourceIds.licenseRequestEmail, resources.getString(StringResourceIds.appName));
                email = Uri.encode(email);

                String action = resources.getString(
                        StringResourceIds.licenseRequestLinks,
                        entity.getName2(),
                        resources.getString(StringResourceIds.supportContact),
                        phone,
                        email
                );

                // The formatted string is parsed as HTML in compact mode, and LinkMovementMethod
                // makes any links in it respond to taps.
                actionText.setText(HtmlCompat.fromHtml(action, HtmlCompat.FROM_HTML_MODE_COMPACT));
                actionText.setMovementMethod(LinkMovementMethod.getInstance());

                hintText.setVisibility(GONE);

                iconView.setVisibility(VISIBLE);
            }
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);

        final int toBeSet;
        if (selected) {
            toBeSet = selectedColor;
        } else {
            toBeSet = unselectedColor;
        }

        setCardBackgroundColor(toBeSet);
    }
}
