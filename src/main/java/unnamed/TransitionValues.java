package unnamed;

import android.view.View;

import androidx.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Property values captured for a view.
 */
public class TransitionValues {

    /**
     * The View with the values stored in this TransitionValues object.
     */
    public View view;

    /**
     * The captured values, keyed by property name.
     */
    public final Map<String, Object> values = new HashMap<>();

    /**
     * The transitions that use this TransitionValues instance.
     */
    final ArrayList<Transition> mTargetedTransitions = new ArrayList<>();

    /**
     * Leaves view null. hashCode dereferences view, so set it before hashing.
     */
    @Deprecated
    public TransitionValues() {
    }

    public TransitionValues(View view) {
        this.view = view;
    }

    /**
     * Views compare by identity, while captured values compare by content.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof TransitionValues) {
            TransitionValues otherValues = (TransitionValues) other;
            return this.view == otherValues.view &&
                    this.values.equals(otherValues.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: combines the view's and the values' hashes.
        return 31 * view.hashCode() + values.hashCode();
    }

    @Override
    public String toString() {
        String returnValue = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
        returnValue += "    view = " + view + "\n";
        returnValue += "    values:";
        for (String s : values.keySet()) {
            returnValue += "    " + s + ": " + values.get(s) + "\n";
        }
        return returnValue;
    }
}
