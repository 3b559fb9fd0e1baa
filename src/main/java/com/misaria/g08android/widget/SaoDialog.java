/*
 * Collects the title, message, button text, single flag and listener through setters, and applies
 * them only when show inflates the layout. Values changed after show appear on the next show. The
 * dialog is made non-cancelable, and its buttons only call the listener, so closing it is left to
 * the listener's code.
 */
package com.misaria.g08android.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.en.libcommon.dialog.BaseDialog;
import com.misaria.g08android.R;

/** Scan result dialog: title, message, a positive button and (unless single) a cancel button. */
public class SaoDialog extends BaseDialog {
    private boolean single;
    private String title = "";
    private String message = "";
    private String positive;
    private OnClickBottomListener listener;

    public SaoDialog(Context context) {
        super(context);
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only this setter and the listener setter return the dialog for chaining.
     */
    public SaoDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public SaoDialog setOnClickBottomListener(OnClickBottomListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show() {
        setContentView(R.layout.dialog_common);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        TextView content = findViewById(R.id.tv_content);
        content.setText(message);
        // A null or empty message hides the text view instead of leaving a blank line.
        content.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        Button ok = findViewById(R.id.positive);
        // Without a non-empty label the button keeps the text from the layout.
        if (positive != null && !positive.isEmpty()) ok.setText(positive);
        ok.setOnClickListener(v -> {
            if (listener != null) listener.onPositiveClick();
        });
        Button cancel = findViewById(R.id.negtive);
        // Single mode hides the cancel button and leaves one button.
        cancel.setVisibility(single ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> {
            if (listener != null) listener.onNegtiveClick();
        });
        super.show();
    }
}
