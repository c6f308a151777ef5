package com.dalterio.onthego.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView that grows its own height to fit every item once the item count changes.
 */
public class MyListView extends ListView {
    private int oldHeight;
    private int oldCount = 0;
    private ViewGroup.LayoutParams params;
    public MyListView(Context context, AttributeSet attrs_)
    {
        super(context, attrs_);
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (getCount() != oldCount && getChildAt(0) != null)
        {
            // remember one element height and size the list to fit all items, only when the count
            // changes and a row is laid out to measure (an emptied list keeps its height)
            oldHeight = getChildAt(0).getHeight() + 1;
            oldCount = getCount();
            params = getLayoutParams();
            params.height = getCount() * oldHeight;
            // setLayoutParams also requests a new layout
            setLayoutParams(params);

        }

        super.onDraw(canvas);
    }
}
