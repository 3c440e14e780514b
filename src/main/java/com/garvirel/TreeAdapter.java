/*
 * Shows one level of a tree in the Filter* pickers (business, how, location) as rows built from
 * string maps with the keys "no", "name", "description", "image", "childs" and, optionally,
 * "selectable"/"choose". A row whose "childs" is anything but "0", "1" or "null" has children:
 * a tap on it passes the live map to itemGetChildren(), and its "选择" button (shown when the
 * row is "selectable" or "choose") picks the node itself. A tap on any other row picks it. A pick
 * hands itemSelected() a copy of the map with "selected" set to "true", the form the pickers'
 * NewFilterAapter.AddNewOne takes.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garvirel.core.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeAdapter extends RecyclerView.Adapter<TreeAdapter.ViewHolder> {

    public interface Changed {
        void itemSelected(Map<String, String> n);
        void itemGetChildren(Map<String, String> n);
    }

    private LayoutInflater mInflater;
    private List<Map<String, String>> thedata;
    private Context thecontext;
    private Changed onChanged;

    public TreeAdapter(Context c, List<Map<String, String>> d) {
        mInflater = LayoutInflater.from(c);
        thecontext = c;
        thedata = d;
    }

    public void setChangedHandler(Changed _onChanged) {
        this.onChanged = _onChanged;
    }

    private static boolean hasChildren(Map<String, String> n) {
        String childs = n.get("childs");
        return childs != null && !childs.equals("0") && !childs.equals("1") && !childs.equals("null");
    }

    private void select(Map<String, String> n) {
        Map<String, String> theone = new HashMap<String, String>(n);
        theone.put("selected", "true");
        onChanged.itemSelected(theone);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.tree_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Map<String, String> n = thedata.get(position);
        holder.thetitle.setText(n.get("name"));
        holder.thedescription.setText(n.get("description"));
        holder.thedescription.setVisibility(StringUtil.notNullOrEmpty(n.get("description")) ? View.VISIBLE : View.GONE);
        if (StringUtil.notNullOrEmpty(n.get("image"))) {
            holder.theimage.setVisibility(View.VISIBLE);
            holder.theimage.setImageResource(R.drawable.no_avartar);
            Picasso.with(thecontext).load(n.get("image")).into(holder.theimage);
        } else {
            holder.theimage.setVisibility(View.GONE);
        }
        final boolean parent = hasChildren(n);
        holder.thenext.setVisibility(parent ? View.VISIBLE : View.GONE);
        holder.theselect.setVisibility(parent && ("true".equals(n.get("selectable")) || "true".equals(n.get("choose")))
                ? View.VISIBLE : View.GONE);
        holder.thepanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parent) {
                    onChanged.itemGetChildren(n);
                } else {
                    select(n);
                }
            }
        });
        holder.theselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(n);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout thepanel;
        public TextView thetitle;
        public TextView thedescription;
        public ImageView theimage;
        public ImageView thenext;
        public Button theselect;

        public ViewHolder(View itemView) {
            super(itemView);
            thepanel = (LinearLayout) itemView.findViewById(R.id.id_panel);
            thetitle = (TextView) itemView.findViewById(R.id.id_text);
            thedescription = (TextView) itemView.findViewById(R.id.id_description);
            theimage = (ImageView) itemView.findViewById(R.id.id_image);
            thenext = (ImageView) itemView.findViewById(R.id.id_next);
            theselect = (Button) itemView.findViewById(R.id.id_select);
        }
    }
}
