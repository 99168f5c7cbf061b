// Stand-in for android.arch.lifecycle:viewmodel (served in no version): the value type of
// ViewModelStore.
package android.arch.lifecycle;

public abstract class ViewModel {

    /** Called when the store holding this ViewModel is cleared. */
    protected void onCleared() {
    }
}
