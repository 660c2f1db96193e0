/*
 * Routes each menu-item setter to the right implementation. An item that implements
 * SupportMenuItem gets its own method, even on API 26 and later. A plain framework item gets the
 * matching MenuItem method only when the device runs API 26 or higher; on older versions the call
 * does nothing. The nested class holds every direct call to those API 26 framework methods, so
 * they are reached only after the version check has passed.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.ActionProvider;

public final class MenuItemCompatHelper {

    /**
     * Each method here passes its arguments straight to the same-named MenuItem method, which
     * exists from API 26. Callers must check Build.VERSION.SDK_INT >= 26 before using it.
     */
    static class MenuItemApi26Impl {

        /**
         * Returns the meta-state mask that must be held with the alphabetic shortcut character.
         */
        static int getAlphabeticModifiers(MenuItem menuItem) {
            return menuItem.getAlphabeticModifiers();
        }

        static CharSequence getContentDescription(MenuItem menuItem) {
            return menuItem.getContentDescription();
        }

        static ColorStateList getIconTintList(MenuItem menuItem) {
            return menuItem.getIconTintList();
        }

        static PorterDuff.Mode getIconTintMode(MenuItem menuItem) {
            return menuItem.getIconTintMode();
        }

        static int getNumericModifiers(MenuItem menuItem) {
            return menuItem.getNumericModifiers();
        }

        static CharSequence getTooltipText(MenuItem menuItem) {
            return menuItem.getTooltipText();
        }

        static MenuItem setAlphabeticShortcut(MenuItem menuItem, char c, int i) {
            return menuItem.setAlphabeticShortcut(c, i);
        }

        static MenuItem setContentDescription(MenuItem menuItem, CharSequence charSequence) {
            return menuItem.setContentDescription(charSequence);
        }

        static MenuItem setIconTintList(MenuItem menuItem, ColorStateList colorStateList) {
            return menuItem.setIconTintList(colorStateList);
        }

        static MenuItem setIconTintMode(MenuItem menuItem, PorterDuff.Mode mode) {
            return menuItem.setIconTintMode(mode);
        }

        static MenuItem setNumericShortcut(MenuItem menuItem, char c, int i) {
            return menuItem.setNumericShortcut(c, i);
        }

        /**
         * Follows the framework argument order: numeric char, alphabetic char, numeric modifiers,
         * then alphabetic modifiers.
         */
        static MenuItem setShortcut(MenuItem menuItem, char c, char c2, int i, int i2) {
            return menuItem.setShortcut(c, c2, i, i2);
        }

        static MenuItem setTooltipText(MenuItem menuItem, CharSequence charSequence) {
            return menuItem.setTooltipText(charSequence);
        }
    }

    /**
     * Only SupportMenuItem accepts an androidx ActionProvider, and there is no version fallback.
     * For any other item the provider is dropped and the same item is returned, so callers can
     * chain on the result either way.
     */
    public static MenuItem setSupportActionProvider(MenuItem menuItem, ActionProvider supportActionProvider) {
        if (menuItem instanceof SupportMenuItem) {
            return ((SupportMenuItem) menuItem).setSupportActionProvider(supportActionProvider);
        }
        return menuItem;
    }

    /**
     * The int is a KeyEvent meta-state mask for the shortcut. Support items are checked first, so
     * they use their own handling even on API 26 and later.
     */
    public static void setAlphabeticShortcut(MenuItem menuItem, char c, int i) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setAlphabeticShortcut(c, i);
        } else if (Build.VERSION.SDK_INT >= 26) {
            MenuItemApi26Impl.setAlphabeticShortcut(menuItem, c, i);
        }
    }

    /**
     * Below API 26 a framework item keeps no description, so the call is silently ignored.
     */
    public static void setContentDescription(MenuItem menuItem, CharSequence charSequence) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setContentDescription(charSequence);
        } else if (Build.VERSION.SDK_INT >= 26) {
            MenuItemApi26Impl.setContentDescription(menuItem, charSequence);
        }
    }

    /**
     * A null list is passed through unchanged to whichever implementation is chosen.
     */
    public static void setIconTintList(MenuItem menuItem, ColorStateList colorStateList) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setIconTintList(colorStateList);
        } else if (Build.VERSION.SDK_INT >= 26) {
            MenuItemApi26Impl.setIconTintList(menuItem, colorStateList);
        }
    }

    /**
     * The tint mode takes effect together with the tint list set by setIconTintList.
     */
    public static void setIconTintMode(MenuItem menuItem, PorterDuff.Mode mode) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setIconTintMode(mode);
        } else if (Build.VERSION.SDK_INT >= 26) {
            MenuItemApi26Impl.setIconTintMode(menuItem, mode);
        }
    }

    /**
     * Uses the same dispatch order as setAlphabeticShortcut, with the mask applying to the numeric
     * character.
     */
    public static void setNumericShortcut(MenuItem menuItem, char c, int i) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setNumericShortcut(c, i);
        } else if (Build.VERSION.SDK_INT >= 26) {
            MenuItemApi26Impl.setNumericShortcut(menuItem, c, i);
        }
    }

    /**
     * For a framework item on API 25 or lower, no tooltip is set and no error is raised.
     */
    public static void setTooltipText(MenuItem menuItem, CharSequence charSequence) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setTooltipText(charSequence);
        } else if (Build.VERSION.SDK_INT >= 26) {
            MenuItemApi26Impl.setTooltipText(menuItem, charSequence);
        }
    }
}
