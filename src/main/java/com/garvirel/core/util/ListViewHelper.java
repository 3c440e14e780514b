/*
 * Sets a ListView's height to the total height of all its rows. Each row is built through the
 * adapter and measured, the heights are summed, and one divider height is added between each pair
 * of rows.
 */
package com.garvirel.core.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper {
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there are no rows to measure, so the layout params are left unchanged.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous row back as convertView lets the adapter reuse one view for
            // every measurement.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // 计算子项View 的宽高
            listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            // 计算所有子项View的高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // Reassigning the params requests a new layout using the computed height.
        listView.setLayoutParams(params);
    }
}
