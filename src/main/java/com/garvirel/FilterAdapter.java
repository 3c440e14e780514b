/*
 * Shows KeyValue options as rows with a title and a checkbox. A row is ticked when its no appears
 * in selectedNos. Each row is kept as a string map with "no", "name" and "selected". A checkbox
 * click notifies a Changed handler, and getSelection joins the rows' no values through
 * Common.listToString.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvirel.core.model.KeyValue;
import com.garvirel.core.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder>{
	private ArrayList<Map<String, String>> thedata = new ArrayList<Map<String, String>>();
    private LayoutInflater mInflater;
    /**
     * Holds the result of the last getSelection call and is overwritten on each call.
     */
    private String Selection = null;
    private Changed onChanged;

    
    public FilterAdapter(Context context, List<KeyValue> data, List<KeyValue> selectedNos) {
    	mInflater = LayoutInflater.from(context);
        
        // A list of plain no strings, so contains() can compare values. Duplicates in selectedNos
        // do no harm.
        ArrayList<String> selected = new ArrayList<>();
        
        for (KeyValue kv : selectedNos){
        	selected.add(kv.getNo());
        }
        
        
        for (KeyValue kv : data){
            Map<String, String> row = new HashMap<>();

            row.put("no", kv.getNo());
            row.put("name", kv.getName());
            // Example: data nos A, B, C with selectedNos [B] give selected values "false", "true",
            // "false".
            if (selected.contains(kv.getNo())) {
            	row.put("selected", "true");
            }
            else{
            	row.put("selected", "false");
            }
            
            thedata.add(row);
        }
    }
    
    public String getSelection(){
    	ArrayList<String> selections = new ArrayList<>();
        
    	// Collects the no of every row, whatever its selected value. Empty data passes an empty
    	// list.
    	for (Map<String, String> map:thedata){
    		selections.add(map.get("no"));
    	}
    	
        Selection = Common.listToString(selections);
        
		return Selection;
    }

    /**
     * Must be set before any checkbox is clicked, since the click calls onChanged without a null
     * check.
     */
    public void setChangedHandler(Changed onChanged){
        this.onChanged = onChanged;
    }
    
    //返回一个Item
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View v = mInflater.inflate(R.layout.prefer_toggle_item, viewGroup, false );

		ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    //为Item设置数据
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
    	holder.thetitle.setText(thedata.get(position).get("name"));
    	// Both branches set the state because recycled holders keep the previous row's check.
    	if (thedata.get(position).get("selected") == "true"){
    		holder.thecheck.setChecked(true);
    	}else{
    		holder.thecheck.setChecked(false);
    	}
    	
        //设置checkbox的事件
        holder.thecheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onChanged.dataChanged();
                // Reads the position at click time rather than the bound one, so it stays correct
                // after rows move.
                Log.i("haiming", "touch" + thedata.get(holder.getAdapterPosition()).get("name"));
            }
        });
        
    }

 

	@Override
	public int getItemCount() {
		return thedata.size();
	}


    //自定义的ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView thetitle;
        public CheckBox thecheck;

        public ViewHolder(View itemView) {
            super(itemView);

            thetitle = (TextView) itemView.findViewById(R.id.id_text);
            thecheck = (CheckBox) itemView.findViewById(R.id.id_checkbox);
        }
    }

    /**
     * Implemented by the owner and registered through setChangedHandler.
     */
    public interface Changed{
        void dataChanged();
    }
    
}
