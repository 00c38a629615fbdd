/*
 * Shows the permission guide from PermissionManager's config as a centred dialog window and
 * reports back to PermissionManager when it closes. onCreate loads the config and then builds the
 * view, wiring the config's confirm and cancel views. Confirm sends guide event 1 and asks
 * PermissionHelper for the permission. The answer arrives through onActivityResult or
 * onRequestPermissionsResult, and both go through handlePermissionResult, which logs the outcome
 * and finishes. onDestroy then reports either the stored error or the grant state.
 * isGuideBtnEventSent is saved and restored across recreation, so only the first button event is
 * sent.
 */
package com.minovex.push.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.minovex.push.R;

import ka.PermissionConfig;
import ka.PermissionManager;
import ka.PermissionHelper;

import w9.PermissionAnalytics;

/**
 * Dialog-style screen that shows the configured permission guide; when it is destroyed, other than
 * for a configuration change, it reports either an error or a result to PermissionManager.
 */
public class PushPermissionActivity extends AppCompatActivity {
    /**
     * Key under which isGuideBtnEventSent is kept in the saved state, so a recreated screen does
     * not send the guide event again.
     */
    private static final String BUNDLE_KEY_IS_SEND_GUIDE_BTN_EVENT = "bundle_key_is_send_guide_btn_event";
    private PermissionConfig config;
    private boolean isGuideBtnEventSent;
    /**
     * Set only by handleError; onDestroy uses it to choose between onError and onResult.
     */
    private Throwable error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_permission);
        // Must run before setupView, which reads config.
        loadConfig();
        setupView();
    }

    private void setupView() {
        try {
            // With no config, finish leads to onDestroy with error still null, so this path
            // reports a cancel event and the grant state, not an error.
            if (config == null) {
                finish();
                return;
            }
            getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            getWindow().setGravity(Gravity.CENTER);
            FrameLayout container = findViewById(R.id.container);
            View child = LayoutInflater.from(this)
                    .inflate(config.getLayoutId(), null);
            container.addView(child);
            config.init(this, child);
            // The ids are looked up on the whole activity, so the views may sit inside the
            // inflated child; a missing id makes findViewById return null and the
            // NullPointerException lands in handleError.
            findViewById(config.getConfirmViewId())
                    .setOnClickListener(this::onConfirmClick);
            findViewById(config.getCancelViewId())
                    .setOnClickListener(this::onCancelClick);
        } catch (Throwable e) {
            handleError(e);
        }
    }

    private void loadConfig() {
        config = PermissionManager.getInstance().getConfig();
    }

    private void onConfirmClick(View v) {
        try {
            // 1 = confirm
            reportAction(1);
            PermissionHelper.requestPermission(this);
        } catch (Throwable e) {
            handleError(e);
        }
    }

    private void onCancelClick(View v) {
        // 0 = cancel
        reportAction(0);
        // onDestroy's later reportAction(0) is then a no-op because the flag is already set.
        finish();
    }

    private void handlePermissionResult(int requestCode) {
        // Request codes that PermissionHelper does not recognise are ignored, leaving the screen
        // open.
        if (PermissionHelper.isPermissionRequestCode(requestCode)) {
            PermissionAnalytics.sendPermissionResult(PermissionHelper.isPermissionGranted(this) ? 1 : 0);
            finish();
        }
    }

    // The guide button event is only reported once per activity instance
    private void reportAction(int action) {
        if (isGuideBtnEventSent) {
            return;
        }
        // A tap on confirm sends 1, so the reportAction(0) in onDestroy is skipped, and a user who
        // confirmed is not also logged as cancelling.
        PermissionAnalytics.sendGuideBtnEvent(action);
        isGuideBtnEventSent = true;
    }

    private void handleError(Throwable e) {
        // Only the message is carried over; the original exception is not attached as the cause.
        error = new IllegalArgumentException(e.getMessage());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handlePermissionResult(requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen made anew for a configuration change reports nothing; the new one reports when
        // it closes.
        if (isChangingConfigurations()) {
            return;
        }
        if (error != null) {
            PermissionManager.getInstance().onError(error);
        } else {
            // Leaving without a tap, for example by pressing back, logs 0 here.
            reportAction(0);
            // 1 = granted, 2 = not granted
            PermissionManager.getInstance().onResult(
                    PermissionHelper.isPermissionGranted(this) ?
                            OnPushPermissionCallback.STATUS_ALLOW :
                            OnPushPermissionCallback.STATUS_REFUSE
            );

        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onRestoreInstanceState, which reads the same key with a default of false.
        outState.putBoolean(BUNDLE_KEY_IS_SEND_GUIDE_BTN_EVENT, isGuideBtnEventSent);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isGuideBtnEventSent = savedInstanceState.getBoolean(BUNDLE_KEY_IS_SEND_GUIDE_BTN_EVENT, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode);
    }
}
