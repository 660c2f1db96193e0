package unnamed;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages of the tab pager: one fragment per tab, in the order of the list. The tabs themselves are
 * added to the TabLayout by the screen. Pages the system restored for the pager are removed, so
 * the screen's own fragments are the ones shown.
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public TabFragmentAdapter(FragmentManager manager, ArrayList<Fragment> fragments, ViewPager viewPager) {
        // Only the visible page is resumed. The others stay started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            // The pager tags its pages "android:switcher:<pager id>:<item id>". Restored ones
            // would be reattached instead of the fragments in the list. A null tag reads as
            // "null".
            if (String.valueOf(fragment.getTag()).startsWith("android:switcher:" + viewPager.getId() + ":")) {
                transaction.remove(fragment);
            }
        }
        // Committed now, so the removals are done before the pager asks for pages.
        transaction.commitNowAllowingStateLoss();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Item ids default to the position, so the list's order must not change once pages exist.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
