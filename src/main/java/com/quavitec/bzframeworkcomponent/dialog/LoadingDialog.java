/*
 * Shows a progress text in a dialog with no title. setMode writes either "0%" or the loading
 * string, and setProgressText overwrites that text later. Touches outside do not close the dialog.
 * The back key can still cancel it, because setCancelable is never called.
 */
package com.quavitec.bzframeworkcomponent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.R;

/**
 * Progress dialog shown while a request runs. In {@link Mode#DOWNLOAD} its text shows the
 * progress given to {@link #setProgressText(String)}.
 */
public class LoadingDialog extends Dialog {
    private final TextView progressText;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bz_dialog_loading);
        progressText = findViewById(R.id.tv_progress);
        setCanceledOnTouchOutside(false);
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void setMode(Mode mode) {
        // DOWNLOAD starts the text at "0%"; any other mode, null included, shows the
        // bz_text_loading string.
        progressText.setText(mode == Mode.DOWNLOAD ? "0%" : getContext().getString(R.string.bz_text_loading));
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }

    public enum Mode {
        LOADING, DOWNLOAD
    }
}
