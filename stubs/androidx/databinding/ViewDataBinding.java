// Stands in for the data-binding runtime's androidx.databinding.ViewDataBinding (the runtime is not served):
// the base of generated binding classes, holding the bound layout's root view.
package androidx.databinding;

import android.view.View;

/**
 * Only holds the root view; the runtime's class also runs pending bindings.
 */
public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
