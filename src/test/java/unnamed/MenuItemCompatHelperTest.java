/*
 * Tests MenuItemCompatHelper against two kinds of menu item under Robolectric: an appcompat
 * MenuItemImpl taken from a MenuBuilder, and a platform item taken from a PopupMenu's menu. Each
 * test calls the helper's static setters and then reads the item's own getters back, so together
 * they pin down what the helper passes on to each kind of item and what it drops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.view.ActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuItemCompatHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void supportItemTakesTheProviderAndTheAttributes() {
        MenuItemImpl item = (MenuItemImpl) new MenuBuilder(context).add("Search");
        ActionProvider provider = new ActionProvider(context) {
            @Override
            public View onCreateActionView() {
                return new View(context);
            }
        };
        // The setter returns the very item it was given, so calls can be chained; on the appcompat
        // item the provider is stored and comes back through getSupportActionProvider.
        assertSame(item, MenuItemCompatHelper.setSupportActionProvider(item, provider));
        assertSame(provider, item.getSupportActionProvider());

        // The shortcut character and its meta state are stored apart, so both the alphabetic
        // shortcut 's' and the META_ALT_ON modifiers are read back below.
        MenuItemCompatHelper.setAlphabeticShortcut(item, 's', KeyEvent.META_ALT_ON);
        MenuItemCompatHelper.setTooltipText(item, "Find");
        assertEquals('s', item.getAlphabeticShortcut());
        assertEquals(KeyEvent.META_ALT_ON, item.getAlphabeticModifiers());
        assertEquals("Find", item.getTooltipText());
    }

    @Test
    public void frameworkItemGetsTheAttributesButNoProvider() {
        // A platform item cannot hold an androidx ActionProvider, so the helper still hands the
        // item back but its platform action provider stays null.
        MenuItem item = new PopupMenu(context, new View(context)).getMenu().add("Search");
        ActionProvider provider = new ActionProvider(context) {
            @Override
            public View onCreateActionView() {
                return null;
            }
        };
        assertSame(item, MenuItemCompatHelper.setSupportActionProvider(item, provider));
        assertNull(item.getActionProvider());

        // The numeric shortcut, its modifiers and the content description still reach the platform
        // item, even though the provider did not.
        MenuItemCompatHelper.setNumericShortcut(item, '4', KeyEvent.META_CTRL_ON);
        MenuItemCompatHelper.setContentDescription(item, "Find a station");
        assertEquals('4', item.getNumericShortcut());
        assertEquals(KeyEvent.META_CTRL_ON, item.getNumericModifiers());
        assertEquals("Find a station", item.getContentDescription());
    }
}
