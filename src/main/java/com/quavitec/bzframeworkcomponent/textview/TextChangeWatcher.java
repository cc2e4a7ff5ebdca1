/*
 * Turns the three TextWatcher hooks into one callback fired from afterTextChanged, so it sees the
 * text with the edit already applied.
 */
package com.quavitec.bzframeworkcomponent.textview;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports each finished change with whether the text is now empty.
 */
public class TextChangeWatcher implements TextWatcher {
    /**
     * Must be non-null: afterTextChanged calls it without a check.
     */
    private final Callback callback;

    public TextChangeWatcher(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting the last character gives a length of 0, so isEmpty is true.
        callback.onTextChanged(s, s.length() == 0);
    }

    public interface Callback {
        void onTextChanged(Editable s, boolean isEmpty);
    }
}
