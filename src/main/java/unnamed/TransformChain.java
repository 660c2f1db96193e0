/*
 * Transition set that plays its three child transitions one after another, all configured in its
 * constructor.
 */
package unnamed;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

public class TransformChain extends TransitionSet {

    /**
     * Runs in sequence: Fade(OUT), ChangeBounds and Fade(IN), in that order.
     */
    public TransformChain(){
        super();
        buildTransforms();
    }

    private void buildTransforms(){
        // Sequential ordering makes each transition start only after the previous one ends; the
        // default ordering would run them together.
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(Fade.IN));
    }
}
