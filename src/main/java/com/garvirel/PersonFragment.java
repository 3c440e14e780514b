/*
 * Shows the signed-in user's profile tab and routes each of its buttons to another screen, using
 * the static login fields on WoyaoooApplication as the shared login state. On resume,
 * loadUserBasic copies the "login" SharedPreferences into those static fields, and displayProfile
 * then renders the user held by the activity-scoped UserViewModel. Most buttons first check
 * WoyaoooApplication.hasLogin and open RegisterActivity when it is false. When certain child
 * screens return, onActivityResult calls loadProfile. loadProfile fetches the profile on a
 * background thread, stores it in the view model, the preferences and the static fields, sends
 * badge counts to the host, and redraws the tab. cancelUser asks the server to cancel the account,
 * and on confirmation wipes the stored login and closes the activity.
 */
package com.garvirel;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.ProfileResponse;
import com.garvirel.core.model.User;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PersonFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Request codes passed to startActivityForResult. Each value is distinct, so onActivityResult
     * can tell which screen returned. Only the register, account, new-demand and add-update codes
     * lead to a refresh there. Results for the verify, demand-list and money codes reach
     * onActivityResult but match none of its branches.
     */
    private Integer MYACCOUNT_CODE = 100;
    private Integer ADD_DEMAND_CODE = 2000;
    private Integer ADD_UPDATE_CODE = 3000;
    private Integer MYVERIFY_CODE = 300;
    private Integer MYMONEY_CODE = 400;
    private Integer MYDEMAND_CODE = 500;
    private Integer MYREGISTER_CODE = 600;
    /**
     * Index of the row picked in the publish dialog of confirmPublishChoice. Its item listener
     * writes it and its confirm button reads it; the value runs from 0 to 3 for the four rows.
     */
    private Integer addUpdateChoice = 0;

    private String mParam1;
    private String mParam2;

    private OnPersonFragmentInteractionListener mListener;

    public PersonFragment() { }

    /**
     * Passes the two strings through the arguments Bundle rather than constructor parameters.
     * Android re-creates fragments through the public no-argument constructor and restores the
     * same arguments, so values stored this way survive that re-creation.
     */
    public static PersonFragment newInstance(String param1, String param2) {
        PersonFragment fragment = new PersonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the bare constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume() {
        // Refreshes the static login fields and redraws on every return to this tab, so edits
        // saved to preferences by other screens appear here. This runs after onCreateView in the
        // fragment lifecycle, so uvm and the view references are already set when displayProfile
        // uses them.
        loadUserBasic();
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * View references assigned in onCreateView and later read by displayProfile. They belong to
     * the current view hierarchy and are replaced on each onCreateView.
     */
    LinearLayout theview;
    private CircleImageView user_avatar;
    TextView username, userLocation, userTitle, userVerify, updates_num, followers_num, marked_num, history_num;
    Button addUpdateBtn;
    Button customServiceBtn;
    Toolbar toolbar;
    TextView performanceTxt;
    /**
     * Last user rendered by displayProfile. The customer-service button reads its number from
     * here, so the number dialed is whatever was shown most recently.
     */
    User user;
    /**
     * Activity-scoped view model holding the current user. It is obtained at the end of
     * onCreateView, and displayProfile, the add-update button and loadProfile all read or replace
     * its user.
     */
    public UserViewModel uvm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        theview = (LinearLayout) inflater.inflate(R.layout.fragment_person, container, false);
        toolbar = (Toolbar) theview.findViewById(R.id.toolbar);
        performanceTxt = (TextView) theview.findViewById(R.id.user_performance);
        customServiceBtn = (Button) theview.findViewById(R.id.person_custom_service);
        customServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves the user to
                // place the call, so no call permission is needed. This handler reads the user
                // field, which displayProfile has already set because it runs before onCreateView
                // returns.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + user.getCustomer_service()));
                startActivity(intent);
            }
        });
        Button protocol = (Button) theview.findViewById(R.id.protocol);
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebviewActivity takes its screen title from the "title" extra and the page to
                // load from the "link" extra. The privacy and help buttons below use the same
                // pair.
                Intent i = new Intent();
                i.setClass(getContext(), WebviewActivity.class);
                i.putExtra("title", "用户协议");
                i.putExtra("link", "https://www.service.example/protocol.html");
                startActivity(i);
            }
        });
        Button privacy = (Button) theview.findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getContext(), WebviewActivity.class);
                i.putExtra("title", "用户协议/隐私政策");
                i.putExtra("link", "https://www.service.example/privacy.html");
                startActivity(i);
            }
        });
        addUpdateBtn = (Button) theview.findViewById(R.id.add_update);
        addUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login gate shared by most buttons in this method: a user who is not logged in
                // gets RegisterActivity under MYREGISTER_CODE, and onActivityResult reloads the
                // profile when it returns with result 666. Here the return statement ends the
                // handler; the other buttons use an else branch instead.
                if (!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                    return;
                }
                // Decides from the view model's user rather than the static demand_id. With a
                // demand id of 0, the dialog's only button leads to AddDemand, so the publish
                // choices are offered only after one exists.
                if (uvm.getUser().getDemand_id() == 0) {
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setTitle("信息")
                            .setMessage("请发布事业后，分享动态")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    AddDemand();
                                }
                            })
                            .create();
                    dialog.show();
                } else {
                    confirmPublishChoice();
                }
            }
        });

        updates_num = (TextView) theview.findViewById(R.id.person_updates_num);
        followers_num = (TextView) theview.findViewById(R.id.person_followers_num);
        marked_num = (TextView) theview.findViewById(R.id.person_marked_num);
        history_num = (TextView) theview.findViewById(R.id.person_history_num);
        Button updates = (Button) theview.findViewById(R.id.person_updates);
        Button followers = (Button) theview.findViewById(R.id.person_followers);
        Button marked = (Button) theview.findViewById(R.id.person_marked);
        Button history = (Button) theview.findViewById(R.id.person_history);

        // The history, marked and mymark buttons all open MyMarkActivity. They differ only in the
        // "content" extra: "history" here, none for marked, and "mark" for mymark.
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                }
                else {
                    Intent i = new Intent();
                    i.putExtra("content", "history");
                    i.setClass(getContext(), MyMarkActivity.class);
                    startActivity(i);
                }
            }
        });

        marked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                }
                else {
                    Intent i = new Intent();
                    i.setClass(getContext(), MyMarkActivity.class);
                    startActivity(i);
                }
            }
        });

        updates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                }
                else {
                    Intent i = new Intent();
                    i.setClass(getContext(), MyUpdatesActivity.class);
                    startActivity(i);
                }
            }
        });

        followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                }
                else {
                    Intent i = new Intent();
                    i.setClass(getContext(), MyFollowersActivity.class);
                    startActivity(i);
                }
            }
        });

        user_avatar = (CircleImageView) theview.findViewById(R.id.avatar);
        username = (TextView) theview.findViewById(R.id.usernameText);
        // These initial texts come from the static fields. displayProfile, called at the end of
        // this method, sets username, userLocation and userTitle again from the view-model user,
        // in both the logged-in and logged-out branches.
        if(WoyaoooApplication.displayname.equals("")) {
            username.setText("[填写个人资料]");
        } else {
            username.setText(WoyaoooApplication.displayname);
        }

        userLocation = (TextView) theview.findViewById(R.id.userLocationText);
        userLocation.setText(WoyaoooApplication.location);

        userTitle = (TextView) theview.findViewById(R.id.userTitleText);
        userTitle.setText(WoyaoooApplication.title);

        userVerify = (TextView) theview.findViewById(R.id.userVerifyText);

        LinearLayout personal = (LinearLayout) theview.findViewById(R.id.personal_info);
        // Tapping anywhere on the personal-info block goes through editUser, which applies the
        // same login gate before opening the account screen.
        personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editUser();
            }
        });

        Button verify = (Button) theview.findViewById(R.id.person_myverify);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                }
                else {
                    Intent i = new Intent();
                    i.setClass(getContext(), VerifyActivity.class);
                    // Started for a result under MYVERIFY_CODE, but onActivityResult has no branch
                    // for that code, so returning from verification does not reload the profile.
                    // The next onResume still redraws from preferences.
                    startActivityForResult(i, MYVERIFY_CODE);
                }
            }
        });

        ImageView prefer_image = (ImageView) theview.findViewById(R.id.person_myprefer_image);
        Button prefer = (Button) theview.findViewById(R.id.person_myprefer);
        // The image and the button both open PreferActivity and have no login gate, so logged-out
        // users reach it too.
        prefer_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getContext(), PreferActivity.class);
                startActivity(i);
            }
        });
        prefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getContext(), PreferActivity.class);
                startActivity(i);
            }
        });

        Button mymark = (Button) theview.findViewById(R.id.person_mymark);
        mymark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                } else {
                    Intent i = new Intent();
                    i.putExtra("content", "mark");
                    i.setClass(getContext(), MyMarkActivity.class);
                    startActivity(i);
                }
            }
        });

        Button myorg = (Button) theview.findViewById(R.id.person_myorg);
        myorg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                } else {
                    Intent i = new Intent();
                    i.putExtra("content", "mark");
                    i.setClass(getContext(), MyMemberActivity.class);
                    startActivity(i);
                }
            }
        });

        Button mydemand = (Button) theview.findViewById(R.id.person_mydemand);
        mydemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                } else {
                    Intent i = new Intent();
                    i.setClass(getContext(), MyDemandActivity.class);
                    startActivityForResult(i, MYDEMAND_CODE);
                }
            }
        });

        Button mymoney = (Button) theview.findViewById(R.id.person_mymoney);
        mymoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                } else {
                    Intent i = new Intent();
                    // MoneyActivity receives a fixed "money" extra of 100 as a double, not a value
                    // taken from the user.
                    i.putExtra("money", 100D);
                    i.setClass(getContext(), MoneyActivity.class);
                    startActivityForResult(i, MYMONEY_CODE);
                }
            }
        });

        Button friends = (Button) theview.findViewById(R.id.person_friends);
        friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                } else {
                    Intent i = new Intent();
                    i.setClass(getContext(), ContactsActivity.class);
                    startActivity(i);
                }
            }
        });

        Button invite = (Button) theview.findViewById(R.id.person_invite);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                } else {
                    Intent i = new Intent();
                    i.setClass(getContext(), InviteActivity.class);
                    startActivity(i);
                }
            }
        });

        Button weixin = (Button) theview.findViewById(R.id.person_weixin);
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds the share thumbnail from the launcher icon. The first compression at
                    // quality 100 sets the starting size for the loop below.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // lower the JPEG quality until the share thumbnail fits in 32 KB
                    int options = 90;
                    // Integer division truncates, so the loop stops once the size drops below 33 ×
                    // 1024 bytes. For example, 33,500 bytes gives 32 and ends it. Each pass
                    // recompresses from the original bitmap at the current quality (90, then 80,
                    // and so on) and then lowers the quality for the next pass.
                    while (baos.toByteArray().length / 1024 > 32) {
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                        options -= 10;
                    }
                    // Decodes the final compressed bytes back into a Bitmap, so the thumbnail
                    // handed over carries the reduced quality.
                    Bitmap thumb = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
                    // The shared link carries the current userId as the rid query value. A
                    // logged-out user gets whatever userId loadUserBasic read, which defaults to
                    // 0.
                    Common.shareWeb(getContext(), "YOUR_WECHAT_APP_ID", "https://service.example?rid=" + WoyaoooApplication.userId, "示例平台", "事业社交", thumb);
                } catch (Exception e) {
                    // Any exception from compressing or sharing is shown as an alert with its
                    // message instead of escaping the click handler.
                    Common.alert(getContext(), e.getMessage());
                }
            }
        });

        Button help = (Button) theview.findViewById(R.id.person_myhelp);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getContext(), WebviewActivity.class);
                i.putExtra("title", "用户帮助");
                i.putExtra("link", "https://www.service.example/charge.html?from=app");
                startActivity(i);
            }
        });

        Button quit = (Button) theview.findViewById(R.id.person_quit);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out only flips "logged" to false and leaves the other keys, such as
                // userId and displayname, in place; cancelUser instead clears the whole file.
                // commit writes synchronously, so the flag is on disk before the activity
                // finishes.
                SharedPreferences sp = getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("logged", false);
                editor.commit();
                getActivity().finish();
            }
        });

        Button cancel = (Button) theview.findViewById(R.id.person_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WoyaoooApplication.hasLogin) {
                    Intent i = new Intent();
                    i.setClass(getContext(), RegisterActivity.class);
                    startActivityForResult(i, MYREGISTER_CODE);
                } else {
                    // Asks for confirmation before cancelling the account, because the server call
                    // in cancelUser cannot be undone from the app. Only the positive button
                    // triggers it.
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setTitle("警告")
                            .setMessage("注销账号后，将不可恢复，注销吗？")
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    cancelUser();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // The negative button has an empty handler; the dialog just
                                // closes.
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .create();
                    dialog.show();
                }
            }
        });

        // Scoping the provider to the activity gives every fragment in that activity the same
        // UserViewModel instance. It must be assigned before displayProfile, which reads
        // uvm.getUser() immediately.
        uvm = ViewModelProviders.of(getActivity()).get(UserViewModel.class);
        displayProfile();
        return theview;
    }

    /**
     * Offers four publish options in a single-choice dialog. Rows 0 to 2 open MoveActivity with a
     * category, and row 3 goes to AddDemand. Both paths use request codes whose 666 result
     * triggers loadProfile.
     */
    private void confirmPublishChoice() {
        List<String> tabs = new ArrayList<>();
        tabs.add("发布资源（技术/产品/服务/活动/媒体...）");
        tabs.add("发布需求（人才/人脉/资金/渠道...）");
        tabs.add("发布事业动态（资讯/思考/公告...）");
        tabs.add("发布新事业");

        String[] titles = tabs.toArray(new String[0]);
        AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(getContext());
        choiceBuilder.setTitle("发布事业信息");
        // Each opening shows the first row checked, so the choice starts there again.
        addUpdateChoice = 0;
        // Only changes the stored index when the user taps a row. If they confirm without tapping,
        // the reset above keeps it at 0.
        choiceBuilder.setSingleChoiceItems(titles, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addUpdateChoice = which;
            }
        });
        choiceBuilder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The last row starts a new demand instead of an update, so it bypasses
                // MoveActivity and its category.
                if (addUpdateChoice == 3) {
                    AddDemand();
                } else {
                    // Maps the row to a category string, for example row 2 gives "other" and row 0
                    // gives "resource". The empty-string branch is never reached from this dialog,
                    // since row 3 is handled above.
                    String category = addUpdateChoice == 0 ? "resource" : (addUpdateChoice == 1 ? "demand" : (addUpdateChoice == 2 ? "other" : ""));
                    Intent intent = new Intent();
                    // An id of 0 is passed together with the category; MoveActivity is always
                    // started here with this id.
                    intent.putExtra("id", 0);
                    intent.putExtra("category", category);
                    intent.setClass(getContext(), MoveActivity.class);
                    startActivityForResult(intent, ADD_UPDATE_CODE);
                }
            }
        });
        choiceBuilder.show();
    }

    /**
     * Public and guarded by the login check itself, because it is reached from two dialogs as well
     * as possibly from outside this class. Returning with result 666 under ADD_DEMAND_CODE reloads
     * the profile.
     */
    public void AddDemand() {
        if(!WoyaoooApplication.hasLogin) {
            Intent i = new Intent();
            i.setClass(getContext(), RegisterActivity.class);
            startActivityForResult(i, MYREGISTER_CODE);
            return;
        } else {
            Intent i = new Intent();
            // Marks the request as coming from "chance" and as a new demand.
            i.putExtra("from", "chance");
            i.putExtra("is_new", true);
            i.setClass(getContext(), DemandNewActivity.class);
            startActivityForResult(i, ADD_DEMAND_CODE);
        }
    }

    /**
     * Copies the stored login state into the static fields that the rest of the app reads. Missing
     * keys fall back to false, 0 or the empty string, so a fresh install shows the logged-out
     * view.
     */
    private void loadUserBasic() {
        SharedPreferences sp = getActivity().getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        // A stored value of the wrong type makes the typed getter throw ClassCastException. The
        // empty catch then leaves that field and every later one at their previous values, and the
        // redraw below still runs.
        try {
            WoyaoooApplication.hasLogin = sp.getBoolean("logged", false);
            WoyaoooApplication.userId = sp.getInt("userId", 0);
            WoyaoooApplication.displayname = sp.getString("displayname", "");
            WoyaoooApplication.location = sp.getString("location", "");
            WoyaoooApplication.title = sp.getString("title", "");
            WoyaoooApplication.snailview = sp.getString("snailview", "");
            WoyaoooApplication.demand_id = sp.getInt("demand_id", 0);
            WoyaoooApplication.member_id = sp.getInt("member_id", 0);
            WoyaoooApplication.message_num = sp.getInt("message_num", 0);
        } catch (Exception e) { }
        // Redraws from the view-model user. The static fields just read affect only the login
        // branch inside displayProfile.
        displayProfile();
    }

    /**
     * Forwards a URI to the host through the listener. It does nothing when the fragment is
     * detached and mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onPersonFragmentInteraction(uri);
        }
    }

    /**
     * Requires the host activity to implement the listener interface and fails fast with a
     * RuntimeException otherwise. loadProfile depends on this to deliver badge counts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPersonFragmentInteractionListener) {
            mListener = (OnPersonFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from calling into an activity it is no longer
        // attached to.
        mListener = null;
    }

    /**
     * Callbacks the host activity must provide. onMessage receives a badge count and a type key:
     * loadProfile sends "chance", "talk", "cooperate", "person" and "interest".
     */
    public interface OnPersonFragmentInteractionListener {
        void onPersonFragmentInteraction(Uri uri);
        void onSwitchTab(Integer tab, Integer number);
        void onMessage(Integer number, String type);
    }

    /**
     * Opens the account editor for a logged-in user. onActivityResult reloads the profile for
     * MYACCOUNT_CODE whatever result the editor returns.
     */
    private void editUser() {
        if (!WoyaoooApplication.hasLogin) {
            Intent i = new Intent();
            i.setClass(getContext(), RegisterActivity.class);
            startActivityForResult(i, MYREGISTER_CODE);
            return;
        }

        Intent i = new Intent();
        i.setClass(getContext(), AccountActivity.class);
        startActivityForResult(i, MYACCOUNT_CODE);
    }

    /**
     * Fetches the profile off the main thread, then on the main thread updates the view model, the
     * "login" preferences, the static fields and the host badges, and redraws. Within this class
     * it runs only from onActivityResult.
     */
    public void loadProfile() {

        // Read on the calling thread, because getContext is a fragment call; the background task
        // only uses the captured string.
        final String version = Common.getCurrentVersion(getContext());
        new AsyncTask<Void, Void, ProfileResponse>() {
            @Override
            protected ProfileResponse doInBackground(Void... params) {
                AccountService accountService = ServiceFactory.get(AccountService.class);
                // Requests the profile for the static userId, with "android" and the app version
                // as the other two arguments.
                Call<ProfileResponse> call = accountService.getProfile(WoyaoooApplication.userId, "android", version);
                try {
                    // execute blocks, which is acceptable only because doInBackground runs on a
                    // worker thread. Retrofit's body() is null for an unsuccessful HTTP status, so
                    // null here covers both a network failure and a server error.
                    Response<ProfileResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final ProfileResponse response) {
                // A fragment no longer attached has no activity or listener to update.
                if (getActivity() == null) return;
                // On failure nothing is updated, and the tab keeps showing the previous data.
                if (response == null || !response.isSuccess()) return;
                User user = response.getContent();
                // Replaces the shared user first, so the displayProfile call at the end renders
                // the fresh data.
                uvm.initUser(user);

                // Persists the fields loadUserBasic reads back on the next resume, plus business,
                // business_name and mobile, which it does not read. The "logged" flag and userId
                // are left untouched.
                SharedPreferences sp = getActivity().getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("demand_id", user.getDemand_id());
                editor.putString("displayname", user.getDisplayname());
                editor.putString("snailview", user.getSnailview());
                editor.putString("location", user.getLocation());
                editor.putString("title", user.getTitle());
                editor.putString("business", user.getBusiness());
                editor.putString("business_name", user.getBusiness_name());
                editor.putInt("member_id", user.getMember_id());
                editor.putString("mobile", user.getMobile());
                // commit writes synchronously on the main thread, so the values are on disk before
                // the next onResume reads them.
                editor.commit();
                // Mirrors the saved values into the static fields so code reading them does not
                // wait for the next loadUserBasic.
                WoyaoooApplication.snailview = user.getSnailview();
                WoyaoooApplication.displayname = user.getDisplayname();
                WoyaoooApplication.location = user.getLocation();
                WoyaoooApplication.title = user.getTitle();
                WoyaoooApplication.member_id = user.getMember_id();
                WoyaoooApplication.demand_id = user.getDemand_id();

                // One badge count is sent to the host per message type. mListener is set in
                // onAttach (and cleared in onDetach, checked above), so the host must implement
                // onMessage.
                mListener.onMessage(user.getChance_num(), "chance");
                mListener.onMessage(user.getMessage_num(), "talk");
                mListener.onMessage(user.getCooperate_num(), "cooperate");
                mListener.onMessage(user.getPerson_num(), "person");
                mListener.onMessage(user.getInterest_num(), "interest");

                // Redraws using the user just placed in the view model.
                displayProfile();
            }

        }.execute((Void) null);
    }

    /**
     * Renders the view-model user into the views. It expects the user and its customer-service,
     * display-name, location and title strings to be non-null, since equals is called on each of
     * them.
     */
    private void displayProfile() {
        user = uvm.getUser();
        // Loads the avatar only when the snailview URL passes the null-or-empty check; otherwise
        // the image view keeps what it already shows.
        if (StringUtil.notNullOrEmpty(user.getSnailview())) {
            Picasso.with(getContext()).load(user.getSnailview()).into(user_avatar);
        }
        // An empty customer-service string leaves the button's existing label unchanged.
        if (!user.getCustomer_service().equals("")) {
            customServiceBtn.setText("客户服务：" + user.getCustomer_service());
        }
        performanceTxt.setText(user.getPerformance());
        // The login flag alone decides between the logged-out layout, which shows the register
        // prompt and blanks the other fields, and the full profile. Performance text and the four
        // counts are shown in both cases.
        if (!WoyaoooApplication.hasLogin) {
            username.setText("点此注册/登录");
            userLocation.setText("");
            userTitle.setText("");
            userVerify.setText("");
        } else {
            userVerify.setText(user.getVerify());
            // Empty profile fields get a placeholder label instead of a blank line.
            if (user.getDisplayname().equals("")) {
                username.setText("匿名");
            } else {
                username.setText(user.getDisplayname());
            }
            if (user.getLocation().equals("")) {
                userLocation.setText("[所在地不明]");
            } else {
                userLocation.setText(user.getLocation());
            }
            if (user.getTitle().equals("")) {
                userTitle.setText("[无组织身份]");
            } else {
                userTitle.setText(user.getTitle());
            }
        }
        // Concatenating with "" makes these strings. TextView.setText with a bare int would treat
        // the number as a string resource id rather than display it.
        updates_num.setText("" + user.getMoves_num());
        followers_num.setText("" + user.getMarks_num());
        marked_num.setText("" + user.getMarked_num());
        history_num.setText("" + user.getHistory_num());
    }

    /**
     * Sends the account-cancellation request and reports the server's message. Only after the user
     * presses the success dialog's button does it clear userId and every stored login preference
     * and finish the activity.
     */
    public void cancelUser() {

        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                AccountService accountService = ServiceFactory.get(AccountService.class);
                // Requests cancellation by setting the "canceldate" attribute with an empty value
                // for the current userId.
                Call<BaseResponse> call = accountService.setProfileAttr(WoyaoooApplication.userId, "canceldate", "");
                try {
                    Response<BaseResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                if (getActivity() == null) return;
                // A null response means the request failed or the body was empty, and it gets a
                // generic error alert. A response with success false shows the server's own
                // message and leaves the local login untouched.
                if (response != null) {
                    if (response.isSuccess()) {
                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setTitle("信息")
                                .setMessage(response.getMessage())
                                .setIcon(R.drawable.ic_launcher)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Local state is wiped only when the user presses the
                                        // button. Dismissing the dialog any other way leaves the
                                        // user logged in locally.
                                        WoyaoooApplication.userId = null;
                                        SharedPreferences sp = getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        // clear removes every key in the "login" file, including
                                        // "logged", so the next loadUserBasic sees a logged-out
                                        // state.
                                        editor.clear();
                                        editor.commit();
                                        getActivity().finish();
                                    }
                                })
                                .create();
                        dialog.show();
                    } else {
                        Common.alert(getContext(), response.getMessage());
                    }
                } else {
                    Common.alert(getContext(), "系统发生错误");
                }
            }

            @Override
            protected void onCancelled() {
            }
        }.execute((Void) null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 666 is the result code the child screens return when something changed
        if (requestCode == MYREGISTER_CODE && resultCode == 666) {
            loadProfile();
        }

        // The account editor triggers a reload whatever its result code, unlike the branches that
        // require 666.
        if (requestCode == MYACCOUNT_CODE) {
            loadProfile();
        }

        if (requestCode == ADD_DEMAND_CODE && resultCode == 666) {
            loadProfile();
        }

        if (requestCode == ADD_UPDATE_CODE && resultCode == 666) {
            loadProfile();
        }
    }
}
