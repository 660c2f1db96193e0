package com.teldalio.pulse;

import android.content.Intent;

import com.teldalio.pulse.ypylibs.activity.YPYSplashActivity;

import java.io.File;

import unnamed.ActivitySplashBinding;
import unnamed.MediaRepository;
import unnamed.TaskExecutors;

/**
 * The launcher: once Play services and the storage are there, it loads the configuration and the
 * favourites off the main thread and opens the single-station or the multi-station screen.
 */
public class SplashActivity extends YPYSplashActivity<ActivitySplashBinding> {
    private boolean loading;

    @Override
    protected ActivitySplashBinding createBinding() {
        return ActivitySplashBinding.inflate(getLayoutInflater());
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public File getStorageDir() {
        return MediaRepository.getInstance(getApplicationContext()).getCacheRoot(this);
    }

    @Override
    public void onStorageReady() {
        if (loading) {
            return;
        }
        loading = true;
        MediaRepository repository = MediaRepository.getInstance(getApplicationContext());
        TaskExecutors.getInstance().getExecutor().execute(() -> {
            repository.loadConfiguration(getApplicationContext());
            repository.fetchAndCache(getApplicationContext(), 5);
            runOnUiThread(() -> {
                Class<?> screen = repository.isSingleApp() ? XSingleRadioMainActivity.class : XMultiRadioMainActivity.class;
                startActivity(new Intent(this, screen));
                finish();
            });
        });
    }
}
