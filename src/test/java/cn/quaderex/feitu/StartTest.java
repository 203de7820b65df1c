/*
 * Runs the app's screens under Robolectric from sign-in onward and checks which activity each tap
 * starts, read from the shadows' queues of started activities and services. Most tests sign in
 * through TestSupport first, which starts the shared replacement server. main() then builds a
 * fresh MainActivity. tapFirstRow switches to a tab, waits until its list has bound a real first
 * row, clicks it and returns the resulting intent. Some tests replay that intent into the detail
 * activity to check what it shows. Network answers are awaited with waitFor, which keeps running
 * the main looper.
 */
package cn.quaderex.feitu;

import static cn.quaderex.feitu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.feituapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.activity.EditPatInfoActivity;
import cn.quaderex.feitu.activity.LoginActivity;
import cn.quaderex.feitu.activity.MainActivity;
import cn.quaderex.feitu.activity.PatInfoActivity;
import cn.quaderex.feitu.activity.SearchAttentActivity;
import cn.quaderex.feitu.activity.UserInfoActivity;
import cn.quaderex.feitu.activity.diagnosis.DiagnosisStudyDetailsActivity;
import cn.quaderex.feitu.activity.pacs.CloudPacsStudyDetailsActivity;
import cn.quaderex.feitu.activity.videomeet.MeetingMainActivity;
import cn.quaderex.feitu.fragment.CloudAiFragment;
import cn.quaderex.feitu.user.ApiAuthority;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.feitu.utils.monitor.PortMonitorService;
import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.PrefsUtils;

/**
 * The app's start as its users run it: the launcher's sign-in, the main screen's pages and entries,
 * and the detail screens its lists open.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        // An empty password is refused before any slider dialog appears. The toast shows and
        // ShadowDialog has no dialog.
        Activity login = TestSupport.askToSignIn("liming", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password passes the field check, so the slider dialog appears. The slider must
        // be dragged to the seed's position before the server is asked, and the server's refusal
        // arrives as a toast.
        TestSupport.askToSignIn("liming", "wrong");
        TestSupport.slide(TestSupport.SLIDER_X);
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserShared.getUserInfo(login));
    }

    @Test
    public void signInThroughTheSliderSavesTheUserAndRights() throws Exception {
        Activity login = TestSupport.signIn();
        // Sign-in starts PortMonitorService on the application and MainActivity from the launcher.
        // Each shadow queue hands out a start only once, so later getNext calls see later starts.
        assertEquals(PortMonitorService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("U001", UserShared.getUserInfo(login).getUserId());
        // Rights are cleared and then read back through initFromLocal. The checks that follow
        // therefore rest on what sign-in stored in preferences.
        ApiAuthority.clearApiAuthority();
        ApiAuthority.initFromLocal();
        assertTrue(ApiAuthority.getSecondApiPermission("cd_study_rec"));
        assertTrue(PrefsUtils.getString("user_api_authority_second", "").contains("cp_report_auditV2"));

        // While a user is saved, a second launcher forwards straight to MainActivity and finishes
        // during setup.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /**
     * Each call signs in again and builds a new MainActivity.
     */
    private static MainActivity main() throws Exception {
        TestSupport.signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Shows the tab's page, waits for its first row and taps it; returns the screen it started. */
    private static Intent tapFirstRow(MainActivity main, int tab) throws Exception {
        main.findViewById(tab).performClick();
        // Pages are looked up by the tag String.valueOf(tab id), so each tab's view id also serves
        // as its fragment tag.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        RecyclerView list = page.getView().findViewById(R.id.fragment_list_view);
        waitFor(() -> {
            // The list is measured and laid out at 480 by 800 on every round. This makes
            // RecyclerView bind the rows that arrived since the last round, so the holder at
            // position 0 exists once data is in.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            // a row of the first page, not the empty view that the PACS list shows before it
            return list.findViewHolderForAdapterPosition(0) != null && !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty();
        });
        // The click goes through the row view to the adapter's item click listener.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // This is null if the click started nothing, and callers then fail on getComponent.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pacsListRowOpensThePacsStudyDetails() throws Exception {
        Intent started = tapFirstRow(main(), R.id.tab_pacs);
        assertEquals(CloudPacsStudyDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The tapped row's intent is replayed into a real details screen. Its title is expected to
        // carry the patient name of the first seeded PACS row.
        FragmentActivity details = Robolectric.buildActivity(CloudPacsStudyDetailsActivity.class, started).setup().get();
        assertEquals("张伟", TestSupport.text(details, R.id.title_text));
    }

    @Test
    public void applyAndReceiveRowsOpenTheDiagnosisDetailsWithTheirTypes() throws Exception {
        MainActivity main = main();
        Intent apply = tapFirstRow(main, R.id.tab_apply);
        assertEquals(DiagnosisStudyDetailsActivity.class.getName(), apply.getComponent().getClassName());
        // -1 is the default for a missing extra, so only an extra that was actually set can match
        // 0 or 1.
        assertEquals(0, apply.getIntExtra("diagnosis_type", -1));
        // This is the same MainActivity. The apply row's start was already taken from the queue,
        // so this call reads the receive row's start.
        Intent receive = tapFirstRow(main, R.id.tab_receive);
        assertEquals(1, receive.getIntExtra("diagnosis_type", -1));
        assertEquals("st-2001", ((SeriesEntity) receive.getSerializableExtra("diagnosis_series")).getStudyUuid());
        FragmentActivity details = Robolectric.buildActivity(DiagnosisStudyDetailsActivity.class, receive).setup().get();
        // The diagnosis details screen is expected to have added its fragment to
        // diagnosis_details_content by the end of setup.
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.diagnosis_details_content).isAdded());
    }

    @Test
    public void mainScreenOpensTheAiPageAndItsEntries() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tab_ai).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_ai)) instanceof CloudAiFragment);
        // The PACS page is still in the fragment manager but hidden, so switching tabs hides pages
        // rather than removing them.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_pacs)).isHidden());
        main.findViewById(R.id.bt_main_meeting).performClick();
        assertEquals(MeetingMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.bt_main_attention).performClick();
        assertEquals(SearchAttentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userCentreOpensAgainOnItsResult() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.bt_main_user).performClick();
        // The user centre is opened for a result. Returning result code 114 with no data is
        // expected to open it for a result once more.
        Intent user = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        shadowOf(main).receiveResult(user, 114, null);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void patientPageLoadsTheRecordAndHandsItToTheEditor() throws Exception {
        TestSupport.signIn();
        // Only studyUuid, hospitalCode and patName are set. The phone number and gender checked
        // below come from what the page loads from the server.
        SeriesEntity study = JsonUtils.fromJson("{\"studyUuid\":\"st-1001\",\"hospitalCode\":\"H001\",\"patName\":\"张伟\"}", SeriesEntity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatInfoActivity.class).putExtra("extra_study_entity", study);
        Activity page = Robolectric.buildActivity(PatInfoActivity.class, intent).setup().get();
        // Waits until the loaded record fills the phone field; the gender comes from the same
        // answer.
        waitFor(() -> TestSupport.text(page, R.id.tv_phone_num).equals("13900000002"));
        assertEquals("男", TestSupport.text(page, R.id.tv_gender));
        page.findViewById(R.id.right_btn).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditPatInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the loaded record as a Parcelable under pat_detail_info, clinic
        // diagnosis included.
        assertEquals("咳嗽两周", ((PatDetailInfoBean) edit.getParcelableExtra("pat_detail_info")).getClinicDiagnosis());
        // Opening the editor leaves the patient page open.
        assertFalse(page.isFinishing());
    }
}
