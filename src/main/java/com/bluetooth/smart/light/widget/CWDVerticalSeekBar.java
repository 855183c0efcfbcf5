/*
 * SeekBar laid out and drawn on its side so it runs vertically, with the top as maximum. onMeasure
 * swaps the width and height specs and the measured sizes, onSizeChanged swaps the sizes it passes
 * up, and onDraw turns the canvas so the base class's horizontal drawing fills the tall bounds.
 * Touches map the Y coordinate to progress and report through the listener set with
 * setOnProgressChangeListener, kept apart from the base class listener.
 */
package com.bluetooth.smart.light.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class CWDVerticalSeekBar extends SeekBar{
	private Context context;
	private SeekBar.OnSeekBarChangeListener progressListener;

	public CWDVerticalSeekBar(Context context) {
		super(context);
		this.context = context;
		Log.i("aa", "CWDVerticalSeekBar(Context context)");
	}

	public CWDVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Log.i("aa", "CWDVerticalSeekBar(Context context, AttributeSet attrs)");
	}

	public CWDVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Log.i("aa", "CWDVerticalSeekBar(Context context, AttributeSet attrs, int defStyle)");
	}

	protected synchronized void onDraw(Canvas c) {    
        // After a -90 degree turn the horizontal track would lie above the view; translating by
        // -height brings it back inside the bounds.
        c.rotate(-90);    
        c.translate(-getHeight(), 0);    

        super.onDraw(c);    
    }         

    protected synchronized void onMeasure(int widthMeasureSpec,    
            int heightMeasureSpec) {    
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);    
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());    
    }    

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {    
        super.onSizeChanged(h, w, oldh, oldw);    
    }    

    public boolean onTouchEvent(MotionEvent event) {
    	boolean flag=false;
        
        super.onTouchEvent(event);  
        
        if (isEnabled()) {    
            int progress = 0;
            // Inverts Y so the top is maximum; e.g. max 100, height 400 and y 100 give 100 - 25 =
            // 75, y 0 gives 100 and y 400 gives 0.
            progress = getMax() - (int) (getMax() * event.getY() / getHeight());   
            Log.v("CWDVerticalSeekBar", "progress:" + progress);
            switch (event.getAction()) {    
            case MotionEvent.ACTION_DOWN:       	   
                 setProgress(progress);
                 // Calls the overridden onSizeChanged with the current size, which hands the
                 // swapped size to the base class again after each progress change.
                 onSizeChanged(getWidth(), getHeight(), 0, 0);
                 if (progressListener!=null) {
                	 progressListener.onProgressChanged(this, progress, true);
                 }
                 break;    
            case MotionEvent.ACTION_MOVE: 
                 setProgress(progress);
                 onSizeChanged(getWidth(), getHeight(), 0, 0);
                 if (progressListener!=null) {
               		 progressListener.onProgressChanged(this, progress, true);
				}
                 break;    
            case MotionEvent.ACTION_UP:  
            	   setProgress(progress);
                   onSizeChanged(getWidth(), getHeight(), 0, 0);
                   if (progressListener!=null) {            		   
                		 // On release progress is still set, but the listener gets only
                		 // onStopTrackingTouch, not onProgressChanged.
                		 progressListener.onStopTrackingTouch(this);
					}                  
            	 break;    
            case MotionEvent.ACTION_CANCEL: 
                break;    
            }    
            // Every event is consumed while enabled; when disabled the method returns false.
            flag=true;
        }
        
        return flag;
    }  
    
    public void setOnProgressChangeListener(SeekBar.OnSeekBarChangeListener progressListener){
    	this.progressListener=progressListener;
    }
}
