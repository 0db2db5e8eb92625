// Stand-in for the Aliyun short-video SDK's ProgressDialog widget: the platform ProgressDialog.
package com.aliyun.svideo.base.widget;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
