/*
 * Binds a list of SearchItems to search_item rows. Each row shows a 1-based order number, the
 * title, the description and, when a URL is present, a round thumbnail loaded with Picasso. A tap
 * on the row goes to the Changed handler's view(), and a tap on the act button goes to act(). The
 * button is shown only when the adapter's type is "contact". setChangedHandler must be called
 * before any row is tapped.
 */
package com.garvirel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.SearchItem;
import com.garvirel.core.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    public interface Changed{
        void view(SearchItem item);
        void act(SearchItem item);
    }
    private Changed onChanged;
    /**
     * The constructor copies the caller's items into this list with addAll. Later changes to the
     * caller's list therefore do not reach the adapter.
     */
    private List<SearchItem> thedata = new ArrayList<>();
    private LayoutInflater mInflater;
    Context thecontext;
    String type;

    public SearchAdapter(Context context,List<SearchItem> items,String _type) {
        thecontext=context;
        mInflater = LayoutInflater.from(context);
        this.type = _type;
        thedata.addAll(items);
    }

    public void setChangedHandler(final Changed _onChanged)
    {
        this.onChanged  = _onChanged;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.search_item,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SearchItem u = thedata.get(position);
        // Converts the 0-based position to a display number: position 0 shows "1", and position 4
        // shows "5".
        holder.theOrder.setText((position+1)+"");
        holder.theTitle.setText(u.getTitle());
        holder.theDescription.setText(u.getDescription());
        // type is compared with equals, so the adapter must be built with a non-null type.
        if(this.type.equals("contact")){
            holder.actBtn.setVisibility(View.VISIBLE);
        }
        else{
            // Set explicitly on every bind because holders are recycled between rows of the same
            // adapter.
            holder.actBtn.setVisibility(View.GONE);
        }
        String avartar = u.getSnailview();

        // Picasso is asked to load only when the thumbnail URL is non-null and non-empty; otherwise
        // the recycled holder drops any load in flight and shows the layout's default picture.
        if(StringUtil.notNullOrEmpty(avartar)){
            Picasso.with(this.thecontext).load(avartar).into(holder.snailview);
        }else{
            Picasso.with(this.thecontext).cancelRequest(holder.snailview);
            holder.snailview.setImageResource(R.drawable.no_avartar);
        }
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looks the item up by the holder's adapter position at tap time, not the
                // bind-time position. This keeps the lookup on the right item if rows shift after
                // binding.
                SearchItem u = thedata.get(holder.getAdapterPosition());
                onChanged.view(u);
            }
        });
        holder.actBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same tap-time lookup as the panel, but reports through act().
                SearchItem u = thedata.get(holder.getAdapterPosition());
                onChanged.act(u);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView snailview;
        public TextView theOrder;
        public TextView theTitle;
        public TextView theDescription;
        public Button actBtn;
        public LinearLayout panel;

        public ViewHolder(View itemView) {
            super(itemView);
            panel = (LinearLayout)itemView.findViewById(R.id.id_panel);
            theOrder = (TextView) itemView.findViewById(R.id.user_order);
            theTitle = (TextView) itemView.findViewById(R.id.user_title);
            theDescription = (TextView) itemView.findViewById(R.id.user_description);
            actBtn = (Button) itemView.findViewById(R.id.id_user_act_relation);
            snailview = (CircleImageView) itemView.findViewById(R.id.user_snailview);
        }
    }
}
