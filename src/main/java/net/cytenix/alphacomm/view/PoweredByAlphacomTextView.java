/*
 * A text view whose text is built in code: the powered_by string, a space, and the alphacomm
 * string in upper case, with that last part coloured, bold and enlarged. The text is built once in
 * init, after the superclass constructor has applied any attributes, so text from XML is replaced.
 */
package net.cytenix.alphacomm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

import net.cytenix.alphacomm.R;

public class PoweredByAlphacomTextView extends TextView {

    private static final float ALPHACOMM_SIZE_INCREASE = 1.2f;

    public PoweredByAlphacomTextView(Context context) {
        super(context);
        init();
    }

    public PoweredByAlphacomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PoweredByAlphacomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PoweredByAlphacomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        String poweredBy = getContext().getString(R.string.powered_by);
        // Locale.US keeps the upper-casing independent of the device locale.
        String alphacomm = getContext().getString(R.string.alphacomm).toUpperCase(Locale.US);
        int alphacommColor = ContextCompat.getColor(getContext(), R.color.alphacom_color);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(poweredBy + " " + alphacomm);

        // The spans start at poweredBy.length(), which is the index of the separating space, so
        // the space is styled too.
        int start = poweredBy.length();
        int end = spannableStringBuilder.length();
        spannableStringBuilder.setSpan(new ForegroundColorSpan(alphacommColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan takes pixels: a 20px text size gives (int)(20 × 1.2) = 24. The size is
        // read once here, so a later setTextSize does not change this part.
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int) (getTextSize() * ALPHACOMM_SIZE_INCREASE)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(spannableStringBuilder);
    }
}
