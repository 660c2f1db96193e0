package unnamed;

public class TransformChain extends RequestBuilder {

    /**
     * Runs r(1), then ScaleTransform(2), CircleTransform and ScaleTransform(1), in that order.
     */
    public TransformChain(){
        super();
        buildTransforms();
    }

    private void buildTransforms(){
        r(1);
        f(new ScaleTransform(2))
                .f(new CircleTransform())
                .f(new ScaleTransform(1));
    }
}
