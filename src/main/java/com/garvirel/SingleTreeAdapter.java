/*
 * Shows one level of a tree as rows built from string maps. The maps use the keys "name",
 * "description", "image", "childs", "selected" and "no". A row whose "childs" is anything but "0"
 * or "1" gets a next arrow, and a tap passes it to itemGetChildren(). Every other row is a leaf,
 * and a tap passes a copy of its map to itemSelected(). Selection lives in each map's "selected"
 * value: AddNewOne sets it, and the getSelection methods read it and join the results with
 * Common.listToString.
 */
package com.garvirel;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SingleTreeAdapter extends RecyclerView.Adapter<SingleTreeAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder  {

        public TextView thetitle;
        public TextView thedescription;
        public ImageView thenext;
        public ImageView theimage;
        public LinearLayout thepanel;
        public ViewHolder(View itemView) {
            super(itemView);
            thetitle = (TextView)itemView.findViewById(R.id.id_text);
            thedescription = (TextView)itemView.findViewById(R.id.id_description);
            thenext =  (ImageView)itemView.findViewById(R.id.id_next);
            theimage = (ImageView)itemView.findViewById(R.id.id_image);
            thepanel = (LinearLayout)itemView.findViewById(R.id.id_panel);
        }

    }

    private LayoutInflater mInflater;
    private ArrayList<Map<String,String>> thedata = new ArrayList<>();
    Context thecontext;
    private Changed onChanged;

    public SingleTreeAdapter(Context c,ArrayList<Map<String,String>> d)
    {
        mInflater = LayoutInflater.from(c);
        thecontext= c;
        // Keeps a reference to the caller's list instead of copying it. The caller and the adapter
        // therefore see the same entries and the same additions.
        thedata = d;
    }

    /**
     * Matches entries by "name", treating two null names as equal. For example, with entries A and
     * B, AddNewOne({name: A}) sets A's "selected" to "true" and adds nothing. AddNewOne({name: C})
     * appends the given map unchanged as a third entry. On a match the existing map is kept, so
     * the other keys of newOne are not used.
     */
    public void AddNewOne(Map<String,String> newOne){
        boolean found = false;
        for(Map<String,String> tn:this.thedata){
            String name = tn.get("name");
            if(name == null ? newOne.get("name") == null : name.equals(newOne.get("name"))){
                found = true;
                tn.put("selected","true");
                // Stops at the first match, so only one entry is marked even when names repeat.
                break;
            }
        }
        if(!found){
            this.thedata.add(newOne);
        }
    }

    public interface Changed{
        void itemSelected(final Map<String,String> n );
        void itemGetChildren(final Map<String,String> n );
    }
    public void setChangedHandler(final Changed _onChanged)
    {
        this.onChanged  = _onChanged;
    }
    /**
     * Collects the "no" value of each entry whose "selected" is "true", in list order, and joins
     * them with Common.listToString. Every entry needs a "selected" value when this is called.
     */
    public String getSelection(){
        List<String> sels = new ArrayList<String>();
        for(Map<String,String> n:this.thedata){
            if(n.get("selected").equals("true"))
                sels.add(n.get("no"));
        }
        return Common.listToString(sels);
    }
    public String getSelectionName(){
        List<String> sels = new ArrayList<String>();
        for(Map<String,String> n:this.thedata){
            // Putting the constant first makes an entry with no "selected" key count as not
            // selected.
            if("true".equals(n.get("selected")))
                sels.add(n.get("name"));
        }
        return Common.listToString(sels);
    }
    /**
     * Counts the same entries that getSelectionName lists.
     */
    public int getSelectionCount(){
        int count = 0;
        for(Map<String,String> n:this.thedata){
            if("true".equals(n.get("selected")))
                count++;
        }
        return count;
    }

    @Override
    public SingleTreeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.single_tree_item,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.thetitle.setText(thedata.get(position).get("name"));
        holder.thedescription.setText(thedata.get(position).get("description"));
        if(thedata.get(position).containsKey("image"))
        {
            if(StringUtil.notNullOrEmpty(thedata.get(position).get("image"))){
                holder.theimage.setVisibility(View.VISIBLE);
                // The placeholder is set first so a recycled row does not show the previous row's
                // picture while Picasso loads the new one.
                holder.theimage.setImageResource(R.drawable.no_avartar);
                Picasso.with(this.thecontext).load(thedata.get(position).get("image")).into(holder.theimage);
            }else{
                holder.theimage.setVisibility(View.GONE);
            }
        }else
            holder.theimage.setVisibility(View.GONE);
        // Both "0" and "1" count as leaves, here and in the click handler. For example, "childs" =
        // "3" shows the arrow, while "1" hides it. Every entry needs a "childs" value.
        if(!thedata.get(position).get("childs").equals("0") && !thedata.get(position).get("childs").equals("1")) {
            holder.thenext.setVisibility(View.VISIBLE);
        }
        else{
            holder.thenext.setVisibility(View.GONE);
        }
        // Only a non-null empty description hides the text view. A missing description leaves it
        // visible but blank.
        if(!(thedata.get(position).get("description")!=null && thedata.get(position).get("description").length()==0)) {
            holder.thedescription.setVisibility(View.VISIBLE);
        }else{
            holder.thedescription.setVisibility(View.GONE);
        }
        // Reset on every bind because rows are recycled.
        holder.thepanel.setBackgroundColor(Color.WHITE);
        holder.thepanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the click listener below still
                // fires.
                event.getAction();
                return false;
            }
        });
        holder.thepanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(thedata.get(position).get("childs").equals("0") ||
                       thedata.get(position).get("childs").equals("1")) {
                    // leaf node: hand over a copy of the entry
                    Map<String,String> theone = new HashMap();
                    // Copies every key and value, so changes the handler makes to its map leave
                    // this adapter's entry untouched.
                    Iterator iter = thedata.get(position).entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry pairs = (Map.Entry) iter.next();
                        theone.put((String)pairs.getKey(),(String)pairs.getValue());
                    }
                    onChanged.itemSelected(theone);
                }else{
                    // A non-leaf row passes the live map itself, so the handler shares it with the
                    // adapter.
                    onChanged.itemGetChildren(thedata.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.thedata.size();
    }
}
