// Stands in for the data-binding runtime's androidx.databinding.DataBindingUtil (the runtime is not served):
// inflate() inflates the layout and hands its view to the binding class named after the layout
// (fragment_order_confirmation -> <app package>.databinding.FragmentOrderConfirmationBinding.bind(View)).
package androidx.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class DataBindingUtil {
    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        Context context = inflater.getContext();
        StringBuilder name = new StringBuilder(context.getPackageName()).append(".databinding.");
        for (String part : context.getResources().getResourceEntryName(layoutId).split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        name.append("Binding");
        try {
            // Finds the binding class from the layout's name by reflection and calls its static
            // bind(View), unlike the runtime, which gets bindings from its generated mapper.
            Class<?> binding = Class.forName(name.toString(), true, DataBindingUtil.class.getClassLoader());
            return (T) binding.getMethod("bind", View.class).invoke(null, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding class " + name + " for layout " + layoutId, e);
        }
    }
}
