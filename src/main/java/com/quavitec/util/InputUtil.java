package com.quavitec.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Enables a view only while text fields hold enough characters.
 */
public final class InputUtil {

    private InputUtil() { }

    /**
     * Keeps target enabled exactly while every fields[i] holds at least minLengths[i] characters;
     * checked now and on every change.
     */
    public static void bindEnableByLength(final TextView[] fields, final int[] minLengths, final View target) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enough = true;
                for (int i = 0; i < fields.length; i++)
                    enough &= fields[i].length() >= minLengths[i];
                target.setEnabled(enough);
            }
        };
        for (TextView field : fields)
            field.addTextChangedListener(watcher);
        watcher.afterTextChanged(null);
    }
}
