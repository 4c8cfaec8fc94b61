package androidx.databinding;

/**
 * Stands for the interface that the data binding compiler generates; the app's layouts bind no
 * adapters, so it is empty.
 */
public interface DataBindingComponent {
}
