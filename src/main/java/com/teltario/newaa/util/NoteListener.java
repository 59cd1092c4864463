/*
 * TextWatcher that shows the UTF-8 byte length of the edited text as "(n/250)" in a hint view,
 * coloured red once it passes 250 bytes; it only reports the count and does not trim the text.
 */
package com.teltario.newaa.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

public class NoteListener implements TextWatcher {
    /**
     * The limit counts bytes, not characters: a character taking three UTF-8 bytes counts as
     * three, so 84 of them give 252 and turn the counter red.
     */
    private static final int MAX_BYTES = 250;

    private EditText mEditText;
    private TextView mHint;
    private Context mContext;
    private String mText;

    public NoteListener(Context context, EditText editText, TextView textView) {
        mContext = context;
        mEditText = editText;
        mHint = textView;
        if(textView != null) {
            textView.setText("(0/"+MAX_BYTES+")");
            textView.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int counts = 0;
        try {
            counts = s.toString().getBytes("UTF-8").length;
            String newHint = "(" + counts + "/"+MAX_BYTES+")";
            if(mHint != null) {
                mHint.setText(newHint);
                // Exactly 250 bytes still shows gray.
                if(counts > MAX_BYTES) {
                    mHint.setTextColor(Color.RED);
                }else {
                    mHint.setTextColor(Color.GRAY);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
