// Stand-in: android.arch.lifecycle (viewmodel/livedata) is not served at the version support 28 asks
// for; this is the small part of it that the support libraries call. See README.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
