// Stand-in for the CountryCodePicker library (com.hbb20:ccp); it is not that library.
package com.hbb20;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/** Keeps and shows the chosen country calling code as "+code"; the user may type another one. */
public class CountryCodePicker extends EditText {
    private static final String DEFAULT_CODE = "91";

    public CountryCodePicker(Context context) {
        super(context);
        setUp();
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    private void setUp() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        setSingleLine(true);
        setHint("+" + DEFAULT_CODE);
        if (getText().length() == 0) {
            setText("+" + DEFAULT_CODE);
        }
    }

    public void setCountryForPhoneCode(int code) {
        setText("+" + code);
    }

    /** The chosen code's digits, without '+'; "91" when none is set. */
    public String getSelectedCountryCode() {
        String digits = getText().toString().replaceAll("[^0-9]", "");
        return digits.length() == 0 ? DEFAULT_CODE : digits;
    }
}
