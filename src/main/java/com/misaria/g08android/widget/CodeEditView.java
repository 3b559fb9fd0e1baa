/*
 * Shows a six-digit code entry: six grey boxes side by side, with a transparent EditText over them
 * that takes the focus and the typing. Every text change copies the EditText's characters into the
 * boxes, one per box. It then reports the whole text to the listener, and reports it a second time
 * once all six digits are present.
 */
package com.misaria.g08android.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of digit boxes over a hidden EditText; calls back on each input and when all digits are in. */
public class CodeEditView extends FrameLayout {
    private static final int COUNT = 6;
    private final TextView[] boxes = new TextView[COUNT];
    private final EditText editText;
    private inputEndListener listener;

    public interface inputEndListener {
        void afterTextChanged(String text);

        void input(String text);
    }

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < COUNT; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(22);
            boxes[i].setTextColor(Color.BLACK);
            boxes[i].setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            lp.setMargins(6, 0, 6, 0);
            row.addView(boxes[i], lp);
        }
        // The row is added before the EditText, so the EditText lies on top and receives the
        // touches.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the text at COUNT characters, so the boxes never overflow and the completion check
        // fires at exactly six.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                for (int i = 0; i < COUNT; i++) {
                    // Boxes past the text's end are emptied, which also clears them on deletion;
                    // for example "123" fills three boxes and blanks the other three.
                    boxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
                }
                if (listener == null) return;
                // input runs on every change, deletions included; afterTextChanged runs only at
                // full length.
                listener.input(text);
                if (text.length() == COUNT) listener.afterTextChanged(text);
            }
        });
    }

    public void setOnInputEndCallBack(inputEndListener listener) {
        this.listener = listener;
    }

    public void clearText() {
        // Goes through the watcher, so the boxes clear and the listener's input receives an empty
        // string.
        editText.setText("");
    }

    public String getText() {
        return editText.getText().toString();
    }
}
