/*
 * Base for paged, pull-to-refresh study lists. Subclasses supply the presenter through
 * createPresenter and a filter object T that goes into each request. getRootView inflates and
 * wires the views lazily, so it has to run before any callback that touches them, and
 * onViewCreated must create the presenter before a page or a refresh is requested. Pages of 20
 * come back through onListLoaded, which passes them to the adapter, advances pageIndex and, for
 * ApplyListFragment, records the apply-time cursor for the next request. After a clearing load a
 * total-count header slides in, and the handler slides it out 1.5 seconds later.
 */
package cn.quaderex.feitu.diagnosis.detail;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quaderex.base.BaseFragment;
import cn.quaderex.common2.util.DensityUtils;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.adapter.CommentListAdapter;
import cn.quaderex.feitu.mvp.presenter.NotifyPresenter;
import cn.quaderex.feitu.ui.NotifyDialog;
import cn.quaderex.feitu.presenter.contract.ListDataView;
import cn.quaderex.feitu.presenter.contract.ListPresenter;
import cn.quaderex.util.StringUtils;

import com.example.administrator.feituapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment<T> extends BaseFragment implements ListDataView,
        PtrHandler, com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener, com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {


    private static final String LOG_TAG = BaseListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private CommentListAdapter adapter;
    private ListPresenter presenter;
    protected PtrClassicFrameLayout refreshLayout;
    private View headerView;
    /**
     * Header height and top gap in dp; initViews converts them to pixels in headerHeight and
     * topOffset for the margin animations.
     */
    private float headerHeightDp = 35f;
    private int headerHeight;
    private float topOffsetDp = 5f;
    private int topOffset;
    /**
     * Next page to request. It starts at 1, is reset to 1 on refresh and is raised after every
     * page received.
     */
    private int pageIndex = 1;
    /**
     * The adapter is built over this list in initViews; setNewData then swaps in each clearing
     * page, so getEntities reads the adapter's current list.
     */
    private List<SeriesEntity> entities = new ArrayList<>();
    protected T data;
    private View rootView;
    private TextView totalCountView;
    /**
     * Cursor used only by ApplyListFragment: the apply time of the last item received and the
     * comma-separated uuids of the items that share it.
     */
    private String lastApplyTime;
    private String lastStudyUuids;
    private View normalLayout;
    private View progressLayout;
    // Message 1 hides the total count header, message 2 shows it.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hideHeader();
                Logger.d("ListFragment", "handleMessage" + System.currentTimeMillis());
            } else if (msg.what == 2) {
                showHeader();

            }
        }
    };

    private void initViews() {
        // Inflated without a parent because the fragment hands it out through getRootView; every
        // view field below is set only here.
        rootView = View.inflate(getContext(), R.layout.fragment_list, null);
        headerHeight = DensityUtils.dp2px(getContext(), headerHeightDp);
        topOffset = DensityUtils.dp2px(getContext(), topOffsetDp);
        recyclerView = rootView.findViewById(R.id.fragment_list_view);
        refreshLayout = rootView.findViewById(R.id.fragment_list_frame);
        headerView = rootView.findViewById(R.id.ll_header);
        totalCountView = rootView.findViewById(R.id.tv_total_count);
        normalLayout = rootView.findViewById(R.id.ll_normal);
        progressLayout = rootView.findViewById(R.id.rl_progress);
        // The progress view stays up and the list stays hidden until the first onListLoaded or
        // error swaps them.
        normalLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the entities field itself, and the calls after it hand the adapter
        // the RecyclerView and this fragment.
        adapter = new CommentListAdapter(R.layout.layout_comment_imgitem, entities);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setOnItemClickListener(this);
        // This fragment answers the pull gesture through checkCanDoRefresh and onRefreshBegin.
        refreshLayout.setPtrHandler(this);
        refreshLayout.setLastUpdateTimeRelateObject(this);
    }

    private void hideHeader() {
        // Animates the header's top margin from topOffset up to minus its own height over 500 ms;
        // with headerHeight 70 and topOffset 10 the margin runs from 10 to -70.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(topOffset, -headerHeight);
        valueAnimator.setDuration(500);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only after the slide ends, so the header stays visible while it moves
                // out.
                headerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast needs the header's parent to be a LinearLayout, and the bottom margin
                // is forced to 0 on every frame.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                int topMargin = (Integer) animation.getAnimatedValue();
                lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, 0);
                headerView.setLayoutParams(lp);
            }
        });
        valueAnimator.start();
    }

    private void showHeader() {
        // Made visible before the slide so the frames from -headerHeight down to topOffset are
        // drawn.
        headerView.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(-headerHeight, topOffset);
        valueAnimator.setDuration(500);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Queues message 1, so the handler hides the header 1500 ms after it has fully
                // appeared; onRefreshBegin and onDestroy drop this pending message.
                handler.sendEmptyMessageDelayed(1, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                int topMargin = (Integer) animation.getAnimatedValue();
                lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, 0);
                headerView.setLayoutParams(lp);
            }
        });
        valueAnimator.start();
    }

    public List<SeriesEntity> getEntities() {
        return adapter.getData();
    }

    // Loads the next page.
    @Override
    public void onLoadMoreRequested() {
        // Asks for 20 items at the current pageIndex with the saved cursor and data; the final
        // false is the non-clearing flag, unlike the true that onRefreshBegin sends.
        presenter.loadList(20, pageIndex, lastApplyTime, lastStudyUuids, data, false);
    }

    @Override
    public void error(String errorInfo) {
        super.error(errorInfo);

        // Same swap as in onListLoaded, so a failed first load shows the normal layout instead of
        // leaving the progress view up.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }

        if (normalLayout.getVisibility() == View.GONE) {
            normalLayout.setVisibility(View.VISIBLE);
        }

        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued show or hide message so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists only from here on, and both onLoadMoreRequested and onRefreshBegin use it.
        presenter = createPresenter();
    }

    public abstract ListPresenter createPresenter();

    public CommentListAdapter getAdapter() {
        return adapter;
    }

    public View getRootView() {
        // The first call builds the views; later calls return the same root.
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    public void refreshWith(T data) {
        // Kept and passed to every later loadList call, so the next page or refresh uses it.
        this.data = data;
        if (refreshLayout.isRefreshing()) {
            Logger.d(LOG_TAG, "----1111-------isRefreshing------------");
            refreshLayout.refreshComplete();
        }
        Logger.d(LOG_TAG, "----222-------isRefreshing------------");
        refreshLayout.autoRefresh(true);
    }

    public void setHeaderView(View headerView) {
        adapter.setHeaderView(headerView);
    }


    @Override
    public void onListLoaded(List<SeriesEntity> list, String code, Boolean clearData) {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }

        if (normalLayout.getVisibility() == View.GONE) {
            normalLayout.setVisibility(View.VISIBLE);
        }

        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }

        // Raised even on a clearing load: a refresh asks for page 1, its result moves pageIndex to
        // 2, and the next onLoadMoreRequested call asks for page 2.
        pageIndex++;
        // clearData picks the branch: scroll to the top and hand the list to setNewData, or hand it
        // to addData.
        if (clearData) {
            recyclerView.scrollToPosition(0);
            adapter.setNewData(list);
        } else
            adapter.addData(list);
        Logger.d(LOG_TAG, "list.size():" + list.size()
        );
        // A page shorter than the requested 20 goes to loadMoreEnd, and a full page goes to
        // loadMoreComplete.
        if (list.size() < 20) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
        // Remembers the last apply time and the study uuids sharing it for the next page request.
        if (this instanceof ApplyListFragment) {
            // For example, apply times T1, T2, T2 with uuids u1, u2, u3 give lastApplyTime T2 and
            // lastStudyUuids u2,u3; items with an empty uuid are left out.
            if (list != null && list.size() > 0) {
                lastApplyTime = list.get(list.size() - 1).getApplyTime();
                StringBuilder uuids = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    SeriesEntity entity = list.get(i);
                    if (entity.getApplyTime().equals(lastApplyTime) && !StringUtils.isEmpty(entity.getStudyUuid())) {
                        if (uuids.length() > 0) {
                            uuids.append(",");
                        }
                        uuids.append(entity.getStudyUuid());
                    }
                }
                lastStudyUuids = uuids.toString();
            } else {
                // An empty page clears the cursor.
                lastApplyTime = null;
                lastStudyUuids = "";
            }
        }
        if (clearData) {
            handler.sendEmptyMessage(2);
            // The total is the larger of the first item's totalCount and count, so totalCount 12
            // and count 30 give 30; an empty list shows 0.
            int count = 0;
            if (list.size() > 0) {
                SeriesEntity entity = list.get(0);
                count = entity.getTotalCount() < entity.getCount() ? entity.getCount() : entity.getTotalCount();
            }
            Context context = getContext();
            if (context != null) {
                // If resources are missing, the format string is just 0 and the count does not
                // appear.
                String formatter = "0";
                Resources resources = context.getResources();
                if (resources != null) formatter = resources.getString(R.string.list_total);
                String totalInfo = String.format(formatter, count);
                totalCountView.setText(totalInfo);
            }
        }

        // A non-empty code shows NotifyDialog only when the stored notifyNotificate flag is false;
        // the flag counts as true when it has never been written.
        if (!StringUtils.isEmpty(code)) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("notifySP", Context.MODE_PRIVATE);
            Boolean notifyNotificate = sharedPreferences.getBoolean("notifyNotificate", true);
            if (!notifyNotificate) {
                NotifyDialog notifyDialog = new NotifyDialog(getActivity(), R.style.ScheduleExitDialogNoBg);
                notifyDialog.showNotify(code);
                notifyDialog.setListener(new NotifyDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("notifySP", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putBoolean("notifyNotificate", false);
                        edit.commit();
                    }
                });
                // The flag is written true as soon as the dialog is shown, so later pages skip it,
                // and the dismiss listener writes it back to false; commit writes synchronously on
                // the calling thread.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean("notifyNotificate", true);
                edit.commit();
                new NotifyPresenter().markNotifyShown();
            }
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Delegates to the pull-to-refresh library's default test of whether the content can be
        // pulled down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        Logger.d(LOG_TAG, "onRefreshBegin");
        // A refresh always restarts at page 1 and sends a null apply time; only ApplyListFragment
        // also clears its uuid cursor.
        pageIndex = 1;
        if (this instanceof ApplyListFragment) {
            lastStudyUuids = "";
        }
        // true is the clearing flag, unlike the false that onLoadMoreRequested sends.
        presenter.loadList(20, pageIndex, null, lastStudyUuids, data, true);
        // Cancels a pending auto-hide and hides the header now; message 2 from the clearing result
        // slides it in again.
        handler.removeCallbacksAndMessages(null);
        headerView.setVisibility(View.GONE);
    }
}
