/*
 * Shows the signed-in user's organizations in a vertical list, with a horizontal row of filter
 * tags above it, a toolbar menu and an add button that open other screens. onCreateView builds the
 * views and starts loadData, which fetches the list on a background task behind a spinner and
 * passes the result to renderMember. Picking a tag reloads the list with that tag's id, and
 * results from the add and detail screens reload it with an empty filter. Login state comes from
 * static fields of WoyaoooApplication, which onResume refreshes from saved preferences; any action
 * that needs a login opens the registration screen instead.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.garvirel.core.model.GetMyMemberResponse;
import com.garvirel.core.model.MemberSummary;
import com.garvirel.core.model.Tag;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * {@link Fragment} subclass.
 * Use the {@link MemberFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MemberFragment extends Fragment {
    /**
     * ViewModelProviders scopes this to getActivity(), so other fragments of the same activity get
     * the same instance; it is set in onActivityCreated.
     */
    public UserViewModel uvm;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    FrameLayout theview;
    FrameLayout emptyArea;
    Toolbar toolbar;
    private RecyclerView alllist=null;
    LinearLayoutManager allLayoutManager=null;
    private MemberAdapter allAdapter;
    private RecyclerView tagList=null;
    LinearLayoutManager tagLayoutManager=null;
    private TagAdapter tagAdapter;
    private String type="";
    List<MemberSummary> myMembers =new ArrayList<>();

    ProgressDialog progressDialog;

    private Integer ADD_MEMBER_CODE=2000;
    /**
     * Same value as ADD_MEMBER_CODE, so onActivityResult cannot tell a demand result from a member
     * result and reloads for both.
     */
    private Integer ADD_DEMAND_CODE= ADD_MEMBER_CODE;
    private Integer GET_CODE=300;
    private Integer MYREGISTER_CODE=600;

    private OnMemberFragmentInteractionListener mListener;
    /**
     * Non-null while a load runs; loadData checks it to refuse a second load at the same time.
     */
    private AsyncTask<Void, Void, GetMyMemberResponse> task = null;
    Button addOrg;
    private boolean changed=false;

    public MemberFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MemberFragment.
     */
    public static MemberFragment newInstance(String param1, String param2) {
        MemberFragment fragment = new MemberFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        theview = (FrameLayout) inflater.inflate(R.layout.fragment_member, container, false);
        toolbar = (Toolbar) theview.findViewById(R.id.toolBar);
        // renderMember later replaces this title with the response message.
        toolbar.setTitle("组织");
        toolbar.inflateMenu(R.menu.chance);
        // make the menu show its icons
        Menu menu = toolbar.getMenu();
        if(menu!=null){
            try{
                // setOptionalIconsVisible is not public on the menu class, so it is called through
                // reflection; any failure is only logged and the menu is used as it is.
                Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible",
                        boolean.class);
                method.setAccessible(true);
                method.invoke(menu, true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.nav_search){
                    Intent intent=new Intent();
                    intent.setClass(getContext(), SearchActivity.class);
                    startActivity(intent);
                }
                if(item.getItemId() == R.id.nav_publish_demand){
                    // Without a login, opens registration under MYREGISTER_CODE instead;
                    // onActivityResult ignores that code, so no reload follows.
                    if(!WoyaoooApplication.hasLogin){
                        Intent intent=new Intent();
                        intent.setClass(getContext(),RegisterActivity.class);
                        startActivityForResult(intent,MYREGISTER_CODE);
                        return false;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("from", "chance");
                    intent.putExtra("is_new",true);
                    intent.setClass(getContext(), DemandNewActivity.class);
                    startActivityForResult(intent, ADD_DEMAND_CODE);
                }
                if(item.getItemId() == R.id.nav_add_member){
                    if(!WoyaoooApplication.hasLogin){
                        Intent intent=new Intent();
                        intent.setClass(getContext(),RegisterActivity.class);
                        startActivityForResult(intent,MYREGISTER_CODE);
                        return false;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ConfirmOrgActivity.class);
                    startActivityForResult(intent, ADD_MEMBER_CODE);
                }
                if(item.getItemId() == R.id.nav_add_partner){
                    if(!WoyaoooApplication.hasLogin){
                        Intent intent=new Intent();
                        intent.setClass(getContext(),RegisterActivity.class);
                        startActivityForResult(intent,MYREGISTER_CODE);
                        return false;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getContext(), RelationActivity.class);
                    intent.putExtra("is_new",true);
                    // Started without a request code, so returning from this screen triggers no
                    // reload.
                    startActivity(intent);
                }
                // Every path returns false, so the click is reported as not consumed.
                return false;
            }
        });

        emptyArea=(FrameLayout)theview.findViewById(R.id.empty_area) ;

        alllist=(RecyclerView)theview.findViewById(R.id.member_items);
        allLayoutManager=new LinearLayoutManager(getContext());
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        addOrg=(Button) theview.findViewById(R.id.member_add);
        addOrg.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          if(!WoyaoooApplication.hasLogin){
                                              Intent intent=new Intent();
                                              intent.setClass(getContext(),RegisterActivity.class);
                                              startActivityForResult(intent,MYREGISTER_CODE);
                                              return;
                                          }
                                          // Results from this screen come back under
                                          // ADD_MEMBER_CODE and reload the list.
                                          Intent intent = new Intent();
                                          intent.putExtra("from","mymember");
                                          intent.putExtra("id",0);
                                          intent.setClass(getContext(), ConfirmOrgActivity.class);
                                          startActivityForResult(intent, ADD_MEMBER_CODE);
                                      }
                                  }
        );

        tagList=(RecyclerView)theview.findViewById(R.id.id_mytags);
        tagLayoutManager=new LinearLayoutManager(getContext());
        tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagList.setLayoutManager(tagLayoutManager);
        tagList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.HORIZONTAL));
        //load data
        loadData("");
        return theview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uvm = ViewModelProviders.of(getActivity()).get(UserViewModel.class);
    }

    /**
     * Opens one organization's detail screen; its result under GET_CODE triggers a reload in
     * onActivityResult.
     */
    private void getIt(Integer id){
        Intent intent=new Intent();
        intent.setClass(getContext(), MemberActivity.class);
        intent.putExtra("id",id);
        startActivityForResult(intent,GET_CODE);
    }

    /**
     * Fetches the member list for a tag id, or for no tag when given the empty string, on an
     * AsyncTask. If a load is already running the call is dropped, so a tag picked during a load
     * is ignored, although its id is still stored in type.
     */
    public void loadData(final String status){
        if(task!=null)return;
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();
        task=new AsyncTask<Void, Void, GetMyMemberResponse>(){
            @Override
            protected GetMyMemberResponse doInBackground(Void... params) {
                // Runs synchronously on the background thread with the saved user id. Retrofit's
                // body() is null for an unsuccessful HTTP response, and an IOException also yields
                // null.
                Call<GetMyMemberResponse> call= ServiceFactory.get(AccountService.class).getMyMember(WoyaoooApplication.userId,status,"mgmt");
                try{
                    Response<GetMyMemberResponse> response=call.execute();
                    return response.body();
                }catch (IOException e){
                    e.printStackTrace();
                    return null;
                }
            }
            @Override
            protected void onPostExecute(GetMyMemberResponse response) {
                // A fragment no longer attached draws nothing; its dialog went with its activity.
                if (getActivity() == null) { task = null; return; }
                // A null response only dismisses the spinner, and the content already shown stays.
                progressDialog.dismiss();
                if(response!=null) {
                    renderMember(response);
                }
                // Cleared last, so the next loadData call is allowed to run.
                task=null;
            }
            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute((Void)null);
    }

    /**
     * Rebuilds both adapters from scratch on every load: getStatis supplies the tags and
     * getContent the members.
     */
    private void renderMember(GetMyMemberResponse response){
        myMembers =response.getContent();
        toolbar.setTitle(response.getMessage());

        // index of the selected tag, or the tag count if none is selected
        Integer selected=0;
        // For tags [unselected, selected, unselected] the loop stops with selected = 1.
        for(Tag t:response.getStatis()){
            if(t.getSelected()){
                break;
            }else selected+=1;
        }

        // Picking a tag stores its id in type and reloads filtered by that id.
        tagAdapter=new TagAdapter(getContext(), getResources(),response.getStatis());
        tagAdapter.setChangedHandler(new TagAdapter.Changed() {
            @Override
            public void itemSelected(Tag tag) {
                type=tag.getId();
                loadData(tag.getId());
            }
        });
        // Brings the selected tag into view; with none selected, the position is one past the last
        // tag.
        tagList.scrollToPosition(selected);
        tagList.setAdapter(tagAdapter);

        // An empty result hides the list and shows the empty area; the member adapter from an
        // earlier load stays attached, only hidden.
        if(response.getContent().size()==0) {
            emptyArea.setVisibility(View.VISIBLE);
            alllist.setVisibility(View.GONE);
        }
        else {
            emptyArea.setVisibility(View.GONE);
            alllist.setVisibility(View.VISIBLE);
            allAdapter = new MemberAdapter(getContext(), response.getContent());
            // Tapping a member opens its detail screen through getIt.
            allAdapter.setChangedHandler(new MemberAdapter.Changed() {
                @Override
                public void view(MemberSummary ms) {
                    getIt(ms.getId());
                }
            });
            alllist.setAdapter(allAdapter);
        }
    }


    @Override
    public void onResume() {
        // Runs before super.onResume, so every time the fragment returns to view, the login fields
        // read by the click handlers match the saved preferences.
        loadUserBasic();
        super.onResume();
    }

    private void loadUserBasic(){
        SharedPreferences sp=getActivity().getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        // Any exception, such as a key saved under another type, is swallowed; fields read before
        // it keep their new values and the rest keep their old ones.
        try {
            WoyaoooApplication.hasLogin=sp.getBoolean("logged",false);
            WoyaoooApplication.userId=sp.getInt("userId",0);
            WoyaoooApplication.displayname=sp.getString("displayname","");
            WoyaoooApplication.location=sp.getString("location","");
            WoyaoooApplication.title=sp.getString("title","");
            WoyaoooApplication.snailview=sp.getString("snailview","");
            WoyaoooApplication.demand_id=sp.getInt("demand_id",0);
            WoyaoooApplication.member_id=sp.getInt("member_id",0);
            WoyaoooApplication.message_num=sp.getInt("message_num",0);
        }catch (Exception ex){}
    }

    /**
     * Forwards a uri to the host activity while attached; mListener is null after onDetach, and
     * then nothing is sent.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onMemberFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws.
        if (context instanceof OnMemberFragmentInteractionListener) {
            mListener = (OnMemberFragmentInteractionListener) context;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        //更新组织视图
        if(requestCode==GET_CODE||requestCode==ADD_MEMBER_CODE){
            // A missing intent, or one without the changed extra, counts as changed because the
            // default is true; only an explicit false skips the reload. The reload passes an empty
            // filter even if a tag was selected.
            if(intent==null||Boolean.valueOf(intent.getBooleanExtra("changed",true))){
                loadData("");
                changed=true;
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnMemberFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the uri it was given.
         */
        void onMemberFragmentInteraction(Uri uri);
        void onMessage(final Integer type,final String message);
    }
}
