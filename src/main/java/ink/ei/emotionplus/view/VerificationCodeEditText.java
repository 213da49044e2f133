/*
 * Adds one optional callback to the app-compat edit text. A TextWatcher added in the constructor
 * forwards each onTextChanged to whichever listener is set at that moment, and it ignores the
 * before and after callbacks.
 */
package ink.ei.emotionplus.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The verification code input. Reports each change of its text to one TextChangeListener.
 */
public class VerificationCodeEditText extends AppCompatEditText {
    /**
     * Holds one listener only: setting another replaces it, and setting null stops the forwarding.
     */
    private TextChangeListener textChangeListener;

    /**
     * This two-argument constructor is the one that layout inflation calls for views declared in
     * XML.
     */
    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public interface TextChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }
}
