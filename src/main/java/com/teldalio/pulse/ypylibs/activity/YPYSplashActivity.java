/*
 * Gates entry into the app: on resume it checks Google Play services, then asks the subclass for a
 * storage directory, and calls onStorageReady only when both succeed. A failure ends in one of
 * three ways: a resolution dialog, a settings prompt, or a toast followed by finishing the
 * activity. Subclasses supply the binding, the permissions, the directory and the ready callback.
 * The permission request rejoins the storage check through onRequestPermissionsResult.
 */
package com.teldalio.pulse.ypylibs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;

import androidx.viewbinding.ViewBinding;
import unnamed.StorageUtils;
import com.teldalio.pulse.R;
import unnamed.NetworkUtils;
import unnamed.Sdk;

/**
 * Splash screen that confirms Play services, then a storage directory, before handing off to
 * onStorageReady. The check runs once per resume cycle, guarded by checkStarted.
 */
public abstract class YPYSplashActivity<T extends ViewBinding> extends YPYFragmentActivity {

    /**
     * Null until onCreate assigns it from createBinding.
     */
    protected T binding;
    /**
     * When a subclass sets this to false, onResume never starts the check.
     */
    public boolean autoCheckEnabled = true;
    private boolean checkStarted;

    protected abstract T createBinding();

    public abstract void onStorageReady();

    private void checkStorageThenProceed() {
        File path = getStorageDir();
        // A null directory means storage is unusable. The dialog's Settings button opens memory
        // card settings, and Cancel finishes the activity.
        if (path == null) {
            createConfirmDialog(
                    -1,
                    R.string.title_info,
                    R.string.title_settings,
                    R.string.title_cancel,
                    getString(R.string.info_error_sdcard),
                    this::openMemoryCardSettings,
                    this::handleBackPress)
                    .show();
        } else {
            onStorageReady();
        }
    }

    public void onPermissionDenied() {
        showToastResId(R.string.info_permission_denied);
        handleBackPress();
    }

    public abstract String[] getRequiredPermissions();

    public void requestRequiredPermissions() {
        try {
            // Asks only on platforms with runtime permissions and only when a permission is
            // missing. Code 1001 must match the check in onRequestPermissionsResult.
            if (Sdk.hasRuntimePermissions() && !StorageUtils.hasPermissions(this, getRequiredPermissions())) {
                ActivityCompat.requestPermissions(this, getRequiredPermissions(), 1001);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void checkPlayServices() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        try {
            int result = api.isGooglePlayServicesAvailable(this);
            if (result == ConnectionResult.SUCCESS) {
                checkStorageThenProceed();
            } else if (api.isUserResolvableError(result)) {
                // Cleared so that returning from the resolution dialog makes onResume run the
                // whole check again.
                checkStarted = false;
                api.showErrorDialogFragment(this, result, 1000);
            } else {
                showToast(api.getErrorString(result));
                handleBackPress();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public abstract File getStorageDir();

    private void openMemoryCardSettings() {
        // Cleared for the same reason, so the storage check reruns after the user comes back from
        // settings.
        checkStarted = false;
        startActivityForResult(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS), 0);
    }

    //#### Activity Overrides


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = createBinding();
        setContentView(binding.getRoot());
        applyRtlLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed, so the splash can be left only through handleBackPress.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            try {
                if (NetworkUtils.isAllGranted(grantResults)) {
                    checkStorageThenProceed();
                } else {
                    onPermissionDenied();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                // A failure while reading the grant results counts as a denial and finishes the
                // activity.
                onPermissionDenied();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!checkStarted && autoCheckEnabled) {
            checkStarted = true;
            checkPlayServices();
        }
    }

    @Override
    public boolean handleBackPress() {
        onBeforeExit();
        finish();
        return true;
    }

}
