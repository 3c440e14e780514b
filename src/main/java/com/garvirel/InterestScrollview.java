/*
 * A ScrollView that reports over-scrolling to a Changed callback, passing "bottom" past the end
 * and "top" before the start. It also ignores child focus requests. Scrolling itself still goes
 * through ScrollView.
 */
package com.garvirel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InterestScrollview extends ScrollView {

    //控件值变动时调用
    public interface Changed{
        void Changed(String result);
    }
    private Changed onChanged=null;

    /**
     * Left empty so focusing a child does not make ScrollView scroll to it.
     */
    @Override
    public void requestChildFocus(View child, View focused) {

    }

    public InterestScrollview(Context context) {
        super(context);
    }

    public InterestScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterestScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //设置变动状态的回调
    public void setChangedHandler(Changed changed){
        this.onChanged=changed;
    }
    /**
     * maxOverScrollX 是X轴最大overscroll的像素距离
     * maxOverScrollY 是Y轴最大overscroll的像素距离
     * 滑动后的位置越过底部或顶部时通知回调
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {

        // With scrollRangeY 1000, maxOverScrollY 0, scrollY 990 and deltaY 20, 1010 > 1000 reports
        // "bottom"; onChanged must be set before any scroll reaches either edge.
        if (scrollY + deltaY > (scrollRangeY + maxOverScrollY)) {
            this.onChanged.Changed("bottom");
            System.out.println("滑动到底部");
        } else if (scrollY + deltaY < -maxOverScrollY) {
            this.onChanged.Changed("top");
            System.out.println("滑动到顶端");
        }

        // The callback only observes, and the normal over-scroll handling still runs.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY,
                isTouchEvent);
    }
}
