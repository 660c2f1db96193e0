package com.teldalio.pulse.ypylibs.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teldalio.pulse.ypylibs.activity.YPYFragmentActivity;

/**
 * Base of the app's stacked and tab fragments. The activity adds a stacked fragment over the one
 * it hides and writes that one's id or tag into the arguments ("id_fragment", "name_fragment"),
 * so going back shows it again.
 */
public abstract class YPYFragment extends Fragment {
    protected String screenName;
    private int idFragment;
    private String nameFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a re-created fragment keeps what it saved rather
        // than its first arguments.
        onRestoreState(savedInstanceState != null ? savedInstanceState : getArguments());
    }

    /**
     * Reads the screen name and the hidden fragment's id and tag: from the arguments on the first
     * creation, from the saved state on a re-creation.
     */
    public void onRestoreState(Bundle state) {
        if (state != null) {
            screenName = state.getString("name_screen");
            // 0 means no id was stored for the hidden fragment, and its tag is tried instead.
            idFragment = state.getInt("id_fragment", 0);
            nameFragment = state.getString("name_fragment");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name_screen", screenName);
        outState.putInt("id_fragment", idFragment);
        outState.putString("name_fragment", nameFragment);
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * True when the fragment handles Back itself.
     */
    public boolean consumeBackPress() {
        return false;
    }

    /**
     * Removes this fragment and shows again the one it was added over, with that one's title.
     */
    public void backToPrevious(YPYFragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The removal and the show of the previous fragment are committed together in one
        // transaction.
        transaction.remove(this);
        Fragment previous = null;
        // The id is looked up first and the tag only when no id was stored, so if both are set the
        // tag is ignored.
        if (idFragment != 0) {
            previous = manager.findFragmentById(idFragment);
        } else if (!TextUtils.isEmpty(nameFragment)) {
            previous = manager.findFragmentByTag(nameFragment);
        }
        if (previous != null) {
            transaction.show(previous);
            if (previous instanceof YPYFragment && !TextUtils.isEmpty(((YPYFragment) previous).getScreenName())) {
                activity.setActionBarTitle(((YPYFragment) previous).getScreenName());
            }
        }
        // commit() throws IllegalStateException once the activity has saved its state, so call
        // this only while the activity is active.
        transaction.commit();
    }

    /**
     * The tab became the selected one.
     */
    public abstract void onFragmentSelected();

    /**
     * Marks the tab shown first, which loads without being selected.
     */
    public abstract void setSelectedTab(boolean selected);

    public abstract void startSearch(String query);
}
