package androidx.databinding;

/**
 * Generated per app by the data-binding compiler; this app has no binding adapters of its own, so
 * it is empty.
 */
public interface DataBindingComponent {
}
