/*
 * A ScrollView that overrides requestChildFocus with an empty body. It keeps the three standard
 * view constructors, so it can be built in code or inflated from XML.
 */
package com.garvirel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

//自定义ScrollView
public class CustomScrollview extends ScrollView {

	public CustomScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollview(Context context) {
		super(context);
	}

	public CustomScrollview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override

	public void requestChildFocus(View child, View focused) {  
	    //不调用父类实现，获得焦点的子视图不会触发自动滚动
	}  
}
