/*
 * Runs a keyword search through MeetingApi and shows the matches in a RecyclerView. The activity
 * owns meetingList and hands that same list to MeetingListAdapter. search refills the list in
 * place, and onItemClick indexes it with the adapter's position. The empty view is toggled after
 * each successful answer.
 */
package cn.quaderex.feitu.activity.videomeet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.feitu.activity.videomeet.view.CommenEmptyView;
import cn.quaderex.feitu.adapter.MeetingListAdapter;
import cn.quaderex.model.entity.MeetingListInfoEntity;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.response.MeetingListReponse;
import cn.quaderex.net.api.MeetingApi;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

import com.example.administrator.feituapp.R;

import okhttp3.ResponseBody;

/**
 * Searches the user's meetings by keyword (first 20 matches of the meeting list). A tap on a
 * match opens the join screen for it.
 */
public class MeetingSearchActivity extends BaseActivity implements MeetingListAdapter.OnItemClickListener {
    private EditText searchEdit;
    private CommenEmptyView emptyView;
    private MeetingListAdapter adapter;
    /**
     * Passed to the adapter at construction and refilled in place, so rows and click positions
     * refer to the same entries.
     */
    private final List<MeetingListInfoEntity> meetingList = new ArrayList<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MeetingSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_search);
        initStatusBar();
        initBackBtn();
        searchEdit = findViewById(R.id.search_edit);
        emptyView = findViewById(R.id.empty_show);
        RecyclerView recyclerList = findViewById(R.id.recycler_list);
        recyclerList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MeetingListAdapter(this, meetingList);
        adapter.setOnItemClickListener(this);
        recyclerList.setAdapter(adapter);
        findViewById(R.id.search_btn).setOnClickListener(v -> search());
    }

    private void search() {
        // An empty keyword is not rejected and is sent as it is.
        String keyword = searchEdit.getText().toString().trim();
        // Only page 1 with 20 rows is requested; the two trailing arguments are sent empty.
        MeetingApi.service.getMeetingList(TokenHelper.getToken(), TokenHelper.getUserId(), 1, 20, keyword, "", "").enqueue(new HttpCallback<ResponseBody>() {
            @Override
            protected boolean onSuccess(ResponseEntity responseEntity, Boolean hasNext) {
                // An answer that reaches onSuccess but is not a success by TokenHelper is routed
                // to onFailure, so both cases show the error the same way.
                if (!TokenHelper.isSuccess(responseEntity)) {
                    return onFailure(responseEntity.getMessage());
                }
                // A null response or null consultations leaves the list empty after the clear
                // below.
                MeetingListReponse response = JsonUtils.gson.fromJson(responseEntity.getResult(), MeetingListReponse.class);
                // The list is cleared first, so each search replaces the previous results instead
                // of appending to them.
                meetingList.clear();
                if (response != null && response.getConsultations() != null) {
                    meetingList.addAll(response.getConsultations());
                }
                adapter.setData(meetingList);
                if (meetingList.isEmpty()) {
                    emptyView.show();
                } else {
                    emptyView.hide();
                }
                return true;
            }

            @Override
            protected boolean onFailure(String s) {
                error(s);
                // On failure only the error is shown; the rows from the previous search stay as
                // they were.
                return true;
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // position comes from the adapter, which shows this same list, so get returns the tapped
        // meeting.
        MeetingListInfoEntity meeting = meetingList.get(position);
        MeetingJoinActivity.start(this, meeting.getRoomNumber(), meeting.getPassword());
    }

    @Override
    public void onItemLongClick(int position) {
    }
}
