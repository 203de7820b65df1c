/*
 * Opens the meeting list against TestSupport's shared server, with no server of its own: once from
 * the main screen's meeting button, and once directly after creating 20 meetings through the
 * server's API. The second test swaps the stored user's token for an expired one so a load-more
 * fails, restores it, and checks that the next load-more fetches that page. It then deletes a
 * meeting behind the list's back, reloads, and confirms a delete dialog opened before the reload.
 * A finally block deletes the created meetings still listed in ids.
 */
package cn.quaderex.feitu;

import static cn.quaderex.feitu.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import com.example.administrator.feituapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.feitu.activity.MainActivity;
import cn.quaderex.feitu.activity.videomeet.MeetingMainActivity;
import cn.quaderex.feitu.user.UserInfoBean;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.TokenHelper;

/**
 * The meeting list, opened from the main screen's 视频会议 button, shows the server's meetings:
 * mvn -q test -Dtest=MeetingListTest
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingListTest {

    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    @Test
    public void meetingMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_main_meeting).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        RecyclerView list = Robolectric.buildActivity(MeetingMainActivity.class, started).setup().get().findViewById(R.id.recycler_list);
        // The server holds two meetings before anything is created here.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    /**
     * A load-more that the server refuses is asked for again by the next one, and a delete
     * confirmed after the list was reloaded takes off the meeting confirmed.
     */
    @Test
    public void meetingListAsksAgainForARefusedPageAndDeletesTheConfirmedMeeting() throws Exception {
        List<String> ids = new ArrayList<>();
        try {
            for (int i = 0; i < 20; i++) {
                // Each created meeting's id comes from result.id of the API's reply and is kept
                // for the final clean-up.
                ids.add(new JsonParser().parse(meetingApi("create?subject=meeting" + i)).getAsJsonObject()
                        .getAsJsonObject("result").get("id").getAsString());
            }
            MeetingMainActivity meetings = Robolectric.buildActivity(MeetingMainActivity.class).setup().get();
            RecyclerView list = meetings.findViewById(R.id.recycler_list);
            // The 20 new meetings fill the first page; the two that were there before are still to
            // come.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
            Context app = RuntimeEnvironment.getApplication();
            UserInfoBean user = UserShared.getUserInfo(app);
            // The user info is saved again with its token replaced by "expired", so the first
            // loadMore is refused.
            UserShared.saveUserInfo(app, JsonUtils.fromJson(JsonUtils.toJson(user).replace(user.getToken(), "expired"), UserInfoBean.class));
            meetings.loadMore();
            // settle lets the refused request finish before the real token is put back.
            TestSupport.settle();
            UserShared.saveUserInfo(app, user);
            meetings.loadMore();
            // The next loadMore asks again for the refused page and brings in the last two: 20
            // plus 2 gives 22.
            waitFor(() -> list.getAdapter().getItemCount() == 22);

            // The confirm dialog opens for position 19; meeting16 is then deleted on the server
            // and the list reloaded, which shifts the rows below it up by one.
            meetings.showDeleteConfirm(19);
            // Removing the id from ids keeps the finally block from deleting it twice.
            meetingApi("delete?id=" + ids.remove(16));
            meetings.onRefreshBegin(null);
            waitFor(() -> list.getAdapter().getItemCount() == 20);
            ArrayList<View> sure = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(sure, "确定", View.FIND_VIEWS_WITH_TEXT);
            // The last 确定 in the dialog is pressed; 19 rows remain, and the subjects show
            // meeting17 gone and meeting18 kept, so the delete followed the confirmed meeting, not
            // its position after the reload.
            sure.get(sure.size() - 1).performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 19);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 19; i++) {
                // Each position is bound into a fresh view holder, so the subjects are read
                // without laying the list out.
                RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
                list.getAdapter().bindViewHolder(row, i);
                shown.add(((TextView) row.itemView.findViewById(R.id.meeting_subject)).getText().toString());
            }
            assertFalse(shown.contains("meeting17"));
            assertTrue(shown.contains("meeting18"));
        } finally {
            // Runs even when an assertion fails, so the created meetings don't stay on the shared
            // server.
            for (String id : ids) {
                meetingApi("delete?id=" + id);
            }
        }
    }

    private static String meetingApi(String call) throws Exception {
        // Each call must already carry a query string, since the user id and token are appended
        // with &.
        return TestSupport.fetch(TestSupport.server().getBaseUrl() + "api/meeting/" + call + "&userId=" + TokenHelper.getUserId()
                + "&token=" + TokenHelper.getToken());
    }
}
