/*
 * A TextView, centred by default, that paints a filled anti-aliased circle behind its text, with
 * an optional bitmap centred over the circle. The two-argument constructor reads colour, picture
 * resource and radius from custom attributes in NAME_SPACE. The other constructors leave a
 * transparent circle sized to the view. The setters change the paint, picture or radius, and
 * onDraw uses them on the next draw.
 */
package com.tortaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CircleTextView extends TextView {
    private Paint mBgPaint;
    private Bitmap mForePic;
    private float mBgRadius;
    private static final String NAME_SPACE = "http://demo.com/src";

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint = new Paint();
        // -1 marks no radius set; onDraw treats any value not above zero as half the smaller side.
        mBgRadius = -1;
        init();
        // With no backgroundColor attribute the circle stays transparent, so only the text and
        // picture show.
        mBgPaint.setColor(attrs.getAttributeIntValue(NAME_SPACE, "backgroundColor", Color.TRANSPARENT));
        int forePicId = attrs.getAttributeResourceValue(NAME_SPACE, "forepic", -1);
        // The attribute name is spelled "bgraidus" here; it is read as an int and stored as a
        // float, with -1 when absent.
        mBgRadius = attrs.getAttributeIntValue(NAME_SPACE, "bgraidus", -1);
        setForePic(forePicId);
        setBackgroundRadius(mBgRadius);
    }

    public CircleTextView(Context context) {
        super(context);
        mBgPaint = new Paint();
        mBgRadius = -1;
        init();
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBgPaint = new Paint();
        mBgRadius = -1;
        init();
    }

    private void init() {
        mBgPaint.setColor(Color.TRANSPARENT);
        mBgPaint.setAntiAlias(true);
        setGravity(Gravity.CENTER);
    }

    /** The colour fills the circle that onDraw paints behind the text, not the view's rectangle. */
    public void setBackgroundColor(int color) {
        mBgPaint.setColor(color);
        invalidate();
    }

    public void setNotifiText(int notifiText) {
        setText(String.valueOf(notifiText));
    }

    public void setForePic(int resId) {
        mForePic = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setForePic(Drawable drawable) {
        // Only a BitmapDrawable is accepted; any other Drawable type fails the cast with a
        // ClassCastException.
        mForePic = ((BitmapDrawable)drawable).getBitmap();
        invalidate();
    }

    public void setBackgroundRadius(float radius) {
        mBgRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle (radius -1: as large as the view allows), the fore picture centred on it, then
        // the text.
        float radius = mBgRadius > 0 ? mBgRadius : Math.min(getWidth(), getHeight()) / 2f;
        // For example a 100x60 view with radius -1 gets a circle of radius 30 centred at (50, 30).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mBgPaint);
        if (mForePic != null) {
            canvas.drawBitmap(mForePic, (getWidth() - mForePic.getWidth()) / 2f, (getHeight() - mForePic.getHeight()) / 2f, null);
        }
        // Called last, so the text is drawn on top of the circle and the picture.
        super.onDraw(canvas);
    }

}
