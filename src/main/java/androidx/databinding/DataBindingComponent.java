package androidx.databinding;

/**
 * The data binding runtime refers to this type but does not ship it; the app has no components.
 */
public interface DataBindingComponent {
}
