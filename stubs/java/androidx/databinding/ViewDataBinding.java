/*
 * Stub of androidx.databinding's ViewDataBinding (the databinding runtime is not served): the binding
 * base with only the members the app's bindings call. The generated mapper of the real library is a
 * registry here: each concrete binding registers a factory for its layout id.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import java.util.HashMap;
import java.util.Map;

public abstract class ViewDataBinding implements ViewBinding {

    /** Makes the concrete binding of one layout from its inflated root view. */
    public interface Factory {
        ViewDataBinding create(@Nullable Object bindingComponent, @NonNull View root);
    }

    private static final Map<Integer, Factory> FACTORIES = new HashMap<>();

    private final View root;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        // bindingComponent and localFieldCount are ignored; the library's base keeps both for its
        // observable fields.
        this.root = root;
    }

    /** Registers the concrete binding that inflateInternal returns for the layout. */
    public static synchronized void register(int layoutId, @NonNull Factory factory) {
        FACTORIES.put(layoutId, factory);
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    /**
     * Inflates the layout and binds its root; when attached to the parent, the root is the last view
     * the layout added to it.
     */
    protected static ViewDataBinding inflateInternal(@NonNull LayoutInflater inflater, int layoutId,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
        Factory factory;
        synchronized (ViewDataBinding.class) {
            factory = FACTORIES.get(layoutId);
        }
        if (factory == null) {
            throw new IllegalStateException("No binding registered for layout "
                    + inflater.getContext().getResources().getResourceName(layoutId));
        }
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (parent != null && attachToParent) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return factory.create(bindingComponent, view);
    }
}
