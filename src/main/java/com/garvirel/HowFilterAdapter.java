/*
 * Lists checkable rows in a RecyclerView, each row a Map with "name", "no" and "selected" keys.
 * Binding sets the title and the checkbox from the map, and toggling writes "true" or "false" back
 * into that same map, then calls the Changed callback. getSelection and getSelectionCount read
 * those flags to give the selected "no" values and their count. The adapter keeps the caller's
 * list itself, so edits are visible to the caller.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garvirel.core.util.Common;

import java.util.ArrayList;
import java.util.Map;

public class HowFilterAdapter extends RecyclerView.Adapter<HowFilterAdapter.ViewHolder> {

    //控件值变动时调用
    public interface Changed{
        void dataChanged();
    }
    private Changed onChanged = null;
    private LayoutInflater mInflater;
    private ArrayList<Map<String, String>> thedata = new ArrayList<Map<String, String>>();
    private String Selection = null;

    /**
     * Stores predata by reference, not as a copy; dataval is not read.
     */
    public HowFilterAdapter(Context context, ArrayList<Map<String, String>> predata, ArrayList<String> dataval)  {
        this.mInflater = LayoutInflater.from(context);
        this.thedata = predata;
    }
    //在首行添加新数据
    public void AddNewOne(Map<String, String> newone){
        //添加到最前面
        this.thedata.add(0,newone);
    }



    //设置变动状态的回调
    public void setChangedHandler(Changed changed){
        // Must be set before any checkbox is toggled, because onCheckedChanged calls it without a
        // null check.
        this.onChanged=changed;
    }

    //获得拼接字符串
    public String getSelection(){
        // Only a "selected" value of exactly "true" counts, and a missing key means unselected;
        // rows no=3 true, no=5 false, no=7 true give [3, 7] to Common.listToString.
        ArrayList<String> temp=new ArrayList<String>();
        for(Map entry : this.thedata){
            if ("true".equals(entry.get("selected"))){
                temp.add((String)entry.get("no"));
            }
        }
        return Common.listToString(temp);
    }
    //获得选择条数
    public int getSelectionCount()  {
        int selectioncount=0;
        for(Map entry : this.thedata){
            if ("true".equals(entry.get("selected"))){
                selectioncount++;
            }
        }
        return selectioncount;

    }


    @Override
    public HowFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.prefer_toggle_item, parent, false);

        HowFilterAdapter.ViewHolder vh = new HowFilterAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // - get element from your dataset at this position  
        // - replace the contents of the view with that element  
        // 先去掉监听器，防止多次回调
        holder.thecheck.setOnCheckedChangeListener(null);
        // 再进行状态变更
        holder.thetitle.setText(thedata.get(position).get("name"));

        //根据数据中的选中标记确定选中情况
        if("true".equals(thedata.get(position).get("selected")))
            holder.thecheck.setChecked(true);
        else
            holder.thecheck.setChecked(false);
        // The index is fixed at bind time, so the listener changes whatever row sits at that index
        // when it fires.
        holder.thecheck.setTag(position);
        // 最后再加上监听器事件
        holder.thecheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // 注意到这里，根据tag来进行索引，然后进行后续的变更操作
                int index = (Integer) buttonView.getTag();

                // Writes the same "true"/"false" strings that binding and the selection methods
                // compare against.
                if (isChecked) {
                    //改变选中值
                    thedata.get(index).put("selected","true");
                } else {

                    //改变选中值
                    thedata.get(index).put("selected","false");
                }

                //启用回调
                onChanged.dataChanged();
            }});
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }

    // Provide a reference to the views for each data item  
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView thetitle;
        public CheckBox thecheck;

        public ViewHolder(View v) {
            super(v);
            thetitle = (TextView) v.findViewById(R.id.id_text);
            thecheck = (CheckBox) v.findViewById(R.id.id_checkbox);

        }
    }


}
