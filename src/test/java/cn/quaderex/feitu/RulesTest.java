/*
 * Each test here signs in before it runs, through the sign-in screen, which also starts the shared
 * replacement server. Report requests then go through ReportInfoPresenter to that server. A
 * Recorder keeps what the presenter reports back, and settle runs the main looper until the answer
 * arrives. The last two tests read rights from preferences and text from an activity's views,
 * without any network call.
 */
package cn.quaderex.feitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.dcmlib.bean.CornerInfoBean;
import cn.quaderex.feitu.mvp.presenter.ReportInfoPresenter;
import cn.quaderex.feitu.mvp.view.ReportView;
import cn.quaderex.feitu.user.ApiAuthority;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.overlay.CornerOverlay;
import cn.quaderex.overlay.PrefsUtils;

/**
 * The rules the screens rest on: error answers reach the view, a signed-out request is refused,
 * permissions read back from the preferences, empty lists and the image overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void signIn() throws Exception {
        // Each test starts signed in as the seed's first user. The signed-out test removes that
        // sign-in again.
        TestSupport.signIn();
    }

    /** Collects what a report screen is told. */
    static class Recorder implements ReportView {
        /**
         * Both fields are filled by presenter callbacks that arrive on the main looper. settle
         * reads them between idles.
         */
        final List<String> errors = new ArrayList<>();
        JSONObject info;

        @Override
        public void error(String msg) {
            errors.add(msg);
        }

        @Override
        public void onReportInfo(JSONObject reportInfoJson) {
            info = reportInfoJson;
        }
    }

    /**
     * Waits at most 200 rounds of 25 ms, about 5 s, and stops at the first answer of either kind.
     * Unlike TestSupport.waitFor it does not fail on a timeout. A missing answer then shows as a
     * NullPointerException on info or an IndexOutOfBoundsException on errors.get(0).
     */
    private static void settle(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 200 && recorder.info == null && recorder.errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void serverAnswersReachTheView() throws Exception {
        Recorder known = new Recorder();
        new ReportInfoPresenter(known).loadHospitalConfig("H001");
        settle(known);
        assertEquals(1, known.info.getInt("reportScreenshotFlag"));

        Recorder unknown = new Recorder();
        new ReportInfoPresenter(unknown).loadHospitalConfig("NOPE");
        settle(unknown);
        assertEquals("医院不存在", unknown.errors.get(0));
    }

    @Test
    public void signedOutRequestIsRefused() throws Exception {
        // Clears the user_shared preferences that the @Before sign-in filled. The request is then
        // made without a signed-in user, and the test expects the expired-login message and no
        // stored user.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_shared", Context.MODE_PRIVATE).edit().clear().commit();
        Recorder recorder = new Recorder();
        new ReportInfoPresenter(recorder).loadHospitalConfig("H001");
        settle(recorder);
        assertTrue(recorder.errors.get(0).contains("登录已过期"));
        assertEquals(null, UserShared.getUserInfo(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void permissionStoredOnlyAsTestRightIsGranted() {
        // Only the _test key is written, and initFromLocal is expected to grant right 7 from it.
        // Right 8 is absent from the map, so it reads as false.
        PrefsUtils.putString("user_api_authority_test", "{\"7\":true}");
        ApiAuthority.initFromLocal();
        assertTrue(ApiAuthority.getFirstApiPermission(7));
        assertEquals(false, ApiAuthority.getFirstApiPermission(8));
    }

    @Test
    public void overlayShowsIndexZeroAsTheLastImage() {
        Activity activity = Robolectric.buildActivity(cn.quaderex.image.ImageActivity.class).setup().get();
        CornerInfoBean corner = new CornerInfoBean();
        corner.setModality("CT");
        // Passes index 0 of a count of 5 with only the modality set and null for the third
        // argument. The bottom-right text is expected as Im: 5/5, and the bottom-left text as
        // empty.
        CornerOverlay.showCornerInfo(activity, corner, null, 0, 5);
        assertEquals("Im: 5/5", ((TextView) activity.findViewById(R.id.photo_bottom_right)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.photo_bottom_left)).getText().toString());
    }
}
