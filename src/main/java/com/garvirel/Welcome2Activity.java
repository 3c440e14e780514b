/*
 * Shows a three-page swipeable introduction in which each page sets a title, a description and a
 * "n/3" counter. On the last page it reveals three entry buttons: browse as a visitor, log in or
 * register. The titles, descriptions and images arrays are parallel and indexed by the pager
 * position. The adapter hands out ImageViews that are built once in onCreate and reused.
 */
package com.garvirel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Welcome2Activity extends AppCompatActivity {
    public static Welcome2Activity instance = null;
    private ViewPager viewPager;
    private TextView thetitle;
    private TextView thedescription;
    private List<ImageView> imageViews;
    private TextView welcome_next;
    private Button visit;
    private Button loginButton;
    private Button registerButton;

    /**
     * Parallel to descriptions and images. Index i is the text for page i, so all three arrays
     * must keep the same length.
     */
    private String[] titles = {"平等丰富",
            "高效公平",
            "稳定诚信"};

    private String[] descriptions = {
            "大数据人工智能深入挖掘分析，融汇各行各业开发经营者的合作智慧",
            "诺贝尔奖算法智能匹配合作需求，不断为大家创造丰富的合作机会",
            "移动互联随时随地把握合作趋势，建立关系，让我们合作共赢"
    };

    /**
     * Its length sets the page count (getCount) and the last-page test in onPageScrolled.
     */
    private int[] images = {R.drawable.ic_launcher,
            R.drawable.ic_launcher,
            R.drawable.ic_launcher};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {//并且手机系统版本在4.4以上，
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//第一句话的作用是设置状态栏透明显
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//第二句话的作用是说我们的activity要填充整个手机屏幕。
        }

        setContentView(R.layout.activity_welcome2);

        /*第一步：初始化控件*/
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        thetitle = (TextView) findViewById(R.id.ad_title);
        thedescription = (TextView) findViewById(R.id.ad_description);

        /*第二步：初始化图片*/
        imageViews = new ArrayList<>();

        /*第三步：添加进集合*/
        for (int i = 0; i < images.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(images[i]);
            imageViews.add(iv);
        }

        /*第四步：轮播页码*/
        welcome_next = (TextView) findViewById(R.id.welcome_next);

        /*访客随便看看*/
        visit = (Button) findViewById(R.id.visit);
        // Visitor entry. It stores an anonymous profile (username "匿名", logged false, userId 0)
        // and mirrors userId into the shared static. commit() writes synchronously, so
        // MainActivity sees the values when it starts. This screen is not finished.
        visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences share = getApplication().getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor = share.edit();
                editor.putString("username", "匿名");
                editor.putBoolean("logged", false);
                editor.putInt("userId", 0);
                WoyaoooApplication.userId = 0;
                editor.commit();
                Intent intent = new Intent(Welcome2Activity.this, MainActivity.class);
                startActivity(intent);
            }
        });


        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Welcome2Activity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        registerButton = (Button) findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Welcome2Activity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        /*第五步：设置适配器设置数据*/
        viewPager.setAdapter(new MyAdapter());

        /*第六步：设置页面改变监听器*/
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /*页面发生滑动的时候*/
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // `position` is the leftmost page on screen while scrolling. For example, dragging
                // from page 2 to page 3 reports position 1 until the swipe settles, so the buttons
                // appear only once page 3 is fully reached.
                if (position == images.length - 1) {
                    visit.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.VISIBLE);
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    loginButton.setVisibility(View.GONE);
                    registerButton.setVisibility(View.GONE);
                    visit.setVisibility(View.GONE);
                }
                // The "/3" is fixed text that matches the three entries in images; it must be
                // edited if pages are added. Page index 1 shows "2/3".
                welcome_next.setText((position + 1) + "/3");
                thetitle.setText(titles[position]);
                thedescription.setText(descriptions[position]);
            }

            /*当(新的)某个页面被选中的时候调用*/
            @Override
            public void onPageSelected(int position) {

            }

            /*滑动状态发生改变调用*/
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Pager adapter over the prebuilt imageViews list, where each page's key object is its own
     * ImageView.
     */
    class MyAdapter extends PagerAdapter {

        /*返回页面总数*/
        @Override
        public int getCount() {
            return images.length;
        }

        /*用来销毁某个位置的页面*/
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching the view here is required because instantiateItem re-adds the same
            // ImageView instance, and a view with a parent cannot be added again.
            container.removeView((View) object);
        }

        /*用来实例化某个位置的页面*/
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = imageViews.get(position);
            // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            container.addView(iv);
            return iv;
        }

        /*判断当前的view和object的关系*/
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // page key.
            return view == object;
        }
    }


}
