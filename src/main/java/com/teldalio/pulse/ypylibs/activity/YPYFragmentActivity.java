/*
 * Base activity that gathers common screen plumbing: toolbar and search view tinting, a modal
 * progress dialog, confirm dialogs, RecyclerView setup, a background image or gradient, fragment
 * tracking and back key handling. Subclasses call initFragmentList before adding fragments, so
 * that addFragmentWithReplace, popFragment, restoreFragments and onSaveInstanceState share one
 * ordered list; while it is null those methods add, save or restore nothing. A back key press goes
 * through onKeyDown in this order: an expanded search view collapses, then tracked YPYFragments
 * may consume it, then either an exit dialog or a double-press exit runs, depending on exitOnBack.
 * onCreate builds the progress dialog, icon colors, home indicator and blur transform that later
 * methods rely on, and onDestroy dismisses the dialog, releases the state view and unregisters the
 * connectivity receiver.
 */
package com.teldalio.pulse.ypylibs.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.teldalio.pulse.ypylibs.fragment.YPYFragment;
import com.teldalio.pulse.ypylibs.imageloader.target.GlideViewGroupTarget;
import com.teldalio.pulse.ypylibs.view.DividerItemDecoration;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.PreferenceStore;
import unnamed.NetworkUtils;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.RequestOptions;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.teldalio.pulse.R;
import unnamed.ScreenUtils;
import unnamed.SearchListener;
import unnamed.StateViewController;
import unnamed.Sdk;

/**
 * Subclasses customise it through the empty hooks onBeforeExit, onRtlChanged and createStateView,
 * and by overriding handleBackPress.
 */
public class YPYFragmentActivity extends AppCompatActivity {

    /**
     * Called from each connectivity broadcast while the receiver is registered, with the
     * NetworkUtils.isOnline result rather than data read from the intent.
     */
    public interface ConnectivityCallback {
        void onConnectivityChanged(boolean isConnected);
    }

    /**
     * Non-null only while registered; it also acts as the guard that lets
     * registerConnectivityCallback register only once, and onDestroy clears it.
     */
    private ConnectivityReceiver connectivityReceiver;
    private ConnectivityCallback connectivityCallback;

    /**
     * Created once in onCreate and reused for every loading message; it cannot be cancelled and
     * its key listener consumes the back key.
     */
    private Dialog progressDialog;

    /**
     * Stays 0 when ScreenUtils.getScreenSize returns null or an array that does not hold exactly
     * two values.
     */
    private int screenWidth;

    /**
     * Both fields hold the state of the double-press exit in handleBackPressExit: the time of the
     * previous press and whether one is pending.
     */
    private long lastBackPressTime = 0;
    private int backPressCount = 0;
    /**
     * When true, onKeyDown uses the double-press toast path; when false (the default) it shows the
     * exit dialog.
     */
    private boolean exitOnBack;

    /**
     * Null until initFragmentList; the order of entries matters, because getFirstFragmentTag reads
     * index 0 and popFragment removes the last entry.
     */
    public ArrayList<Fragment> fragments;

    /**
     * Back arrow, or forward arrow when NetworkUtils reports RTL, tinted with actionBarIconColor
     * in onCreate; setupToolbarWithColors may tint it again before showHomeAsUp installs it.
     */
    public Drawable homeIndicator;

    /**
     * Read from resources in onCreate; it is the default tint for the toolbar title, overflow
     * icon, home indicator and every search view part.
     */
    public int actionBarIconColor;
    public int iconColor;

    /**
     * Radius 10 blur applied to downloaded backgrounds; it is created in onCreate, so
     * setBackgroundImage relies on onCreate having run.
     */
    private BlurTransformation imageTransform;

    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public static final int[] EMPTY_STATE_SET = {};

    /**
     * Assigned only by setupSearchView; every use in this class checks it for null first.
     */
    public SearchView searchView;

    /**
     * Filled by initStateView; when it is null, setStateLoading runs its callback at once and
     * setLoadingContainer hides the container.
     */
    public StateViewController stateView;

    public ViewGroup loadingContainer;
    /**
     * Both dialog buttons go through these helpers, which only run the callback when one was
     * given; the dialog and action arguments are not read.
     */
    private static void onPositiveClick(final ActionCallback callback,
                                        MaterialDialog materialDialog,
                                        DialogAction dialogAction) {
        if (callback != null) {
            callback.onAction();
        }
    }

    private static void onNegativeClick(final ActionCallback callback,
                                        MaterialDialog materialDialog,
                                        DialogAction dialogAction) {
        if (callback != null) {
            callback.onAction();
        }
    }

    /**
     * Used as the progress dialog key listener: returning true for back consumes the key, so it
     * neither closes the dialog nor reaches the activity, while other keys pass on.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**
     * Expands the search field before telling the listener, so the listener sees an expanded view.
     */
    private void onSearchClick(final SearchListener listener, View searchButton) {
        searchView.onActionViewExpanded();
        if (listener != null) {
            listener.onExpand();
        }
    }

    /**
     * Returning true tells SearchView that the close was handled here, so its own default close
     * handling is skipped.
     */
    private static boolean onSearchClose(final SearchListener listener) {
        if (listener != null) {
            listener.onClose();
        }
        return true;
    }

    /**
     * Positive action of the exit dialog: the hook runs before finish so subclasses can still use
     * the activity.
     */
    private void exitApp() {
        onBeforeExit();
        finish();
    }

    /**
     * Empty hook run just before finish on both exit paths, the dialog and the double press.
     */
    public void onBeforeExit() {

    }

    // A second back press within two seconds closes the activity.
    private void handleBackPressExit() {
        // Worked case: a first press at t=0 finds count 0, records t, shows the toast and sets
        // count 1; a second press at t=1500 gives a diff of 1500, at most 2000, and finishes; a
        // second press at t=3000 gives 3000, so count resets to 0 and that press starts a new
        // window.
        if (backPressCount >= 1) {
            long now = System.currentTimeMillis();
            long diffTime = now - lastBackPressTime;
            if (diffTime <= 2000) {
                onBeforeExit();
                finish();
                return;
            }
            backPressCount = 0;
        }
        // The time is recorded only after the check above, so it always marks the press that opens
        // the current window.
        lastBackPressTime = System.currentTimeMillis();
        showToastResId(R.string.info_press_again_to_exit);
        backPressCount++;
    }

    /**
     * Empty hook, run by applyRtlLayout only right after the layout direction is switched to RTL.
     */
    public void onRtlChanged() {

    }

    /**
     * Only the first callback takes effect: later calls return here while the receiver is
     * registered, even with a different callback.
     */
    public void registerConnectivityCallback(ConnectivityCallback callback) {
        if (connectivityReceiver != null) {
            return;
        }
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Sdk decides whether the overload with an export flag is required; otherwise the plain
        // two-argument form is used.
        if (Sdk.requiresReceiverExportFlag()) {
            registerReceiver(connectivityReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, intentFilter);
        }
        // The callback is set after registration; onReceive checks it for null, so an early
        // broadcast is simply skipped.
        connectivityCallback = callback;
    }

    /**
     * Width captured once in onCreate, or 0 when the screen size was unavailable.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Returns null for resId 0, for a drawable that failed to load (its exception is printed) and
     * for a null result, so callers must check.
     */
    public Drawable getDrawableCompat(int resId) {
        if (resId != 0) {
            try {
                Drawable drawable = AppCompatResources.getDrawable(this, resId);
                if (drawable != null) {
                    return drawable;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Inner class so it can read the activity's connectivityCallback at delivery time and pass the
     * activity as the context for NetworkUtils.isOnline.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectivityCallback != null) {
                connectivityCallback.onConnectivityChanged(NetworkUtils.isOnline(YPYFragmentActivity.this));
            }
        }
    }

    /**
     * Passing false leaves the window flags untouched. For setStatusBarColor to take effect, the
     * window must draw system bar backgrounds and not be translucent, hence the flag changes
     * first.
     */
    public void setTransparentStatusBar(boolean makeTransparent) {
        if (!Sdk.supportsStatusBarColor()) {
            return;
        }
        if (makeTransparent) {
            getWindow().addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Only switches to RTL; when NetworkUtils.isRtl is false the direction is left as it is and
     * the hook does not run. Exceptions are printed and swallowed.
     */
    public void applyRtlLayout() {
        try {
            if (NetworkUtils.isRtl()) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                onRtlChanged();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * setSystemUiVisibility replaces the whole flag set, so either branch also clears any other
     * system UI flags set on the decor view.
     */
    public void setLightStatusBar(boolean makeLight) {
        try {
            if (Sdk.supportsLightStatusBar()) {
                View view = getWindow().getDecorView();
                if (makeLight) {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The item_progress_bar layout must contain tv_message, since showLoadingMessage looks that
     * view up on each call.
     */
    private void createProgressDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.item_progress_bar);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener((dialogInterface, keyCode, event) -> isBackKey(dialogInterface, keyCode, event));
    }

    /**
     * replace is the container view id of a fragment to hide under the new one.
     */
    public void addFragment(String tag,
                            int container,
                            String className,
                            int replace,
                            Bundle args) {
        addFragmentWithReplace(tag, container, className, replace, null, args);
    }

    /**
     * Same as addFragment, but the fragment to hide is found by its tag.
     */
    public void addFragmentByTag(String tag,
                                 int container,
                                 String className,
                                 String replaceTag,
                                 Bundle args) {
        addFragmentWithReplace(tag, container, className, 0, replaceTag, args);
    }

    /**
     * Adds a fragment by class name on top of another instead of replacing it, so the hidden
     * fragment stays added and keeps its state.
     */
    public void addFragmentWithReplace(String tag,
                                       int container,
                                       String className,
                                       int replace,
                                       String replaceTag,
                                       Bundle args) {
        // A non-empty tag acts as a duplicate guard: if a fragment tagged "home" already exists,
        // nothing is added or tracked. An empty tag skips the check.
        if (!TextUtils.isEmpty(tag) && getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The keys tell the new fragment what it covers; with null args nothing is written and the
        // fragment gets null arguments.
        if (args != null) {
            if (replace != 0) {
                args.putInt("id_fragment", replace);
            }
            if (!TextUtils.isEmpty(replaceTag)) {
                args.putString("name_fragment", replaceTag);
            }
        }
        // className must name a Fragment subclass that FragmentFactory can create reflectively,
        // which needs a public no-argument constructor.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(args);
        // Tracked before commit, so the list already holds the fragment while the transaction is
        // still pending; this does nothing if initFragmentList was not called.
        trackFragment(fragment);
        transaction.add(container, fragment, tag);
        // The id and the tag may both be given, and each fragment found is hidden in the same
        // transaction.
        if (replace != 0) {
            Fragment replaceFragment = getSupportFragmentManager().findFragmentById(replace);
            if (replaceFragment != null) {
                transaction.hide(replaceFragment);
            }
        }
        if (!TextUtils.isEmpty(replaceTag)) {
            Fragment replaceFragment = getSupportFragmentManager().findFragmentByTag(replaceTag);
            if (replaceFragment != null) {
                transaction.hide(replaceFragment);
            }
        }
        // commit only schedules the transaction, so a findFragmentByTag right after this call may
        // not see the new fragment yet.
        transaction.commit();
    }

    /**
     * Acts only when the field is expanded. The query is cleared with submit set to false, so no
     * search is fired before the field is iconified and the keyboard is hidden.
     */
    public void collapseSearchView() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchView.onActionViewCollapsed();
            NetworkUtils.hideKeyboard(this, searchView);
        }
    }

    public void hideLoadingContainer() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * An elevation of 0 removes the action bar shadow.
     */
    public void removeActionBarElevation() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0f);
        }
    }

    /**
     * resId must be a valid string resource, since the lookup throws for an unknown id.
     */
    public void setActionBarTitleRes(int resId) {
        String title = getResources().getString(resId);
        setActionBarTitle(title);
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setActionBarColor(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void setExitOnBack(boolean enableExit) {
        this.exitOnBack = enableExit;
    }


    /**
     * With a state view, the container and swipe flag go to it; without one, the container is
     * hidden, since nothing would toggle it.
     */
    public void setLoadingContainer(final ViewGroup container, boolean enableSwipe) {
        loadingContainer = container;
        if (stateView != null) {
            stateView.setContainer(container, enableSwipe);
        } else {
            hideLoadingContainer();
        }
    }

    /**
     * findViewById may return null; it is passed on, and hideLoadingContainer checks for null.
     */
    public void setLoadingContainerById(int containerId, boolean enableSwipe) {
        setLoadingContainer(findViewById(containerId), enableSwipe);
    }

    /**
     * A saved background URL takes priority; otherwise a gradient is built from the saved colors.
     * With neither, the layout background is left as it is, and any exception is printed.
     */
    public void setBackgroundImage(RelativeLayout layout) {
        if (layout != null) {
            try {
                // The subclass only delegates to the parent target, which places the bitmap on the
                // layout.
                GlideViewGroupTarget target = new GlideViewGroupTarget(this, layout) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                    }
                };
                String bgUrl = PreferenceStore.getBackgroundUrl(YPYFragmentActivity.this);
                if (!TextUtils.isEmpty(bgUrl)) {
                    RequestOptions options = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_bg_app)
                            .transform(imageTransform)
                            .priority(Priority.HIGH);
                    // The load runs asynchronously and is tied to this activity through
                    // with(this); the placeholder shows until the blurred, center-cropped bitmap
                    // arrives.
                    Glide
                            .with(this)
                            .asBitmap()
                            .apply(options)
                            .load(Uri.parse(bgUrl))
                            .into(target);
                } else {
                    // No background image set: fall back to a gradient of the configured colors
                    String firstColor = PreferenceStore.getGradientStartColor(this);
                    int gradientDirection = PreferenceStore.getGradientDirection(this);
                    String secondColor = PreferenceStore.getGradientEndColor(this);
                    // One color is enough: an empty or unparsable one becomes 0, which is
                    // transparent, so "#FF0000" with an empty end color fades from red to
                    // transparent.
                    if (!TextUtils.isEmpty(firstColor) || !TextUtils.isEmpty(secondColor)) {
                        // The stored direction number is mapped to an Orientation by NetworkUtils.
                        Orientation orientation = NetworkUtils.toGradientOrientation(gradientDirection);
                        GradientDrawable gradientDrawable = createGradientDrawable(
                                parseColor(firstColor),
                                0,
                                parseColor(secondColor),
                                orientation);
                        layout.setBackground(gradientDrawable);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Default orientation runs from top-left to bottom-right.
     */
    public GradientDrawable createGradientDrawable(int firstColor,
                                                   int middleColor,
                                                   int endColor) {
        return createGradientDrawable(firstColor, middleColor, endColor, Orientation.TL_BR);
    }

    // A middle color of 0 gives a two-color gradient.
    public GradientDrawable createGradientDrawable(int firstColor,
                                                   int middleColor,
                                                   int endColor,
                                                   Orientation orientation) {
        // The sentinel is 0, so passing Color.TRANSPARENT as the middle color also gives only two
        // stops, for example {start, end}.
        if (middleColor == 0) {
            return new GradientDrawable(orientation, new int[] {firstColor, endColor});
        } else {
            return new GradientDrawable(orientation, new int[] {firstColor, middleColor, endColor});
        }
    }

    /**
     * Asks tracked YPYFragments from oldest to newest; the first one that consumes the press stops
     * the loop, and other fragment types are skipped.
     */
    public boolean isBackHandledByFragment() {
        boolean isHandled = false;
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : fragments) {
                if (f instanceof YPYFragment) {
                    if (((YPYFragment)f).consumeBackPress()) {
                        isHandled = true;
                        break;
                    }
                }
            }
        }
        return isHandled;
    }

    // Re-attaches the tracked fragments by the tags saved in onSaveInstanceState.
    public void restoreFragments(Bundle savedInstanceState) {
        // Requires initFragmentList first, otherwise nothing is restored. Entries are appended, so
        // it expects a newly initialised list.
        if (savedInstanceState != null && fragments != null) {
            ArrayList<String> fragmentTags = savedInstanceState.getStringArrayList("key_fragment_tags");
            if (fragmentTags != null && fragmentTags.size() > 0) {
                for (String tag : fragmentTags) {
                    Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
                    // A fragment saved without a tag, or no longer present, is not tracked again.
                    if (f != null) {
                        fragments.add(f);
                    }
                }
            }
        }
    }

    /**
     * Only strings that start with "#" and have at least 7 characters are parsed, such as
     * "#FF8800" or "#80FF8800"; "#F80" returns 0 without parsing, and a parse exception is printed
     * and also gives 0.
     */
    public int parseColor(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                if (text.startsWith("#") && text.length() >= 7) {
                    return Color.parseColor(text);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public void showToastResId(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the shared progress dialog with the default loading string.
     */
    public void showLoading() {
        showLoadingWithResId(R.string.info_loading);
    }

    /**
     * "Yes" runs exitApp; "No" has a null callback, so autoDismiss just closes the dialog.
     */
    public void showExitDialog() {
        final int yesRes = R.string.title_yes;
        final int noRes = R.string.title_no;
        final int titleRes = R.string.title_confirm;
        createConfirmDialog(
                R.mipmap.ic_launcher,
                titleRes,
                yesRes,
                noRes,
                getString(R.string.info_close_app),
                () -> exitApp(),
                null).show();
    }

    /**
     * Exceptions from dismiss are printed and ignored, so onDestroy can call it without extra
     * checks.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without a state view the callback runs at once, so callers continue the same way either way.
     */
    public void setStateLoading(boolean show, final ActionCallback callback) {
        if (stateView != null) {
            stateView.show(show, callback);
        } else {
            if (callback != null) {
                callback.onAction();
            }
        }
    }

    /**
     * Does nothing before onCreate has built the dialog; if the dialog is already showing, only
     * its text changes.
     */
    public void showLoadingMessage(String message) {
        if (progressDialog != null) {
            TextView tvMessage = progressDialog.findViewById(R.id.tv_message);
            tvMessage.setText(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * A background or icon color of -1 means "keep the default". This is why -1 is passed here.
     */
    public void setupToolbar(int background) {
        // -1 for the icon color selects actionBarIconColor, and no up button is shown.
        setupToolbarWithColors(background, -1, false);
    }

    /**
     * Does nothing unless the layout has R.id.my_toolbar. Because -1 is the sentinel and also
     * equals opaque white as a color int, opaque white cannot be passed explicitly for either
     * color.
     */
    public void setupToolbarWithColors(int background, int iconColor, boolean showUp) {
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            if (background != -1) {
                setActionBarColor(background);
            }
            Drawable overflowIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_more_vert_white_24dp);
            // Worked case: setupToolbarWithColors(0xFF000000, -1, true) sets a black bar, tints
            // the title, overflow and home icons with actionBarIconColor, and then shows the up
            // button.
            int color = actionBarIconColor;
            if (iconColor != -1) {
                color = iconColor;
            }
            myToolbar.setTitleTextColor(color);
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(color, Mode.SRC_ATOP);
            }
            myToolbar.setOverflowIcon(overflowIcon);
            // Tinting the shared home indicator here, before showHomeAsUp, means the installed
            // arrow already has the chosen color.
            if (homeIndicator != null) {
                homeIndicator.setColorFilter(color, Mode.SRC_ATOP);
            }
            if (showUp) {
                showHomeAsUp();
            }
        }
    }

    public void setupToolbarDefault(int background, boolean showUp) {
        setupToolbarWithColors(background, -1, showUp);
    }

    /**
     * Enables both the up display and the home button; the custom indicator is used only if it
     * loaded in onCreate.
     */
    public void showHomeAsUp() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            if (homeIndicator != null) {
                getSupportActionBar().setHomeAsUpIndicator(homeIndicator);
            }
        }
    }

    /**
     * The horizontal divider goes with argument 1 and the vertical one with 0, as in the other
     * setup methods. Existing decorations are not removed, so calling it again adds more dividers.
     */
    public void setupGridRecyclerView(RecyclerView recyclerView,
                                      int columnCount,
                                      Drawable dividerHorizontal,
                                      Drawable dividerVertical) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
        if (dividerHorizontal != null) {
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(this, 1, dividerHorizontal));
        }
        if (dividerVertical != null) {
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(this, 0, dividerVertical));
        }
    }

    /**
     * Vertical list with an optional divider, passed with argument 1.
     */
    public void setupLinearRecyclerView(RecyclerView recyclerView,
                                        Drawable divider) {
        if (divider != null) {
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(this, 1, divider));
        }
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Unlike the grid setup, it first removes every existing decoration, so repeated calls do not
     * stack dividers.
     */
    public void setupStaggeredRecyclerView(RecyclerView recyclerView,
                                           int columnCount,
                                           Drawable dividerHorizontal,
                                           Drawable dividerVertical) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columnCount,
                StaggeredGridLayoutManager.VERTICAL));
        try {
            int count = recyclerView.getItemDecorationCount();
            if (count > 0) {
                // Removal runs from the last index down so the remaining indices stay valid; a
                // count of 3 removes 2, then 1, then 0.
                for (int i = (count - 1); i >= 0; i--) {
                    recyclerView.removeItemDecorationAt(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (dividerHorizontal != null) {
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(this, 1, dividerHorizontal));
        }
        if (dividerVertical != null) {
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(this, 0, dividerVertical));
        }
    }

    /**
     * Loads a fresh drawable on each call; when clear is true, color is ignored. A Button gets it
     * as background, an ImageView as image, and any other view is left unchanged, as is the view
     * when the icon fails to load.
     */
    public void tintIcon(View view, int color, int iconRef, boolean clear) {
        Drawable drawable = ContextCompat.getDrawable(this, iconRef);
        if (drawable == null) {
            return;
        }
        if (clear) {
            drawable.clearColorFilter();
        } else {
            drawable.setColorFilter(color, Mode.SRC_ATOP);
        }
        if (view instanceof Button) {
            view.setBackgroundDrawable(drawable);
        } else if (view instanceof ImageView) {
            ((ImageView)view).setImageDrawable(drawable);
        }
    }

    /**
     * Needs a menu item with searchMenuId whose action view is a SearchView. All parts are tinted
     * with actionBarIconColor, and listener may be null.
     */
    public void setupSearchView(Menu menu, int searchMenuId, final SearchListener listener) {
        MenuItem searchMenuItem = menu.findItem(searchMenuId);
        searchView = (SearchView) searchMenuItem.getActionView();
        final int colorText = actionBarIconColor;
        tintIcon(searchView.findViewById(androidx.appcompat.R.id.search_button),
                colorText,
                R.drawable.ic_search_white_24dp,
                false);
        tintIcon(searchView.findViewById(androidx.appcompat.R.id.search_close_btn),
                colorText,
                R.drawable.ic_close_white_24dp,
                false);
        EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        editText.setTextColor(colorText);
        editText.setHintTextColor(colorText);
        try {
            // The submit button lookup is wrapped separately, so a failure there does not stop the
            // listener setup below.
            ImageView submitButton = searchView.findViewById(androidx.appcompat.R.id.search_go_btn);
            if (submitButton != null) {
                submitButton.setColorFilter(colorText, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Collapsing clears the field, but s still holds the submitted text when it
                // reaches the listener.
                collapseSearchView();
                if (listener != null) {
                    listener.onQuerySubmit(s);
                }
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (listener != null) {
                    listener.onQueryChange(s);
                }
                return true;
            }
        });
        searchView.setOnSearchClickListener(view -> onSearchClick(listener, view));
        searchView.setOnCloseListener(() -> onSearchClose(listener));

        final int searchHintRef = R.string.title_search;
        searchView.setQueryHint(getString(searchHintRef));
        searchView.setSubmitButtonEnabled(true);
    }

    /**
     * Returns null here, so initStateView leaves stateView null unless a subclass overrides this.
     */
    public StateViewController createStateView() {
        return null;
    }

    public void showLoadingWithResId(int resId) {
        String message = getString(resId);
        showLoadingMessage(message);
    }

    /**
     * Null fragments are ignored, and nothing is tracked before initFragmentList.
     */
    public void trackFragment(Fragment fragment) {
        if (fragment != null && fragments != null) {
            fragments.add(fragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // The first mode is replaced by SOFT_INPUT_ADJUST_NOTHING on the next line, so only the
        // second call takes effect.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Built first so showLoading works from any point after onCreate.
        createProgressDialog();

        actionBarIconColor = getResources().getColor(R.color.icon_action_bar_color);
        iconColor = getResources().getColor(R.color.icon_color);

        int homeIndicatorRes = R.drawable.ic_arrow_back_white_24dp;
        if (NetworkUtils.isRtl()) {
            homeIndicatorRes = R.drawable.ic_arrow_next_white_24dp;
        }
        // The drawable may be null; every later use checks for that.
        homeIndicator = ContextCompat.getDrawable(this, homeIndicatorRes);
        if (homeIndicator != null) {
            homeIndicator.setColorFilter(actionBarIconColor, Mode.SRC_ATOP);
        }

        imageTransform = new BlurTransformation(10);

        int[] screenSize = ScreenUtils.getScreenSize(this);
        if (screenSize != null && screenSize.length == 2) {
            screenWidth = screenSize[0];
        }
    }

    @Override
    public void onBackPressed() {
        if (searchView != null && !searchView.isIconified()) {
            collapseSearchView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs after super; nulling the receiver matches the guard in
        // registerConnectivityCallback.
        super.onDestroy();
        dismissProgressDialog();
        if (stateView != null) {
            stateView.release();
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    /**
     * Default defers entirely to tracked fragments; overriding it changes both the back key and
     * the home button.
     */
    public boolean handleBackPress() {
        return isBackHandledByFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here in a fixed order: collapse search, then let fragments consume it,
        // then exit handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (searchView != null && !searchView.isIconified()) {
                collapseSearchView();
                return true;
            }

            if (handleBackPress()) {
                return true;
            }

            if (!exitOnBack) {
                showExitDialog();
            } else {
                handleBackPressExit();
            }
            // Always true, so the key is consumed here even when only a dialog or toast appeared.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // When no fragment consumes the home press, false is returned without calling super.
            return handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run before adding, tracking or restoring fragments; calling it again drops the current
     * entries.
     */
    public void initFragmentList() {
        fragments = new ArrayList<>();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved for a null or empty list; tags are saved in list order, including null
        // tags.
        if (fragments != null && fragments.size() > 0) {
            ArrayList<String> fragmentTags = new ArrayList<>();
            for (Fragment fragment : fragments) {
                fragmentTags.add(fragment.getTag());
            }
            outState.putStringArrayList("key_fragment_tags", fragmentTags);
        }
    }

    /**
     * Call after any setup the subclass's createStateView depends on.
     */
    public void initStateView() {
        stateView = createStateView();
    }

    /**
     * Returns null when the list is empty or its first entry is not a YPYFragment.
     */
    public String getFirstFragmentTag() {
        String firstTag = null;
        if (fragments != null && fragments.size() > 0) {
            Fragment first = fragments.get(0);
            if (first instanceof YPYFragment) {
                firstTag = first.getTag();
            }
        }
        return firstTag;
    }

    /**
     * Always removes the last tracked entry. It returns true only when that entry was a
     * YPYFragment, after calling its backToPrevious with this activity.
     */
    public boolean popFragment() {
        boolean popped = false;
        if (fragments != null && fragments.size() > 0) {
            int size = fragments.size();
            // Only the tracking list changes here; any fragment manager change is left to
            // backToPrevious.
            Fragment lastFragment = fragments.remove(size - 1);
            if (lastFragment != null && lastFragment instanceof YPYFragment) {
                ((YPYFragment)lastFragment).backToPrevious(this);
                popped = true;
            }
        }
        return popped;
    }

    /**
     * iconId -1 means no icon. Both callbacks may be null, and autoDismiss closes the dialog after
     * either button.
     */
    public MaterialDialog createConfirmDialog(int iconId,
                                              int titleRes,
                                              int positiveRes,
                                              int negativeRes,
                                              String message,
                                              final ActionCallback positiveCallback,
                                              final ActionCallback negativeCallback) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(titleRes);
        if (iconId != -1) {
            builder.iconRes(iconId);
        }
        final int bgColor = getResources().getColor(R.color.dialog_bg_color);
        final int textColor = getResources().getColor(R.color.dialog_color_text);
        builder.content(message);
        builder.backgroundColor(bgColor);
        builder.titleColor(textColor);
        builder.contentColor(textColor);
        // The confirm dialog uses colorAccent for the positive button, while createDialogBuilder
        // uses dialog_color_accent.
        builder.positiveColor(getResources().getColor(R.color.colorAccent));
        builder.negativeColor(getResources().getColor(R.color.dialog_color_secondary_text));
        builder.negativeText(negativeRes);
        builder.positiveText(positiveRes);
        builder.autoDismiss(true);
        builder.onPositive((materialDialog, dialogAction) -> onPositiveClick(positiveCallback, materialDialog, dialogAction));
        builder.onNegative((materialDialog, dialogAction) -> onNegativeClick(negativeCallback, materialDialog, dialogAction));
        return builder.build();
    }

    /**
     * Returns the builder so callers add content and callbacks; 0 for positiveRes or negativeRes
     * leaves that button out, and no icon is set.
     */
    public MaterialDialog.Builder createDialogBuilder(int titleRes, int positiveRes, int negativeRes) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        final int bgColor = getResources().getColor(R.color.dialog_bg_color);
        final int textColor = getResources().getColor(R.color.dialog_color_text);
        builder.backgroundColor(bgColor);
        builder.title(titleRes);
        builder.titleColor(textColor);
        builder.contentColor(textColor);
        builder.positiveColor(getResources().getColor(R.color.dialog_color_accent));
        if (positiveRes != 0) {
            builder.positiveText(positiveRes);
        }
        if (negativeRes != 0) {
            builder.negativeText(negativeRes);
        }
        builder.negativeColor(getResources().getColor(R.color.dialog_color_secondary_text));
        builder.autoDismiss(true);
        return builder;
    }
}
