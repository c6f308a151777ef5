/*
 * Custom view that draws a single blue rectangle outline, 10 pixels wide, at coordinates set
 * through setDim. Every constructor runs init to build the paint and the starting bounds.
 */
package com.dalterio.onthego.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.nio.file.Path;

public class DebugRectView extends View {

    float left, top, right, bottom;
    Path path;
    Paint paint;

    public DebugRectView(Context context) {
        super(context);
        init();
    }

    public DebugRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DebugRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        left = 100;
        top = 100;
        right = 100;
        bottom = 100;
    }

    /**
     * Stores the four edges in view coordinates, then calls invalidate so that onDraw repaints
     * with the new bounds.
     */
    public void setDim(float l, float t, float r, float b){
        left = l;
        top = t;
        right = r;
        bottom = b;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke style draws only the outline, not a filled box.
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
