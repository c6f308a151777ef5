/*
 * Compound view that swaps a button for a progress spinner while work runs. Each constructor
 * inflates item_progress_button into this layout, then applies the buttonTitle, buttonBackground
 * and buttonTextColor XML attributes to the inner button. showProgress and hideProgress toggle the
 * two children, and isInProgress reads the state back from the spinner's visibility.
 */
package com.dalterio.onthego.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dalterio.onthego.R;

public class ProgressButton extends LinearLayout {

    public static final String TAG = "ProgressButton";
    Button button;
    ProgressBar progress;

    public ProgressButton(Context context) {
        // Passes null attributes, so parseAttributes applies only the defaults.
        this(context, null);
    }

    public ProgressButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        parseAttributes(attrs);
    }

    public ProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        parseAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        parseAttributes(attrs);
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Clears any existing children first, so the inflated layout is the only content.
        removeAllViewsInLayout();
        View parent = inflater.inflate(R.layout.item_progress_button, this, true);
        button = parent.findViewById(R.id.button);
        progress = parent.findViewById(R.id.progress);
        // Starts in the idle state, with the button showing.
        hideProgress();
    }

    private void parseAttributes(AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressButton, 0, 0);
        try{
            String buttonTitle = a.getString(R.styleable.ProgressButton_buttonTitle);
            if(buttonTitle != null){
                button.setText(buttonTitle);
            }
            // Without the attribute the background is the platform dark gray; the text color
            // defaults to black.
            int buttonBackground = a.getResourceId(R.styleable.ProgressButton_buttonBackground, android.R.color.darker_gray);
            button.setBackgroundResource(buttonBackground);
            int buttonTextColor = a.getColor(R.styleable.ProgressButton_buttonTextColor, Color.BLACK);
            button.setTextColor(buttonTextColor);
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            // Recycling in finally returns the TypedArray even when applying a value throws.
            a.recycle();
        }
    }

    public void showProgress(){
        // INVISIBLE rather than GONE keeps both children's space, so the layout does not shift on
        // toggle.
        button.setVisibility(INVISIBLE);
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress(){
        button.setVisibility(VISIBLE);
        progress.setVisibility(INVISIBLE);
    }

    public boolean isInProgress(){
        return progress.getVisibility() == VISIBLE;
    }


    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The listener is attached to the inner button rather than to this layout.
        button.setOnClickListener(l);
    }
}
