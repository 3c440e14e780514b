/*
 * Backs a RecyclerView of checkbox rows for choosing several KeyValue entries. The constructor
 * copies each entry into a string map with no, name and selected keys, and checks the rows whose
 * number appears in the selected list. onBindViewHolder shows the name and check state; toggling a
 * row writes the new state back into that map, calls the registered Changed handler and redraws
 * the list. The getters read the same maps to report the chosen entries as KeyValue lists, as
 * joined numbers or names, or as a count. setChangedHandler must be called before any row is
 * toggled, because the toggle listener calls the handler unconditionally.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.core.model.KeyValue;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFilterAapter extends RecyclerView.Adapter<NewFilterAapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * One map per row, in display order; the map at index i is what row i shows and what the
     * selection getters scan.
     */
    private ArrayList<Map<String, String>> thedata = new ArrayList<Map<String, String>>();
    private String Selection = null;
    /**
     * True only while onBindViewHolder runs, so a check-change callback fired during binding
     * leaves the data untouched.
     */
    private boolean loading;
    /**
     * Called after the user toggles a row, once that row's map has already been updated.
     */
    public interface Changed{
        public void dataChanged();
    }

    private Changed onChanged;
    /**
     * Membership is decided by number. With data A(no 1) and B(no 2) and selected [no 2], the rows
     * become A unchecked and B checked. Entries with an empty number get no row, and repeated
     * entries each get a row of their own.
     */
    public NewFilterAapter(Context context, List<KeyValue> thedata, List<KeyValue> selected) {
        this.loading = false;
        this.mInflater = LayoutInflater.from(context);
        ArrayList<String> thenos=new ArrayList<String>();
        for(KeyValue kv: selected){
            thenos.add(kv.getNo());
        }
        for (KeyValue d : thedata) {
            if (d.getNo().equals("")) continue;
            Map<String, String> item = new HashMap<String, String>();
            item.put("no", d.getNo());
            item.put("name", d.getName());
            if (thenos.contains(d.getNo()))
                item.put("selected", "true");
            else
                item.put("selected", "false");
            this.thedata.add(item);
        }

    }

    /**
     * Only maps whose selected value is true are taken; others are ignored. A map whose name
     * matches an existing row marks that row selected and is not added. Matching here is by name,
     * while the constructor matches by number. The map must hold selected and name keys.
     */
    public void AddNewOne(Map<String,String> newone){
        if (newone.get("selected").equals("true")) {
            for(Map<String, String> mc:this.thedata) {
                if (mc.get("name").equals(newone.get("name"))) {
                    mc.put("selected", newone.get("selected"));
                    return;
                }
            }
            this.thedata.add(newone);
        }
    }

    public void setChangedHandler(Changed onChanged) {
        this.onChanged = onChanged;
    }

    /**
     * Holds the same rows as getSelectedKeyValue, in row order, wrapped in a KeyValueList.
     */
    public KeyValueList getSelectionKeyValue() {
        KeyValueList retrunList = new KeyValueList();
        ArrayList<KeyValue> kvlist = new ArrayList<KeyValue>();
        for (Map<String, String> theitem : thedata) {
            if (theitem.get("selected") == "true") {
                    KeyValue kv = new KeyValue();
                    kv.setNo(theitem.get("no"));
                    kv.setName(theitem.get("name"));
                    kvlist.add(kv);
            }
        }

        retrunList.setContent(kvlist);
        return retrunList;
    }

    public ArrayList<KeyValue> getSelectedKeyValue() {
        ArrayList<KeyValue> kvlist = new ArrayList<KeyValue>();
        for (Map<String, String> theitem : thedata) {
            if (theitem.get("selected") == "true") {
                KeyValue kv = new KeyValue();
                kv.setName(theitem.get("name"));
                kv.setNo(theitem.get("no"));
                kvlist.add(kv);
            }
        }
        return kvlist;
    }

    /**
     * Returns the numbers of the checked rows in row order, joined by Common.listToString;
     * getSelectionName does the same with names.
     */
    public String getSelection() {
        ArrayList<String> thenos = new ArrayList<String>();
        for (Map<String, String> theitem : thedata) {
            if (theitem.get("selected") == "true") {
                thenos.add(theitem.get("no"));
            }
        }
        return Common.listToString(thenos);
    }

    public String getSelectionName() {
        ArrayList<String> thenos = new ArrayList<String>();
        for (Map<String, String> theitem : thedata) {
            if (theitem.get("selected") == "true") {
                thenos.add(theitem.get("name"));
            }
        }
        return Common.listToString(thenos);
    }

    public int getSelectionCount() {
        int thecount = 0;
        for (Map<String, String> theitem : thedata) {
            if (theitem.get("selected") == "true") {
                thecount++;
            }
        }
        return thecount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.prefer_toggle_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        this.loading = true;
        // The old listener is removed before setChecked. Otherwise restoring a recycled view's
        // check state would fire the previous row's listener and write into another row's map.
        holder.thecheck.setOnCheckedChangeListener(null);
        holder.thetitle.setText(thedata.get(position).get("name"));
        if (thedata.get(position).get("selected") == "true") {
            holder.thecheck.setChecked(true);
        } else {
            holder.thecheck.setChecked(false);
        }
        // The stored position tells the listener which map to update. notifyDataSetChanged in the
        // listener rebinds every row, so the tags stay current.
        holder.thecheck.setTag(position);
        holder.thecheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (loading) return;
                int thepos = (int) buttonView.getTag();
                if (isChecked == true) {
                    thedata.get(thepos).put("selected", "true");
                } else {
                    thedata.get(thepos).put("selected", "false");
                }
                onChanged.dataChanged();
                notifyDataSetChanged();
            }
        });

        final CheckBox cb = holder.thecheck;
        // Tapping anywhere on the panel toggles the checkbox, and the change then goes through the
        // listener above.
        holder.thepanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb.setChecked(!cb.isChecked());
            }
        });
        this.loading = false;
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }


    //view holder pattern
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView thetitle;
        public CheckBox thecheck;
        public LinearLayout thepanel;
        public ViewHolder(View itemView) {
            super(itemView);
            this.thetitle = (TextView) itemView.findViewById(R.id.id_text);
            this.thecheck = (CheckBox) itemView.findViewById(R.id.id_checkbox);
            this.thepanel = (LinearLayout)itemView.findViewById(R.id.id_panel);
        }
    }
}
