/*
 * Drives the PACS study details screen through Robolectric, starting from a signed-in main screen
 * whose PACS tab row is tapped. Each later screen (report editor, report page, image viewer) is
 * built by hand from the Intent the previous screen recorded on its shadow, and the looper is
 * settled before anything is asserted. Assertions read visible text, visibility, the latest
 * dialog's views or the latest toast. Several tests reopen the same study from a fresh main screen
 * afterwards, so they check that a new report or a released lock outlasted the screen that made
 * it.
 */
package cn.quaderex.feitu;

import static cn.quaderex.feitu.TestSupport.settle;
import static cn.quaderex.feitu.TestSupport.text;
import static cn.quaderex.feitu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.feituapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.activity.MainActivity;
import cn.quaderex.feitu.activity.ReportActivity;
import cn.quaderex.feitu.activity.pacs.CloudPacsStudyDetailsActivity;
import cn.quaderex.feitu.activity.pacs.PacsReportActivity;
import cn.quaderex.feitu.pacs.study.PacsStudyDetailFragment;
import cn.quaderex.image.ImageActivity;
import cn.quaderex.overlay.PrefsUtils;
import cn.quaderex.utils.event.LocationImageUpdate;

/**
 * The PACS study details as the PACS list opens them: header and lists, the report editor for
 * writing, auditing, editing and drafts, the report list, unlocking, leaving while writing, and the
 * image viewer opened from an image row.
 */
@RunWith(RobolectricTestRunner.class)
public class PacsDetailsTest {

    /**
     * Runs before each test, so every test starts signed in before any helper builds MainActivity.
     */
    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    /** Taps the study's row in the PACS list and starts the details it asks for, once all is loaded. */
    private static ActivityController<CloudPacsStudyDetailsActivity> open(String studyId) throws Exception {
        // setup() takes the activity through create, start and resume, so its tab views exist
        // before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_pacs).performClick();
        // The PACS page is looked up by its tab's view id turned into a string tag, so this only
        // works while the main screen tags its pages that way.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_pacs));
        RecyclerView list = page.getView().findViewById(R.id.fragment_list_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The rows load asynchronously, so the id list is cleared and rebuilt on each poll;
        // indexOf below then sees the adapter's current order rather than a stale or doubled
        // snapshot.
        List<String> ids = new ArrayList<>();
        waitFor(() -> {
            ids.clear();
            adapter.getData().forEach(study -> ids.add(((SeriesEntity) study).getStudyId()));
            return ids.contains(studyId);
        });
        // A RecyclerView creates view holders only for positions it has laid out, so it is
        // measured and laid out at an exact 480 by 9000 pixels to give every row room to bind
        // before its holder is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 9000);
        // The data index is shifted by the adapter's header count to get the adapter position; for
        // example, a study at index 2 under one header view is at position 3.
        list.findViewHolderForAdapterPosition(ids.indexOf(studyId) + adapter.getHeaderLayoutCount()).itemView.performClick();
        // getNextStartedActivity removes the Intent the row tap recorded, so the details are built
        // exactly as the list asked for them.
        ActivityController<CloudPacsStudyDetailsActivity> details = Robolectric.buildActivity(
                CloudPacsStudyDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Lets the details' own loads finish before the caller reads any text.
        settle();
        return details;
    }

    /** Starts the report editor the details asked for. */
    private static Activity editor(Activity details) throws Exception {
        // The details start the editor for a result, so its Intent sits in the for-result queue,
        // not the plain started-activity queue.
        Activity editor = Robolectric.buildActivity(PacsReportActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        settle();
        return editor;
    }

    /**
     * Collects TextViews depth first into the list it is given and returns that same list;
     * EditText and Button are TextView subclasses, so input fields and buttons are included too.
     */
    private static List<TextView> textViews(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void headerListsAndReportRowShowTheStudy() throws Exception {
        // S3002 is expected to have three reports and one series of three images, as the header
        // counts assert.
        CloudPacsStudyDetailsActivity details = open("S3002").get();
        assertEquals("赵磊", text(details, R.id.tv_patient_name));
        assertEquals("城东人民医院", text(details, R.id.tv_hospital));
        assertEquals("共3份", text(details, R.id.report_size));
        assertEquals("1序列  共3张", text(details, R.id.image_size));
        // Rebuilding the fragment's view and checking the name again shows the header is filled on
        // a recreated view, not only on the first one.
        TestSupport.remakeView(details, PacsStudyDetailFragment.class);
        settle();
        assertEquals("赵磊", text(details, R.id.tv_patient_name));
        ((ListView) details.findViewById(R.id.report_lv)).performItemClick(null, 0, 0);
        Intent report = shadowOf(details).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets both the report series and the whole study as serializable
        // extras.
        assertEquals("rs-3002-1", ((SeriesEntity.ReportSeriesBean) report.getSerializableExtra("extra_series_entity")).getSeriesUuid());
        assertEquals("st-3002", ((SeriesEntity) report.getSerializableExtra("extra_study_entity")).getStudyUuid());
    }

    @Test
    public void imageRowOpensTheViewerCountingFromOneAndReopensWhereTheUserWas() throws Exception {
        // With the network warning switched off, tapping the row starts the viewer with no confirm
        // step in between.
        PrefsUtils.put("app_setting", "app_setting_network_warning", false);
        Activity details = open("S3002").get();
        ListView images = details.findViewById(R.id.image_lv);
        images.performItemClick(null, 0, 0);
        Intent first = shadowOf(details).getNextStartedActivity();
        assertEquals("se-3002-1", first.getStringExtra("extra_series_uuid"));
        // A first opening carries no saved location, so the viewer starts at the first image.
        assertNull(first.getSerializableExtra("location_data"));
        Activity viewer = Robolectric.buildActivity(ImageActivity.class, first).setup().get();
        // The counter counts from one, so "1/3" is the first of three images.
        waitFor(() -> text(viewer, R.id.photo_bottom_right).equals("Im: 1/3\nSe:2"));
        // Tapping the image moves to the next one, which the counter shows as "2/3".
        viewer.findViewById(R.id.image_view).performClick();
        assertEquals("Im: 2/3\nSe:2", text(viewer, R.id.photo_bottom_right));

        // Tapping the same row again now sends location index 1, the zero-based place of the image
        // shown as "2/3", and the reopened viewer resumes there.
        images.performItemClick(null, 0, 0);
        Intent again = shadowOf(details).getNextStartedActivity();
        assertEquals(1, ((LocationImageUpdate) again.getSerializableExtra("location_data")).getIndex());
        Activity reopened = Robolectric.buildActivity(ImageActivity.class, again).setup().get();
        waitFor(() -> text(reopened, R.id.photo_bottom_right).equals("Im: 2/3\nSe:2"));
    }

    @Test
    public void writtenReportShowsOnReturn() throws Exception {
        ActivityController<CloudPacsStudyDetailsActivity> controller = open("S3001");
        Activity details = controller.get();
        assertEquals("书写报告", text(details, R.id.tv_bt_name));
        details.findViewById(R.id.rl_write_report).performClick();
        Intent write = shadowOf(details).getNextStartedActivityForResult().intent;
        // Pausing and stopping the details stands for them going into the background while the
        // editor is on top.
        controller.pause().stop();
        Activity editor = Robolectric.buildActivity(PacsReportActivity.class, write).setup().get();
        ((EditText) editor.findViewById(R.id.pacs_report_finding)).setText("肝内见低密度灶。");
        editor.findViewById(R.id.pacs_report_save_btn).performClick();
        // Saving finishes the editor asynchronously, so the test polls until it is finishing.
        waitFor(editor::isFinishing);
        // restart, receiveResult and then resume replay the return in the order Android uses, so
        // the result arrives before the details resume and reload.
        controller.restart();
        shadowOf(details).receiveResult(write, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.resume();
        settle();
        // Once a report exists, the count reads one and the button offers an audit instead of
        // writing.
        assertEquals("共1份", text(details, R.id.report_size));
        assertEquals("审核报告", text(details, R.id.tv_bt_name));
    }

    @Test
    public void reportsAreListedAndOpenedWithTheirTextForAuditAndEdit() throws Exception {
        Activity reported = open("S3002").get();
        // The bottom-left row opens a dialog that lists the reports, and its text is gathered from
        // the dialog's decor view.
        reported.findViewById(R.id.rl_bottom_left).performClick();
        StringBuilder shown = new StringBuilder();
        textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).forEach(t -> shown.append(t.getText()).append('\n'));
        // The whole gathered text is the failure message, so a missing finding shows what the
        // dialog held.
        assertTrue(shown.toString(), shown.indexOf("所见1") > 0 && shown.indexOf("所见2") > 0 && shown.indexOf("所见3") > 0);
        reported.findViewById(R.id.rl_write_report).performClick();
        Activity audit = editor(reported);
        assertEquals("审核报告", text(audit, R.id.title_text));
        assertEquals("所见1", text(audit, R.id.pacs_report_finding));

        // S3003 holds an audited report, so its button offers an edit, and the editor it opens is
        // titled for writing and filled with the existing finding.
        Activity audited = open("S3003").get();
        assertEquals("编辑报告", text(audited, R.id.tv_bt_name));
        audited.findViewById(R.id.rl_write_report).performClick();
        Activity edit = editor(audited);
        assertEquals("书写报告", text(edit, R.id.title_text));
        assertEquals("右肺上叶小结节。", text(edit, R.id.pacs_report_finding));
    }

    @Test
    public void draftOpensInTheEditor() throws Exception {
        // S3006 holds a saved draft, which the editor loads into the findings field.
        Activity details = open("S3006").get();
        details.findViewById(R.id.rl_write_report).performClick();
        assertEquals("草稿：脑实质未见异常。", text(editor(details), R.id.pacs_report_finding));
    }

    @Test
    public void unlockReleasesTheLock() throws Exception {
        Activity details = open("S3004").get();
        // The operating-doctor row is shown while the study is locked.
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_operating_doctor).getVisibility());
        details.findViewById(R.id.view_unlock_report).performClick();
        waitFor(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening from a fresh main screen checks that the lock was released where the list's
        // data comes from, not just hidden on this screen.
        assertEquals(View.GONE, open("S3004").get().findViewById(R.id.ll_operating_doctor).getVisibility());
    }

    @Test
    public void leavingWhileWritingAsksThenUnlocks() throws Exception {
        Activity details = open("S3005").get();
        details.findViewById(R.id.rl_write_report).performClick();
        // Backing out of the editor returns to the details while the study stays locked, so
        // backing out of the details is expected to ask first rather than finish.
        editor(details).onBackPressed();
        details.onBackPressed();
        assertFalse(details.isFinishing());
        // Clicks every TextView labelled 确定 in the latest dialog, which confirms leaving.
        for (TextView view : textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())) {
            if ("确定".contentEquals(view.getText())) {
                view.performClick();
            }
        }
        assertTrue(details.isFinishing());
        settle();
        // After confirming, the lock is gone when the study is opened again.
        assertEquals(View.GONE, open("S3005").get().findViewById(R.id.ll_operating_doctor).getVisibility());
    }
}
