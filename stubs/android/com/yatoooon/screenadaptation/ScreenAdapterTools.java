// Stand-in for the yatoooon ScreenAdaptation library (com.yatoooon.screenadaptation).
// The app's layouts are written in dp, so there is nothing to rescale: loadView leaves the
// views as they are.
package com.yatoooon.screenadaptation;

import android.view.View;

public class ScreenAdapterTools {
    private static final ScreenAdapterTools INSTANCE = new ScreenAdapterTools();

    public static ScreenAdapterTools getInstance() {
        return INSTANCE;
    }

    public void loadView(View view) {
    }
}
