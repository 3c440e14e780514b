/*
 * A RecyclerView that reports, through a Changed callback set with setChangedHandler, when a
 * scroll reaches the top or bottom limit (RecyclerView scrolls itself and never calls the View's
 * overScrollBy, so onScrolled reports it). The overrides only watch the movement and always pass
 * the call on to the superclass.
 */
package com.garvirel;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MyRecyclerView extends RecyclerView {

    /**
     * Called from onScrolled and overScrollBy without a null check, so it must be set before any scroll
     * reaches either edge.
     */
    private Changed onChanged=null;

    public interface Changed {
        void Changed(String direction);
    }

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChangedHandler(Changed callback){
        //得到回调接口 对象
        onChanged = callback;
    }
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // A scroll down (dy > 0) that leaves no room further down has reached the bottom, and the same upwards.
        if (dy != 0 && !canScrollVertically(dy)) {
            onChanged.Changed(dy > 0 ? "bottom" : "top");
        }
    }
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // The position that the scroll would reach; for example, with scrollRangeY 1000 and
        // maxOverScrollY 0, the bottom limit is 1000, so scrollY 990 plus deltaY 20 gives 1010 and
        // "bottom" is reported.
        int targetScrollY = scrollY + deltaY;
        final int bottom = scrollRangeY + maxOverScrollY;//垂直滑动到了底部
        final int top = -maxOverScrollY;//垂直滑动到了顶端。


        if (targetScrollY > bottom){
            onChanged.Changed("bottom");
            System.out.println("滑动到底部");
        }else if (targetScrollY < top) {
            onChanged.Changed("top");
            System.out.println("滑动到顶端");
        }
        // Reporting has no effect on scrolling; the superclass result is returned in every case.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
