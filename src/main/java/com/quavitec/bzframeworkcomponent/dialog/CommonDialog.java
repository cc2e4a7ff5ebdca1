package com.quavitec.bzframeworkcomponent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.R;

/**
 * Dialog with an optional icon and title, a message and a negative/positive button pair
 * ({@code R.id.btn_negative}, {@code R.id.btn_positive}). The setters return this so they can be
 * chained. A button click reports to the {@link OnButtonClickListener} and then dismisses the
 * dialog, except in force mode.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private final TextView iconText;
    private final TextView titleText;
    private final TextView messageText;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private OnButtonClickListener buttonClickListener;
    private Object data;
    private boolean forceMode;

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bz_dialog_common);
        iconText = findViewById(R.id.tv_icon);
        titleText = findViewById(R.id.tv_title);
        messageText = findViewById(R.id.tv_message);
        positiveButton = findViewById(R.id.btn_positive);
        negativeButton = findViewById(R.id.btn_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public CommonDialog setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setTitleColor(int color) {
        titleText.setTextColor(color);
        return this;
    }

    public CommonDialog setMessage(CharSequence message) {
        messageText.setText(message);
        return this;
    }

    public CommonDialog setMessageColor(int color) {
        messageText.setTextColor(color);
        return this;
    }

    public CommonDialog setPositiveText(String text) {
        positiveButton.setText(text);
        return this;
    }

    public CommonDialog setNegativeText(String text) {
        negativeButton.setText(text);
        return this;
    }

    public CommonDialog setPositiveColor(int color) {
        positiveButton.setTextColor(color);
        return this;
    }

    public CommonDialog setNegativeColor(int color) {
        negativeButton.setTextColor(color);
        return this;
    }

    /**
     * @param single true hides the negative button.
     */
    public CommonDialog setSingleButton(boolean single) {
        negativeButton.setVisibility(single ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * In force mode the dialog cannot be cancelled and stays open after a button click.
     */
    public CommonDialog setForceMode(boolean force) {
        forceMode = force;
        setCancelable(!force);
        setCanceledOnTouchOutside(!force);
        return this;
    }

    /**
     * Passed back as the listener's data argument.
     */
    public CommonDialog setData(Object data) {
        this.data = data;
        return this;
    }

    public CommonDialog setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
        return this;
    }

    /**
     * Icon-font glyph shown above the title.
     */
    public CommonDialog setIconText(String text) {
        iconText.setText(text);
        iconText.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setIconColor(int color) {
        iconText.setTextColor(color);
        return this;
    }

    /**
     * @param size text size in pixels.
     */
    public CommonDialog setIconSize(int size) {
        iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (buttonClickListener != null)
            buttonClickListener.onButtonClick(v, data, v == positiveButton
                    ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        if (!forceMode)
            dismiss();
    }

    public interface OnButtonClickListener {
        /**
         * @param v     the button, {@code R.id.btn_positive} or {@code R.id.btn_negative}.
         * @param data  the value given to {@link #setData(Object)}.
         * @param which {@link DialogInterface#BUTTON_POSITIVE} or {@link DialogInterface#BUTTON_NEGATIVE}.
         */
        void onButtonClick(View v, Object data, int which);
    }
}
