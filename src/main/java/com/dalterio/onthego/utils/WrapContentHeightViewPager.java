package com.dalterio.onthego.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 通过重写measure这个方法来实现调整高度
 */
public class WrapContentHeightViewPager extends ViewPager {
    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the first page with the pager's own spec, then sizes the pager's height from that
     * page.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = this.getChildAt(0);
        if (child != null) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(getMeasuredWidth(),measureHeight(heightMeasureSpec, child));
    }

    /**
     * determine the height of fill_parent or exactly
     * determine the height of wrap_content
     */
    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        //Decode the expression, get the mode and  the height of the specification
        int hSpecMode = MeasureSpec.getMode(measureSpec);
        int hSpecSize = MeasureSpec.getSize(measureSpec);

        if(hSpecMode == MeasureSpec.EXACTLY){
            //match_parent or a fixed value such as android:layout_height="20dp"
            result = hSpecSize;
        }else{
            //wrap_content: use the height of the child view, which may be missing
            int h = 0;
            // With no pages, the wrap_content height becomes 0.
            if(view != null) {
                h = view.getMeasuredHeight();
            }
            if(hSpecMode == MeasureSpec.AT_MOST){
                result = Math.min(h, hSpecSize);
            }else{
                result = h;  //UNSPECIFIED
            }
        }

        return result;

    }

}
