package cn.quaderex.feitu;

import static cn.quaderex.feitu.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.feituapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.quaderex.feitu.activity.MainActivity;
import cn.quaderex.feitu.activity.videomeet.MeetingMainActivity;

/**
 * The meeting list, opened from the main screen's 视频会议 button, shows the server's meetings:
 * mvn -q test -Dtest=ScreenLauncherTest#meetingMain
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncherTest {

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
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }
}
