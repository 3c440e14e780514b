/*
 * Detects swipe gestures on a LinearLayout by passing every touch event to a GestureDetector that
 * reports back to this same object. The constructors differ only in how the superclass is built,
 * and each one wires the detector to this instance. onFling classifies the swipe as left, right,
 * up or down from its start and end points and only logs the result. The other callbacks either
 * log or do nothing.
 */
package com.garvirel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener {
	private GestureDetector gestureDetector;
    /**
     * Smallest drag, in pixels along one axis, before a fling counts as a direction. With 0 for
     * minVelocity, any nonzero speed on that axis passes.
     */
    int minDistance = 20;
    private int minVelocity = 0;
    Context context;


    /**
     * Returns true for every event, so the layout claims the whole gesture and keeps getting the
     * move and up events the detector needs to report scrolls and flings.
     */
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return true;
    }

    
    public CustomLinearLayout(Context context) {
    	super(context);
    	this.gestureDetector = new GestureDetector(context, this);
    	this.context = context;
    }

   
    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gestureDetector = new GestureDetector(context, this);
    	this.context = context;
    }
    
    
    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.gestureDetector = new GestureDetector(context, this);
    	this.context = context;
    }


    /**
     * Returning true on the initial down keeps the detector tracking the rest of the gesture.
     */
    public boolean onDown(MotionEvent e) {
        Log.d("pingan", "onDown");
        return true;
    }

    
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        Log.d("pingan", "onFling");
        // The horizontal tests run before the vertical ones, so a diagonal swipe counts as left or
        // right. Example: e1.x=200 and e2.x=150 give 50 > 20, which is a left fling if velocityX
        // is nonzero.
        if(e1.getX() - e2.getX() > minDistance && Math.abs(velocityX) > minVelocity){
            // Fling left
        	Log.d("pingan", "向左手势"); 
        }else if (e2.getX() - e1.getX() > minDistance && Math.abs(velocityX) > minVelocity) {
        	Log.d("pingan", "向右手势"); 
        }else if (e1.getY() - e2.getY() > minDistance && Math.abs(velocityY) > minVelocity) {
        	Log.d("pingan", "向上手势");
        }else if (e2.getY() - e1.getY() > minDistance && Math.abs(velocityY) > minVelocity) {
        	Log.d("pingan", "向下手势");
        }
        return true;
    }

    
    public void onLongPress(MotionEvent e) {
       
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        Log.d("pingan", "onScroll"+distanceX+"distanceY:"+distanceY);
        return true;
    }

    
    public void onShowPress(MotionEvent e) {
    	
    }

    public boolean onSingleTapUp(MotionEvent e) {
    	return false;
    }
 

}
