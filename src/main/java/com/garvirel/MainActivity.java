/*
 * Hosts five tab fragments under a bottom navigation bar, with indexes 0 chances, 1 interests, 2
 * messages, 3 cooperate and 4 person. lastfragment holds the visible index. switchFragment hides
 * the old fragment, adds the new one on first use, shows it and, for tabs 1 to 4, starts a reload
 * when logged in. onCreate puts a badge view on each navigation item, and onMessage and tab
 * selection show or hide these badges. onResume fills WoyaoooApplication's static login fields
 * from the "login" preferences while userId is 0. A back press exits only if it comes within 2
 * seconds of the previous one.
 */
package com.garvirel;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirel.core.util.Common;

import java.util.Date;

public class MainActivity extends AppCompatActivity implements ChancesFragmentSimple.OnChancesFragmentInteractionListener,
        CooperateFragment.OnCooperateFragmentInteractionListener,
        MessageFragment.OnMessageFragmentInteractionListener,
        InterestFragment.OnInterestFragmentInteractionListener,
        PersonFragment.OnPersonFragmentInteractionListener {

    FrameLayout mainFrame;
    private BottomNavigationView bottomNavigation;

    private ChancesFragmentSimple chancesFragment;
    private InterestFragment interestsFragment;
    private CooperateFragment cooperateFragment;
    private MessageFragment messagesFragment;
    private PersonFragment personFragment;



    /**
     * Order must match the indexes used by the navigation listener and by switchFragment's reload
     * checks.
     */
    private Fragment[] fragments;
    /**
     * Starts at 0 to match chancesFragment, which onCreate shows first.
     */
    private int lastfragment = 0;//用于记录上个选择的Fragment

    private TextView chanceCount;
    private TextView interestsCount;
    private TextView messagesCount;
    private TextView cooperateCount;
    private TextView personCount;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.chance:
                    // Re-selecting the current tab skips switchFragment, so no reload is started.
                    if (lastfragment != 0) {
                        switchFragment(lastfragment, 0);
                        lastfragment = 0;
                    }
                    // The chance badge shows the count held in uvm's user instead of being cleared
                    // like the other tabs' badges.
                    if (uvm.getUser().getChance_num() > 0) {
                        chanceCount.setText(uvm.getUser().getChance_num() + "");
                        chanceCount.setVisibility(View.VISIBLE);
                    } else {
                        chanceCount.setVisibility(View.GONE);
                    }

                    return true;
                case R.id.cooperate:
                    if (lastfragment != 3) {
                        switchFragment(lastfragment, 3);
                        lastfragment = 3;
                    }
                    cooperateCount.setVisibility(View.GONE);
                    return true;
                case R.id.interests:
                    if (lastfragment != 1) {
                        switchFragment(lastfragment, 1);
                        lastfragment = 1;
                    }
                    interestsCount.setVisibility(View.GONE);
                    return true;
                case R.id.messages:
                    if (lastfragment != 2) {
                        switchFragment(lastfragment, 2);
                        lastfragment = 2;
                    }
                    messagesCount.setVisibility(View.GONE);
                    return true;
                case R.id.person:
                    if (lastfragment != 4) {
                        switchFragment(lastfragment, 4);
                        lastfragment = 4;
                    }
                    personCount.setVisibility(View.GONE);
                    return true;
            }
            // Returning false for unknown ids tells BottomNavigationView not to mark the item
            // selected.
            return false;
        }
    };
    public UserViewModel uvm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = (BottomNavigationView) this.findViewById(R.id.nav_main_view);
        bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        Common.disableShiftMode(bottomNavigation);

        //底部菜单上的角标
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        BottomNavigationItemView chanceItem = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(0);
        View badgeView = LayoutInflater.from(this).inflate(R.layout.layout_badge_view, bottomNavigationMenuView, false);
        chanceItem.addView(badgeView);
        chanceCount = badgeView.findViewById(R.id.tv_badge);
        chanceCount.setVisibility(View.GONE);

        BottomNavigationItemView interestItem = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(1);
        View badgeViewInterests = LayoutInflater.from(this).inflate(R.layout.layout_badge_view, bottomNavigationMenuView, false);
        interestItem.addView(badgeViewInterests);
        interestsCount = (TextView) interestItem.findViewById(R.id.tv_badge);
        interestsCount.setVisibility(View.GONE);

        BottomNavigationItemView messageItem = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(2);
        View badgeViewMessages = LayoutInflater.from(this).inflate(R.layout.layout_badge_view, bottomNavigationMenuView, false);
        messageItem.addView(badgeViewMessages);
        messagesCount = badgeViewMessages.findViewById(R.id.tv_badge);
        messagesCount.setVisibility(View.GONE);

        BottomNavigationItemView coopItem = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(3);
        View badgeViewCoop = LayoutInflater.from(this).inflate(R.layout.layout_badge_view, bottomNavigationMenuView, false);
        coopItem.addView(badgeViewCoop);
        cooperateCount = badgeViewCoop.findViewById(R.id.tv_badge);
        cooperateCount.setVisibility(View.GONE);

        BottomNavigationItemView personItem = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(4);
        View badgeViewPerson = LayoutInflater.from(this).inflate(R.layout.layout_badge_view, bottomNavigationMenuView, false);
        personItem.addView(badgeViewPerson);
        personCount = badgeViewPerson.findViewById(R.id.tv_badge);
        personCount.setVisibility(View.GONE);


        //主要页面做准备
        chancesFragment = new ChancesFragmentSimple();
        interestsFragment = new InterestFragment();
        messagesFragment = new MessageFragment();
        cooperateFragment = new CooperateFragment();
        personFragment = new PersonFragment();
        fragments = new Fragment[]{
                chancesFragment,
                interestsFragment,
                messagesFragment,
                cooperateFragment,
                personFragment
        };

        mainFrame = findViewById(R.id.mainFrame);


        // replace leaves chancesFragment added, so switchFragment never adds it a second time.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, chancesFragment).show(chancesFragment).commit();
        // ViewModelProviders returns this same instance to any later of(this) call for this
        // activity.
        uvm = ViewModelProviders.of(this).get(UserViewModel.class);



    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores only while userId is 0; missing keys default to false, 0 or "", and an
        // exception keeps any fields already read.
        if (WoyaoooApplication.userId == 0) {
            SharedPreferences settings = this.getSharedPreferences("login", MODE_PRIVATE);
            try {
                //加载用户登录标志
                WoyaoooApplication.hasLogin = settings.getBoolean("logged", false);
                //加载用户ID
                WoyaoooApplication.userId = settings.getInt("userId", 0);
                WoyaoooApplication.displayname = settings.getString("displayname", "");
                WoyaoooApplication.location = settings.getString("location", "");
                WoyaoooApplication.title = settings.getString("title", "");
                WoyaoooApplication.snailview = settings.getString("snailview", "");
                WoyaoooApplication.demand_id = settings.getInt("demand_id", 0);
                WoyaoooApplication.member_id = settings.getInt("member_id", 0);
                WoyaoooApplication.message_num = settings.getInt("message_num", 0);

            } catch (Exception ex) {
            }
        }
    }

    /**
     * The lastfragment parameter shadows the field, and callers update the field after this
     * returns.
     */
    private void switchFragment(int lastfragment, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[lastfragment]);
        if (!fragments[index].isAdded()) {
            transaction.add(R.id.mainFrame, fragments[index]);
        }
        // commitAllowingStateLoss lets the switch run after state is saved, at the cost of it not
        // being restored.
        transaction.show(fragments[index]).commitAllowingStateLoss();

        // Reloads only when logged in and the fragment is added; tab 0 is never reloaded here.
        if (index == 1 && interestsFragment.isAdded() && WoyaoooApplication.hasLogin) {
            interestsFragment.loadData(0);
        }
        if (index == 2 && messagesFragment.isAdded() && WoyaoooApplication.hasLogin) {
            messagesFragment.loadData("", 0);
        }

        if (index == 3 && cooperateFragment.isAdded() && WoyaoooApplication.hasLogin) {
            cooperateFragment.loadData("", 0);
        }
        if (index == 4 && personFragment.isAdded() && WoyaoooApplication.hasLogin) {
            personFragment.loadProfile();
        }

    }


    protected void setHalfTransparent() {
        // On API 21 and up, content is laid out under a translucent status bar; on 19 and 20 only
        // the flag is set; below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onMessage(Integer count, String tag) {
        // Tags map to badges, and unknown tags are ignored; onMessage(3, "talk") shows "3" on the
        // messages badge, while zero or less hides it.
        if (tag.equals("chance")) {
            if (count > 0) {
                chanceCount.setText(count + "");
                chanceCount.setVisibility(View.VISIBLE);
            } else {
                chanceCount.setVisibility(View.GONE);
            }
        }

        if (tag.equals("interest")) {
            if (count > 0) {
                interestsCount.setText(count + "");
                interestsCount.setVisibility(View.VISIBLE);
            } else {
                interestsCount.setVisibility(View.GONE);
            }
        }

        if (tag.equals("talk")) {
            if (count > 0) {
                messagesCount.setText(count + "");
                messagesCount.setVisibility(View.VISIBLE);
            } else {
                messagesCount.setVisibility(View.GONE);
            }
        }

        if (tag.equals("cooperate")) {
            if (count > 0) {
                cooperateCount.setText(count + "");
                cooperateCount.setVisibility(View.VISIBLE);
            } else {
                cooperateCount.setVisibility(View.GONE);
            }
        }

        if (tag.equals("person")) {
            if (count > 0) {
                personCount.setText(count + "");
                personCount.setVisibility(View.VISIBLE);
            } else {
                personCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSwitchTab(Integer currentindex, Integer switchto) {
        switchFragment(currentindex, switchto);
        lastfragment = switchto;
    }


    @Override
    public void onChancesFragmentInteraction(Uri uri) {
        Toast.makeText(this, "chance", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMessageFragmentInteraction(Uri uri) {
        Toast.makeText(this, "message", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCooperateFragmentInteraction(Uri uri) {
        Toast.makeText(this, "coooperate", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInterestFragmentInteraction(Uri uri) {
        Toast.makeText(this, "interest", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPersonFragmentInteraction(Uri uri) {
        Toast.makeText(this, "person", Toast.LENGTH_LONG).show();
    }

    /**
     * Starting at 0 makes the first back press always show the toast.
     */
    private long mLastBackTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentBackTime = new Date().getTime();
            // A press at t followed by one at t+1500 ms passes to the default handling, which
            // closes the activity; one at t+2500 ms only restarts the window.
            if (currentBackTime - mLastBackTime < 2000) {
                return super.onKeyDown(keyCode, event);
            } else {
                mLastBackTime = currentBackTime;
                Toast.makeText(this, "连续点击两次退出应用!!!", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super passes results on to fragments that started activities for a result.
        super.onActivityResult(requestCode, resultCode, data);


    }


}
