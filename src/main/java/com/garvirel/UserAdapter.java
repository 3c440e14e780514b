/*
 * Shows a list of UserSummary rows in a RecyclerView, each with a 1-based order number, title,
 * description, optional round thumbnail and an action button whose label depends on the type given
 * to the constructor. Rows are inflated once per holder and refilled on bind. Taps on the row
 * panel go to Changed.view and taps on the button go to Changed.act, each with the item at the
 * holder's current position.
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
import com.garvirel.core.model.UserSummary;
import com.garvirel.core.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/*
 * 用户
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {
    /**
     * Callback pair that receives row taps: view is fired by the panel, act by the action button.
     */
    public interface Changed {
        void view(UserSummary item);
        void act(UserSummary item);
    }
    /**
     * Own list of the item references, filled once in the constructor, so later adds or removes in
     * the caller's list are not seen here.
     */
    private List<UserSummary> thedata = new ArrayList<>();
    private LayoutInflater mInflater;
    private Changed onChanged;
    Context thecontext;

    String type;

    /**
     * datas must be non-null for addAll, and type must be non-null because onBindViewHolder calls
     * equals on it.
     */
    public UserAdapter(Context context,List<UserSummary> datas,String type) {
        thecontext=context;
        mInflater = LayoutInflater.from(thecontext);
        this.type = type;
        thedata.addAll(datas);
    }
    /**
     * Must be called before any row can be tapped, since both click listeners call onChanged
     * without a null check.
     */
    public void setChangedHandler(Changed handler) {
        this.onChanged = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.user_item,parent,false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UserSummary curData=thedata.get(position);
        // position+1 is added as ints before joining the empty string, so position 0 shows "1",
        // not "01".
        holder.theOrder.setText(position+1+"");
        holder.theTitle.setText(curData.getTitle());
        holder.theDescription.setText(curData.getDescription());
        // Any type other than these three leaves the button label as the layout set it.
        if (type.equals("refer")) holder.actBtn.setText("介绍");
        if (type.equals("select")) holder.actBtn.setText("选择");
        if (type.equals("relation")) holder.actBtn.setText("+合作");

        String snailview=curData.getSnailview();
        if (StringUtil.notNullOrEmpty(snailview)){
            Picasso.with(thecontext).load(snailview).into(holder.snailview);
        }else{
            // A recycled holder drops a pending load and the previous user's picture.
            Picasso.with(thecontext).cancelRequest(holder.snailview);
            holder.snailview.setImageResource(R.drawable.no_avartar);
        }
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up at click time through getAdapterPosition rather than the bind-time
                // position, so the item matches the row's place if the list has shifted since
                // binding.
                UserSummary item = thedata.get(holder.getAdapterPosition());

                onChanged.view(item);
            }
        });
        holder.actBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSummary item = thedata.get(holder.getAdapterPosition());

                onChanged.act(item);
            }
        });
    }



    @Override
    public int getItemCount() {
        return thedata.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout panel;
        public TextView theOrder;
        public TextView theTitle;
        public TextView theDescription;
        public Button actBtn;
        public CircleImageView snailview;

        public ViewHolder(View itemView) {
            super(itemView);
            panel=(LinearLayout) itemView.findViewById(R.id.id_panel);
            theOrder=(TextView)itemView.findViewById(R.id.user_order);
            theTitle=(TextView)itemView.findViewById(R.id.user_title);
            theDescription=(TextView)itemView.findViewById(R.id.user_description);
            actBtn=(Button) itemView.findViewById(R.id.id_user_act_relation);
            snailview=(CircleImageView) itemView.findViewById(R.id.user_snailview);


        }
    }

}
