/*
 * Jobs 8 and 12: publish a demand from the chances tab (text input, a photo uploaded through OSS),
 * edit and delete one, its media screen, the business and how pickers, and post an update
 * (move), driven through the app's screens against the replacement server.
 */
package com.garvirel;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.core.model.Demand;
import com.garvirel.core.model.How;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.model.MediaSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemandJobsTest {

    /**
     * A per-test server started with account 1 logged in, stopped after each test. The assertions
     * read its store directly.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.login(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A picture file the picker hands back. */
    private static Uri picture() throws Exception {
        // Every call writes the same 4096 bytes of value 7 to pick.png in the app cache,
        // overwriting the last copy. The content is only filler; the tests check that it is
        // uploaded and served.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        byte[] bytes = new byte[4096];
        Arrays.fill(bytes, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // A file Uri is what the screens receive as the picked content's data.
        return Uri.fromFile(file);
    }

    /** Clicks a view that opens InputActivity, types the text there, saves, and hands the result back. */
    private static void input(Activity screen, int field, String text) {
        // Click first so the screen starts InputActivity for a result. That pending request is
        // then read from the screen's shadow.
        screen.findViewById(field).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        InputActivity input = Robolectric.buildActivity(InputActivity.class, asked.intent).setup().get();
        ((EditText) input.findViewById(R.id.input_content)).setText(text);
        // Saving goes through the options menu item, which sets InputActivity's result code and
        // Intent.
        shadowOf(input).clickMenuItem(R.id.input_save);
        // The code and Intent InputActivity set are passed back unchanged, as the framework would
        // deliver them.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Needs a dialog that exists and is still showing, so a dismissed dialog with the same
        // text does not count.
        return dialog != null && dialog.isShowing() && ChanceJobsTest.shows(dialog.getWindow().getDecorView(), text);
    }

    private static void confirmDialog() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    private Demand demand(int id) throws Exception {
        // Reads the demand as account 1 from the server, independent of what any screen holds.
        return ServiceFactory.get(AccountService.class).getDemand(1, id).execute().body().getContent();
    }

    private static int status(String url) throws Exception {
        // Returns only the HTTP status; 200 shows the URL is served.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void publishDemandWithPhoto() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.settle();
        // The publish button starts DemandNewActivity for a result; the queued request's Intent is
        // captured to build it.
        main.findViewById(R.id.chance_publish).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DemandNewActivity.class.getName(), open.getComponent().getClassName());
        DemandNewActivity screen = Robolectric.buildActivity(DemandNewActivity.class, open).setup().get();
        AppDriver.settle();

        input(screen, R.id.id_demand_title, "寻找物流伙伴");
        input(screen, R.id.id_demand_resource, "每月发货一千件，寻找长期物流合作");
        screen.findViewById(R.id.demand_add_media).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The media button asks for content with ACTION_GET_CONTENT; the answer is a RESULT_OK
        // Intent carrying the picture Uri.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        RecyclerView medias = screen.findViewById(R.id.demand_medias);
        // The upload runs in the background; one item in the media list means it finished.
        assertTrue("the photo is uploaded and shown", AppDriver.settle(() -> medias.getAdapter().getItemCount() == 1));

        screen.findViewById(R.id.demand_finish).performClick();
        assertTrue(AppDriver.settle(() -> dialogSays("已经发布，请每天把握合作机会！")));
        // Dismissing the confirmation dialog is what sets result 666 with the new demand's id.
        confirmDialog();
        assertEquals(666, shadowOf(screen).getResultCode());
        // The id defaults to 0 if the extra is missing, which would fail the server checks that
        // follow.
        int id = shadowOf(screen).getResultIntent().getIntExtra("demand_id", 0);
        assertEquals("寻找物流伙伴", server.store.demands.demandTitle(id));
        // The owner recorded is account 1, the logged-in account.
        assertEquals(1, server.store.demands.demandOwner(id));
        Demand saved = demand(id);
        assertEquals("每月发货一千件，寻找长期物流合作", saved.getResourcex());
        assertEquals(1, saved.getMedias().size());
        // The stored media URL is fetched over HTTP to prove the photo really reached the server.
        assertEquals("the uploaded photo is served where the demand points", 200, status(saved.getMedias().get(0).getUrl()));
    }

    @Test
    public void demandWithoutTitleIsRefused() throws Exception {
        DemandNewActivity screen = Robolectric.buildActivity(DemandNewActivity.class,
                new Intent().putExtra("from", "chance").putExtra("is_new", true)).setup().get();
        AppDriver.settle();
        screen.findViewById(R.id.demand_finish).performClick();
        // No settle is needed: the refusal dialog shows synchronously within the click.
        assertTrue(dialogSays("请填写标题，最少2个字，最多12字"));
        // Only checks that no demand with id 7 has a title.
        assertNull("nothing was sent", server.store.demands.demandTitle(7));
    }

    @Test
    public void editAndDeleteDemand() throws Exception {
        DemandActivity screen = Robolectric.buildActivity(DemandActivity.class,
                new Intent().putExtra("is_new", false).putExtra("id", 1)).setup().get();
        AppDriver.settle();
        // Entering a title on this screen is sent to the server without a separate save, so the
        // check waits on the store.
        input(screen, R.id.id_demand_title, "寻找小程序团队");
        AppDriver.settle(() -> "寻找小程序团队".equals(server.store.demands.demandTitle(1)));
        assertEquals("寻找小程序团队", server.store.demands.demandTitle(1));

        screen.findViewById(R.id.demand_delete).performClick();
        // Delete asks first; only after the positive button does the demand's title vanish from
        // the store.
        confirmDialog();
        AppDriver.settle(() -> server.store.demands.demandTitle(1) == null);
        assertNull(server.store.demands.demandTitle(1));
    }

    @Test
    public void addPhotoOnMediaScreen() throws Exception {
        DemandMediaActivity screen = Robolectric.buildActivity(DemandMediaActivity.class,
                new Intent().putExtra("demand", demand(2))).setup().get();
        screen.findViewById(R.id.media_add_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        AppDriver.settle(() -> demand(2).getMedias().size() == 1);
        assertEquals(1, demand(2).getMedias().size());
        assertEquals(200, status(demand(2).getMedias().get(0).getUrl()));

        screen.findViewById(R.id.media_record_video).performClick();
        // Recording video starts VideoActivity with a plain start, read from
        // getNextStartedActivity, not for a result.
        assertEquals(VideoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void businessPickerReturnsLeaf() throws Exception {
        ConfirmBusiness picker = Robolectric.buildActivity(ConfirmBusiness.class, new Intent()).setup().get();
        RecyclerView tree = picker.findViewById(R.id.id_confirmBuzz_category_list);
        AppDriver.settle(() -> tree.getAdapter() != null);
        ChanceJobsTest.step(tree, 0);                        // 信息技术
        ChanceJobsTest.clickRow(tree, 0);                    // 软件开发: a leaf
        assertEquals(666, shadowOf(picker).getResultCode());
        // The picker returns a KeyValueList under "result"; its first entry holds the leaf's
        // number and name.
        KeyValueList picked = (KeyValueList) shadowOf(picker).getResultIntent().getExtras().get("result");
        assertEquals("1001", picked.getContent().get(0).getNo());
        assertEquals("软件开发", picked.getContent().get(0).getName());
    }

    // A search with no hits shows an empty list under its title; one with hits lists them.
    @Test
    public void businessSearchWithoutHitsShowsEmptyList() throws Exception {
        ConfirmBusiness picker = Robolectric.buildActivity(ConfirmBusiness.class, new Intent()).setup().get();
        RecyclerView tree = picker.findViewById(R.id.id_confirmBuzz_category_list);
        TextView title = picker.findViewById(R.id.confirmBuzz_alltitle);
        SearchView search = picker.findViewById(R.id.confirmBuzz_searchView);
        AppDriver.settle(() -> tree.getAdapter() != null);
        // setQuery with true also submits, which starts the search; the title then shows the query
        // in brackets.
        search.setQuery("航天", true);
        assertTrue(AppDriver.settle(() -> "[航天]搜索".equals(title.getText().toString())));
        // A search with no hits leaves the list with zero rows rather than the previous level.
        assertEquals(0, tree.getAdapter().getItemCount());
        search.setQuery("软件", true);
        assertTrue(AppDriver.settle(() -> tree.getAdapter().getItemCount() == 1));
    }

    @Test
    public void postMoveWithPhoto() throws Exception {
        MoveActivity screen = Robolectric.buildActivity(MoveActivity.class,
                new Intent().putExtra("id", 0).putExtra("category", "demand")).setup().get();
        RecyclerView tags = screen.findViewById(R.id.id_mytags);
        AppDriver.settle(() -> tags.getAdapter() != null);
        ((EditText) screen.findViewById(R.id.id_update_desc)).setText("本周新增三条物流线路");
        screen.findViewById(R.id.update_finish).performClick();
        assertTrue("a move needs a subject tag", dialogSays("请选择主题标签"));

        // Measuring with 0 specs and laying out creates the view holders so row 0 can be found.
        tags.measure(0, 0);
        tags.layout(0, 0, 480, 400);
        // Tapping the first tag's title picks a subject tag, the one thing missing on the first
        // finish.
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tag_title).performClick();
        screen.findViewById(R.id.update_add_media).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        RecyclerView medias = screen.findViewById(R.id.updates_medias);
        AppDriver.settle(() -> medias.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.update_finish).performClick();
        // Finishing now posts the move; entry 0 of account 1's counts reaching 1 confirms it.
        AppDriver.settle(() -> server.store.demands.counts(1)[0] == 1);
        assertEquals("Alice has posted one move", 1, server.store.demands.counts(1)[0]);
    }

    // Job 8: the how picker opens a how's children, and a leaf starts the new demand with it.
    @Test
    public void howPickerOpensChildrenAndPicksLeaf() throws Exception {
        // Extras name member 1 and mark the demand as not new; the leaf click must pass them on to
        // DemandNewActivity.
        Intent intent = new Intent().putExtra("member_id", 1).putExtra("member_title", "星河").putExtra("is_new", false);
        ConfirmHow screen = Robolectric.buildActivity(ConfirmHow.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.id_how_list);
        // The top level shows four hows; row 3 is a leaf and row 0 has children.
        assertTrue(AppDriver.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        TalkJobsTest.row(screen, R.id.id_how_list, 3).findViewById(R.id.id_panel).performClick();
        Intent demand = shadowOf(screen).getNextStartedActivity();
        assertEquals(DemandNewActivity.class.getName(), demand.getComponent().getClassName());
        // The picked How is sent under "result" and carries number "40".
        assertEquals("40", ((How) demand.getSerializableExtra("result")).getNo());
        assertEquals(1, demand.getIntExtra("member_id", 0));
        assertFalse("the demand is not new", demand.getBooleanExtra("is_new", true));

        // Tapping a how with children replaces the list with its two children instead of starting
        // an activity.
        TalkJobsTest.row(screen, R.id.id_how_list, 0).findViewById(R.id.id_panel).performClick();
        assertTrue(AppDriver.settle(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("原料采购", ((TextView) TalkJobsTest.row(screen, R.id.id_how_list, 0).findViewById(R.id.id_text)).getText().toString());
    }

    // A failed photo upload is reported on both demand screens instead of crashing the upload thread.
    @Test
    public void failedPhotoUploadIsReported() throws Exception {
        DemandNewActivity screen = Robolectric.buildActivity(DemandNewActivity.class,
                new Intent().putExtra("from", "chance").putExtra("is_new", true)).setup().get();
        AppDriver.settle();
        // Offline from here, so the upload after the pick fails.
        AppDriver.offline();
        screen.findViewById(R.id.demand_add_media).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        assertTrue(AppDriver.settle(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure the uploading indicator is hidden again, not left spinning.
        assertEquals(android.view.View.INVISIBLE, screen.findViewById(R.id.uploading).getVisibility());

        // The toast is reset so the second check cannot pass on the first screen's toast.
        ShadowToast.reset();
        DemandMediaActivity media = Robolectric.buildActivity(DemandMediaActivity.class,
                new Intent().putExtra("demand", new Demand())).setup().get();
        media.findViewById(R.id.media_add_photo).performClick();
        pick = shadowOf(media).getNextStartedActivityForResult();
        // This screen asks for any image type, unlike the content request on the new-demand
        // screen.
        assertEquals("image/*", pick.intent.getType());
        shadowOf(media).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        assertTrue(AppDriver.settle(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast())));
    }

    // A second tap on a delete button while its row is being removed removes nothing more.
    @Test
    public void deleteTappedTwiceRemovesOneMedia() throws Exception {
        Demand demand = new Demand();
        ArrayList<MediaSummary> medias = new ArrayList<>();
        // Two media with ids "aliyunA" and "aliyunB" let the check tell which one survived.
        for (String id : new String[]{"aliyunA", "aliyunB"}) {
            MediaSummary ms = new MediaSummary();
            ms.setId(id);
            medias.add(ms);
        }
        demand.setMedias(medias);
        DemandMediaActivity screen = Robolectric.buildActivity(DemandMediaActivity.class,
                new Intent().putExtra("demand", demand)).setup().get();
        // The same delete view is clicked twice. After the first click its row is being removed,
        // and the second must not remove the next item.
        android.view.View delete = TalkJobsTest.row(screen, R.id.demand_medias, 0).findViewById(R.id.media_delete);
        delete.performClick();
        delete.performClick();
        screen.findViewById(R.id.demand_media_finish).performClick();
        // Finishing returns the edited demand under "demand"; only the second media must remain.
        Demand back = (Demand) shadowOf(screen).getResultIntent().getSerializableExtra("demand");
        assertEquals(1, back.getMedias().size());
        assertEquals("aliyunB", back.getMedias().get(0).getId());
    }

    // Without the network a new move has no demands and no subject tags: picking a demand and
    // finishing keep the screen open and ask for a tag.
    @Test
    public void moveWithoutNetworkAsksForTag() throws Exception {
        // Offline before building, so the screen loads no demands and no tags.
        AppDriver.offline();
        MoveActivity screen = Robolectric.buildActivity(MoveActivity.class,
                new Intent().putExtra("id", 0).putExtra("category", "demand")).setup().get();
        AppDriver.settle();
        screen.findViewById(R.id.id_update_demand_title).performClick();
        // Tapping the demand title opens a dialog that is confirmed with nothing to pick.
        confirmDialog();
        ((EditText) screen.findViewById(R.id.id_update_desc)).setText("本周新增三条物流线路");
        screen.findViewById(R.id.update_finish).performClick();
        assertTrue(dialogSays("请选择主题标签"));
        assertFalse(screen.isFinishing());
        // Request code 520 with empty permission and grant arrays must still be reported as
        // denied.
        screen.onRequestPermissionsResult(520, new String[0], new int[0]);   // an interrupted request
        assertEquals("权限被拒绝，图片不能正常上传", ShadowToast.getTextOfLatestToast());
    }

    // My demands without the network: the spinner closes and the screen stays.
    @Test
    public void myDemandsWithoutNetworkKeepsScreen() throws Exception {
        AppDriver.offline();
        MyDemandActivity screen = Robolectric.buildActivity(MyDemandActivity.class).setup().get();
        // The wait ends when the latest dialog, the loading spinner, closes after the failed
        // request.
        assertTrue(AppDriver.settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(screen.isFinishing());
    }

    // The how filter lists the items it is given and counts those selected, however the value was built.
    @Test
    public void howFilterListsAndCountsSelected() {
        ArrayList<Map<String, String>> items = new ArrayList<>();
        for (String no : new String[]{"10", "20"}) {
            Map<String, String> item = new HashMap<>();
            item.put("no", no);
            item.put("name", "原料" + no);
            item.put("selected", "10".equals(no) ? new String("true") : "false");   // built at run time, as parsed data is
            items.add(item);
        }
        // No preselected numbers are passed, so the count comes only from each item's "selected"
        // value.
        HowFilterAdapter adapter = new HowFilterAdapter(RuntimeEnvironment.getApplication(), items, new ArrayList<String>());
        assertEquals(2, adapter.getItemCount());
        // The "true" made with new String is a distinct object from the literal, so the count of 1
        // shows selection is matched by value.
        assertEquals(1, adapter.getSelectionCount());
        assertEquals("10", adapter.getSelection());
    }

    // After going back up a level, leaving the business picker returns that level's number and name.
    @Test
    public void businessPickerGoBackReturnsParent() throws Exception {
        ConfirmBusiness picker = Robolectric.buildActivity(ConfirmBusiness.class, new Intent()).setup().get();
        RecyclerView tree = picker.findViewById(R.id.id_confirmBuzz_category_list);
        AppDriver.settle(() -> tree.getAdapter() != null);
        ChanceJobsTest.step(tree, 0);                        // 信息技术
        RecyclerView.Adapter<?> child = tree.getAdapter();
        picker.findViewById(R.id.confirmBuzz_goback).performClick();
        // Going back restores the parent level with a new adapter, so the wait ends on a change of
        // adapter object.
        AppDriver.settle(() -> tree.getAdapter() != child);
        // Back is sent as a key event with a null event object; the picker still sets a result.
        picker.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        KeyValueList picked = (KeyValueList) shadowOf(picker).getResultIntent().getExtras().get("result");
        // At the top level the returned entry's number and name are both empty strings.
        assertEquals("", picked.getContent().get(0).getNo());
        assertEquals("", picked.getContent().get(0).getName());
    }
}
