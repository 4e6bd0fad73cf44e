/*
 * Gives binding classes their BindingAdapters; LayoutBinding reads it from the default component
 * on each adapter call.
 */
package androidx.databinding;

import com.telteren.shababmall.base.binding.BindingAdapters;

/**
 * What the data-binding compiler generates from the app's binding adapters: the component that
 * hands them to the binding classes.
 */
public interface DataBindingComponent {
    BindingAdapters getBindingAdapters();
}
