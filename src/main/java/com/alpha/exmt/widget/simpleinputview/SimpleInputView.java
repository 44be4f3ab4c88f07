/*
 * Inflates a row of title, text field, minus, plus and arrow, then shows either the number input
 * or the header arrow depending on mode. initNumberInput sets step and scale, and stepBy uses
 * them: a button press parses the current text as a BigDecimal, adds or subtracts one step, clamps
 * the result at zero and writes it back with scale decimals. Every change to mode or editable goes
 * through refreshViews, the only place where visibility is decided.
 */
package com.alpha.exmt.widget.simpleinputview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.exmt.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.callback.ClickCallback;
import lib.core.common.widget.text.TextWatcherAdapter;

/**
 * A titled number input with - and + buttons that step the value. As a section header (modes
 * UP_DOWN and DROP_DOWN) it shows only the title and an arrow telling whether the section below
 * is open. The layout sets the title (android:text) and may set the mode (sivMode).
 */
public class SimpleInputView extends LinearLayout {

    /**
     * INPUT: number input with steps; UP_DOWN: header of an open section (arrow up);
     * DROP_DOWN: header of a closed section (arrow down).
     */
    public enum Mode {
        INPUT, UP_DOWN, DROP_DOWN
    }

    private final TextView titleTv;
    private final EditText contentEt;
    private final TextView minusTv;
    private final TextView plusTv;
    private final TextView arrowTv;
    private Mode mode = Mode.INPUT;
    private boolean editable = true;
    /**
     * The amount one button press adds or subtracts; it stays 1 until initNumberInput parses a
     * precision.
     */
    private BigDecimal step = BigDecimal.ONE;
    /**
     * The number of decimals written back after a step or an initial value.
     */
    private int scale = 0;
    /**
     * The wrapper currently attached to contentEt, kept so setTextWatcher can remove it before
     * adding another.
     */
    private TextWatcher textWatcher;

    public SimpleInputView(Context context) {
        this(context, null);
    }

    public SimpleInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_simple_input_view, this, true);
        titleTv = findViewById(R.id.sivTitleTv);
        contentEt = findViewById(R.id.sivContentEt);
        minusTv = findViewById(R.id.sivMinusTv);
        plusTv = findViewById(R.id.sivPlusTv);
        arrowTv = findViewById(R.id.sivArrowTv);
        // attrs is null when the view is built from code; then the title stays empty and mode
        // stays INPUT.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleInputView);
            titleTv.setText(a.getText(R.styleable.SimpleInputView_android_text));
            // sivMode is read as an index into Mode.values(), default 0 (INPUT); valid values are
            // 0 to 2.
            mode = Mode.values()[a.getInt(R.styleable.SimpleInputView_sivMode, 0)];
            a.recycle();
        }
        minusTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepBy(step.negate());
            }
        });
        plusTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepBy(step);
            }
        });
        // Applies the mode read from attrs before the view is first shown.
        refreshViews();
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * A disabled title ignores taps.
     */
    public void setTitleEnabled(boolean enabled) {
        titleTv.setEnabled(enabled);
    }

    /**
     * A tap on the title calls callback.onClick().
     */
    public void setTitleOnclickListener(final ClickCallback callback) {
        titleTv.setOnClickListener(callback == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
    }

    public void setContent(String content) {
        contentEt.setText(content == null ? "" : content);
        // Puts the cursor at the end of the new text.
        contentEt.setSelection(contentEt.getText().length());
    }

    public String getContent() {
        // The text is trimmed, so spaces alone count as empty in initNumberInput and stepBy.
        return contentEt.getText().toString().trim();
    }

    public EditText getContentEt() {
        return contentEt;
    }

    /**
     * A read-only input shows its value without the step buttons.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Disabling the field blocks typing, and refreshViews then hides the buttons.
        contentEt.setEnabled(editable);
        refreshViews();
    }

    /**
     * @param mode the ordinal of a Mode
     */
    public void setMode(int mode) {
        // Uses the same index rule as sivMode: 0 INPUT, 1 UP_DOWN, 2 DROP_DOWN.
        this.mode = Mode.values()[mode];
        refreshViews();
    }

    /**
     * Replaces the watcher told of text changes; null removes it.
     */
    public void setTextWatcher(final TextWatcherAdapter watcher) {
        if (textWatcher != null) {
            contentEt.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
        if (watcher != null) {
            // Only onTextChanged is forwarded to watcher; its beforeTextChanged and
            // afterTextChanged are never called.
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    watcher.onTextChanged(s, start, before, count);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            contentEt.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Sets the step of the buttons and the decimals of the value. With isStep, precision is the step
     * itself (e.g. "0.01"); otherwise it is a number of digits (e.g. "5" steps by 0.00001). value
     * becomes the content only while the input is empty, so typed values survive quote updates.
     */
    public void initNumberInput(String value, String precision, boolean isStep) {
        // A null or unparsable precision throws before any assignment, so step and scale both keep
        // their previous values.
        try {
            if (isStep) {
                step = new BigDecimal(precision);
                // stripTrailingZeros makes "0.010" give scale 2; "10" strips to 1E+1 with scale
                // -1, which the max raises to 0.
                scale = Math.max(step.stripTrailingZeros().scale(), 0);
            } else {
                // Example: "5" gives scale 5, and moving the point of 1 five places left gives
                // step 0.00001.
                scale = Integer.parseInt(precision.trim());
                step = BigDecimal.ONE.movePointLeft(scale);
            }
        } catch (RuntimeException e) {
            // No usable precision: keep the current step.
        }
        // Example: with an empty field, value "1.23456" and scale 2, the field shows "1.23";
        // HALF_UP turns "1.235" into "1.24".
        if (TextUtils.isEmpty(getContent()) && !TextUtils.isEmpty(value)) {
            try {
                setContent(new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString());
            } catch (NumberFormatException e) {
                // A value that is not a number is shown as given, untrimmed.
                setContent(value);
            }
        }
    }

    private void stepBy(BigDecimal delta) {
        BigDecimal current;
        try {
            // Text that is not a number, such as "abc", counts as zero.
            current = TextUtils.isEmpty(getContent()) ? BigDecimal.ZERO : new BigDecimal(getContent());
        } catch (NumberFormatException e) {
            current = BigDecimal.ZERO;
        }
        BigDecimal next = current.add(delta);
        // A step below zero stops at 0: 0.3 minus step 1 gives 0, not -0.7.
        if (next.signum() < 0) {
            next = BigDecimal.ZERO;
        }
        // Example: content "1.2", step 0.01 and scale 2 give 1.21, written as "1.21". The max
        // keeps a negative scale from reaching setScale.
        setContent(next.setScale(Math.max(scale, 0), RoundingMode.HALF_UP).toPlainString());
    }

    private void refreshViews() {
        boolean input = mode == Mode.INPUT;
        contentEt.setVisibility(input ? VISIBLE : GONE);
        minusTv.setVisibility(input && editable ? VISIBLE : GONE);
        plusTv.setVisibility(input && editable ? VISIBLE : GONE);
        arrowTv.setVisibility(input ? GONE : VISIBLE);
        // In INPUT mode the arrow is hidden, so its text matters only in the two header modes.
        arrowTv.setText(mode == Mode.UP_DOWN ? "\u25B2" : "\u25BC");
    }
}
