/*
 * A ViewPager adapter that shows one page per ChanceSummary in the list. instantiateItem inflates
 * a page and fills in the title, the description and the manager's details. It loads images with
 * Picasso and wires clicks that open the person or detail screens, toggle a mark or start a share.
 * setPrimaryItem limits video playback to the current page and reports that page's position
 * through the Changed callback. markIt sends the toggle on a background task, and referIt builds a
 * share intent that carries a compressed snapshot of the page image.
 */
package com.garvirel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.ChanceSummary;
import com.garvirel.core.model.Manager;
import com.garvirel.core.service.ChanceService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChanceSummaryAdapter extends PagerAdapter {
    /**
     * The list is read by position in getCount, instantiateItem, markIt and referIt, so page
     * positions are indexes into it.
     */
    private List<ChanceSummary> chances;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * This callback is called without a null check in setPrimaryItem, so setChangedHandler must
     * run before the pager first lays out its pages.
     */
    private Changed onChanged;
    /** The page last made primary; only its video plays. */
    private Object primary;

    /**
     * The constructor stores the caller's list reference and creates the inflater used for every
     * page.
     */
    public ChanceSummaryAdapter(Context context, ArrayList<ChanceSummary> chances) {
        this.chances = chances;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setChangedHandler(Changed onChanged) {
        this.onChanged = onChanged;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, final int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Offscreen neighbour pages start their videos when instantiated, so every page but the
        // primary one is paused here, and a page that has just become primary starts playing.
        for (int i = 0; i < container.getChildCount(); i++) {
            View page = container.getChildAt(i);
            // The cast assumes each child of the container is a page inflated from
            // chance_summary_layout, which holds this VideoView.
            VideoView video = (VideoView) page.findViewById(R.id.videoView);
            if (page != object) {
                video.pause();
            } else if (object != primary && video.getVisibility() == View.VISIBLE) {
                video.start();
            }
        }
        // primary is updated only after the loop, so the check above sees a page as newly primary.
        // When the same page is reported again, its video is not restarted, and a video the user
        // paused stays paused.
        primary = object;
        // The pager may call this again for the same position, so the handler can receive the same
        // index more than once.
        onChanged.view(position);
        Log.i("tag", position + "  showing");
    }

    @Override
    public int getCount() {
        return chances.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        Log.i("tag", "  isViewFromObject");
        // Each page object is the inflated view itself, so comparing identity is enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Log.i("tag", "destroyItem " + position);
        // The view removed here is the one that instantiateItem returned and added.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        Log.i("tag", "instantiateItem " + position);
        // The view is inflated without attaching it, and it is added to the container by hand
        // before it is returned, as PagerAdapter expects.
        View view = mInflater.inflate(R.layout.chance_summary_layout, container, false);
        TextView id_fulltitle = (TextView) view.findViewById(R.id.id_fulltitle);
        final VideoView videoView = (VideoView) view.findViewById(R.id.videoView);
        final ImageView pic = (ImageView) view.findViewById(R.id.pic);
        TextView chance_desc = (TextView) view.findViewById(R.id.chance_desc);

        // create Owner presentation
        CircleImageView owner_avatar = (CircleImageView) view.findViewById(R.id.owner_avatar);
        TextView owner_displayname = (TextView) view.findViewById(R.id.owner_displayname);
        TextView owner_company_job = (TextView) view.findViewById(R.id.owner_company_job);
        TextView owner_location = (TextView) view.findViewById(R.id.owner_location);

        TextView id_chance_detailmore = (TextView) view.findViewById(R.id.id_chance_detailmore);

        // 赞和转发
        LinearLayout id_mark = (LinearLayout) view.findViewById(R.id.id_mark);
        LinearLayout id_refer = (LinearLayout) view.findViewById(R.id.id_refer);

        // The click listeners below capture position and chance. markIt and referIt read the list
        // again by that index when they run.
        final ChanceSummary chance = chances.get(position);

        // 赞
        final ImageView id_mark_image = (ImageView) view.findViewById(R.id.id_mark_image);
        // The heart icon starts from the model's marked flag. Later changes to the icon happen
        // only in markIt's onPostExecute.
        if (chance.getMarked()) {
            id_mark_image.setImageResource(R.drawable.love_full);
        } else {
            id_mark_image.setImageResource(R.drawable.love_empty);
        }
        id_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markIt(position, id_mark_image);
            }
        });

        // 转发
        id_refer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                referIt(position, pic);
            }
        });

        id_fulltitle.setText(chance.getTitle());
        chance_desc.setText(chance.getDescription());
        final Manager manager = chance.getManager();
        owner_displayname.setText(manager.getDisplayname());
        owner_company_job.setText(manager.getRole());
        owner_location.setText(manager.getLocation());
        // The avatar is loaded from the manager's snailview URL.
        Picasso.with(context).load(manager.getSnailview()).into(owner_avatar);

        owner_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The manager id is a string and is parsed to an int here. A non-numeric id throws
                // NumberFormatException when the avatar is clicked.
                intent.putExtra("id", Integer.parseInt(manager.getId()));
                intent.setClass(context, PersonViewActivity.class);
                context.startActivity(intent);
            }
        });

        id_chance_detailmore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("from", "main");
                // The detail screen gets both the parent pid and the chance id, plus "from" set to
                // "main".
                intent.putExtra("pid", chance.getPid());
                intent.putExtra("id", chance.getId());
                intent.setClass(context, ChanceViewActivity.class);
                context.startActivity(intent);
            }
        });

        // An empty video string means the page shows the still image. Any other value is treated
        // as a playable path.
        if (!chance.getVideo().equals("")) {
            videoView.setVisibility(View.VISIBLE);
            pic.setVisibility(View.INVISIBLE);
            videoView.setVideoPath(chance.getVideo());
            // Playback starts at once, even for offscreen pages. setPrimaryItem pauses the page
            // again if it is not the current one.
            videoView.start();

            // The chance's image is replaced with what Common.getVideoSnapFile returns for the
            // video. Both the Picasso load below and a later share use that value.
            chance.setImage(Common.getVideoSnapFile(chance.getVideo(), context));

            // A tap toggles between pause and play.
            videoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                }
            });
        } else {
            videoView.setVisibility(View.INVISIBLE);
            pic.setVisibility(View.VISIBLE);
        }

        // The image is loaded in both branches. On video pages pic is invisible but still filled,
        // and referIt captures it from there.
        Picasso.with(context).load(chance.getImage()).into(pic);

        container.addView(view);
        return view;
    }

    private void markIt(Integer index, final ImageView markImageView) {
        final ChanceSummary chance = chances.get(index);
        // The flag is flipped in the model before the request, and the flipped value is what gets
        // sent. The icon changes only once the server reports success; on failure the model's flag
        // is flipped back.
        chance.setMarked(!chance.getMarked());
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                // The new flag is sent as the text true or false, together with the user id and
                // the chance's pid and id.
                Call<BaseResponse> req = ServiceFactory.get(ChanceService.class)
                        .mark(WoyaoooApplication.userId, chance.getPid(), chance.getId(), chance.getMarked().toString().toLowerCase());
                BaseResponse response = null;
                try {
                    Response<BaseResponse> bir = req.execute();
                    response = bir.body();
                } catch (IOException e) {
                    e.printStackTrace();
                    response = null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                // Example: the flag was false, so markIt flipped it to true and sent true. If the
                // server succeeds, the icon becomes love_full. If the call fails, the flag goes
                // back to false and the icon stays unchanged.
                if (response == null || !response.isSuccess()) {
                    chance.setMarked(!chance.getMarked());
                }
                // A null response comes from an IOException or from an empty body, and shows a
                // generic failure toast.
                if (response != null) {
                    if (response.isSuccess()) {
                        if (chance.getMarked()) {
                            markImageView.setImageResource(R.drawable.love_full);
                        } else {
                            markImageView.setImageResource(R.drawable.love_empty);
                        }
                    } else {
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "处理失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onCancelled() {
            }
        }.execute((Void) null);
    }

    private void referIt(int position, ImageView szImage) {
        ChanceSummary chance = chances.get(position);

        Intent intent = new Intent();
        intent.setClass(context, ReferActivity.class);
        // The title, the joined text and the chance id travel as separate extras.
        intent.putExtra("title", chance.getTitle());

        Manager manager = chance.getManager();
        String szText;
        // The description is joined with the manager's role, location and display name, with a
        // newline and a space between each part.
        szText = chance.getDescription() + "\n "
                + manager.getRole() + "\n "
                + manager.getLocation() + "\n "
                + manager.getDisplayname();
        intent.putExtra("description", szText);
        intent.putExtra("id", chance.getId());
        // The image is captured from the drawing cache while it is enabled, and a bitmap is made
        // before the cache is turned off.
        szImage.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(szImage.getDrawingCache());
        szImage.setDrawingCacheEnabled(false);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, output);
        // JPEG quality drops by 10 until the integer kilobyte count is 32 or less, or quality
        // reaches zero. For example, 40,960 bytes gives 40, so it retries at quality 90. 33,500
        // bytes gives 32, which is accepted.
        while ( output.toByteArray().length / 1024 > 32 && options > 0) {
            output.reset(); // 清空output
            options -= 10; // 每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, output); // 这里压缩options%，把压缩后的数据存放到output中
        }
        // The compressed JPEG bytes go to ReferActivity under the extra "photo_bmp".
        intent.putExtra("photo_bmp", output.toByteArray());
        context.startActivity(intent);

    }

    /**
     * Receives the position of the page that setPrimaryItem has just made current.
     */
    public interface Changed {
        void view(Integer index);
    }
}
