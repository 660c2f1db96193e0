/*
 * Robolectric tests of YPYFragmentActivity's base behaviour: how back is handled with and without
 * exit-on-back, how the toolbar is coloured, and which fragment tags are kept in saved state. Each
 * test builds its own activity through setup.
 */
package com.teldalio.pulse.ypylibs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.teldalio.pulse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YPYFragmentActivityTest {

    @Test
    public void backAsksBeforeClosingUnlessExitOnBackIsSet() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        YPYFragmentActivity screen = Robolectric.buildActivity(YPYFragmentActivity.class).setup().get();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The looper is idled before the latest dialog is read, so any posted work that shows it
        // has run. Confirming the dialog finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screen.isFinishing());

        YPYFragmentActivity other = Robolectric.buildActivity(YPYFragmentActivity.class).setup().get();
        // With exit on back, the first press leaves the screen open and the second finishes it.
        other.setExitOnBack(true);
        other.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(other.isFinishing());
        other.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(other.isFinishing());
    }

    @Test
    public void toolbarTakesOpaqueColors() {
        YPYFragmentActivity screen = Robolectric.buildActivity(YPYFragmentActivity.class).setup().get();
        Toolbar toolbar = new Toolbar(screen);
        // The toolbar gets the my_toolbar id, the one setupToolbarWithColors is expected to find.
        toolbar.setId(R.id.my_toolbar);
        screen.setContentView(toolbar);
        // Both colours are fully opaque (alpha FF). The background becomes a ColorDrawable, and
        // the overflow icon is tinted with SRC_ATOP.
        screen.setupToolbarWithColors(0xFF336699, 0xFFFFCC00, false);
        assertEquals(0xFF336699, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(new PorterDuffColorFilter(0xFFFFCC00, PorterDuff.Mode.SRC_ATOP),
                toolbar.getOverflowIcon().getColorFilter());
    }

    @Test
    public void aSavedFragmentNoLongerPresentIsNotTrackedAgain() {
        YPYFragmentActivity screen = Robolectric.buildActivity(YPYFragmentActivity.class).setup().get();
        screen.initFragmentList();
        Bundle saved = new Bundle();
        // A tag is saved with no matching fragment present. After restoring it, saving again
        // writes no tag list at all.
        saved.putStringArrayList("key_fragment_tags", new ArrayList<>(List.of("TAG_FRAGMENT_SEARCH")));
        screen.restoreFragments(saved);
        Bundle again = new Bundle();
        screen.onSaveInstanceState(again);
        assertNull(again.getStringArrayList("key_fragment_tags"));
    }
}
