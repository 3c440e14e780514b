/*
 * Jobs 3 and 4: the chances tab (page through chances, mark, apply, refer, preferences with their
 * category picker, filter by location, open a chance) and the interests tab, driven through
 * MainActivity and the screens its Intents open, against the replacement server.
 */
package com.garvirel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvirel.core.model.ChanceSummary;
import com.garvirel.core.model.GetMyMarkResponse;
import com.garvirel.core.model.Manager;
import com.garvirel.core.model.PreferResponse;
import com.garvirel.core.model.SearchItem;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChanceJobsTest {

    /**
     * Each test gets its own server from AppDriver.startServer, and tearDown stops it. The
     * assertions read the server's in-memory store directly through server.store to see what the
     * app sent.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Logs in as account 1 before any screen is built. The server-side checks later read
        // account 1's data, such as counts(1), account(1) and getPrefer(1).
        AppDriver.login(1);
    }

    @After
    public void tearDown() {
        // Stops this test's server so the next test's startServer begins with its own instance.
        server.stop();
    }

    private MainActivity main() throws Exception {
        // setup() takes the activity through create, start and resume. The wait then holds until
        // the chanceAll view is visible, so the chance pager has content before a test reads
        // id_fulltitle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.settle(() -> main.findViewById(R.id.chanceAll).getVisibility() == View.VISIBLE);
        return main;
    }

    private static String text(Activity activity, int id) {
        // Casts without a check, so an id whose view is not a TextView throws ClassCastException
        // rather than returning text.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether some TextView under the view shows exactly this text. */
    static boolean shows(View view, String text) {
        // Compares the full text with equals, so a partial match such as a substring of a longer
        // label does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Recurses depth-first through every child, so a match anywhere in the subtree, such as a
        // dialog's decor view, returns true.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks row i of a RecyclerView after laying it out. */
    static void clickRow(RecyclerView list, int i) {
        // A RecyclerView built in a test has no size until measured and laid out. Without this
        // pass findViewHolderForAdapterPosition returns null and the click would throw
        // NullPointerException. The 480 by 2000 box is tall enough for the rows these pickers
        // show.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // The click goes to the row's id_panel child, not the row itself, because the pickers
        // listen on that panel.
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.id_panel).performClick();
    }

    @Test
    public void pageMarkAndApplyChances() throws Exception {
        MainActivity main = main();
        // The seeded data makes this demand the first chance account 1 is offered.
        assertEquals("the first chance is Bob's first demand", "批发有机茶叶", text(main, R.id.id_fulltitle));

        // Ignoring moves the pager to the next chance. The wait ends once the title changes to the
        // second seeded chance.
        main.findViewById(R.id.id_ignore).performClick();
        AppDriver.settle(() -> text(main, R.id.id_fulltitle).equals("招募销售代理"));
        assertEquals("招募销售代理", text(main, R.id.id_fulltitle));

        main.findViewById(R.id.id_mark).performClick();
        // Marking is checked on the server: entry 1 of account 1's counts must reach 1.
        AppDriver.settle(() -> server.store.demands.counts(1)[1] == 1);
        assertEquals(1, server.store.demands.counts(1)[1]);

        main.findViewById(R.id.id_apply).performClick();
        // Applying is confirmed by a dialog whose text appears anywhere in its decor view.
        AppDriver.settle(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已经传达了意向"));
        // Reads account 1's applied list straight from the server through AccountService. The one
        // entry must be the chance that was showing when apply was tapped.
        GetMyMarkResponse applied = ServiceFactory.get(AccountService.class).getMyMark(1, "iapply").execute().body();
        assertEquals(1, applied.getContent().size());
        assertEquals("招募销售代理", applied.getContent().get(0).getTitle());

        // chance_match reloads from the start, so the title returns to the first chance even
        // though the second was showing.
        main.findViewById(R.id.chance_match).performClick();
        AppDriver.settle(() -> text(main, R.id.id_fulltitle).equals("批发有机茶叶"));
        assertEquals("换一个 starts again from the first chance", "批发有机茶叶", text(main, R.id.id_fulltitle));
    }

    @Test
    public void openAndReferChance() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.id_chance_detailmore).performClick();
        // getNextStartedActivity removes the Intent it returns from the shadow's queue. The call
        // further down therefore sees the refer Intent, not this one.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ChanceViewActivity.class.getName(), view.getComponent().getClassName());
        // The started screen is built from the captured Intent so it gets the extras MainActivity
        // put there, and it loads the same first chance.
        ChanceViewActivity chance = Robolectric.buildActivity(ChanceViewActivity.class, view).setup().get();
        AppDriver.settle(() -> text(chance, R.id.id_fulltitle).equals("批发有机茶叶"));
        assertEquals("批发有机茶叶", text(chance, R.id.id_fulltitle));

        // The refer button is still on MainActivity, which keeps showing the first chance, so the
        // refer screen shows that title too.
        main.findViewById(R.id.id_refer).performClick();
        Intent refer = shadowOf(main).getNextStartedActivity();
        assertEquals(ReferActivity.class.getName(), refer.getComponent().getClassName());
        ReferActivity referActivity = Robolectric.buildActivity(ReferActivity.class, refer).setup().get();
        assertEquals("批发有机茶叶", text(referActivity, R.id.refer_title));
        referActivity.findViewById(R.id.refer_submit).performClick();
        // The referral is submitted to the server, and the wait ends when the refer screen's own
        // views show the confirmation text.
        assertTrue("the screen confirms the referral",
                AppDriver.settle(() -> shows(referActivity.getWindow().getDecorView(), "已经推荐")));
    }

    @Test
    public void setPreferences() throws Exception {
        // The "from" extra is the only input; the screen is built directly rather than reached
        // from MainActivity.
        PreferActivity prefer = Robolectric.buildActivity(PreferActivity.class,
                new Intent().putExtra("from", "chance")).setup().get();
        AppDriver.settle();
        prefer.findViewById(R.id.prefer_category_btn).performClick();
        // Robolectric does not pass results between activities, so the Intent prefer asked with is
        // kept. The filter screen's result is handed back by hand with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(prefer).getNextStartedActivityForResult();
        FilterCategory filter = Robolectric.buildActivity(FilterCategory.class, pick.intent).setup().get();
        RecyclerView tree = filter.findViewById(R.id.id_type_list);
        AppDriver.settle(() -> tree.getAdapter() != null);
        step(tree, 0);                                       // 产品: opens its children
        clickRow(tree, 0);                                   // 新品发布: a leaf, picked
        filter.findViewById(R.id.id_filter_category_confirm).performClick();
        // The category picker finishes with result code 666 rather than RESULT_OK. receiveResult
        // forwards that same code.
        assertEquals(666, shadowOf(filter).getResultCode());
        shadowOf(prefer).receiveResult(pick.intent, 666, shadowOf(filter).getResultIntent());
        assertEquals("新品发布", text(prefer, R.id.prefer_category));

        ((EditText) prefer.findViewById(R.id.prefer_matchatleast)).setText("2");
        // Saving sends both the category and the matchatleast value typed as "2" to the server,
        // then finishes the screen.
        prefer.findViewById(R.id.prefer_save).performClick();
        AppDriver.settle(prefer::isFinishing);
        assertEquals(666, shadowOf(prefer).getResultCode());
        // The server stores the leaf by its number, so the picked name comes back as category
        // "101" and the typed text as the Integer 2.
        PreferResponse saved = ServiceFactory.get(AccountService.class).getPrefer(1).execute().body();
        assertEquals("101", saved.getCategory());
        assertEquals(Integer.valueOf(2), saved.getMatchatleast());
    }

    @Test
    public void categoryPickerOpensChildrenAndReturnsLeaf() throws Exception {
        ConfirmCategory picker = Robolectric.buildActivity(ConfirmCategory.class, new Intent()).setup().get();
        RecyclerView tree = picker.findViewById(R.id.id_type_list);
        AppDriver.settle(() -> tree.getAdapter() != null);
        step(tree, 2);                                       // 活动: opens its children
        // After opening the row at index 2, the adapter holds that node's two children.
        assertEquals(2, tree.getAdapter().getItemCount());
        clickRow(tree, 1);                                   // 培训: a leaf
        // A leaf click finishes the picker at once with code 666; no confirm button is involved,
        // unlike FilterCategory.
        assertEquals(666, shadowOf(picker).getResultCode());
        // The result carries the leaf's number under "category" and its label under
        // "category_name".
        assertEquals("302", shadowOf(picker).getResultIntent().getStringExtra("category"));
        assertEquals("培训", shadowOf(picker).getResultIntent().getStringExtra("category_name"));
    }

    @Test
    public void filterByLocation() throws Exception {
        MainActivity main = main();
        ChancesFragmentSimple chances = fragment(main, ChancesFragmentSimple.class);
        // Calls the fragment method directly instead of tapping. It starts the location picker for
        // a result from MainActivity, which is where the shadow queue is read.
        chances.CompleteLocation();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        ConfirmLocation location = Robolectric.buildActivity(ConfirmLocation.class, pick.intent).setup().get();
        RecyclerView tree = location.findViewById(R.id.id_confirmLocation_list);
        AppDriver.settle(() -> tree.getAdapter() != null);
        step(tree, 0);                                       // 中国
        step(tree, 0);                                       // 广东省
        clickRow(tree, 1);                                   // 深圳市: a leaf
        assertEquals(666, shadowOf(location).getResultCode());
        // The returned name joins the path walked, country then province then city, with "/".
        assertEquals("中国/广东省/深圳市", shadowOf(location).getResultIntent().getStringExtra("name"));
        // Delivering the result to MainActivity routes it on to the fragment. The fragment saves
        // the location, so the check reads account 1's profile on the server, which holds the
        // leaf's number "1102", not its name.
        shadowOf(main).receiveResult(pick.intent, 666, shadowOf(location).getResultIntent());
        AppDriver.settle(() -> "1102".equals(server.store.account(1).profile.getLocation()));
        assertEquals("1102", server.store.account(1).profile.getLocation());
    }

    /** Opens row i of a tree picker and waits for the next level to show. */
    static void step(RecyclerView tree, int i) throws Exception {
        RecyclerView.Adapter<?> before = tree.getAdapter();
        clickRow(tree, i);
        AppDriver.settle(() -> tree.getAdapter() != before);
    }

    static <T> T fragment(MainActivity main, Class<T> type) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void interestsLoadByPage() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten moves are seeded through the service as account 2, with texts ending in 0 to 9
            // in the order posted.
            ServiceFactory.get(AccountService.class).addMove(2, 3, "寻求客户", "demand", "动态" + i, "").execute();
        }
        MainActivity main = main();
        ((BottomNavigationView) main.findViewById(R.id.nav_main_view)).setSelectedItemId(R.id.interests);
        AppDriver.settle();
        LinearLayout items = fragment(main, InterestFragment.class).getView().findViewById(R.id.items);
        AppDriver.settle(() -> items.getChildCount() == 10);
        assertEquals("the first page holds ten interests", 10, items.getChildCount());
        // The last move posted, ending in 9, must be the first row, so the list is newest first.
        assertTrue("newest first", shows(items.getChildAt(0), "动态9"));

        InterestFragment interests = fragment(main, InterestFragment.class);
        // Calls the fragment's loader directly with 10. The container then grows from 10 to 12
        // children, and the row at index 10 shows one of the two moves the server was seeded with.
        interests.loadData(10);
        AppDriver.settle(() -> items.getChildCount() == 12);
        assertTrue("the next page holds the two seeded moves", shows(items.getChildAt(10), "完成了一个新的品牌设计案例"));
    }

    @Test
    public void chancesTabTakesEditorsLeftWithoutResultAndAnEarlyLeave() throws Exception {
        MainActivity main = main();
        ChancesFragmentSimple chances = fragment(main, ChancesFragmentSimple.class);
        // CompleteAccount and AddDemand each start an editor for a result. Each is answered with
        // RESULT_CANCELED and null data, and the shown chance must stay the first one.
        chances.CompleteAccount();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        chances.AddDemand();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppDriver.settle();
        assertEquals("批发有机茶叶", text(main, R.id.id_fulltitle));

        // A second MainActivity is created and torn down at once, so its pending request completes
        // after destroy. The following settle lets that reply be handled.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        AppDriver.settle();                                  // its profile reply arrives after the leave
    }

    @Test
    public void chanceThatFailedToLoadIgnoresTaps() throws Exception {
        // Opened with id 999, for which the chance fails to load, as the test's name states.
        ChanceViewActivity chance = AppDriver.open(ChanceViewActivity.class, new Intent().putExtra("id", 999));
        AppDriver.settle();
        // Each of five action buttons is tapped on the screen with no chance loaded. None may
        // start an activity.
        for (int id : new int[]{R.id.id_apply, R.id.id_chance_mark, R.id.id_chance_consult, R.id.chance_share, R.id.id_chance_talk}) {
            chance.findViewById(id).performClick();
        }
        AppDriver.settle();
        assertNull(shadowOf(chance).getNextStartedActivity());
    }

    @Test
    public void searchMoreKeepsKeywordAndShowsFailure() throws Exception {
        SearchActivity search = AppDriver.open(SearchActivity.class, new Intent().putExtra("keyword", "茶叶"));
        AppDriver.settle(() -> text(search, R.id.search_chances_summary).equals("找到 1 个机会"));
        search.findViewById(R.id.search_chances_more).performClick();
        // progressDialog is read straight from SearchActivity; the wait ends when the "more"
        // request has closed it.
        AppDriver.settle(() -> !search.progressDialog.isShowing());
        assertEquals("the more search keeps the keyword", "找到 1 个机会", text(search, R.id.search_chances_summary));

        // With the network off, the same button must show the retry dialog instead of changing the
        // summary.
        AppDriver.offline();
        search.findViewById(R.id.search_chances_more).performClick();
        assertTrue(AppDriver.settle(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请检查网络后重试！")));

        // A bare SearchItem with an empty thumbnail string and id 1 stands in for a row to bind.
        SearchItem row = new SearchItem();
        row.setId(1);
        row.setSnailview("");
        SearchAdapter adapter = new SearchAdapter(search, Collections.singletonList(row), "chance");
        SearchAdapter.ViewHolder holder = adapter.onCreateViewHolder(new LinearLayout(search), 0);
        // A holder recycled from another row still has that row's image. Binding a row with an
        // empty thumbnail must replace it, checked by identity with assertNotSame.
        ColorDrawable before = new ColorDrawable(Color.RED);  // the thumbnail of the row it showed before
        holder.snailview.setImageDrawable(before);
        adapter.onBindViewHolder(holder, 0);
        assertNotSame(before, holder.snailview.getDrawable());
    }

    @Test
    public void chancePagesPlayOnlyThePrimaryVideoAndKeepMarkOnFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ChanceSummary> list = new ArrayList<>();
        // Two chances with the same ids but different video names, both unmarked and each with an
        // empty Manager, fill two pages.
        for (int i = 0; i < 2; i++) {
            ChanceSummary c = new ChanceSummary();
            c.setId(1);
            c.setPid(1);
            c.setVideo("v" + i + ".mp4");
            c.setMarked(false);
            c.setManager(new Manager());
            list.add(c);
        }
        ChanceSummaryAdapter pages = new ChanceSummaryAdapter(activity, list);
        // An empty handler is set so change callbacks from the adapter go nowhere.
        pages.setChangedHandler(index -> { });
        FrameLayout pager = new FrameLayout(activity);
        // Both pages are instantiated into a plain FrameLayout; no ViewPager is needed to call the
        // adapter.
        View first = (View) pages.instantiateItem(pager, 0);
        View second = (View) pages.instantiateItem(pager, 1);
        // Making page 0 primary must leave the other page's VideoView paused, so only one video
        // plays.
        pages.setPrimaryItem(pager, 0, first);
        assertEquals(ShadowVideoView.PAUSE, shadowOf((VideoView) second.findViewById(R.id.videoView)).getCurrentVideoState());

        AppDriver.offline();
        // Marking while offline fails, the adapter shows a toast with that text, and the model's
        // marked flag must stay false.
        first.findViewById(R.id.id_mark).performClick();
        AppDriver.settle(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("a failed mark leaves the chance unmarked", list.get(0).getMarked());
    }
}
