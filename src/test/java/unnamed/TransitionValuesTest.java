/*
 * Checks the equality contract of TransitionValues: two instances on the same view with equal
 * values maps are equal and hash alike, a changed value breaks equality, and equal maps on
 * different views are still unequal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransitionValuesTest {

    @Test
    public void sameViewAndEqualValuesAreEqualWithEqualHashes() {
        View view = new View(RuntimeEnvironment.getApplication());
        TransitionValues first = new TransitionValues(view);
        TransitionValues second = new TransitionValues(view);
        first.values.put("android:alpha", 0.5f);
        second.values.put("android:alpha", 0.5f);
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());

        // Changing one entry to 1f after the first comparison shows that equality follows the
        // map's current contents.
        second.values.put("android:alpha", 1f);
        assertNotEquals(first, second);
    }

    @Test
    public void anotherViewWithEqualValuesIsNotEqual() {
        TransitionValues first = new TransitionValues(new View(RuntimeEnvironment.getApplication()));
        TransitionValues second = new TransitionValues(new View(RuntimeEnvironment.getApplication()));
        first.values.put("android:alpha", 0.5f);
        second.values.put("android:alpha", 0.5f);
        assertNotEquals(first, second);
    }
}
