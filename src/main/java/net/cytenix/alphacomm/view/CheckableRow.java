/*
 * A horizontal row holding a label and a radio button, inflated from a layout into itself. Each
 * constructor runs init, which finds the children by the platform ids text1 and toggle. setText
 * and setChecked only forward to those children, so the layout must provide both ids.
 */
package net.cytenix.alphacomm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import net.cytenix.alphacomm.R;

public class CheckableRow extends LinearLayout {

  private TextView mText;
  private RadioButton mRadioButton;

  public CheckableRow(Context context) {
    super(context);
    init();
  }

  public CheckableRow(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public CheckableRow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CheckableRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    // Inflates with this view as parent, so the children exist before they are looked up.
    // Orientation and gravity set here override any values from attributes.
    View.inflate(getContext(), R.layout.v_checkable_row, this);

    setOrientation(LinearLayout.HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);

    mText = (TextView) findViewById(android.R.id.text1);
    mRadioButton = (RadioButton) findViewById(android.R.id.toggle);
  }

  public void setText(String text) {
    mText.setText(text);
  }

  public void setText(int textId) {
    mText.setText(textId);
  }

  public void setChecked(boolean checked) {
    mRadioButton.setChecked(checked);
  }
}
