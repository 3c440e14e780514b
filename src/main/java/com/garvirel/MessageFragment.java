/*
 * Shows the signed-in user's talk summaries as a paged list, with a horizontal strip of filter
 * tags above it. loadData runs one background request at a time, guarded by the shared task field
 * and loading flag. render then rebuilds the tag strip, appends one row per summary to itemList
 * and adds the summaries to items, whose size is the offset for the next page. Scrolling to the
 * bottom fetches the next page and scrolling to the top refetches from zero, both with the current
 * type filter. A register result code of 666 reloads the profile and the list; uvm is only
 * assigned in onActivityCreated, and modifyCategory and loadProfile both dereference it.
 */
package com.garvirel;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.GetMyMessageResponse;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.model.ProfileResponse;
import com.garvirel.core.model.Tag;
import com.garvirel.core.model.TalkSummary;
import com.garvirel.core.model.User;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

public class MessageFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Holds the host context cast to the listener; it is set in onAttach, cleared in onDetach, and
     * receives the five counters reported by loadProfile.
     */
    private OnMessageFragmentInteractionListener mListener;

    public MessageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MessageFragment.
     */
    public static MessageFragment newInstance(String param1, String param2) {
        // The values go into the arguments bundle rather than fields, so the framework can restore
        // them when it recreates the fragment through the empty constructor.
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance, so both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Id of the tag last picked in the strip. Scroll-driven loads pass it as the keyword, so
     * paging and refreshing stay inside the chosen filter; it starts empty, matching the first
     * loadData("", 0).
     */
    private String type = "";
    FrameLayout theview;
    Toolbar toolbar;

    private InterestScrollview contentArea;
    FrameLayout emptyArea;
    private TextView toploading;
    private TextView bottomloading;
    private TagAdapter tagAdapter;
    public UserViewModel uvm;

    /**
     * Summaries already rendered. Its size is both the offset sent for the next page and the base
     * for row numbers, and it is cleared whenever a load starts at offset 0.
     */
    private List<TalkSummary> items = new ArrayList<TalkSummary>();
    /**
     * Set once an empty page arrives while rows are already shown, so the "没有更多了" row is appended
     * only once instead of on every further bottom scroll; cleared when an offset-0 load removes it.
     */
    private boolean nomore = false;
    private LinearLayout itemList = null;
    private RecyclerView tagList = null;
    LinearLayoutManager tagLayoutManager = null;

    /**
     * True from the start of a list request until its onPostExecute or onCancelled; loadData
     * returns early while it is set.
     */
    private Boolean loading = false;

    /**
     * Request codes passed to startActivityForResult; onActivityResult acts only on
     * MYREGISTER_CODE.
     */
    private Integer ADD_DEMAND_CODE = 2000;
    private Integer MYREGISTER_CODE = 4000;
    private Integer ADD_UPDATE_CODE = 7000;
    private Integer COMPLETE_CATEGORY_CODE = 55;
    private Integer addUpdateChoice = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        theview = (FrameLayout)inflater.inflate(R.layout.fragment_message, container, false);

        toolbar = (Toolbar)theview.findViewById(R.id.toolBar);
        toolbar.setTitle("留言");
        toolbar.inflateMenu(R.menu.chance);
        Menu men = toolbar.getMenu();
        if (men !=null){
            // Force menu icons to show in the overflow menu
            try{
                // getDeclaredMethod searches only the runtime menu class itself; if the method is
                // absent there, the exception is printed and the menu still works, just without
                // icons.
                Method m = men.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(men, true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.nav_search){
                    Intent intent = new Intent();
                    intent.setClass(MessageFragment.this.getContext(),SearchActivity.class);
                    startActivity(intent);
                }

                // Both the category and publish options need a login. Without one,
                // RegisterActivity is started with MYREGISTER_CODE so onActivityResult can reload
                // after registration. Every path returns false, so the click is never reported as
                // consumed.
                if(item.getItemId() == R.id.nav_change_category) {
                    if (!WoyaoooApplication.hasLogin) {
                        Intent intent = new Intent();
                        intent.setClass(MessageFragment.this.getContext(), RegisterActivity.class);
                        startActivityForResult(intent, MYREGISTER_CODE);
                        return false;
                    }
                    modifyCategory();
                }

                if(item.getItemId() == R.id.nav_publish_demand){
                    if (!WoyaoooApplication.hasLogin) {
                        Intent intent = new Intent();
                        intent.setClass(MessageFragment.this.getContext(), RegisterActivity.class);
                        startActivityForResult(intent, MYREGISTER_CODE);
                        return false;
                    }
                    AddDemand();
                }
                return false;
            }
        });

        contentArea = theview.findViewById(R.id.content_area);
        // A "bottom" event passes items.size() as the offset: with 20 rows shown, the request asks
        // for offset 20. A "top" event passes 0, which clears items and rebuilds the list.
        contentArea.setChangedHandler(new InterestScrollview.Changed() {
            @Override
            public void Changed(String where) {
                if(where.equals("bottom"))
                    loadData(type, items.size());
                if(where.equals("top"))
                    loadData(type, 0);
            }
        });

        emptyArea = theview.findViewById(R.id.message_empty_area);

        toploading = theview.findViewById(R.id.interest_top_loading);
        bottomloading = theview.findViewById(R.id.interest_bottom_loading);

        // The tag strip scrolls horizontally with a divider between tags; its adapter is attached
        // later in render.
        tagList = (RecyclerView) theview.findViewById(R.id.id_mytags);//我的tags
        tagLayoutManager = new LinearLayoutManager(getContext());
        tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagList.setLayoutManager(tagLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.HORIZONTAL);
        tagList.addItemDecoration(itemDecoration);

        itemList = theview.findViewById(R.id.items);

        // Without a login nothing is fetched here; the list stays empty until a successful
        // registration result calls loadData.
        if(WoyaoooApplication.hasLogin) {
            loadData("", 0);
        }
        return theview;
    }

    /**
     * Repeats the login check itself, so a call from outside the menu handler also sends users
     * without a login to registration.
     */
    public void AddDemand(){
        if (!WoyaoooApplication.hasLogin) {
            Intent intent = new Intent();
            intent.setClass(MessageFragment.this.getContext(), RegisterActivity.class);
            startActivityForResult(intent, MYREGISTER_CODE);
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("from", "chance");
        intent.putExtra("is_new",true);
        intent.setClass(MessageFragment.this.getContext(), DemandNewActivity.class);
        startActivityForResult(intent, ADD_DEMAND_CODE);
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState){

        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to the host activity, so every fragment of that activity gets
        // the same UserViewModel instance.
        uvm = ViewModelProviders.of(getActivity()).get(UserViewModel.class);
    }

    public void onResume(){
        super.onResume();
    }

    /**
     * Wraps the current user's category list in a KeyValueList so it can travel as an Intent extra
     * to FilterCategory. This needs uvm and its user to be set already.
     */
    private void modifyCategory(){
        Intent intent = new Intent();
        intent.putExtra("from", "chance");
        KeyValueList kv = new KeyValueList();
        kv.setContent(uvm.getUser().getCategory_list());
        intent.putExtra("category_list", kv);
        intent.setClass(MessageFragment.this.getContext(), com.garvirel.FilterCategory.class);
        startActivityForResult(intent, COMPLETE_CATEGORY_CODE);
    }

    /**
     * With offset 0, the top indicator is shown and items is cleared before
     * the request; any other value shows the bottom indicator and keeps the existing rows.
     */
    public void loadData(String kw, Integer offset){
        if(task != null)
            return;

        if(loading)
            return;

        loading = true;
        if(offset == 0) {
            toploading.setVisibility(View.VISIBLE);
            bottomloading.setVisibility(View.GONE);
        }
        else{
            toploading.setVisibility(View.GONE);
            bottomloading.setVisibility(View.VISIBLE);
        }

        if(task != null)
            return;

        // Emptying items here is what makes render treat the response as a first page and remove
        // the old row views.
        if(offset == 0)
            items.clear();

        // doInBackground runs the call synchronously on a worker thread and maps an IOException to
        // null. kw and offset are captured as effectively final parameters.
        task = new AsyncTask<Void, Void, GetMyMessageResponse>() {
            @Override
            protected GetMyMessageResponse doInBackground(Void[] params) {
                Call<GetMyMessageResponse> call = null;
                call = ServiceFactory.get(AccountService.class).getMyTalk(WoyaoooApplication.userId, kw, offset);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            @Override
            protected void onPostExecute(final GetMyMessageResponse response) {
                // loading and task are cleared whether or not a response arrived; otherwise every
                // later loadData call would return early.
                // A page asked for before a tag was picked is dropped, and the list reloads with
                // that tag.
                loading = false;
                if(response != null && kw.equals(type)) {
                    render(response);
                }
                task = null;
                toploading.setVisibility(View.GONE);
                bottomloading.setVisibility(View.GONE);
                if(!kw.equals(type))
                    loadData(type, 0);
            }

            @Override
            protected void onCancelled() {
                loading = false;
                toploading.setVisibility(View.GONE);
                bottomloading.setVisibility(View.GONE);
            }
        };
        task.execute((Void) null);
    }

    /**
     * Works in a fixed order: tag strip, then the empty state, then the end-of-list marker, then
     * the new rows. Each of the two early returns skips all later steps, including the title
     * update.
     */
    private void render(GetMyMessageResponse response){
        if(response.getContent().getStatis().size() == 0)
            tagList.setVisibility(View.GONE);
        else {
            tagList.setVisibility(View.VISIBLE);
            //先做个循环判断出选中的
            Integer selected_pos = 0;
            for(Tag curData: response.getContent().getStatis()) {
                if(curData.getSelected())break;
                selected_pos++;
            }

            // A new adapter is built for every response. Picking a tag stores its id in type and
            // reloads from offset 0 with that id as the keyword.
            tagAdapter = new TagAdapter(this.getContext(), getResources(), response.getContent().getStatis());
            tagAdapter.setChangedHandler(new TagAdapter.Changed() {
                @Override
                public void itemSelected(Tag tagitem) {
                    type = tagitem.getId();
                    loadData(tagitem.getId(), 0);
                }
            });
            tagList.scrollToPosition(selected_pos);
            tagList.setAdapter(tagAdapter);
        }

        // The empty area appears only when this response is empty and nothing is shown yet, as
        // with a first page that has no results; an empty later page falls through to the
        // end-of-list check.
        if(response.getContent().getItems().size() == 0 && items.size() == 0) {
            contentArea.setVisibility(View.GONE);
            emptyArea.setVisibility(View.VISIBLE);
            return;
        }
        else{
            emptyArea.setVisibility(View.GONE);
            contentArea.setVisibility(View.VISIBLE);
        }

        // An empty response while rows exist marks the end of the list. nomore keeps the marker
        // row from being appended again on further bottom scrolls.
        if(response.getContent().getItems().size() == 0 && !nomore) {
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(MessageFragment.this.getContext()).inflate(R.layout.summary_item, null);
            TextView title = (TextView) itemView.findViewById(R.id.summary_text);
            title.setText("没有更多了");
            itemList.addView(itemView);
            nomore = true;
            return;
        }

        // An empty items list here means an offset-0 load, so every earlier view is removed,
        // including any end-of-list marker row, which the new list may then show again.
        if(items.size() == 0) {
            itemList.removeAllViews();
            nomore = false;
        }

        // Numbering continues from the rows already shown: with 10 rows present, the first row of
        // this page is numbered 11.
        Integer order = items.size();
        for(TalkSummary curData: response.getContent().getItems()) {

            order++;

            LinearLayout itemView = (LinearLayout) LayoutInflater.from(MessageFragment.this.getContext()).inflate(R.layout.message_item, null);
            TextView title = (TextView) itemView.findViewById(R.id.chance_title);
            TextView subtext = (TextView) itemView.findViewById(R.id.chance_subtext);
            LinearLayout clickArea = (LinearLayout) itemView.findViewById(R.id.chance_content);
            CircleImageView head = (CircleImageView) itemView.findViewById(R.id.chance_image);
            Button theMsg = (Button) itemView.findViewById(R.id.chance_msg);
            TextView orderTxt = (TextView) itemView.findViewById(R.id.chance_order);
            title.setText(curData.getTitle());
            // Titles whose access_right is "public" use the dark grey color; every other value
            // uses the subtitle color.
            if(curData.getAccess_right().equals("public")) {
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDarkGrey));
            }
            else
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSubTitleText));
            orderTxt.setText("" + order);

            if(curData.getDescription().equals("")){
                subtext.setVisibility(View.GONE);
            }
            else {
                subtext.setVisibility(View.VISIBLE);
                subtext.setText(curData.getDescription());
            }

            // The unread badge appears only for a positive count. INVISIBLE keeps its space in the
            // layout, so the rows stay aligned.
            if(curData.getMessage_num() > 0) {
                theMsg.setVisibility(View.VISIBLE);
                theMsg.setText("" + curData.getMessage_num());
            }
            else
                theMsg.setVisibility(View.INVISIBLE);

            // The default avatar is set first, so a row without a snailview URL, or one whose
            // image has not loaded yet, still shows an image.
            head.setImageResource(R.drawable.no_avartar);//默认的裸蜗 no_avatar
            if(StringUtil.notNullOrEmpty(curData.getSnailview()))
                Picasso.with(getContext()).load(curData.getSnailview()).into(head);

            // A tap zeroes the summary's local count and hides the badge before opening the
            // conversation, so the row looks read without waiting for a reload.
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curData.setMessage_num(0);
                    theMsg.setVisibility(View.INVISIBLE);
                    getIt(curData);
                }
            });

            // A splitter view follows each row, so itemList holds two views for every summary.
            itemList.addView(itemView);
            View splitter = LayoutInflater.from(this.getContext()).inflate(R.layout.splitter, null);
            itemList.addView(splitter);
        }
        // items grows only after all rows have been added, so its size stays equal to the offset
        // of the next page.
        items.addAll(response.getContent().getItems());

        // Replaces the initial "留言" toolbar title with the title sent by the server.
        toolbar.setTitle(response.getContent().getTitle());
    }

    /**
     * Opens TalkActivity with the summary's id and type as extras.
     */
    private void getIt(TalkSummary item){
        Intent intent = new Intent();
        intent.setClass(getContext(),TalkActivity.class);
        intent.putExtra("id", item.getId());
        intent.putExtra("type", item.getType());
        startActivity(intent);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onMessageFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
        if (context instanceof OnMessageFragmentInteractionListener) {
            mListener = (OnMessageFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * onMessage gets a count and a key naming which counter it updates; loadProfile sends five
     * keys.
     */
    public interface OnMessageFragmentInteractionListener {
        public void onMessage(Integer count, String key);
        void onMessageFragmentInteraction(Uri uri);
    }

    /**
     * Fetches the profile with the platform "android" and the current app version. On a successful
     * response it stores the user in uvm, saves fields to the "login" preferences, copies them
     * into WoyaoooApplication's static fields and reports the counters. A null or unsuccessful
     * response changes nothing.
     */
    public void loadProfile(){
        final String version = Common.getCurrentVersion(this.getContext());
        AsyncTask<Void, Void, ProfileResponse> task = new AsyncTask<Void, Void, ProfileResponse>() {
            @Override
            protected ProfileResponse doInBackground(Void[] params) {
                Call<ProfileResponse> call = ServiceFactory.get(AccountService.class).getProfile(WoyaoooApplication.userId, "android", version);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final ProfileResponse response) {
                if(response != null && response.isSuccess()) {

                    User user = response.getContent();
                    uvm.initUser(user);

                    SharedPreferences sharedPreferences=MessageFragment.this.getActivity().getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("demand_id", user.getDemand_id());
                    editor.putString("displayname",user.getDisplayname());
                    editor.putString("snailview",user.getSnailview());
                    editor.putString("location",user.getLocation());
                    editor.putString("title",user.getTitle());
                    editor.putString("business",user.getBusiness());
                    editor.putString("business_name", user.getBusiness_name());
                    editor.putInt("member_id",user.getMember_id());
                    editor.putString("mobile",user.getMobile());
                    editor.putString("key",user.getKey());
                    // commit writes synchronously, so the preferences are stored before the static
                    // fields and counters change.
                    editor.commit();

                    WoyaoooApplication.key = user.getKey();
                    WoyaoooApplication.snailview = user.getSnailview();
                    WoyaoooApplication.displayname = user.getDisplayname();
                    WoyaoooApplication.location = user.getLocation();
                    WoyaoooApplication.title = user.getTitle();
                    WoyaoooApplication.member_id = user.getMember_id();
                    WoyaoooApplication.demand_id = user.getDemand_id();

                    mListener.onMessage(user.getChance_num(), "chance");
                    mListener.onMessage(user.getMessage_num(), "talk");
                    mListener.onMessage(user.getCooperate_num(), "cooperate");
                    mListener.onMessage(user.getPerson_num(), "person");
                    mListener.onMessage(user.getInterest_num(), "interest");
                }
            }
        };
        task.execute((Void) null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a registration result with code 666 triggers a reload: the profile, and the list
        // from offset 0 with an empty keyword.
        if(requestCode == MYREGISTER_CODE){
            if(resultCode == 666){
                loadProfile();
                loadData("",0);
            }
        }
    }

    /**
     * Non-null while a list request is pending; loadData returns early while it is set, and
     * onPostExecute clears it.
     */
    private AsyncTask<Void, Void, GetMyMessageResponse> task = null;

}
