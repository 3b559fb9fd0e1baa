/*
 * Builds a dialog from a fixed style and layout that the user cannot cancel; setMessage changes
 * the text of its tv_loading_msg view.
 */
package com.xx.baseuilibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.xx.baseuilibrary.R;

/**
 * A modal progress dialog with a message.
 */
public class LoadingDialog extends Dialog {
    private final TextView mMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
        setContentView(R.layout.dialog_loading);
        // Back and outside taps cannot dismiss it, so the owner must call dismiss.
        setCancelable(false);
        mMessage = findViewById(R.id.tv_loading_msg);
    }

    public void setMessage(String msg) {
        mMessage.setText(msg);
    }
}
