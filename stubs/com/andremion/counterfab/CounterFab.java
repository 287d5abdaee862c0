/*
 * Small working replacement for the CounterFab library, which no registry here serves: a material
 * FloatingActionButton that shows its count in its middle.
 */
package com.andremion.counterfab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CounterFab extends FloatingActionButton {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getCount() {
        return count;
    }

    /**
     * This stub stores any count, negatives included; CounterFab clamps the count at zero.
     */
    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void increase() {
        setCount(count + 1);
    }

    public void decrease() {
        setCount(count - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f;
        canvas.drawText(String.valueOf(count), getWidth() / 2f, baseline, textPaint);
    }
}
