// Stand-in for android.arch.lifecycle:viewmodel (served in no version): the store that
// support-fragment 28.0.0 makes (new ViewModelStore()) and clears (clear()) for its
// activities and fragments.
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {

    private final Map<String, ViewModel> mMap = new HashMap<String, ViewModel>();

    final void put(String key, ViewModel viewModel) {
        ViewModel oldViewModel = mMap.put(key, viewModel);
        if (oldViewModel != null) {
            oldViewModel.onCleared();
        }
    }

    final ViewModel get(String key) {
        return mMap.get(key);
    }

    /** Clears every stored ViewModel (onCleared) and empties the store. */
    public final void clear() {
        for (ViewModel viewModel : mMap.values()) {
            viewModel.onCleared();
        }
        mMap.clear();
    }
}
