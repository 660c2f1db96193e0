package com.teldalio.pulse.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.teldalio.pulse.R;
import com.teldalio.pulse.XRadioFragmentActivity;
import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.ypylibs.imageloader.GlideImageLoader;

import unnamed.PlayerManager;
import unnamed.PreferenceStore;

/**
 * The expanded player in the bottom sheet: cover, station and song, play/previous/next,
 * favourite, sleep timer and volume. The screen calls it on each player event.
 */
public class FragmentDragDrop extends Fragment {
    private XRadioFragmentActivity<?> activity;
    private AudioManager audioManager;
    private ImageView imgCover;
    private TextView tvRadioName;
    private TextView tvRadioInfo;
    private TextView tvSleepTimer;
    private ImageView btnPlay;
    private ImageView btnFavorite;
    private View progressLoading;
    private SeekBar seekBarVolume;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drag_drop, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (XRadioFragmentActivity<?>) requireActivity();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        imgCover = view.findViewById(R.id.img_cover);
        tvRadioName = view.findViewById(R.id.tv_radio_name);
        tvRadioInfo = view.findViewById(R.id.tv_radio_info);
        tvSleepTimer = view.findViewById(R.id.tv_sleep_timer);
        btnPlay = view.findViewById(R.id.btn_play);
        btnFavorite = view.findViewById(R.id.btn_favorite);
        progressLoading = view.findViewById(R.id.progress_loading);
        seekBarVolume = view.findViewById(R.id.seek_bar_volume);

        btnPlay.setOnClickListener(v -> activity.sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK"));
        view.findViewById(R.id.btn_prev).setOnClickListener(v -> activity.sendPlayerAction(".action.ACTION_PREVIOUS"));
        view.findViewById(R.id.btn_next).setOnClickListener(v -> activity.sendPlayerAction(".action.ACTION_NEXT"));
        view.findViewById(R.id.btn_sleep).setOnClickListener(v -> activity.showSleepModeDialog());
        view.findViewById(R.id.img_volume_down).setOnClickListener(v -> decreaseVolume());
        view.findViewById(R.id.img_volume_up).setOnClickListener(v -> increaseVolume());
        btnFavorite.setOnClickListener(v -> {
            RadioModel radio = currentRadio();
            if (radio != null) {
                activity.toggleFavorite(radio, 5, !radio.isFavorite());
            }
        });
        seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        updateBackground();
        updateInfo(true);
    }

    private RadioModel currentRadio() {
        return (RadioModel) PlayerManager.getInstance().getCurrentModel();
    }

    private boolean hasView() {
        return getView() != null;
    }

    public void updatePlayState(boolean playing) {
        if (hasView()) {
            btnPlay.setImageResource(playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
        }
    }

    /**
     * While loading, the progress replaces the play button.
     */
    public void showLoading(boolean loading) {
        if (hasView()) {
            progressLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            btnPlay.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void onLoadingFinished() {
        updatePlayState(PlayerManager.getInstance().isPlaying());
    }

    /**
     * Shows the current station with its song (or artist); a new station also refreshes the
     * favourite and the volume.
     */
    public void updateInfo(boolean newStation) {
        RadioModel radio = currentRadio();
        if (!hasView() || radio == null) {
            return;
        }
        tvRadioName.setText(radio.getName());
        String info = !TextUtils.isEmpty(radio.getSongInfo()) ? radio.getSongInfo() : radio.getArtistInfo();
        tvRadioInfo.setText(TextUtils.isEmpty(info) ? getString(R.string.title_unknown) : info);
        if (newStation) {
            updateFavorite(radio.getId(), radio.isMusicFile(), radio.isFavorite());
            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * The time left of the sleep timer in ms; 0 or less hides it.
     */
    public void updateSleepTime(long millisLeft) {
        if (hasView()) {
            tvSleepTimer.setVisibility(millisLeft > 0 ? View.VISIBLE : View.GONE);
            tvSleepTimer.setText(millisLeft > 0 ? activity.formatDuration(millisLeft) : "");
        }
    }

    /**
     * The song's cover, else the station's image.
     */
    public void updateArtwork(String url) {
        if (!hasView()) {
            return;
        }
        RadioModel radio = currentRadio();
        if (TextUtils.isEmpty(url) && radio != null) {
            url = radio.getArtWork(activity.dataManager.getBaseUrl());
        }
        GlideImageLoader.displayImage(activity, imgCover, url, R.drawable.ic_big_rect_img_default);
    }

    public void onPlaybackEnded() {
        updatePlayState(false);
        showLoading(false);
    }

    /**
     * The theme's gradient behind the panel.
     */
    public void updateBackground() {
        if (!hasView()) {
            return;
        }
        int start = activity.parseColor(PreferenceStore.getGradientStartColor(activity));
        int end = activity.parseColor(PreferenceStore.getGradientEndColor(activity));
        if (start != 0 || end != 0) {
            getView().setBackground(activity.createGradientDrawable(start, 0, end));
        }
    }

    public void onPanelExpanded() {
        updateInfo(true);
        updatePlayState(PlayerManager.getInstance().isPlaying());
    }

    public void increaseVolume() {
        changeVolume(AudioManager.ADJUST_RAISE);
    }

    public void decreaseVolume() {
        changeVolume(AudioManager.ADJUST_LOWER);
    }

    private void changeVolume(int direction) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        if (hasView()) {
            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Marks the favourite button when the item is the one playing.
     */
    public void updateFavorite(long id, boolean isMusicFile, boolean isFavorite) {
        RadioModel radio = currentRadio();
        if (hasView() && radio != null && radio.getId() == id && radio.isMusicFile() == isMusicFile) {
            radio.setFavorite(isFavorite);
            btnFavorite.setImageResource(isFavorite ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp);
        }
    }
}
