/*
 * Shows one matched cooperation chance at a time for the user's current demand and handles the
 * actions around it: apply, ignore, mark, refer, talk and demand switching. On view creation it
 * wires the toolbar menu and card buttons, then loadProfile fetches the profile, caches it in
 * shared preferences, static fields on WoyaoooApplication and the activity-scoped UserViewModel,
 * and asks for a chance if the user has a demand. getChance, guarded by the loading flag, either
 * renders the returned chance or passes the server's condition code to handleCondition.
 * handleCondition opens an activity, asks for a permission or starts the update download. Results
 * return through onActivityResult, which mostly reloads the profile or writes one profile
 * attribute and fetches again, and badge counts go to the host through
 * OnChancesFragmentInteractionListener.
 */
package com.garvirel;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.ApplyResponse;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.ChanceSummary;
import com.garvirel.core.model.DemandSummary;
import com.garvirel.core.model.GetChildHowResponse;
import com.garvirel.core.model.GetMyDemandResponse;
import com.garvirel.core.model.GetNextChanceSumaryResponse;
import com.garvirel.core.model.How;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.model.Manager;
import com.garvirel.core.model.ProfileResponse;
import com.garvirel.core.model.User;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.service.ChanceService;
import com.garvirel.core.service.HowService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.DateUtil;
import com.garvirel.core.util.ServiceFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * mListener is set in onAttach and cleared in onDetach, and the async callbacks below call it
 * directly, so they rely on the fragment still being attached when a request finishes.
 */
public class ChancesFragmentSimple extends Fragment {

    /**
     * Permission request codes passed to requestPermissions and matched in
     * onRequestPermissionsResult; ASKCONTACTS_CODE is matched there but takes no action.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 1;
    private static final int ASKCONTACTS_CODE = 2;
    private static final int ASKLOCATION_CODE = 3;
    private OnChancesFragmentInteractionListener mListener;
    Toolbar toolbar;
    LinearLayout chanceAll;
    FrameLayout emptyAll;
    CardView main_chance;
    Button matchBtn;
    private TextView matchDemand;
    ImageView matchness;
    TextView summaryText, socialText,  valueTxt, statusTxt;
    CardView ignoreBtn, applyBtn;
    TextView ignoreText, applyText;
    /**
     * Day of the last profile load as a yyyy-MM-dd string in the default time zone; set in
     * initData and compared in onResume to detect that the date has changed.
     */
    private String today;
    /**
     * Obtained in onActivityCreated, which runs after onCreateView, so it is still null while the
     * view is built; showEmpty checks it for that reason.
     */
    public UserViewModel uvm;

    /**
     * Current chance, null until the first successful getChance; the apply, ignore, mark, refer
     * and modify handlers read it directly.
     */
    ChanceSummary chance=null;
    /**
     * Shared between the getChance spinner and the download dialog; each flow replaces the field
     * with a new dialog, and applyIt dismisses whichever one it currently holds.
     */
    ProgressDialog progressDialog;
    /**
     * True while a getChance request is in flight, so repeated taps return early; reset in both
     * onPostExecute and onCancelled.
     */
    Boolean loading =false;
    /**
     * Request codes for startActivityForResult. They are boxed Integers compared with the int
     * requestCode using ==, which unboxes, so the comparison is by value. Several result branches
     * also require resultCode 666 from the started activity.
     */
    private Integer COMPLETE_ACCOUNT_CODE=10;
    private Integer COMPLETE_LOCATION_CODE=30;
    private Integer COMPLETE_CATEGORY_CODE=55;
    private Integer COMPLETE_VEFIFY_CODE=60;
    private Integer ADD_DEMAND_CODE =2000;
    private Integer MODIFY_DEMAND_CODE=3000;
    private Integer MYREGISTER_CODE=4000;
    private Integer COMPLETE_PREFER_CODE=6000;
    private Integer MY_LOGIN_CODE = 4500;
    private Integer MY_ADDMEMBER_CODE =5000;
    private Integer INSTALL_CODE =333;
    private Integer ADD_UPDATE_CODE=7000;
    private Integer ADD_MEMBER_CODE =8000;
    private Integer CATEGORY_CODE=1200;
    public View theview;
    /**
     * Download address for the update APK; handleCondition overwrites it with the server-supplied
     * value before a download starts.
     */
    private String apk_path="https://downloads.example/app-release.apk";
    /**
     * Rebuilt on every checkStoragePermission call to hold only the permissions that are still
     * missing.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Names of cooperation methods filled by loadHows and used as the items of the confirmApply
     * dialog.
     */
    ArrayList<String> howList = new ArrayList<>();
    /**
     * Directory on external storage that holds downloaded update packages; created on demand by
     * the download task.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory()+"/woyaoooupdate/";
    /**
     * Fixed when the class is initialised, with a 12-digit yyMMddHHmmss stamp, so every download
     * in the same process writes to and installs from this one path.
     */
    private static final String FILE_NAME = FILE_PATH+"woyaoooo"+DateUtil.format(new Date(),"yyMMddHHmmss")+".apk";

    /**
     * Both parameters are ignored and the arguments bundle stays empty; the fragment gets its data
     * from the profile request, not from arguments.
     */
    public static ChancesFragmentSimple newInstance(String param1, String param2) {
        ChancesFragmentSimple fragment = new ChancesFragmentSimple();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ChancesFragmentSimple() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(activity) scopes the model to the hosting activity, so other
        // fragments of that activity get the same UserViewModel instance and user object.
        uvm= ViewModelProviders.of(getActivity()).get(UserViewModel.class);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        theview= inflater.inflate(R.layout.fragment_chance_simple, container, false);
        toolbar = (Toolbar) theview.findViewById(R.id.toolBar);
        toolbar.setTitle("我要合作网");
        toolbar.inflateMenu(R.menu.chance);

        // The support menu hides icons in the overflow by default; the non-public
        // setOptionalIconsVisible is called through reflection to show them, and any failure, such
        // as a menu class without that method, is printed and ignored.
        Menu menu = toolbar.getMenu(); //获得菜单
        if (menu != null){
            try{
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Each item id is tested in its own if block, and every path returns false.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem  item) {
                if(item.getItemId() == R.id.nav_search) {
                    Intent intent=new Intent();
                    intent.setClass(getContext(), SearchActivity.class);
                    startActivity(intent);
                }
                if(item.getItemId() == R.id.nav_publish_demand) {
                    // Without a login the register screen opens for MYREGISTER_CODE; a 666 result
                    // from it reloads the profile in onActivityResult.
                    if (!WoyaoooApplication.hasLogin) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), RegisterActivity.class);
                        startActivityForResult(intent, MYREGISTER_CODE);
                        return false;
                    }
                    // A user with an empty display name is asked to fill in personal details
                    // first; confirming opens the account screen instead of the demand editor.
                    if(uvm.getUser().getDisplayname().equals("")){
                        new AlertDialog.Builder(getContext()).setTitle("信息").setMessage("请填写个人资料").setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CompleteAccount( );
                            }}).create().show();
                        return false;
                    }
                    AddDemand();
                }
                if(item.getItemId() == R.id.nav_add_member) {
                    Intent intent=new Intent();
                    intent.setClass(getContext(), ConfirmOrgActivity.class);
                    startActivityForResult(intent, MY_ADDMEMBER_CODE);
                }
                if(item.getItemId() == R.id.nav_add_partner) {
                    if(!WoyaoooApplication.hasLogin){
                        Intent intent=new Intent();
                        intent.setClass(getContext(), RegisterActivity.class);
                        startActivityForResult(intent,MYREGISTER_CODE);
                        return false;
                    }
                    Intent intent=new Intent();
                    intent.setClass(getContext(), RelationActivity.class);
                    // is_new tells RelationActivity to start a new relation instead of editing
                    // one.
                    intent.putExtra("is_new",true);
                    startActivity(intent);
                }
                return false;
            }
        });
        matchDemand=(TextView)theview.findViewById(R.id.id_demand_title);
        matchness=(ImageView)theview.findViewById(R.id.id_matchness);
        valueTxt=(TextView)theview.findViewById(R.id.id_value);
        LinearLayout demand_switch=(LinearLayout)theview.findViewById(R.id.id_demand_switch);
        // Opens the list of the user's demands so the chance feed can be matched against another
        // one.
        demand_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 switchDemands();
            }
        });
        ImageView demand_modify=(ImageView)theview.findViewById(R.id.id_demand_edit);
        demand_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyDemand();
            }
        });
        summaryText=(TextView)theview.findViewById(R.id.id_chances_summary);
        socialText=(TextView)theview.findViewById(R.id.id_social);
        statusTxt=(TextView)theview.findViewById(R.id.id_status_text);
        emptyAll=(FrameLayout)theview.findViewById(R.id.id_chance_empty);
        chanceAll=(LinearLayout)theview.findViewById(R.id.chanceAll);
        main_chance=(CardView)theview.findViewById(R.id.chance_main);
        Button btnAdd=(Button)theview.findViewById(R.id.chance_publish);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDemand();
            }
        });
        matchBtn =(Button)theview.findViewById(R.id.chance_match);
        // Passes 0 as the parent id, the same value used after a profile load, a successful apply
        // or a profile change, whereas ignore passes the current chance's pid.
        matchBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Calendar cal=Calendar.getInstance();

                cal.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                getChance(0);
            }});

        applyBtn=(CardView) theview.findViewById(R.id.id_apply);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applying requires a login; otherwise the register flow starts and nothing is
                // sent.
                if(!WoyaoooApplication.hasLogin){
                    Intent intent=new Intent();
                    intent.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(intent,MYREGISTER_CODE);
                    return;
                }
                // An empty how string means no cooperation method was chosen; confirmApply is the
                // path that passes a chosen name.
                applyIt("");
            }
        });
        ignoreBtn=(CardView) theview.findViewById(R.id.id_ignore);
        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!WoyaoooApplication.hasLogin){
                    Intent intent=new Intent();
                    intent.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(intent,MYREGISTER_CODE);
                    return;
                }
                // When the other side has already asked to cooperate (object_status "apply"),
                // skipping needs confirmation; OK fetches the chance after this pid and Cancel
                // leaves the card as it is.
                if(chance.getObject_status().equals("apply")){
                    new AlertDialog.Builder(getContext()).setTitle("信息").setMessage("对方希望对接合作，放弃这个机会吗？").setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getChance(chance.getPid());
                        }}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }}).create().show();
                    return;
                }
                // Skipping asks for the chance after the current pid instead of sending anything
                // about the current one.
                getChance(chance.getPid());
            }
        });
        ignoreText=(TextView)theview.findViewById(R.id.id_ignore_text);
        applyText=(TextView)theview.findViewById(R.id.id_apply_text);


        // The empty view shows until a chance arrives; uvm is still null here, so the badge reset
        // inside showEmpty is skipped.
        showEmpty();

        // Starts the profile request, which in turn requests the first chance when the user has a
        // demand.
        initData();

        return theview;
    }

    /**
     * Reads the launch intent's data for a deep link and records today's date; loadProfile runs
     * first so the feed loads even when a link opens another screen on top.
     */
    private void initData() {

        loadProfile();

        Intent intent = getActivity().getIntent();
        Uri uri = intent.getData();
        if (uri != null)
        {
            try{
                // A link such as ...?bid=42 opens ChanceViewActivity with id 42; a non-numeric bid
                // throws NumberFormatException, which the catch below prints and ignores.
                String bid = uri.getQueryParameter("bid");
                String oid= uri.getQueryParameter("rid");
                if(bid!=null){
                    Intent intent2=new Intent();
                    intent2.putExtra("from","main");
                    intent2.putExtra("id",Integer.parseInt(bid));
                    intent2.setClass(getContext(), ChanceViewActivity.class);
                    startActivity(intent2);
                }

            }catch(Exception e){
                e.printStackTrace();
            }

        }

        Calendar cal=Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Stored so onResume can tell whether the day changed while the fragment was in the
        // background.
        today=sdf.format(cal.getTime());
    }

    /**
     * Toggles the marked state of the current chance on the server; the local flag flips before
     * the request (and back on failure) and the heart icon changes only when the server reports
     * success.
     */
    private void markIt() {

        if(!WoyaoooApplication.hasLogin){
            Intent intent=new Intent();
            intent.setClass(getContext(),RegisterActivity.class);
            startActivityForResult(intent,MYREGISTER_CODE);
            return;
        }
        // The snack names the action being taken: unmark if the chance is marked now, mark
        // otherwise.
        if(chance.getMarked()){
            Common.showSnack(getContext(),matchBtn,"取消关注...");

        }else{
            Common.showSnack(getContext(),matchBtn,"关注...");

        }
        // The flipped value is what the request sends, so this must run before the task starts.
        chance.setMarked(!chance.getMarked());
        final ImageView iv=(ImageView)theview.findViewById(R.id.id_mark_image);

        new AsyncTask<Void, Void, BaseResponse>() {

            @Override
            protected BaseResponse doInBackground(Void... voids) {
                // getMarked().toString().toLowerCase() sends the new state as the string "true" or
                // "false".
                Call<BaseResponse> call= ServiceFactory.get(ChanceService.class).mark(WoyaoooApplication.userId,chance.getPid(),chance.getId(),chance.getMarked().toString().toLowerCase());
                BaseResponse resp=null;
                try {
                    Response<BaseResponse> response=call.execute();
                    resp=response.body();
                    return resp;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final BaseResponse resp) {
                if(resp==null||!resp.isSuccess()){
                    chance.setMarked(!chance.getMarked());
                }
                if(resp!=null) {
                    if(resp.isSuccess()){
                        if(chance.getMarked()){
                            iv.setImageResource(R.drawable.love_accent1);
                        }else{
                            iv.setImageResource(R.drawable.love_empty);
                        }
                    }else{
                        Toast.makeText(getContext(),resp.getMessage(),Toast.LENGTH_SHORT).show();
                        // A refusal with condition "personal" also opens the account screen after
                        // the toast.
                        if(resp.getCondition().equals("personal")){
                            CompleteAccount( );
                        }
                    }

                }else{
                    Toast.makeText(getContext(),"抱歉,处理失败，请重试。",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onCancelled() {
            }
        }.execute((Void) null);
    }

    /**
     * Opens the demand editor for MODIFY_DEMAND_CODE. is_new is false when the current chance
     * carries a demand id above 0, and the id sent is the user's demand id from the view model;
     * onActivityResult reloads the profile when a non-zero demand_id comes back.
     */
    public  void modifyDemand() {
        if(!WoyaoooApplication.hasLogin){
            Intent intent=new Intent();
            intent.setClass(getContext(),RegisterActivity.class);
            startActivityForResult(intent,MYREGISTER_CODE);
            return;
        }

        Intent intent=new Intent();
        intent.putExtra("from","chance");
        if(chance.getDemand_id()>0) {
            intent.putExtra("is_new", false);
        }else{
            intent.putExtra("is_new", true);
        }
        intent.putExtra("id",uvm.getUser().getDemand_id());
        intent.setClass(getContext(),DemandNewActivity.class);
        startActivityForResult(intent, MODIFY_DEMAND_CODE);
    }
    /**
     * Opens the demand editor in creation mode for ADD_DEMAND_CODE; the result branch reloads the
     * profile and confirms with a toast when a new demand id returns.
     */
    public void AddDemand(){
        if(!WoyaoooApplication.hasLogin){
            Intent intent=new Intent();
            intent.setClass(getContext(),RegisterActivity.class);
            startActivityForResult(intent,MYREGISTER_CODE);
            return;
        }
        Intent intent=new Intent();
        intent.putExtra("from","chance");
        intent.putExtra("is_new",true);
        intent.setClass(getContext(),DemandNewActivity.class);
        startActivityForResult(intent,ADD_DEMAND_CODE);
    }

    /**
     * Opens preference settings without a login check; a 666 result reloads the profile.
     */
    public void modifyPrefer() {

        Intent intent=new Intent();
        intent.putExtra("from","chance");
        intent.setClass(getContext(),PreferActivity.class);
        startActivityForResult(intent,COMPLETE_PREFER_CODE);
    }

    /**
     * Opens manual location selection; on result 666 the "no" and "name" extras update the user
     * and are saved through changeProfile.
     */
    public void CompleteLocation(){
        Intent intent=new Intent();
        intent.putExtra("from","chance");
        intent.setClass(getContext(),ConfirmLocation.class);
        startActivityForResult(intent,COMPLETE_LOCATION_CODE);
    }
    /**
     * Opens the account editor for COMPLETE_ACCOUNT_CODE; the result branch copies the returned
     * display name into the user and reloads the profile.
     */
    public void CompleteAccount(){
        if(!WoyaoooApplication.hasLogin){
            Intent intent=new Intent();
            intent.setClass(getContext(),RegisterActivity.class);
            startActivityForResult(intent,MYREGISTER_CODE);
            return;
        }
        Intent intent=new Intent();
        intent.putExtra("from","chance");
        intent.setClass(getContext(),AccountActivity.class);
        startActivityForResult(intent,COMPLETE_ACCOUNT_CODE);
    }


    /**
     * Opens verification for COMPLETE_VEFIFY_CODE; onActivityResult has no branch for that code,
     * so returning from it changes nothing here.
     */
    public void renderVerify() {
        if(!WoyaoooApplication.hasLogin){
            Intent intent=new Intent();
            intent.setClass(getContext(),RegisterActivity.class);
            startActivityForResult(intent,MYREGISTER_CODE);
            return;
        }

        Intent intent=new Intent();
        intent.setClass(getContext(),VerifyActivity.class);
        startActivityForResult(intent,COMPLETE_VEFIFY_CODE);
    }
    /**
     * Opens the payment screen with a fixed amount of 100.0; it is started without a result.
     */
    private void renderMoney() {
        if(!WoyaoooApplication.hasLogin){
            Intent intent=new Intent();
            intent.setClass(getContext(),RegisterActivity.class);
            startActivityForResult(intent,MYREGISTER_CODE);
            return;
        }

        Intent intent=new Intent();
        intent.putExtra("money",100.0);
        intent.setClass(getContext(),MoneyActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches the user's profile with the platform "android" and the installed version. On success
     * it updates the view model, shared preferences, static fields, the four badges, the summary
     * and the demand title, then asks for a chance when a demand exists; a failed or empty
     * response changes nothing.
     */
    private void loadProfile( ) {
        final String version=Common.getCurrentVersion(getContext());
        new AsyncTask<Void, Void, ProfileResponse>() {

            @Override
            protected ProfileResponse doInBackground(Void... voids) {
                Call<ProfileResponse> call= ServiceFactory.get(AccountService.class).getProfile(WoyaoooApplication.userId,"android",version);
                ProfileResponse resp=null;
                try {
                    Response<ProfileResponse> response=call.execute();
                    resp=response.body();
                    return resp;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final ProfileResponse resp) {
                // The callback runs after the network call; a fragment left meanwhile has no
                // activity or listener, so nothing is updated.
                if (getActivity() == null) return;
                if(resp!=null&&resp.isSuccess()) {
                    Application app=getActivity().getApplication();

                    User user=resp.getContent();
                    // The view model and the "login" preferences must both be updated, since other
                    // screens read one or the other.
                    uvm.initUser(user);

                    //存入sharedpreference
                    SharedPreferences sharedata = app.getSharedPreferences("login", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor =sharedata.edit();
                    editor.putInt("demand_id",user.getDemand_id());
                    editor.putString("key",user.getKey());
                    editor.putString("displayname",user.getDisplayname());
                    editor.putString("snailview",user.getSnailview());
                    editor.putString("location",user.getLocation());
                    editor.putString("title",user.getTitle());
                    editor.putString("business",user.getBusiness());
                    editor.putString("business_name", user.getBusiness_name());
                    editor.putInt("member_id",user.getMember_id());
                    editor.putString("mobile",user.getMobile());
                    // commit writes synchronously on the main thread and finishes before the
                    // static fields and later reads use the values.
                    editor.commit();
                    WoyaoooApplication.key=user.getKey();
                    WoyaoooApplication.snailview=user.getSnailview();
                    WoyaoooApplication.displayname=user.getDisplayname();
                    WoyaoooApplication.location=user.getLocation();
                    WoyaoooApplication.title=user.getTitle();
                    WoyaoooApplication.member_id=user.getMember_id();
                    WoyaoooApplication.demand_id=user.getDemand_id();
                    // Each count goes to the host under its own channel key: chance, talk,
                    // cooperate and interest.
                    mListener.onMessage(user.getChance_num(),"chance");
                    mListener.onMessage(user.getMessage_num(),"talk");
                    mListener.onMessage(user.getCooperate_num(),"cooperate");
                    mListener.onMessage(user.getInterest_num(),"interest");
                    summaryText.setText(user.getSummary());
                    matchDemand.setText(user.getDemand_title());

                    // A demand id of 0 means the user has no demand yet, so no chance is fetched
                    // and the empty view stays.
                    if(user.getDemand_id()>0){
                        getChance(0);}
                }
            }
        }.execute((Void) null);
    }


    /**
     * Fetches the chance after parentId (0 for a fresh start) and renders it, or handles the
     * server's condition. When the current chance had unread items the badge drops by one first,
     * e.g. 5 becomes 4, before the connectivity and loading checks; renderChance later sends the
     * new chance's own count.
     */
    public void getChance(final Integer parentId){
        if(chance!=null && chance.getUnread()>0){
            mListener.onMessage(chance.getUnread()-1,"chance");
        }


        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // A null NetworkInfo and a disconnected network both count as offline; the dialog's OK
        // retries with the same parentId.
        if (!(info != null && info.isConnected())){

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("错误").setMessage("没有网络，请检查设置！").setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getChance(parentId);

                }}).create().show();
            return;
        }
        // Checked after the connectivity test, so a second call during a request returns without
        // any dialog.
        if(loading){
            return;
        }
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("获取机会···");
        progressDialog.show();
        loading=true;
        // Login state is sent as the string "true" or "false".
        final String loginstr=WoyaoooApplication.hasLogin? "true":"false";
        new AsyncTask<Void,  Void, GetNextChanceSumaryResponse>() {

            @Override
            protected GetNextChanceSumaryResponse doInBackground(Void... voids) {
                Call<GetNextChanceSumaryResponse> call= ServiceFactory.get(ChanceService.class).next(WoyaoooApplication.userId,null,null,parentId,null,null,null,null,loginstr);
                GetNextChanceSumaryResponse resp=null;
                try {
                    Response<GetNextChanceSumaryResponse> response=call.execute();
                    resp=response.body();
                    return resp;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final GetNextChanceSumaryResponse resp) {
                // A fragment left meanwhile has no activity or listener; its dialog went with it.
                if (getActivity() == null) return;
                // The spinner and loading flag are reset before the response is examined, so every
                // outcome below leaves them cleared.
                progressDialog.dismiss();
                loading=false;
                if(resp!=null) {
                    if(resp.isSuccess()){
                        // A non-empty server message is shown as an alert in addition to the
                        // rendered chance.
                        chance=resp.getContent();
                        if(!resp.getMessage().equals("")){
                            Common.alert(getContext(),resp.getMessage());
                        }
                        if(chance!=null){
                            renderChance();
                        }else{
                            Common.alert(getContext(),"获取机会失败，请重试！");
                        }
                    }
                    else {
                        // For "must" and "info" the condition is handled at once when there is no
                        // message, otherwise only after OK on a dialog with no cancel button;
                        // "optional" offers a Cancel that does nothing, and any other type is
                        // ignored.
                        if(resp.getType().equals("must")||resp.getType().equals("info")){
                            if (resp.getMessage().equals("")){
                                handleCondition(resp);
                                return ;
                            }

                            new AlertDialog.Builder(getContext()).setTitle("信息").setMessage(resp.getMessage()).setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handleCondition(resp);
                                }
                            }).create().show();
                            return;
                        }

                        if(resp.getType().equals("optional")){
                            new AlertDialog.Builder(getContext()).setTitle("信息").setMessage(resp.getMessage()).setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handleCondition(resp);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                            return;
                        }
                    }
                }else{
                    // A null body, from an IOException or an unparsable response, is reported as a
                    // network problem.
                    Common.showSnack(getContext(),matchBtn,"请检查网络后重试！");

                }
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
                loading=false;
                Common.showSnack(getContext(),matchBtn,"没有成功获取新机会！");
            }
        }.execute((Void) null);
    }

    /**
     * Fills the chance card from the current chance and re-binds its click handlers. It starts a
     * 500 ms slide of the card to the right by twice its width and, at the end, a slide in from
     * its negative width back to 0; for a 300 px card that is 0 to 600 and then -300 to 0.
     */
    private void renderChance() {
        final CardView v=main_chance;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(v,"translationX", 0, v.getWidth()*2);
        animator.setDuration(500);
        animator.start();

        // Checked after the first animation has started, so a null chance slides the card away and
        // shows the empty view.
        if(chance==null){
            showEmpty();
            return;
        }
        chanceAll.setVisibility(View.VISIBLE);
        emptyAll.setVisibility(View.GONE);
        // Re-enabled here because applyIt disables the button while an apply is in flight.
        applyBtn.setEnabled(true);
        // INVISIBLE keeps the status line's space in the layout, whereas the ignore and apply
        // labels below use GONE.
        if(chance.getStatus_text().equals("")){
            statusTxt.setVisibility(View.INVISIBLE);
        }else{
            statusTxt.setVisibility(View.VISIBLE);
            statusTxt.setText(chance.getStatus_text());
        }
        socialText.setText(chance.getSocial());
        if(!chance.getDemand_title().equals("")) {
            matchDemand.setText(chance.getDemand_title());
        }
        if(!chance.getIgnore_text().equals("")) {
            ignoreText.setVisibility(View.VISIBLE);
            ignoreText.setText(chance.getIgnore_text());
        }else{
            ignoreText.setVisibility(View.GONE);
        }
        if(!chance.getApply_text().equals("")) {
            applyText.setVisibility(View.VISIBLE);
            applyText.setText(chance.getApply_text());
        }else{
            applyText.setVisibility(View.GONE);
        }

        // A chance may carry its own notice, shown in a dialog whose only button just closes it.
        if(!chance.getMessage().equals("")){
            new AlertDialog.Builder(getContext()).setTitle("信息").setMessage(chance.getMessage())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        }

        // A missing display date is replaced with the current time.
        if(chance.getDisplaydate()==null){
            chance.setDisplaydate(new Date());
        }
        // matchness is an image address loaded by Picasso; the icon is hidden when it is null or
        // empty.
        if(chance.getMatchness()!=null&&!chance.getMatchness().equals("")){
            matchness.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(chance.getMatchness()).into(matchness);
        }else{
            matchness.setVisibility(View.GONE);
        }
        if(chance.getValue()!=null&& !chance.getValue().equals("")){
            valueTxt.setVisibility(View.VISIBLE);
            valueTxt.setText(chance.getValue());
        }else{
            valueTxt.setVisibility(View.GONE);
        }
        // Views are looked up and listeners set on every render, replacing the previous listeners.
        // owner is captured per render, while the talk and detail handlers read the chance field
        // when clicked, so they use whichever chance is current at that moment.
        TextView fulltitle=(TextView)theview.findViewById(R.id.id_fulltitle);
        final VideoView video=(VideoView)theview.findViewById(R.id.videoView);
        ImageView pic=(ImageView)theview.findViewById(R.id.pic);
        TextView desc=(TextView)theview.findViewById(R.id.chance_desc);
        CircleImageView owner_avatar=(CircleImageView)theview.findViewById(R.id.owner_avatar);
        TextView owner_displayname=(TextView)theview.findViewById(R.id.owner_displayname);
        TextView owner_company_job=(TextView)theview.findViewById(R.id.owner_company_job);
        TextView owner_location=(TextView)theview.findViewById(R.id.owner_location);
        LinearLayout more= (LinearLayout)theview.findViewById(R.id.id_chance_detailmore);
        LinearLayout talk= (LinearLayout)theview.findViewById(R.id.id_talk);
        ImageView loveIcon=(ImageView)theview.findViewById(R.id.id_mark_image);
        LinearLayout love= (LinearLayout)theview.findViewById(R.id.id_mark);
        LinearLayout share= (LinearLayout)theview.findViewById(R.id.id_refer);

        fulltitle.setText(chance.getTitle());
        desc.setText(chance.getDescription());
        final Manager owner=chance.getManager();
        owner_displayname.setText(owner.getDisplayname());
        owner_company_job.setText(owner.getRole());
        owner_location.setText(owner.getLocation());
        if(chance.getMarked()){
            loveIcon.setImageResource(R.drawable.love_accent1);
        }else{
            loveIcon.setImageResource(R.drawable.love_empty);
        }

        Picasso.with(getContext()).load(owner.getSnailview()).into(owner_avatar);
        love.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                markIt();
            }
        });
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                referIt();
                      }
        });
        owner_avatar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                Intent intent=new Intent();
                intent.putExtra("id",Integer.parseInt(owner.getId()));
                intent.setClass(getContext(),PersonViewActivity.class);
                startActivity(intent);
            }
        });
        talk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                Intent intent=new Intent();
                intent.putExtra("from","main");
                // TalkActivity gets the parent id as id, the chance id as bid and the type
                // "match".
                intent.putExtra("id",chance.getPid());
                intent.putExtra("bid",chance.getId());
                intent.putExtra("type","match");
                intent.setClass(getContext(),TalkActivity.class);
                startActivity(intent);
            }
        });
        more.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.putExtra("from","main");
                intent.putExtra("pid",chance.getPid());
                intent.putExtra("id",chance.getId());
                intent.setClass(getContext(),ChanceViewActivity.class);
                startActivity(intent);
            }
        });
        // For a video chance the video plays instead of the picture, and the chance image is
        // replaced by a snapshot from Common.getVideoSnapFile, so the image load below uses that
        // snapshot; tapping toggles pause and play.
        if(!chance.getVideo().equals("")){
            video.setVisibility(View.VISIBLE);
            pic.setVisibility(View.INVISIBLE);
            video.setVideoPath(chance.getVideo());
            video.start();
            chance.setImage(Common.getVideoSnapFile(chance.getVideo(),getContext()));
            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(video.isPlaying()){
                        video.pause();}else{
                        video.start();
                    }
                }
            });
        }else{
            video.setVisibility(View.INVISIBLE);
            pic.setVisibility(View.VISIBLE);
        }

        Picasso.with(getContext()).load(chance.getImage()).into(pic);
        // With unread 3 the title becomes the app title followed by "（机会数:3+）"; with 0 the plain
        // title is restored.
        if(chance.getUnread()>0){
            toolbar.setTitle("我要合作网（机会数:"+ chance.getUnread()+"+）");
        }else{
            toolbar.setTitle("我要合作网");
        }
        mListener.onMessage(chance.getUnread(),"chance");

        final CardView v2=main_chance;
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(v2,"translationX", -v2.getWidth(), 0);
        animator2.setDuration(500);
        animator2.start();

    }

    /**
     * Opens the refer screen with the chance title, a description made of the chance description
     * and the owner's role, location and name, each separated by a newline and a space, the chance
     * id, and a JPEG of the id_temp_forshare image as bytes.
     */
    private void referIt() {

        if(!WoyaoooApplication.hasLogin){
            Intent intent=new Intent();
            intent.setClass(getContext(),RegisterActivity.class);
            startActivityForResult(intent,MYREGISTER_CODE);
            return;
        }
        Intent intent=new Intent();
        intent.setClass(getContext(),ReferActivity.class);

        intent.putExtra("title",chance.getTitle());
        Manager fromWhom=chance.getManager();
        intent.putExtra("description",
                chance.getDescription()+"\n "+
                        fromWhom.getRole()+"\n "+
                        fromWhom.getLocation()+"\n "+
                        fromWhom.getDisplayname() );

        intent.putExtra("id", chance.getId());

        ImageView img=(ImageView) theview.findViewById(R.id.id_temp_forshare);
        img.setDrawingCacheEnabled(true);
        // The bitmap is taken from the drawing cache while caching is on; caching is turned off
        // again straight after.
        Bitmap bmp=Bitmap.createBitmap(img.getDrawingCache());
        img.setDrawingCacheEnabled(false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // Loops while length/1024 exceeds 32, i.e. while the data is at least 33792 bytes. Quality
        // starts at 100, then drops to 90, 80 and so on down to 0: an 80 KB first pass is redone at
        // 90, and if that gives 40 KB, again at 80.
        while (baos.toByteArray().length / 1024 > 32 && options >= 0) {  //循环判断如果压缩后图片是否大于32kb,大于继续压缩
            baos.reset();//重置baos即让下一次的写入覆盖之前的内容
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }

        intent.putExtra("photo_bmp",baos.toByteArray());
        startActivity(intent);

    }

    /**
     * Maps the server's condition string from a refused getChance to the screen or action that
     * resolves it; unknown conditions are only logged. The return and break cases end the same
     * way, since nothing follows the switch.
     */
    private void handleCondition(GetNextChanceSumaryResponse resp)
    {           Intent intent=new Intent();
                switch (resp.getCondition()) {
                    case "login":
                        intent.setClass(getContext(), LoginActivity.class);
                        startActivityForResult(intent, MY_LOGIN_CODE);
                        return;

                    case "position":
                        TryGetCurrentLocation();
                        return;
                    case "upgrade":
                        // For "upgrade" the download address arrives in the description of the
                        // response content and replaces apk_path.
                        apk_path=resp.getContent().getDescription().trim();
                        // With storage permission the download starts now and keeps the shared
                        // dialog field; otherwise the permission result starts it, and
                        // getChance(0) runs again straight away.
                        if (checkStoragePermission()) {
                            showDownloadDialog();
                        } else {
                            getChance(0);
                        }
                        return ;
                    case "verify":
                        renderVerify();
                        break;
                    case "charge":
                        // A charge condition opens the payment screen and also clears the card.
                        renderMoney();
                        showEmpty();
                        break;
                    case "register":
                        intent.setClass(getContext(),RegisterActivity.class);
                        startActivityForResult(intent,MYREGISTER_CODE);
                        break;
                    case "personal":
                        CompleteAccount();
                        break;
                    case "demand":
                        AddDemand();
                        break;
                    case "member":
                        AddMember();
                        break;
                    case "location":
                        CompleteLocation();
                        break;
                    case "category":
                        modifyCategory();
                        break;
                    case "modifydemand":
                        modifyDemand();
                        break;
                    case "prefer":
                        modifyPrefer();
                        break;
                    case "empty":
                        showEmpty();
                        break;
                    default:
                        Log.i("ChancesFragment", "nothing");
                }
    }

    /**
     * Opens organisation confirmation for adding a member, with id 0 and from "mymember";
     * ADD_MEMBER_CODE has no branch in onActivityResult.
     */
    private void AddMember() {
        Intent intent=new Intent();
        intent.putExtra("from","mymember");
        intent.putExtra("id",0);
        intent.setClass(getContext(),ConfirmOrgActivity.class);
        startActivityForResult(intent,ADD_MEMBER_CODE);
    }

    /**
     * Sends the user's current category list wrapped in a KeyValueList; on result 666 the returned
     * list is converted to numbers and names and saved as the "category" attribute.
     */
    private void modifyCategory() {
        Intent intent=new Intent();
        intent.putExtra("from","chance");
        KeyValueList categories=new KeyValueList();

        categories.setContent(uvm.getUser().getCategory_list());
        intent.putExtra("category_list",categories);
        intent.setClass(getContext(),FilterCategory.class);

        startActivityForResult(intent,COMPLETE_CATEGORY_CODE);
    }

    /**
     * Both fine and coarse location must be granted to read the location now; if either is missing
     * only ACCESS_FINE_LOCATION is requested, and the answer arrives in onRequestPermissionsResult
     * under ASKLOCATION_CODE.
     */
    public void TryGetCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            getCurrentLocation();
        }else{
            requestPermissions( new String[]{Manifest.permission.ACCESS_FINE_LOCATION},ASKLOCATION_CODE);
        }
    }
    /**
     * Reads the last known location from every enabled provider, keeps the most accurate one and
     * saves it as "lnglat"; with no location, or after an exception, it falls back to manual
     * selection. If a permission is missing it returns without that fallback.
     */
    public void getCurrentLocation() {
        try{
            //缺少定位权限则返回
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                return ;
            }
            Application app=getActivity().getApplication();

            LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

            List<String> providers = locationManager.getProviders(true);
            Location location=null;
            for(String provider:providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // 保留精度最高的位置
                if (location == null || l.getAccuracy() < location.getAccuracy()) {
                    location = l;
                }
            }
            if(location!=null) {
                String currentLng = "" + location.getLongitude();
                String currentLat = "" + location.getLatitude();
                // Sent as "longitude#latitude"; changeProfile fetches a new chance once the server
                // accepts it.
                changeProfile("lnglat", currentLng + "#" + currentLat);
                return;
            }

        }catch (Exception e){

            // After the toast the code falls through to manual location selection.
            Toast.makeText(getContext(),"稳定匹配合作，请授权访问定位。",Toast.LENGTH_LONG).show();

        }

        CompleteLocation();

    }


    /**
     * Only the first grant result is checked because each request here asks for a single
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull  String[] permissions, @NonNull  int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE:
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The storage grant resumes the update that handleCondition deferred when
                    // permission was missing.
                    showDownloadDialog();
                } else {
                    new AlertDialog.Builder(getContext()).setTitle("授权访问存储设备").setMessage("请授权，才可以升级")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();

                }
                break;

            case ASKCONTACTS_CODE:
                break;
            case ASKLOCATION_CODE:
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // getCurrentLocation checks both location permissions again; if coarse is
                    // still missing it returns without falling back to manual selection.
                    getCurrentLocation();
                } else {
                    CompleteLocation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies login state and basic user fields from the "login" preferences into the static
     * fields, with false, 0 and empty strings as defaults. Any exception
     * is swallowed, leaving the fields as they were.
     */
    private void loadUserBasic( ) {
        Application app=getActivity().getApplication();
        SharedPreferences sharedata = app.getSharedPreferences("login", Context.MODE_PRIVATE);

        try{
            WoyaoooApplication.hasLogin=sharedata.getBoolean("logged",false);
            WoyaoooApplication.userId=sharedata.getInt("userId",0);
            WoyaoooApplication.displayname=sharedata.getString("displayname","");
            WoyaoooApplication.location=sharedata.getString("location","");
            WoyaoooApplication.title=sharedata.getString("title","");
            WoyaoooApplication.snailview=sharedata.getString("snailview","");
            WoyaoooApplication.demand_id=sharedata.getInt("demand_id",0);

        }catch (Exception e){

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the static fields follow what was last persisted, including
        // changes made by other screens.
        loadUserBasic();

        Calendar cal=Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String v=sdf.format(cal.getTime());

        //是否跨天的日期变化，业务，合作流程要变
        if(!v.equals(today)){
            uvm.getUser().businessChanged=true;
            uvm.getUser().cooperateChanged=true;
            today=v;
            loadProfile();

        }
    }

    /**
     * Hides the card, shows the empty frame, restores the plain title and zeroes the chance badge;
     * the badge is left alone while uvm is null, which happens only on the call from onCreateView.
     */
    private void showEmpty() {
        chanceAll.setVisibility(View.GONE);
        emptyAll.setVisibility(View.VISIBLE);
        toolbar.setTitle("我要合作网");
        if(uvm!=null){
            mListener.onMessage(0,"chance");}
    }


    /**
     * Lets the user pick one cooperation method from howList, preselecting the last choice, and
     * applies with the chosen name on OK.
     */
    private void confirmApply() {
        String[] Items = howList.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("请选择合作方式");
        builder.setSingleChoiceItems(Items, yourChoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 保存选中的索引，以备使用。
                yourChoice = which;

            }
        });

        final String[] finalItems = Items;
        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                applyIt(finalItems[yourChoice]);
            }
        });
        builder.setNegativeButton("取 消",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        builder.show();

    }
    /**
     * Kept across dialogs, so the next confirmApply preselects the method chosen last time.
     */
    int yourChoice=0;
    /**
     * Requests the cooperation methods with the category "all" and replaces howList with their
     * names.
     */
    private void loadHows( ) {
        new AsyncTask<Void, Void, GetChildHowResponse>() {

            @Override
            protected GetChildHowResponse doInBackground(Void... voids) {
                Call<GetChildHowResponse> call= ServiceFactory.get(HowService.class).getChildHow("all", WoyaoooApplication.userId,"");
                GetChildHowResponse resp=null;
                try {
                    Response<GetChildHowResponse> response=call.execute();
                    resp=response.body();
                    return resp;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final GetChildHowResponse resp) {
                if(resp==null){return;}
                ArrayList<How> list=resp.getHowList();
                howList.clear();
                for(How h:list){
                    howList.add(h.getName());
                }
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute();
    }
    /**
     * Index into the demand dialog's list; switchDemands sets it to the user's current demand, and
     * it keeps its old value if none matches.
     */
    private int demandChoice=0;
    /**
     * Lists the user's demands plus a create-new entry and either opens the demand editor or
     * switches the active demand on the server.
     */
    private void switchDemands() {
        new AsyncTask<Void, Void, GetMyDemandResponse>() {

            @Override
            protected GetMyDemandResponse doInBackground(Void... voids) {
                Call<GetMyDemandResponse> call= ServiceFactory.get(AccountService.class).getMyDemand(WoyaoooApplication.userId,"false");
                GetMyDemandResponse resp=null;
                try {
                    Response<GetMyDemandResponse> response=call.execute();
                    resp=response.body();
                    return resp;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final GetMyDemandResponse resp) {
                if(resp==null){
                    Toast.makeText(getContext(),"抱歉,处理失败，请重试。",Toast.LENGTH_SHORT).show();
                    return;
                }
                List<DemandSummary> list=resp.getContent();

                List<String> titleList= new ArrayList<String>();
                List<Integer> idList= new ArrayList<Integer>();
                Integer i=0;
                // Builds parallel title and id lists; with demands 7 and 9 and current demand 9
                // the ids are [7, 9, 0] and item 1 is preselected.
                for(DemandSummary d:list){
                    titleList.add(d.getTitle());
                    idList.add( d.getId());
                    if(d.getId()==WoyaoooApplication.demand_id){
                        demandChoice=i;

                    }
                    i++;
                }
                // The extra entry uses id 0 as a marker for "create a new demand".
                titleList.add("新建业务");
                idList.add(0);
                String[] Items = titleList.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("选择匹配的业务");
                builder.setSingleChoiceItems(Items, demandChoice, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 保存选中的索引，以备使用。
                        demandChoice = which;
                    }
                });

                final String[] finalItems = Items;
                final List<Integer> finalidList =idList;
                builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Id 0 opens the demand editor; any other id updates the shown title and
                        // saves demand_id, which fetches a new chance after the server accepts it.
                        if(finalidList.get(demandChoice)==0){
                            AddDemand();
                        }else{
                            matchDemand.setText(finalItems[demandChoice]);
                            changeProfile("demand_id",String.valueOf(finalidList.get(demandChoice)));
                        }

                    }
                });
                builder.setNegativeButton("取 消",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                builder.show();
            }

            @Override
            protected void onCancelled() {

            }
        }.execute((Void) null);
    }
    /**
     * Sends an application for the current chance (the chosen method is not sent), passing the
     * chance id and pid with zeros for the two remaining values. Success shows the server message or a
     * default text and then fetches a fresh chance; a refusal routes verify, charge, personal or
     * demand to the matching screen, directly when the message is empty or after a dialog
     * otherwise.
     */
    private void applyIt(final String how) {

        if(!WoyaoooApplication.hasLogin){
            Intent intent=new Intent();
            intent.setClass(getContext(),RegisterActivity.class);
            startActivityForResult(intent,MYREGISTER_CODE);
            return;
        }
        // Disabled so a second tap cannot send another apply while one is in flight; onPostExecute
        // and onCancelled enable it again.
        applyBtn.setEnabled(false);

        new AsyncTask<Void, Void,ApplyResponse>() {

            boolean bizComplete=false;
            @Override
            protected ApplyResponse doInBackground(Void... voids) {
                Call<ApplyResponse> call= ServiceFactory.get(ChanceService.class).apply(WoyaoooApplication.userId,chance.getId(),0,chance.getPid(),0);
                ApplyResponse resp=null;
                try {
                    Response<ApplyResponse> response=call.execute();
                    resp=response.body();
                    return resp;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final ApplyResponse resp) {
                // applyIt creates no dialog of its own; this dismisses whichever dialog the shared
                // field holds.
                progressDialog.dismiss();
                applyBtn.setEnabled(true);
                if(resp!=null) {
                    if(resp.isSuccess()) {

                        String msg=resp.getMessage();
                        if(resp.getMessage().equals("")){
                            msg="已经传达了意向";
                        }

                        new AlertDialog.Builder(getContext()).setTitle("信息").setMessage(msg).setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getChance(0);
                            }}).create().show();
                        // Marks the cooperation data as changed so screens that read the shared
                        // user know to refresh.
                        uvm.getUser().cooperateChanged=true;
                    }else{
                        // Conditions other than these four are not acted on, with or without a
                        // message.
                        if(resp.getMessage().equals("")) {
                            switch (resp.getCondition()) {
                                case "verify":
                                    renderVerify();
                                    break;
                                case "charge":
                                    renderMoney();
                                    break;
                                case "personal":
                                    CompleteAccount();
                                    break;
                                case "demand":
                                    AddDemand();
                                    break;
                            }
                        }else {
                            new AlertDialog.Builder(getContext()).setTitle("信息").setMessage(resp.getMessage()).setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    switch (resp.getCondition()) {
                                        case "verify":
                                            renderVerify();
                                            break;
                                        case "charge":
                                            renderMoney();
                                            break;
                                        case "personal":
                                            CompleteAccount();
                                            break;
                                        case "demand":
                                            AddDemand();
                                            break;
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();

                        }
                    }
                }else{
                    Toast.makeText(getContext(),"抱歉,处理失败，请重试。",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
                applyBtn.setEnabled(true);
            }
        }.execute((Void) null);
    }


    /**
     * Saves one profile attribute (lnglat, location, category or demand_id here) and, if the
     * server reports success, fetches a fresh chance with parent id 0; a false result or an
     * IOException shows an error toast.
     */
    private void changeProfile(final String att, final String content) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                Call<BaseResponse> call= ServiceFactory.get(AccountService.class).setProfileAttr(WoyaoooApplication.userId,att,content);
                Boolean resp=true;
                try {
                    Response<BaseResponse> response=call.execute();
                    resp=response.body()!=null&&response.body().isSuccess();
                    return resp;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(final Boolean resp) {

                if(resp){
                    getChance(0);
                }else{
                    Toast.makeText(getContext(),"发生异常，请重试",Toast.LENGTH_LONG).show();

                }
            }

            @Override
            protected void onCancelled() {
                Toast.makeText(getContext(),"发生异常，请重试",Toast.LENGTH_LONG).show();
            }
        }.execute((Void) null);
    }



    /**
     * Forwards a URI to the host when a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onChancesFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes onAttach throw.
        if (context instanceof OnChancesFragmentInteractionListener) {
            mListener = (OnChancesFragmentInteractionListener) context;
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
     * Returns true only when write-storage permission is already granted; otherwise it requests it
     * and returns false, and the answer arrives under PERMISSION_REQUEST_STORAGE.
     */
    private boolean checkStoragePermission() {
        boolean isGranted = true;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if ( ContextCompat.checkSelfPermission(getContext(), permissions[i])!= PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (!mPermissionList.isEmpty()) {//请求权限方法
            isGranted = false;
            requestPermissions(permissions, PERMISSION_REQUEST_STORAGE);
        }
        return isGranted;
    }

    public interface OnChancesFragmentInteractionListener {
        /**
         * amount is a badge count and type names the channel: chance, talk, cooperate or interest.
         */
        void  onMessage(Integer amount,String type);
        void onChancesFragmentInteraction(Uri uri);
    }



//update

    /**
     * 显示更新对话框
     */
    public void showDownloadDialog(){
        //创建软件更新对话框

        progressDialog = new ProgressDialog(getContext());
        // Horizontal style gives a 0 to 100 bar, and the dialog cannot be dismissed, so it stays
        // until onPostExecute; the task shows it in onPreExecute.
        progressDialog.setTitle("正在下载...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
        new downloadAsyncTask().execute();

    }

    /**
    * 下载apk
    */
    private  class  downloadAsyncTask  extends AsyncTask<Void, Integer, Integer>{

               @Override
               protected  void  onPreExecute() {
                       progressDialog.show();
               }
       /**
        * Streams apk_path into FILE_NAME with a 1 MB buffer, creating the folder if needed, and
        * reports progress after each chunk; it returns 1 when the copy completes and null on any
        * exception. The finally block closes both streams and disconnects.
        */
       @Override
       protected Integer doInBackground(Void... voids) {
                  HttpURLConnection connection = null;
                   InputStream is = null;
                   FileOutputStream fos = null;
                   try{
                            URL url = new URL(apk_path);
                            connection = (HttpURLConnection) url.openConnection();
                            is = connection.getInputStream();
                           // The server's content length is the denominator for progress and the
                           // stop point for the copy loop.
                           long total = connection.getContentLength();

                            File fileParent = new File(FILE_PATH);
                            if (!fileParent.exists()) {
                                 fileParent.mkdirs();
                          }
                            File file = new File(FILE_NAME);
                    fos = new FileOutputStream(file);

                    long count = 0;
                    int len;
                    byte[] buf = new byte[1024*1024];
                           while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                                     count += len;
                             // Float division, then scaled to percent: 5,000,000 of 20,000,000
                             // bytes gives 25.
                             int progress = (int)(((float)count/ total)*100);
                                publishProgress(progress);
                                     // The copy stops once the declared length has been read, even
                                     // if the stream has more data.
                                     if (count >= total) {
                                            break ;
                             }
                                 }
                           fos.flush();
                           return 1;
                 } catch (Exception e) {
                    e.printStackTrace();
                   return  null ;
                 } finally {

                    try{
                         if (fos!= null ){
                             fos.close();
                  }
                 } catch (IOException e) {
                      e.printStackTrace();
                  }
                    try{
                         if ( is!= null ) {
                             is.close();
                 }
                    } catch (IOException e) {
                       e.printStackTrace();
                  }
                    if (connection !=  null ) {
                    connection .disconnect();
                   }
                }
          }

       @Override
      protected  void  onProgressUpdate(Integer... values) {
                    progressDialog.setProgress(values[0]);
      }

       /**
        * installApp runs whatever the result is; it decides from the file on disk whether anything
        * can be installed.
        */
       @Override
     protected  void  onPostExecute(Integer integer) {

                 progressDialog.dismiss();
                  installApp();
      }
   }

    /**
     * Does nothing when the file is missing and deletes it when its signature check fails;
     * otherwise it opens the system installer for the package.
     */
    private void installApp() {
        File appFile = new File(FILE_NAME);
        if (!appFile.exists()) {
            return;
        }
        if (!isSignedLikeThisApp(appFile)) {
            appFile.delete();
            return;
        }
        //跳转到系统安装页面
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(getContext(), "com.garvirel.app.fileprovider", appFile);
            Log.d("======", "apkUri=" + apkUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(appFile),"application/vnd.android.package-archive");
        }
        // The install result returns under INSTALL_CODE, which shows a completion alert in
        // onActivityResult whatever the result code is.
        startActivityForResult(intent,INSTALL_CODE );

    }

    /**
     * Returns true only when the archive can be parsed, has signatures, declares this app's
     * package name and has a signature array equal, element by element and in order, to the
     * installed app's.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getContext().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            return getContext().getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Dispatches returning activities by request code. The account and demand branches run for any
     * result code that brings data and read its extras, while location, category, preference,
     * register and login require 666.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==INSTALL_CODE) {
            Log.e("woyaooo", "installed");
        Common.alert(getContext(),"升级完成");
        }

        if(requestCode==COMPLETE_ACCOUNT_CODE&&data!=null){
            String name=  data.getStringExtra("displayname");
            //更新一下display
            uvm.getUser().setDisplayname(name);
            loadProfile();
        }
        if(requestCode==MODIFY_DEMAND_CODE&&data!=null){

            // getIntExtra returns 0 when the extra is missing, and 0 means no demand was saved, so
            // nothing changes.
            Integer demandId=data.getIntExtra("demand_id",0);
            if(demandId==0){return;}
            uvm.getUser().setDemand_id(demandId);

            loadProfile();
        }

        if(requestCode==ADD_DEMAND_CODE&&data!=null){
            Integer demandId=data.getIntExtra("demand_id",0);
            if(demandId==0){return;}
            uvm.getUser().setDemand_id(demandId);
            loadProfile();
            Toast.makeText(getContext(),"已经添加",Toast.LENGTH_LONG).show();
        }


        if(requestCode==COMPLETE_LOCATION_CODE&&resultCode==666){
            String no=data.getStringExtra("no");
            String name=data.getStringExtra("name");
            uvm.getUser().setLocation(name);
            // The location number comes back as a string; it is parsed for the province and sent
            // unparsed to the server.
            uvm.getUser().setProvince(Integer.parseInt(no));
            changeProfile("location",no);
        }
        if(requestCode==COMPLETE_CATEGORY_CODE&&resultCode==666){

            // The chosen categories come back under "result" and are turned into a numbers string
            // for saving and a names string for display.
            KeyValueList cs= (KeyValueList)data.getExtras().get("result");
            String value=  Common.KeyValueToNos(cs.getContent());
            String nameValue=Common.KeyValueToNames(cs.getContent());
            uvm.getUser().setCategory(value);
            uvm.getUser().setCategory_name(nameValue);
            changeProfile("category",value);
        }

        if(requestCode==COMPLETE_PREFER_CODE&&resultCode==666){
            loadProfile();
        }
        if(requestCode==MYREGISTER_CODE&&resultCode==666){
            loadProfile();
            toolbar.setTitle("我要合作网");
        }
        if(requestCode==MY_LOGIN_CODE &&resultCode==666){
            loadProfile();
            toolbar.setTitle("我要合作网");
        }

    }


}
