/*
 * Runs the main screen's study lists under Robolectric against a ReplacementServer whose seed gets
 * 22 extra favourited copies of its first study. start signs in, builds that seed, records its
 * study count in total and calls open. open writes the seed to a temporary file, starts a server
 * on it and builds MainActivity. A test that needs other data destroys the main screen and calls
 * open again. Every server started goes into servers, so stop can stop them all after destroying
 * the main screen; the helpers lay lists out by hand, wait for rows, and find views and popup
 * items by their text.
 */
package cn.quaderex.feitu;

import static cn.quaderex.feitu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.feituapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.base.config.AppConfig;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.activity.AIDemoListActivity;
import cn.quaderex.feitu.activity.MainActivity;
import cn.quaderex.feitu.activity.PatientInfoActivity;
import cn.quaderex.feitu.activity.SearchActivity;
import cn.quaderex.feitu.activity.SearchAttentActivity;
import cn.quaderex.feitu.fragment.AttentionListFragment;
import cn.quaderex.feitu.adapter.CommentListAdapter;
import in.srain.cube.views.ptr.PtrHandler;
import server.ReplacementServer;

/**
 * The main screen's study lists against a server holding the seed and 22 more chest CT studies
 * (pulmonary-nodule AI demos, favourites of class 1): paging, refresh, empty views, row tails and
 * taps, and the favourites page with its filter, star and row settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Every server this test started, including those from a second open, so none outlives the
     * test.
     */
    private final List<ReplacementServer> servers = new ArrayList<>();
    /**
     * The server opened last; favourites reads from it.
     */
    private ReplacementServer server;
    private ActivityController<MainActivity> main;
    /** The studies the server holds: the seed's and the 22 added. */
    private int total;

    private static JsonObject seed() throws Exception {
        return new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Before
    public void start() throws Exception {
        TestSupport.signIn();
        JsonObject seed = seed();
        JsonArray studies = seed.getAsJsonArray("studies");
        for (int i = 0; i < 22; i++) {
            // Copies of study 0, each with its own uuid and patient name, marked as favourites in
            // class 1 so they also fill the favourites page.
            JsonObject study = studies.get(0).getAsJsonObject().deepCopy();
            study.addProperty("studyUuid", "st-x" + i);
            study.addProperty("patName", "病例" + i);
            study.addProperty("favor", 1);
            study.addProperty("favorClassifyIds", "1");
            studies.add(study);
        }
        // Counted after the copies are added, so the pacs test can check the header total and the
        // full list against it.
        total = studies.size();
        open(seed);
    }

    /** Serves the seed and opens the main screen on it. */
    private void open(JsonObject seed) throws Exception {
        Path file = Files.createTempFile("seed", ".json");
        // Each call writes a new temporary file, so a reopened server never shares the earlier
        // seed.
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        server = ReplacementServer.start(0, file);
        servers.add(server);
        AppConfig.serverUrl = server.getBaseUrl();
        // The URL is set first, so the lists loaded during setup ask the new server.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop() throws InterruptedException {
        // The main screen goes first, then settle, then every server.
        main.destroy();
        TestSupport.settle();
        servers.forEach(ReplacementServer::stop);
    }

    private Fragment tab(int id) {
        main.get().findViewById(id).performClick();
        // Pages are tagged with their tab's view id as a string.
        return main.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.fragment_list_view);
    }

    /** Lays the list out on a 480x800 screen; returns the row at position, a blank view when there is none. */
    private static View at(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A blank view in place of null lets callers test getParent without a null check; its
        // parent is never the list.
        return holder == null ? new View(list.getContext()) : holder.itemView;
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Waits until the row is attached to the list, which covers both rows not yet loaded and
        // rows not yet laid out.
        waitFor(() -> at(list, position).getParent() == list);
        return at(list, position);
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns a blank view when no popup has opened, so shows simply finds nothing.
        return popup == null ? new View(RuntimeEnvironment.getApplication()) : popup.getContentView();
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view with the text; throws if none shows it.
        found.get(0).performClick();
    }

    /** Taps the view until the popup it opens offers the item (its list has loaded), then picks the item. */
    private static void pick(View opener, String item) throws Exception {
        waitFor(() -> {
            // The tap is repeated on each poll, so a popup opened before its list loaded is opened
            // again until it offers the item.
            opener.performClick();
            return shows(popup(), item);
        });
        click(popup(), item);
    }

    private String favourites() throws Exception {
        // Reads the favourites straight from the server with a page size of 100, so a star's
        // change is checked at the source.
        return new String(new URL(server.getBaseUrl() + "api/favor/list?token=tok-demo&pageSize=100").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    public void pacsListPagesRefreshesEndsRowsInTheirReportStatusAndShowsItsEmptyView() throws Exception {
        Fragment page = tab(R.id.tab_pacs);
        RecyclerView list = list(page);
        CommentListAdapter adapter = (CommentListAdapter) list.getAdapter();
        waitFor(() -> adapter.getData().size() == 20); // the first page, not the empty view shown before it
        View first = row(list, 0);
        // Row 0 reads 审核中 and row 2 报告中, and the pacs list hides the favourite star.
        assertEquals("审核中", ((TextView) first.findViewById(R.id.pat_report_status)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.pat_fovar).getVisibility());
        assertEquals("报告中", ((TextView) row(list, 2).findViewById(R.id.pat_report_status)).getText().toString());
        // The header counts every study the server holds, not just the 20 loaded.
        assertEquals("共" + total + "条", ((TextView) page.getView().findViewById(R.id.tv_total_count)).getText().toString());
        assertEquals(20, adapter.getData().size());

        // Scrolling to position 20 reaches the end of the first page and loads the rest, up to
        // total.
        list.scrollToPosition(20);
        row(list, 20);
        waitFor(() -> adapter.getData().size() == total);
        // A pull on the list asks its handler, the page, to refresh.
        ((PtrHandler) page).onRefreshBegin(page.getView().findViewById(R.id.fragment_list_frame));
        // The refresh drops the later page and leaves only the first 20.
        waitFor(() -> adapter.getData().size() == 20);

        JsonObject none = seed();
        // With an empty study list, the old main screen is destroyed and a new one opened on a new
        // server; its pacs list shows the empty view as row 0.
        none.add("studies", new JsonArray());
        main.destroy();
        open(none);
        assertTrue(shows(row(list(tab(R.id.tab_pacs)), 0), "暂无检查"));
    }

    /** Rows scrolled in on recycled views show only their own 阴/阳 and 传染 tags, in both lists. */
    @Test
    public void recycledRowsShowOnlyTheirOwnTags() throws Exception {
        JsonObject seed = seed();
        JsonArray studies = new JsonArray();
        for (int i = 0; i < 24; i++) {
            JsonObject study = seed.getAsJsonArray("studies").get(0).getAsJsonObject().deepCopy();
            study.addProperty("studyUuid", "st-r" + i);
            study.addProperty("favor", 1);
            // The first 20 studies carry both tags as "11"; the last four, loaded on the second
            // page, alternate "01" for even i and "1" for odd i, and are bound into views recycled
            // from tagged rows.
            study.addProperty("attributes", i < 20 ? "11" : i % 2 == 0 ? "01" : "1");
            studies.add(study);
        }
        seed.add("studies", studies);
        main.destroy();
        open(seed);
        for (int tab : new int[]{R.id.tab_pacs, R.id.tab_attention}) {
            RecyclerView list = list(tab(tab));
            // In the favourites list the studies start at position 1, one place later than in
            // pacs.
            int first = tab == R.id.tab_pacs ? 0 : 1;
            assertEquals(View.VISIBLE, row(list, first).findViewById(R.id.pat_chuanran).getVisibility());
            // A long scroll reaches the end and loads the second page.
            list.scrollBy(0, 100000);
            waitFor(() -> list.getAdapter().getItemCount() >= first + 24);
            for (int i = 20; i < 24; i++) {
                list.scrollToPosition(first + i);
                View shown = row(list, first + i);
                // For even rows the 阴/阳 tag is asserted, gone in pacs and shown in favourites; for
                // odd rows the 传染 tag must be gone.
                if (i % 2 == 0) {
                    assertEquals(tab == R.id.tab_pacs ? View.GONE : View.VISIBLE, shown.findViewById(R.id.pat_yinyang).getVisibility());
                } else {
                    assertEquals(View.GONE, shown.findViewById(R.id.pat_chuanran).getVisibility());
                }
            }
        }
    }

    @Test
    public void aiListStaysOnItsFirstPageWithoutStarsAndOpensThePatientScreen() throws Exception {
        tab(R.id.tab_ai);
        // A second of idle time lets the AI tab settle before its button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.get().findViewById(R.id.bt_pulmonary_nodule).performClick();
        // The button only records the intent; the AI list activity is built from it.
        AIDemoListActivity ai = Robolectric.buildActivity(AIDemoListActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        Fragment page = ai.getSupportFragmentManager().findFragmentById(R.id.aidemo_list_content);
        RecyclerView list = list(page);
        waitFor(() -> list.getAdapter().getItemCount() == 20); // the first page, not the empty view shown before it
        View first = row(list, 0);
        assertEquals(View.GONE, first.findViewById(R.id.pat_fovar).getVisibility());
        list.scrollToPosition(19);
        row(list, 19);
        // After scrolling to the last row and idling, the count stays at 20: this list asks for no
        // second page, and its header reports 共20条.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("共20条", ((TextView) page.getView().findViewById(R.id.tv_total_count)).getText().toString());

        list.scrollToPosition(0);
        row(list, 0).performClick();
        Intent patient = shadowOf(ai).getNextStartedActivity();
        assertEquals(PatientInfoActivity.class.getName(), patient.getComponent().getClassName());
        // Patient screens opened from the AI list get canAttention false; the favourites test
        // expects true from its own rows.
        assertFalse(patient.getBooleanExtra("canAttention", true));
    }

    /** On the filter the main screen opens, showing the saved hospital, picks a hospital and the class when given. */
    private void filter(String saved, String hospital, String classify) throws Exception {
        main.get().findViewById(R.id.bt_main_attention).performClick();
        // The filter screen is started for a result; it is built from that intent, and its result
        // code and intent are passed back to the main screen as on return.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        Activity attent = Robolectric.buildActivity(SearchAttentActivity.class, intent).setup().get();
        // The hospital the previous filter saved must show before picking, which proves the choice
        // is kept between openings.
        waitFor(() -> TestSupport.text(attent, R.id.select_hospital).equals(saved));
        pick(attent.findViewById(R.id.select_hospital), hospital);
        if (classify != null) {
            pick(attent.findViewById(R.id.tv_attent_type), classify);
        }
        attent.findViewById(R.id.search_btn).performClick();
        shadowOf(main.get()).receiveResult(intent, shadowOf(attent).getResultCode(), shadowOf(attent).getResultIntent());
    }

    private void search(String keyword) {
        // Called after the search button is pressed; builds the search screen from the intent the
        // main screen started for a result and returns its result the same way.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText(keyword);
        search.findViewById(R.id.search_btn).performClick();
        shadowOf(main.get()).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void favouritesPagePagesAndFollowsTheHospitalClassAndKeywordPicked() throws Exception {
        Fragment page = tab(R.id.tab_attention);
        RecyclerView list = list(page);
        // Row 1 holds the first study, as the favourites list begins one position in.
        assertTrue(shows(row(list, 1), "张伟"));
        // The first load gives 22 adapter items; scrolling to the end brings the count to 25.
        assertEquals(22, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 25);

        // A hospital with no favourites shows 暂无关注的检查; its 去关注 link hides the favourites page and
        // shows the pacs tab.
        filter("", "城西中心医院", null);
        waitFor(() -> shows(at(list, 0), "暂无关注的检查"));
        click(row(list, 0), "去关注");
        assertTrue(page.isHidden());
        assertFalse(main.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_pacs)).isHidden());

        // The second filter opens showing the hospital saved by the first, then picks the other
        // hospital and the 随访 class, leaving two items.
        filter("城西中心医院", "城东人民医院", "随访");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The row's tag layout lists the chosen hospital first and the class second.
        ViewGroup tags = row(list, 0).findViewById(R.id.head_flow_layout);
        assertEquals("城东人民医院", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("随访", ((TextView) tags.getChildAt(1)).getText().toString());

        page.getView().findViewById(R.id.bt_attention_search).performClick();
        // A keyword adds a third tag to the filter row, and the list still holds the first study.
        search("DR2025");
        waitFor(() -> at(list, 0).findViewById(R.id.head_flow_layout) instanceof ViewGroup
                && ((ViewGroup) at(list, 0).findViewById(R.id.head_flow_layout)).getChildCount() == 3);
        assertTrue(shows(row(list, 1), "张伟"));
        page.getView().findViewById(R.id.bt_attention_search).performClick();
        // A keyword with no match shows 没有找到相关检查; 重新搜索 starts the search screen again under
        // REQUEST_SEARCH.
        search("无此人");
        waitFor(() -> shows(at(list, 0), "没有找到相关检查"));
        click(row(list, 0), "重新搜索");
        assertEquals(AttentionListFragment.REQUEST_SEARCH, shadowOf(main.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void favouriteStarRemovesAndAddsOnTheServerAndRowsFollowTheListSettings() throws Exception {
        Fragment page = tab(R.id.tab_attention);
        RecyclerView list = list(page);
        // The star view is kept; later row calls lay the list out again, and the asserts read the
        // drawable this same view was rebound with.
        ImageView star = row(list, 1).findViewById(R.id.pat_fovar);
        star.performClick();
        // Unfavouriting st-1002 is confirmed by a toast and by its absence from the server's
        // favourite list.
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(favourites().contains("st-1002"));
        row(list, 1);
        assertEquals(R.mipmap.check_list_uncollect, shadowOf(star.getDrawable()).getCreatedFromResId());

        // Favouriting again first asks for a class in a popup; choosing 随访 saves it on the server.
        star.performClick();
        waitFor(() -> shows(popup(), "随访"));
        click(popup(), "随访");
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(favourites().contains("st-1002"));
        row(list, 1);
        assertEquals(R.mipmap.check_list_collect, shadowOf(star.getDrawable()).getCreatedFromResId());

        // Clearing the check-number box in the settings dialog and saving hides that field on the
        // rows, while the body part stays.
        page.getView().findViewById(R.id.bt_attention_setting).performClick();
        ShadowDialog.getLatestDialog().<CheckBox>findViewById(R.id.set_checkNum).setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.clickSaveBtn).performClick();
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.pat_checkNum).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.pat_checkBody).getVisibility());

        // Tapping a favourite row opens the patient screen with the study as a SeriesEntity extra
        // and canAttention true.
        row(list, 1).performClick();
        Intent patient = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("st-1002", ((SeriesEntity) patient.getSerializableExtra("extra_study_entity")).getStudyUuid());
        assertTrue(patient.getBooleanExtra("canAttention", false));
    }
}
