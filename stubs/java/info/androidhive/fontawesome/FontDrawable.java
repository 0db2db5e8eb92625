// Stand-in for info.androidhive.fontawesome.FontDrawable (Android Font Awesome by androidhive):
// draws the text of a string resource centred in its bounds with the default typeface. No Font
// Awesome font ships with it; the fa_* strings (stubs/res/values/fontawesome_strings.xml) hold
// ordinary symbol characters instead.
package info.androidhive.fontawesome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FontDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final float density;

    /** isSolid/isBrand choose a Font Awesome font in the real library; the stand-in has none. */
    public FontDrawable(Context context, int stringResId, boolean isSolid, boolean isBrand) {
        text = context.getString(stringResId);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0xDE000000);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(24);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        paint.setTextSize(size * density);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = b.exactCenterY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, b.exactCenterX(), baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(Math.max(paint.measureText(text), paint.getTextSize()));
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(paint.getTextSize());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
