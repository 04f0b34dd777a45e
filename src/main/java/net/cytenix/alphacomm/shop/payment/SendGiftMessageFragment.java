/*
 * Lets the user write a message for a gift order and hands it to an SMS app addressed to the
 * order's phone number. The send button and the keyboard's send action both lead to
 * performSendMessage, which checks the text with the gift message validator and either marks the
 * field with an error or logs an event and opens an app chooser. A text watcher and onResume keep
 * the send button enabled only while the text is valid. The order comes from newInstance or the
 * saved instance state; without it the fragment removes itself.
 */
package net.cytenix.alphacomm.shop.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class SendGiftMessageFragment extends BaseFragment {

    private Order mOrder;

    private View mSend;

    private EditText mMessage;

    public static SendGiftMessageFragment newInstance(Order order) {
        SendGiftMessageFragment fragment = new SendGiftMessageFragment();
        fragment.mOrder = order;
        return fragment;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.send_gift_message);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_send_gift";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_send_gift_message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("order")) {
                mOrder = (Order) savedInstanceState.getSerializable("order");
            }
        }
        if (mOrder == null) {
            // The recipient number comes from the order, so the screen cannot send without one.
            removeFragmentIfPossible(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("order", mOrder);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSend = view.findViewById(R.id.send);
        mMessage = (EditText) view.findViewById(R.id.message);
        initViews();
    }

    protected void initViews() {
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSendMessage();
            }
        });
        mMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean done = false;
                // Returning true only for the send action tells the keyboard the event was
                // handled; other actions keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    performSendMessage();
                    done = true;
                }
                return done;
            }
        });

        TextWatcher updateSendButtonTextWatcher = new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // The button state is checked again after every edit, so it follows the validator
                // as the user types.
                updateSendButtonAvailability();
            }
        };
        mMessage.addTextChangedListener(updateSendButtonTextWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the button before any edit happens, for example an empty field when the screen
        // first opens, which no text change would report.
        updateSendButtonAvailability();
    }

    protected void performSendMessage() {
        // Collects the first field with an error so focus can move to it; only the message is
        // checked now, so it is either the message or null.
        View firstError = null;
        if (!isGiftMessageValid()) {
            if (firstError == null) {
                firstError = mMessage;
            }
            mMessage.setError(getString(R.string.invalid_gift_message));
        } else {
            // Clears an error left from an earlier attempt once the text is valid.
            mMessage.setError(null);
        }

        if (firstError != null) {
            firstError.requestFocus();
        } else {
            trackEvent("send_as_gift");
            String number = mOrder.getPhoneNumber();
            // The smsto scheme with ACTION_SENDTO offers only messaging apps, and the sms_body
            // extra fills in the text.
            Uri uri = Uri.parse("smsto:" + number);
            Intent sendMessageIntent = new Intent(Intent.ACTION_SENDTO, uri);
            sendMessageIntent.putExtra("sms_body", getMessage());
            // A chooser is shown every time, so the user picks the app even if a default is set.
            startActivity(Intent.createChooser(sendMessageIntent, getString(R.string.send_message_title)));
        }
    }

    protected String getMessage() {
        return mMessage.getText().toString();
    }

    protected void updateSendButtonAvailability() {
        mSend.setEnabled(isSendButtonEnabled());
    }

    private boolean isSendButtonEnabled() {
        // Enabled exactly when the message passes the validator.
        return isGiftMessageValid();
    }

    private boolean isGiftMessageValid() {
        return ValuesValidator.isGiftMessageValid(getMessage());
    }
}
