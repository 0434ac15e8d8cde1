package com.flar2.volumeskip.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.main.ToggleableView;

/**
 * On/off switch drawn as a rounded pill: white "ON" on green, or white "OFF" on grey.
 */
public class LabeledSwitch extends ToggleableView {

    private static final int COLOR_ON = 0xFF2E7D32;
    private static final int COLOR_OFF = 0xFF757575;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 72x36dp; resolveSize keeps that unless the parent's spec fixes or caps it. For
        // example, AT_MOST 50px gives 50.
        setMeasuredDimension(resolveSize((int) (72 * density), widthMeasureSpec),
                resolveSize((int) (36 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(isOn() ? COLOR_ON : COLOR_OFF);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // Text at 45% of the height: a 72px-high pill gets 32.4px text.
        paint.setTextSize(h * 0.45f);
        // Shifting by half of descent plus ascent centres the glyphs vertically instead of sitting
        // the baseline on the midline.
        canvas.drawText(isOn() ? "ON" : "OFF", w / 2,
                h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
