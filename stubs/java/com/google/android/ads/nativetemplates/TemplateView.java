// Stand-in for Google's native ad templates (com.google.android.ads.nativetemplates.TemplateView):
// a FrameLayout that keeps the native ad it is given and, while it has none, shows a plain
// light grey placeholder with the word "Ad".
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {
    private final TextView placeholder;
    private UnifiedNativeAd nativeAd;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The real template inflates its layout from attrs; this stub inflates none.
        setBackgroundColor(Color.LTGRAY);
        placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Keeps the ad; the stand-in has no ad assets to render, so it only hides the placeholder. */
    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
        placeholder.setVisibility(ad == null ? VISIBLE : GONE);
    }
}
