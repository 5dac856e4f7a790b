// Stand-in for the Android data binding runtime (com.android.databinding:library, served only by
// Google Maven): the per-app component interface. This app has no instance binding adapters, so it
// declares nothing.
package android.databinding;

public interface DataBindingComponent {
}
