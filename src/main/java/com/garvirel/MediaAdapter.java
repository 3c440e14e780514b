/*
 * Shows a list of media items as thumbnails, each with a delete button and, for videos, a play
 * button. The list passed to the constructor is held, not copied, so both addMedia and the delete
 * button change the caller's list directly. Both paths set the public changed flag and then report
 * the new item count to the handler given through setChangedHandler, if one was set. main_image is
 * only ever assigned the empty string in this class, so getMainImage returns it as is.
 */
package com.garvirel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.MediaSummary;
import com.garvirel.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
    /**
     * Replaced by the constructor's list; this initial empty list exists only until the
     * constructor runs.
     */
    private ArrayList<MediaSummary> thedata=new ArrayList<>();
    private LayoutInflater mInflater;
    Context thecontext;
    private Changed onChanged=null;

    /**
     * Set to true by every add and every delete and never reset here, so callers can read it to
     * tell whether the list was edited.
     */
    public boolean changed=false;
    private String main_image="";

    public String getMainImage(){return main_image;}
    public ArrayList<MediaSummary> getMedias(){ return thedata; }

    /**
     * Appends one item at the end. A url ending in "mp4" counts as a video and gets a fixed icon
     * as its thumbnail; any other url gets itself plus an image-resize query for a 60 by 60
     * square. The check is case-sensitive, so "clip.MP4" is treated as an image.
     */
    public void addMedia(String url,String id){
        changed=true;
        MediaSummary ms=new MediaSummary();
        ms.setId(id);
        if(!url.endsWith("mp4"))
            ms.setSnailview(url+"?x-oss-process=image/resize,m_fixed,h_60,w_60");
        else
            ms.setSnailview("https://www.media-host.example/static/images/icon175x175.jpeg");
        ms.setUrl(url);

        // pos is the old size, so the item always lands last; with 3 items it goes to index 3 and
        // the count becomes 4.
        Integer pos=thedata.size();
        this.notifyItemInserted(pos);
        thedata.add(pos,ms);
        this.notifyItemRangeChanged(pos,thedata.size());

        // The handler receives the count after the change, 4 in the example above.
        if(onChanged!=null){
            onChanged.Changed(thedata.size());
        }
    }

    /**
     * Callback that receives the item count after each add or delete.
     */
    public interface Changed{
        void Changed(Integer count);
    }

    public void setChangedHandler(Changed changed){
        onChanged=changed;
    }

    public MediaAdapter(Context context,ArrayList<MediaSummary> data) {
        this.thecontext=context;
        this.mInflater = LayoutInflater.from(context);
        this.thedata=data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.media_item, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

    }
    /**
     * Does all the binding: the two-argument overload above is empty, and the super call here only
     * reaches that overload, so nothing else fills the holder.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        final MediaSummary ms=thedata.get(position);

        // Resets the image and the play button first, because a recycled holder may still show the
        // previous item's. An item with an empty url keeps this placeholder.
        holder.theImage.setImageResource(R.drawable.no_avartar);
        holder.thePlayBtn.setVisibility(View.GONE);
        if(StringUtil.notNullOrEmpty(ms.getUrl())) {
            if (ms.getUrl().endsWith("mp4")) {
                holder.thePlayBtn.setVisibility(View.VISIBLE);
            }else{
                holder.thePlayBtn.setVisibility(View.GONE);
            }
            // Picasso loads the thumbnail asynchronously and replaces the placeholder once it
            // arrives.
            Picasso.with(thecontext).load(ms.getSnailview()).into(holder.theImage);
        }
        holder.delBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Uses the row's current position, not the one captured at bind time, which is stale
                // once a row above is removed; a row already removed has no position.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                // Removes from the same list the caller handed in, so the caller sees the deletion
                // too.
                thedata.remove(at);
                changed=true;
                MediaAdapter.this.notifyItemRemoved(at);
                MediaAdapter.this.notifyItemRangeChanged(at,thedata.size());
                if(onChanged!=null){
                    onChanged.Changed(thedata.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return thedata.size();
    }

    /**
     * Holds the three views looked up once from media_item, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView theImage;
        public Button thePlayBtn;
        public Button delBtn;
        public ViewHolder(View view) {
            super(view);
            theImage = (ImageView)view.findViewById(R.id.media_pic);
            thePlayBtn = (Button)view.findViewById(R.id.media_play);
            delBtn = (Button) view.findViewById(R.id.media_delete);
        }
    }
}
