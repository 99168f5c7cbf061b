// Stand-in for the cysano ads library's base activity (com.cysano.common.base, not served):
// once the content is set it asks the screen for its banner container, and shows no ad in it.
package com.cysano.common.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class BaseActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getBannerViewContainer();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        getBannerViewContainer();
    }

    /** The screen's banner container, or null when it has none (the default). */
    protected ViewGroup getBannerViewContainer() {
        return null;
    }
}
