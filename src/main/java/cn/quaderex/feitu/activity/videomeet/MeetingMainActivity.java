/*
 * Shows the signed-in user's meeting list and lets them create, search for, join, copy or delete
 * meetings. The list is fetched page by page, using pageNo and pageSize, into the shared
 * meetingList. A pull-to-refresh, a load-more scroll listener or a meeting-created event triggers
 * each fetch, and the adapter is refilled from meetingList after each one. Joining a meeting first
 * walks a fixed chain of runtime permissions, one at a time: phone state, storage or media, audio,
 * then camera. Each missing permission is explained in a dialog and then requested, and each grant
 * re-runs the chain until all are held.
 */
package cn.quaderex.feitu.activity.videomeet;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quaderex.overlay.TokenHelper;
import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.feitu.activity.videomeet.view.CommenEmptyView;
import cn.quaderex.feitu.activity.videomeet.view.MeetingItemMenu;
import cn.quaderex.feitu.adapter.MeetingListAdapter;
import cn.quaderex.feitu.listener.LoadMoreListener;
import cn.quaderex.listener.SelectListener;
import cn.quaderex.model.entity.MeetingListInfoEntity;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.response.MeetingListReponse;
import cn.quaderex.net.api.MeetingApi;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.qrcode.PermissionDialog;
import cn.quaderex.qrcode.permission.PermissionUtils;
import cn.quaderex.util.StringUtils;
import cn.quaderex.util.ToastUtils2;
import cn.quaderex.view.ConfirmDialog2;

import com.example.administrator.feituapp.R;

import okhttp3.ResponseBody;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class MeetingMainActivity extends BaseActivity implements View.OnClickListener, PtrHandler, MeetingListAdapter.OnItemClickListener, LoadMoreListener.OnLoadMoreListener, MeetingItemMenu.OnMenuItemListener, PermissionDialog.OnPermissionDialogListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = MeetingMainActivity.class.getSimpleName();
    /**
     * The list view, adapter, empty view and refresh layout are all set up in initViews, which
     * onCreate calls before the first load, so later callbacks can use them directly.
     */
    private RecyclerView recyclerList;
    private MeetingListAdapter adapter;
    /**
     * Holds every loaded page, in request order, and is the one list that loading, deleting,
     * copying and joining all index into; the adapter receives this same instance.
     */
    private List<MeetingListInfoEntity> meetingList = new ArrayList<>();
    private CommenEmptyView emptyView;
    private LinearLayout showListLayout;
    protected PtrClassicFrameLayout refreshLayout;
    /**
     * Created once in initViews but attached only in onResume and removed in onPause, so load-more
     * fires only while the screen is in the foreground.
     */
    private RecyclerView.OnScrollListener scrollListener;
    private Button rightButton;
    /**
     * One-based page index for the next request; set to 1 to reload from the top, raised by
     * loadMore, and lowered again when a later page fails.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Together with pendingSpecifyRoomNumber, remembers the last join attempt so
     * onPermissionsGranted can retry it after the user grants a permission.
     */
    private int position = 0;
    private Boolean pendingSpecifyRoomNumber = false;

    private void initViews() {
        rightButton = findViewById(R.id.right_btn);
        rightButton.setVisibility(View.VISIBLE);
        Drawable drawable = getDrawable(R.mipmap.list_search_icon);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the icon's own size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        rightButton.setCompoundDrawables(drawable, null, null, null);
        rightButton.setOnClickListener(this);
        showListLayout = findViewById(R.id.show_list_v);
        emptyView = findViewById(R.id.empty_show);
        findViewById(R.id.join_meeting).setOnClickListener(this);
        findViewById(R.id.create_meeting).setOnClickListener(this);
        recyclerList = findViewById(R.id.recycler_list);
        // The adapter starts with the same list object that loadMeetingList later clears and
        // appends to.
        adapter = new MeetingListAdapter(this, meetingList);
        adapter.setOnItemClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerList.setLayoutManager(linearLayoutManager);
        recyclerList.setAdapter(adapter);
        // The load-more listener gets the same layout manager and pageSize that the requests use,
        // and calls back into loadMore.
        scrollListener = new LoadMoreListener(linearLayoutManager, this, pageSize);

        refreshLayout = findViewById(R.id.fragment_list_frame);
        refreshLayout.setPtrHandler(this);
        refreshLayout.setLastUpdateTimeRelateObject(this);
    }

    /**
     * 加载会议列表
     */
    private void loadMeetingList() {
        // Sends the page number and size for the current user, with three empty strings as the
        // remaining arguments.
        MeetingApi.service.getMeetingList(TokenHelper.getToken(), TokenHelper.getUserId(), pageNo, pageSize, "", "", "").enqueue(new HttpCallback<ResponseBody>() {
            @Override
            protected boolean onSuccess(ResponseEntity responseEntity, Boolean hasNext) {
                // The refresh indicator is stopped whenever a response arrives, even one whose
                // result code reports failure.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }

                if (TokenHelper.isSuccess(responseEntity)) {
                    MeetingListReponse reponse = JsonUtils.gson.fromJson(responseEntity.getResult(), MeetingListReponse.class);
                    // Page 1 replaces the list and any later page is appended. For example, pageNo
                    // 2 with 20 results grows a 20-item list to 40.
                    if (pageNo == 1) {
                        meetingList.clear();
                    }
                    meetingList.addAll(reponse.getConsultations());

                    Logger.d(TAG, "----meetingListArr----" + meetingList.size());
                    // Either the empty view or the list layout is shown, never both, based on the
                    // total loaded count rather than on this page alone.
                    if (meetingList.size() == 0) {
                        emptyView.show();
                        showListLayout.setVisibility(View.GONE);
                    } else {
                        emptyView.hide();
                        showListLayout.setVisibility(View.VISIBLE);
                    }
                    // The adapter update is posted to the UI thread, where the RecyclerView must
                    // be changed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData(meetingList);
                        }
                    });
                } else if (pageNo > 1) {
                    // The page did not arrive, so the next load-more asks for it again.
                    pageNo -= 1;
                }
                return true;
            }

            @Override
            protected boolean onFailure(String s) {
                // A failed request keeps whatever was already loaded on screen, and a failed
                // load-more is asked for again next time. The empty view appears only if nothing
                // was ever loaded.
                if (pageNo > 1) {
                    pageNo -= 1;
                }
                if (meetingList.size() == 0) {
                    emptyView.show();
                    showListLayout.setVisibility(View.GONE);
                } else {
                    emptyView.hide();
                    showListLayout.setVisibility(View.VISIBLE);
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                return false;
            }
        });
    }

    /**
     * A tap joins the tapped meeting directly by its room number and password, once all
     * permissions are held.
     */
    @Override
    public void onItemClick(int position) {
        //用户点击会议
        boolean needSpecRoomNum = false;
        checkPermissionAndEnter(needSpecRoomNum, position);
    }

    @Override
    public void copyMeeting(int position) {
        Logger.d(TAG, "---------Copy-----------");
        // The text has the subject and room number lines, plus a password line only when the
        // password is non-empty. For example, subject A, room 123 and no password give exactly two
        // lines.
        MeetingListInfoEntity meeting = meetingList.get(position);
        String copyContent = "会议主题：" + meeting.getSubject()
                + "\n会议室号：" + meeting.getRoomNumber()
                + (StringUtils.isEmpty(meeting.getPassword()) ? "" : ("\n会议密码：" + meeting.getPassword()));
        //获取剪贴板管理器
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
        ClipData clipData = ClipData.newPlainText(null, copyContent);
// 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(clipData);
        showDialog("复制成功");
    }

    @Override
    public void loadMore() {
        //加载更多会议
        Logger.d(TAG, "-----LoadMore---------");
        // For example, if page 2 fails, pageNo drops back to 1, and the next scroll to the end
        // asks for page 2 again.
        pageNo += 1;
        loadMeetingList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_meeting:
                MeetingCreateActivity.start(this);
                break;
            // The join button opens the screen for typing a room number, so no list position is
            // needed and 0 is passed only to fill the argument.
            case R.id.join_meeting:
                //加入会议判断权限


                boolean needSpecRoomNum = true;
                checkPermissionAndEnter(needSpecRoomNum, 0);
                break;

            case R.id.right_btn:
                MeetingSearchActivity.start(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_main);

        initStatusBar();
        initBackBtn();
        initTitle(getResources().getString(R.string.meeting_center_title));
        initViews();

        // The first page is requested here. The activity is then registered with EventBus so that
        // later creation events can reload the list.
        loadMeetingList();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate, so no events reach this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Accepts any posted object, on the main thread, but reacts only to the exact string
     * MeetingCreateSuccess by reloading from page 1, so the new meeting appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object o) {
        if (o instanceof String) {
            String s = (String) o;
            if (s.equals("MeetingCreateSuccess")) {
                pageNo = 1;
                loadMeetingList();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        recyclerList.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recyclerList.addOnScrollListener(scrollListener);
    }

    private void deleteMeeting(int position, String id) {
        // The server is asked to delete the meeting by id. The local list changes only after a
        // success code comes back; otherwise, the server message or the failure text is shown as a
        // toast.
        MeetingApi.service.deleteMeeting(id, TokenHelper.getUserId(), TokenHelper.getToken()).enqueue(new HttpCallback<ResponseBody>() {
            @Override
            protected boolean onSuccess(ResponseEntity responseEntity, Boolean hasNext) {
                if (TokenHelper.isSuccess(responseEntity)) {
                    // Removes the item with the deleted id, wherever a reload has moved it, then
                    // refreshes the adapter from the same list.
                    for (int i = 0; i < meetingList.size(); i++) {
                        if (id.equals(meetingList.get(i).getId())) {
                            meetingList.remove(i);
                            break;
                        }
                    }
                    adapter.setData(meetingList);
                } else {
                    ToastUtils2.show(MeetingMainActivity.this, responseEntity.getMessage());
                }
                return true;
            }

            @Override
            protected boolean onFailure(String s) {
                ToastUtils2.show(MeetingMainActivity.this, s);
                return false;
            }
        });
    }

    @Override
    public void onItemLongClick(int position) {
        //长按点击事件
        View childView = recyclerList.getLayoutManager().findViewByPosition(position);
        Logger.d(TAG, "--------onLongClickOne-----------" + childView);
        if (childView != null) {
            // The menu gets the item position and reports choices back through copyMeeting and
            // showDeleteConfirm.
            MeetingItemMenu popupMenu = new MeetingItemMenu(this, childView, position);
            popupMenu.setOnMenuItemListener(this);
            popupMenu.show();
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling starts a refresh only when the library's default check says the content can be
        // pulled down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh always restarts at page 1, so the success branch clears the list before adding
        // the results.
        pageNo = 1;
        loadMeetingList();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Re-runs the whole check with the stored attempt. If another permission is still missing,
        // its explanation dialog opens next; if none is, the meeting screen opens.
        checkPermissionAndEnter(pendingSpecifyRoomNumber, position);
    }

    @Override
    public void showDeleteConfirm(int position) {
        Logger.d(TAG, "-----Delete----------");
        // The meeting is read when the dialog opens, so its id stays the same even if the list
        // changes before the user confirms.
        MeetingListInfoEntity meeting = meetingList.get(position);
        // Confirming deletes by id, and cancelling does nothing.
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(this, null, "确定删除此次会议吗？", null, "取消");
        confirmDialog.setSelectListener(new SelectListener() {
            @Override
            public void selectSure() {
                deleteMeeting(position, meeting.getId());
            }

            @Override
            public void selectCancel() {

            }
        });
        confirmDialog.show();
    }

    /**
     * Stores the attempt first, then checks permissions in a fixed order and stops at the first
     * one missing. Only when all are held does it open the join screen, either empty or filled
     * with the chosen meeting's room number and password.
     */
    public void checkPermissionAndEnter(Boolean specifyRoomNumber, int position) {
        this.position = position;
        this.pendingSpecifyRoomNumber = specifyRoomNumber;
        //判断权限有没有
        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            // On API 33 and above, storage access is checked as the two media permissions for
            // images and video, and both must be held; on older versions, external storage read
            // permission is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //Android13需要申请的权限
                if (PermissionUtils.hasPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                        && PermissionUtils.hasPermission(this, Manifest.permission.READ_MEDIA_VIDEO)) {
                    if (PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                            //权限已经全部授权，进入会议
                            if (specifyRoomNumber) {
                                //输入房间号入会
                                MeetingJoinActivity.start(this);
                            } else {
                                //点击列表项直接进入
                                MeetingListInfoEntity meeting = meetingList.get(position);
                                MeetingJoinActivity.start(this, meeting.getRoomNumber(), meeting.getPassword());
                            }
                        } else {
                            // The first argument is the dialog type, which
                            // onPermissionDialogResult maps back to the permission to request.
                            // Here 6 stands for camera, 5 for audio, 4 for storage and 3 for phone
                            // state.
                            showPermissionDialog(6, "设备的相机权限使用说明：", "用于视频会议拍摄照片或录制视频功能", "是否允示例医疗APP\n拍摄照片或录制视频");
                        }
                    } else {
                        showPermissionDialog(5, "录音权限使用说明：", "用于视频会议录制音频功能", "是否允示例医疗APP\n录制音频");
                    }
                } else {
                    showPermissionDialog(4, "存储权限使用说明：", "用于视频会议读取手机存储、修改/删除手机存储功能", "是否允示例医疗APP\n读取手机存储、修改/删除手机存储");
                }
            } else {
                //判断存储权限
                if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                            //权限已经全部授权，进入会议
                            if (specifyRoomNumber) {
                                //输入房间号入会
                                MeetingJoinActivity.start(this);
                            } else {
                                //点击列表项直接进入
                                MeetingListInfoEntity meeting = meetingList.get(position);
                                MeetingJoinActivity.start(this, meeting.getRoomNumber(), meeting.getPassword());
                            }
                        } else {
                            showPermissionDialog(6, "设备的相机权限使用说明：", "用于视频会议拍摄照片或录制视频功能", "是否允示例医疗APP\n拍摄照片或录制视频");
                        }
                    } else {
                        showPermissionDialog(5, "录音权限使用说明：", "用于视频会议录制音频功能", "是否允示例医疗APP\n录制音频");
                    }
                } else {
                    showPermissionDialog(4, "存储权限使用说明：", "用于视频会议读取手机存储、修改/删除手机存储功能", "是否允示例医疗APP\n读取手机存储、修改/删除手机存储");
                }
            }
        } else {
            showPermissionDialog(3, "电话权限使用说明：", "用于视频会议读取设备通话状态和识别码功能", "是否允示例医疗APP\n读取设备通话状态和识别码");
        }
    }

    private void showPermissionDialog(Integer code, String tipTitle, String tipContent, String tipMsg) {
        // A new dialog is built for each prompt and reports the user's choice to
        // onPermissionDialogResult on this activity.
        PermissionDialog mPermissionDialog = new PermissionDialog(this);
        mPermissionDialog.setOnPermissionDialogListener(this);
        mPermissionDialog.setContent(code, tipTitle, tipContent, tipMsg);
        mPermissionDialog.show();
    }

    //权限说明弹框的选择结果回调
    @Override
    public void onPermissionDialogResult(Integer type, Boolean allowed) {
        // For each type, a refusal in the explanation dialog ends the attempt without any system
        // prompt, and the user must tap again to retry; an acceptance requests only that type's
        // permissions.
        if (type == 3) {
            if (!allowed) {
                return;
            }
            PermissionUtils.requestPermissions(this, "用于视频会议读取设备通话状态和识别码功能", 1111, new String[]{Manifest.permission.READ_PHONE_STATE});
        } else if (type == 4) {
            if (!allowed) {
                return;
            }
            // The storage request uses the same API split as the check in checkPermissionAndEnter,
            // so the permissions requested are the ones the check looks for.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionUtils.requestPermissions(this, "用于视频会议读取手机存储、修改/删除手机存储功能", 2222, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO});
            } else {
                PermissionUtils.requestPermissions(this, "用于视频会议读取手机存储、修改/删除手机存储功能", 2222, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        } else if (type == 5) {
            if (!allowed) {
                return;
            }
            PermissionUtils.requestPermissions(this, "用于视频会议录制音频功能", 3333, new String[]{Manifest.permission.RECORD_AUDIO});
        } else if (type == 6) {
            if (!allowed) {
                return;
            }
            PermissionUtils.requestPermissions(this, "用于视频会议拍摄照片或录制视频功能", 4444, new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Refusals are passed to PermissionUtils with the refused permissions, and the pending
        // attempt is not retried.
        PermissionUtils.handlePermissionsDenied(this, perms);
    }
}
