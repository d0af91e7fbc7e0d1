/*
 * Progress is drawn as a filled rectangle under the text: onDraw paints the fill first, then lets
 * TextView draw the label on top. setProgress only stores the value, and refresh must be called to
 * redraw. The click listener set in the constructor forwards to the progress listener, so another
 * setOnClickListener call would replace it.
 */
package com.brimemex.dc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A button that fills from the left with its progress (0-100). A click calls the listener.
 */
public class ProgressButton extends TextView {

    public interface OnProgressButtonClickListener {
        void onProgressButtonClick();
    }

    private int progress = 0;
    private final Paint fillPaint = new Paint();
    private OnProgressButtonClickListener listener;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        setTextColor(Color.WHITE);
        fillPaint.setColor(Color.rgb(0x0D, 0x47, 0xA1));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProgressButtonClick();
                }
            }
        });
    }

    public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Not clamped or redrawn here; the stored value is read as a percentage of the width at the
     * next draw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width times progress over 100, in floats: on a 300-pixel-wide button, progress 40 fills
        // 0 to 120.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fillPaint);
        super.onDraw(canvas);
    }
}
