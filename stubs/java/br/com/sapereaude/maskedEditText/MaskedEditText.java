/*
 * Small working replacement for MaskedEditText (br.com.sapereaude.maskedEditText), which no
 * registry serves: an EditText that keeps its text in the shape of a mask given by the layout's
 * "mask" attribute, where each '#' takes one typed character and the mask's other characters
 * are filled in between them. With no mask it is a plain EditText.
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText {

    private static final char SLOT = '#';

    private String mMask;
    private boolean mFormatting;

    public MaskedEditText(Context context) {
        super(context);
        init(null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("mask".equals(attrs.getAttributeName(i)))
                    mMask = attrs.getAttributeValue(i);
            }
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFormatting || TextUtils.isEmpty(mMask))
                    return;
                String shaped = applyMask(s.toString());
                if (!shaped.contentEquals(s)) {
                    mFormatting = true;
                    s.replace(0, s.length(), shaped);
                    mFormatting = false;
                }
            }
        });
    }

    public String getMask() {
        return mMask;
    }

    /**
     * The typed characters (the mask's own characters left out) go into the slots in order; a
     * mask character is written only when a typed character follows it.
     */
    private String applyMask(String text) {
        StringBuilder typed = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (mMask.indexOf(c) < 0)
                typed.append(c);
        }
        StringBuilder shaped = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mMask.length() && next < typed.length(); i++) {
            char m = mMask.charAt(i);
            shaped.append(m == SLOT ? typed.charAt(next++) : m);
        }
        return shaped.toString();
    }
}
