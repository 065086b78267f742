// Stand-in for the builder the app uses to open the yongchun image selector
// (com.yongchun.library.view.MultiImageSelector). It opens ImageSelectorActivity for request 66,
// whose answer comes back in extra "outputList". The selector always lists the album and never
// preselects, so isAblum, camera and withClear change nothing here.
package com.yongchun.library.view;

import android.app.Activity;

public class MultiImageSelector {
    public static final int MODE_SINGLE = ImageSelectorActivity.MODE_SINGLE;
    public static final int MODE_MULTI = ImageSelectorActivity.MODE_MULTIPLE;

    private int count = 9;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector single() {
        count = 1;
        return this;
    }

    public MultiImageSelector isAblum(boolean album) {
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector camera(boolean showCamera) {
        return this;
    }

    public MultiImageSelector withClear(boolean clear) {
        return this;
    }

    public void start(Activity activity, int mode) {
        ImageSelectorActivity.start(activity, count, mode, false, false, false);
    }
}
