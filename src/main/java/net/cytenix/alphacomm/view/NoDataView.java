package net.cytenix.alphacomm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text shown in place of a list that has no items. The screen sets the message and toggles the
 * visibility.
 */
public class NoDataView extends TextView {

    public NoDataView(Context context) {
        super(context);
    }

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
