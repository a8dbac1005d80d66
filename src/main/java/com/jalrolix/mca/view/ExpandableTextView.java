/*
 * A TextView that starts limited to two lines and, on each click, switches between that limit and
 * a 100-line limit, with the trim flag recording which one is active.
 */
package com.jalrolix.mca.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.mca.R;

public class ExpandableTextView extends TextView {
    private static final int TRIM_LINE = 2;
    private static final String ELLIPSIS = "";
    private CharSequence originalText;
    /**
     * Starts true to match the two-line limit set in the constructor, so the first click expands.
     */
    private boolean trim = true;

    public ExpandableTextView(Context context) {
        this(context, null);
        setMaxLines(TRIM_LINE);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableTextView);
        typedArray.recycle();
        setMaxLines(TRIM_LINE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first, so the new value picks the limit: true gives TRIM_LINE (2) lines,
                // false gives 100.
                trim = !trim;
                if (trim) {
                    setMaxLines(TRIM_LINE);
                } else {
                    setMaxLines(100);
                }
                requestFocusFromTouch();
            }
        });
    }
}
