// Stand-in for android.arch.lifecycle:viewmodel (served in no version): the interface that
// support-fragment 28.0.0's FragmentActivity and Fragment implement.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {

    ViewModelStore getViewModelStore();
}
