/*
 * A replacement span that draws extra text in its own color to the left or right of the spanned
 * characters, and reports the combined width for layout. getSize and draw both copy the line's
 * paint and recolor it before measuring, so the extra text shares the size and typeface.
 */
package net.cytenix.alphacomm.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.text.style.ReplacementSpan;

public class AdditionalTextSpan extends ReplacementSpan {

    private final Position mPosition;
    private final CharSequence mAdditionalText;
    private final Paint mAdditionalTextPaint;
    @ColorInt
    private final int mColor;

    public AdditionalTextSpan(Position position, CharSequence additionalText, @ColorInt int color) {
        mPosition = position;
        mAdditionalText = additionalText;
        mAdditionalTextPaint = new Paint();
        mColor = color;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fmi) {
        // Width of the spanned text plus the additional text
        mAdditionalTextPaint.set(paint);
        mAdditionalTextPaint.setColor(mColor);
        // Only the width is reported; fmi is left untouched. Spanned text 10 px wide plus extra
        // text 12 px wide returns 22.
        float totalTextSize = paint.measureText(text, start, end) + measureAdditionalText();
        return Math.round(totalTextSize);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        mAdditionalTextPaint.set(paint);
        mAdditionalTextPaint.setColor(mColor);
        // LEFT draws the extra text at x and shifts the spanned text right by its width. RIGHT
        // draws the spanned text at x and the extra text after it.
        switch (mPosition) {
            case LEFT:
                canvas.drawText(mAdditionalText, 0, mAdditionalText.length(), x, y, mAdditionalTextPaint);
                canvas.drawText(text, start, end, x + measureAdditionalText(), y, paint);
                break;
            case RIGHT:
                canvas.drawText(text, start, end, x, y, paint);
                float textOffset = paint.measureText(text, start, end);
                canvas.drawText(mAdditionalText, 0, mAdditionalText.length(), x + textOffset, y, mAdditionalTextPaint);
                break;

        }
    }

    float measureAdditionalText() {
        return mAdditionalTextPaint.measureText(mAdditionalText, 0, mAdditionalText.length());
    }

    public enum Position {LEFT, RIGHT}

}
