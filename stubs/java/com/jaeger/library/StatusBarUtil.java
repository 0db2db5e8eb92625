// Stand-in for com.jaeger.library.StatusBarUtil (StatusBarUtil by Jaeger): colours the status bar
// directly through the window (API 21+); it never adds a fake status bar view.
package com.jaeger.library;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    private StatusBarUtil() {}

    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Set unblended; the library first darkens the colour with alpha 112.
        window.setStatusBarColor(color);
    }

    /**
     * The real library hides the fake status bar view it adds on old platforms. This stand-in
     * colours the real status bar and never adds one, so there is nothing to remove.
     */
    public static void hideFakeStatusBarView(Activity activity) {
    }
}
