/*
 * Lists the paid services offered on the money screen: title, description and price, with a
 * button to buy one. A tap on the row goes to Changed.view (details link), the buy button to
 * Changed.buy, each with the service at the holder's current position.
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

import com.garvirel.core.model.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows one Service from the list given to the constructor; taps go to the Changed
 * handler, which must be set before any row can be tapped.
 */
public class ServiceMgmtAdapter extends RecyclerView.Adapter<ServiceMgmtAdapter.ViewHolder> {

    public interface Changed {
        void view(Service service);
        void buy(Service service);
    }

    /**
     * Its own list filled from the constructor argument; a null argument gives an empty list and
     * no rows.
     */
    private List<Service> thedata = new ArrayList<>();
    private LayoutInflater mInflater;
    private Changed onChanged;
    /**
     * Context the inflater is created from.
     */
    Context thecontext;

    public ServiceMgmtAdapter(Context context, List<Service> datas) {
        thecontext = context;
        mInflater = LayoutInflater.from(thecontext);
        if (datas != null) thedata.addAll(datas);
    }

    public void setChangedHandler(Changed handler) {
        this.onChanged = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.service_mgmt_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Service item = thedata.get(position);
        holder.theTitle.setText(item.getTitle());
        holder.theDescription.setText(item.getDescription());
        // Amount followed by the yuan sign, e.g. an amount of 30 shows "30元".
        holder.theAmount.setText(item.getAmount() + "元");
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service is looked up by the holder's current adapter position at tap time,
                // so the row that was bound earlier does not matter.
                onChanged.view(thedata.get(holder.getAdapterPosition()));
            }
        });
        holder.buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buy button has its own listener, so tapping it goes only to buy and not to
                // the panel's view.
                onChanged.buy(thedata.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }

    /**
     * Holds the views of one service_mgmt_item row so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout panel;
        public TextView theTitle;
        public TextView theDescription;
        public TextView theAmount;
        public Button buyBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            panel = (LinearLayout) itemView.findViewById(R.id.service_panel);
            theTitle = (TextView) itemView.findViewById(R.id.service_title);
            theDescription = (TextView) itemView.findViewById(R.id.service_description);
            theAmount = (TextView) itemView.findViewById(R.id.service_amount);
            buyBtn = (Button) itemView.findViewById(R.id.service_buy);
        }
    }
}
