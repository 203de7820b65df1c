/*
 * Drives a pull-to-refresh, paged list of SeriesEntity rows for subclass fragments, each of which
 * supplies a ListPresenter and a query parameter. A refresh resets the page counter and the cursor
 * and asks the presenter for page 1. Load-more asks for pageIndex, passing the study time and
 * uuids taken from the tail of the previous page. onListLoaded then replaces or appends rows,
 * advances the counter and rebuilds that cursor. getRootView must run before the other setters
 * because it builds the views and adapter, and the presenter exists only after onViewCreated.
 * After each refresh a handler slides in a total-count header and hides it 1.5 seconds later.
 */
package cn.quaderex.feitu.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quaderex.base.BaseFragment;
import cn.quaderex.common2.util.DensityUtils;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.activity.PatientInfoActivity;
import cn.quaderex.feitu.activity.pacs.CloudPacsStudyDetailsActivity;
import cn.quaderex.feitu.adapter.CommentListAdapter;
import cn.quaderex.feitu.fragment.pacs.CloudPacsStudyFragment;
import cn.quaderex.feitu.mvp.presenter.NotifyPresenter;
import cn.quaderex.feitu.mvp.presenter.FavorPresenter;
import cn.quaderex.feitu.mvp.view.BaseView;
import cn.quaderex.feitu.mvp.view.SeriesActionListener;
import cn.quaderex.feitu.presenter.contract.FavorContract;
import cn.quaderex.feitu.presenter.contract.ListDataView;
import cn.quaderex.feitu.presenter.contract.ListPresenter;
import cn.quaderex.feitu.ui.NotifyDialog;
import cn.quaderex.feitu.view.ClassifyCallback;
import cn.quaderex.feitu.view.ClassifyDialog;
import cn.quaderex.feitu.view.ClassifyPopup;
import cn.quaderex.model.entity.AttentionClassifyModel;
import cn.quaderex.util.FavorUtils;
import cn.quaderex.util.StringUtils;
import cn.quaderex.util.ToastUtils2;

import com.example.administrator.feituapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base fragment for paged study lists with pull-to-refresh
 */
public abstract class BaseListFragment<T> extends BaseFragment implements BaseView, PtrHandler,
        com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener, com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener,
        CommentListAdapter.FavorClickListener
        , SeriesActionListener, ListDataView, ClassifyCallback.ClassifyListener {
    private static final String TAG = BaseListFragment.class.getSimpleName();
    protected PtrClassicFrameLayout refreshLayout;
    /**
     * Set by refreshWith and passed unchanged to every loadList call; null until the first
     * refreshWith.
     */
    protected T queryParam;
    /**
     * headerHeight and pullOffset are pixel sizes computed in initViews from pullHeightDp and
     * pullOffsetDp. The header's top margin animates between -headerHeight, which is hidden above,
     * and pullOffset, which is shown.
     */
    private int headerHeight;
    private int pullOffset;
    /**
     * Page number for the next load-more. onRefreshBegin resets it to 1 and each onListLoaded adds
     * one, so after the first page it is 2.
     */
    private int pageIndex = 1;
    private RecyclerView listView;
    private ListPresenter presenter;
    private View headerView;
    private TextView totalCountView;
    private View rootView;
    private View normalView;
    private float pullHeightDp = 35;
    private float pullOffsetDp = 5;
    private CommentListAdapter adapter;
    /**
     * Passed to the adapter at construction and kept as the list its rows show: a refresh copies
     * the new page into it. Positions from the click and favor callbacks index into this list.
     */
    private List<SeriesEntity> seriesList = new ArrayList<>();
    /**
     * Cursor taken from the tail of the last loaded page and sent with the next load-more; cleared
     * on refresh and on an empty page.
     */
    private String lastStudyTime;
    private String lastStudyUuids;
    /*A handler used to control the hidden of title*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //Delayed hiding title
                    hideHeader();
                    Logger.d("ListFragment", "handleMessage" + System.currentTimeMillis());
                    break;
                case 2:
                    showHeader();
                    break;
            }
        }
    };
    /**
     * When true, the refresh total shows the page's row count instead of the count on the first
     * row. It is also handed to PatientInfoActivity on item clicks.
     */
    private boolean noMore;
    private View progressView;
    private ClassifyDialog classifyDialog;
    private ClassifyPopup classifyPopup;

    private FavorContract dialogPresenter;
    /**
     * Scratch copy used only inside onFavorSaved.
     */
    private List<SeriesEntity> cachedList = new ArrayList<>();

    /**
     * Inflates fragment_list, converts the dp sizes, starts in the loading state with progress
     * shown and content hidden, and wires the adapter, refresh layout and favor listener to this
     * fragment. It is called lazily, once, from getRootView.
     */
    private void initViews() {
        rootView = View.inflate(getContext(), R.layout.fragment_list, null);
        headerHeight = DensityUtils.dp2px(getContext(), pullHeightDp);
        pullOffset = DensityUtils.dp2px(getContext(), pullOffsetDp);
        listView = rootView.findViewById(R.id.fragment_list_view);
        refreshLayout = rootView.findViewById(R.id.fragment_list_frame);
        headerView = rootView.findViewById(R.id.ll_header);
        totalCountView = rootView.findViewById(R.id.tv_total_count);
        normalView = rootView.findViewById(R.id.ll_normal);
        progressView = rootView.findViewById(R.id.rl_progress);

        normalView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommentListAdapter(R.layout.layout_comment_imgitem, seriesList);
        adapter.bindToRecyclerView(listView);
        adapter.setOnLoadMoreListener(this, listView);
        adapter.setOnItemClickListener(this);
        // The refresh layout calls checkCanDoRefresh and onRefreshBegin on this fragment.
        refreshLayout.setPtrHandler(this);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        adapter.setFavorListener(this);
    }


    /**
     * Slides the total count header out of view
     */
    private void hideHeader() {
        // Animates the top margin from pullOffset to -headerHeight over 500 ms. For example, at
        // density 2 the 5 dp and 35 dp defaults give a move from 10 px to -70 px.
        final ValueAnimator animator = ValueAnimator.ofInt(pullOffset, -headerHeight);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The header is set GONE only when the slide ends, so it stays visible while it
                // moves.
                headerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast requires the header's parent to be a LinearLayout; other layout params
                // would throw ClassCastException.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                int margin = (int) animation.getAnimatedValue();
                // Only the top margin animates; the left and right margins are kept and the bottom
                // margin is set to 0.
                lp.setMargins(lp.leftMargin, margin, lp.rightMargin, 0);
                headerView.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    /**
     * Slides the total count header in and hides it again after a delay
     */
    private void showHeader() {
        // Made visible first because hideHeader and onRefreshBegin leave it GONE.
        headerView.setVisibility(View.VISIBLE);

        final ValueAnimator animator = ValueAnimator.ofInt(-headerHeight, pullOffset);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Queues message 1 so the header hides 1500 ms after it finishes sliding in.
                // onRefreshBegin and onDestroy remove this pending message.
                handler.sendEmptyMessageDelayed(1, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                int margin = (int) animation.getAnimatedValue();
                lp.setMargins(lp.leftMargin, margin, lp.rightMargin, 0);
                headerView.setLayoutParams(lp);
            }
        });
        animator.start();

    }

    /**
     * Returns the field itself rather than a copy, so callers change the same list that the favor
     * callbacks index into.
     */
    public List<SeriesEntity> getSeriesList() {
        return seriesList;
    }

    /**
     * Only true reaches the adapter, and it turns the favor display off; false only updates the
     * field. This needs getRootView to have run, because the adapter is null before that.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        if (noMore) {
            adapter.setShowFavor(!noMore);
        }
    }

    @Override
    public void error(String errorMsg) {
        super.error(errorMsg);
        // Leaves the loading state so the content area shows again. It calls refreshComplete()
        // when isRefreshing() is true, the same as onListLoaded.
        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
        }
        if (normalView.getVisibility() == View.GONE) {
            normalView.setVisibility(View.VISIBLE);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
    }

    /**
     * Switches between the progress view and the content view; needs the views built by
     * getRootView.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            normalView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            normalView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued header messages so no show or hide animation starts after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists only from this point on. Any refresh or load-more before
        // onViewCreated would find it null, so refreshes belong after super.onViewCreated.
        presenter = createPresenter();

        Logger.d(TAG, "onViewCreated");
    }

    /*
     * Creates the list presenter of the subclass
     * */
    public abstract ListPresenter createPresenter();

    public CommentListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Builds the views and adapter on the first call and returns the same root afterwards.
     * setEmptyLayout, setLoading, setNoMore, setEnableLoadMore and setEmptyView all rely on it
     * having run.
     */
    public View getRootView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    public void setEmptyLayout(int id) {
        adapter.setEmptyView(id);
    }

    public void setLoadMoreState(boolean isloading) {
        if (isloading) {
            adapter.setViewType(1);
        } else {
            adapter.setViewType(0);
        }
    }

    @Override
    public void onItemFavor(String classifyIds, int position) {
        // position must be a valid index into seriesList, or get throws IndexOutOfBoundsException.
        SeriesEntity entity = seriesList.get(position);
        // A new FavorPresenter is built for each action and replaces the one held in
        // dialogPresenter.
        dialogPresenter = new FavorPresenter(getContext(), this);
        dialogPresenter.saveFavor(entity, position, classifyIds, !StringUtils.isEmpty(classifyIds));

    }

    public void setEnableLoadMore(boolean enable) {
        adapter.setEnableLoadMore(enable);
    }

    /**
     * Sets the query parameter and starts a refresh
     *
     * @param param query parameter passed to the presenter
     */
    public void refreshWith(T param) {
        // Stored before the refresh starts, so the refresh and all later page loads use the new
        // parameter.
        this.queryParam = param;
        if (refreshLayout.isRefreshing()) {
            Logger.d(TAG, "isRefreshing");
            refreshLayout.refreshComplete();
        }
        refreshLayout.autoRefresh(true);
    }

    /**
     * Load the data of the next page
     */
    @Override
    public void onLoadMoreRequested() {
        // Requests page pageIndex of 20 rows with the cursor from the previous page. The last
        // argument is false here, while onRefreshBegin passes true.
        presenter.loadList(20, pageIndex, lastStudyTime, lastStudyUuids, queryParam, false);
    }

    public void setEmptyView(View emptyView) {
        adapter.setEmptyView(emptyView);
    }

    /**
     * Data Callback
     */
    @Override
    public void onListLoaded(List<SeriesEntity> list, String msg, Boolean isRefresh) {

        // Leaves the loading state when the first result arrives.
        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
        }
        if (normalView.getVisibility() == View.GONE) {
            normalView.setVisibility(View.VISIBLE);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
        // Advances on every result, refresh or not. After a refresh of page 1 it becomes 2, so the
        // next onLoadMoreRequested() asks for page 2.
        pageIndex++;
        Logger.d(TAG, "mAdapter.getData() == list:" + String.valueOf(adapter.getData() == list));

        // isRefresh is a Boolean, so null would throw on unboxing. A refresh scrolls to the top
        // and puts the page into seriesList for setNewData; a load-more hands it to addData.
        if (isRefresh) {
            listView.scrollToPosition(0);
            seriesList.clear();
            seriesList.addAll(list);
            adapter.setNewData(seriesList);
        } else {
            adapter.addData(list);
        }

        Logger.d(TAG, "list.size():" + String.valueOf(list.size()));
        // 20 matches the page size requested in onLoadMoreRequested() and onRefreshBegin. A shorter
        // page takes the loadMoreEnd() branch and a full page takes the loadMoreComplete() branch.
        if (list.size() < 20) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }

        if (list.size() > 0) {
            //Record the last search time and uuid
            lastStudyTime = list.get(list.size() - 1).getStudyTime();
            if (StringUtils.isEmpty(lastStudyTime)) {
                // The cursor takes the time of the latest row that has one, and the uuids of the
                // rows sharing it, comma-joined as below.
                StringBuilder builder = new StringBuilder();
                for (int index = list.size() - 1; index >= 0; --index) {
                    SeriesEntity seriesBean = list.get(index);
                    if (!StringUtils.isEmpty(seriesBean.getStudyTime()) && !StringUtils.isEmpty(seriesBean.getStudyUuid())) {
                        if (StringUtils.isEmpty(lastStudyTime)) {
                            lastStudyTime = seriesBean.getStudyTime();
                        }
                        if (seriesBean.getStudyTime().equals(lastStudyTime)) {
                            builder.append(builder.length() > 0 ? "," : "").append(seriesBean.getStudyUuid());
                        }
                    }
                }
                lastStudyUuids = builder.toString();
            } else {
                // Walks the page backwards and comma-joins the uuids of rows whose study time
                // equals lastStudyTime, skipping rows with an empty time or uuid. For example,
                // times t1,t2,t2 with uuids a,b,c give lastStudyTime t2 and lastStudyUuids "c,b".
                StringBuilder builder = new StringBuilder();
                for (int index = list.size() - 1; index >= 0; --index) {
                    SeriesEntity seriesBean = list.get(index);
                    if (!StringUtils.isEmpty(seriesBean.getStudyTime()) && !StringUtils.isEmpty(seriesBean.getStudyUuid())) {
                        if (seriesBean.getStudyTime().equals(lastStudyTime)) {
                            if (StringUtils.isEmpty(builder.toString())) {
                                builder.append(seriesBean.getStudyUuid());
                            } else {
                                builder.append("," + seriesBean.getStudyUuid());
                            }
                        }
                    }
                }
                lastStudyUuids = builder.toString();
            }
        } else {
            // An empty page clears the cursor, so a later onLoadMoreRequested() sends null and an empty string, the
            // same values a refresh sends.
            lastStudyTime = null;
            lastStudyUuids = "";
        }


        // Only a refresh updates the count header. Message 2 slides it in, and showHeader later
        // queues the hide.
        if (isRefresh) {
            //Show the header with the total count
            handler.sendEmptyMessage(2);

            // With no rows the total is 0. Otherwise it is the page size when noMore is set, or
            // else the count on the first row; for example, noMore with 7 rows shows 7.
            int totalCount = 0;
            if (list.size() > 0) {

                SeriesEntity entity = list.get(0);
                if (noMore) {
                    totalCount = list.size();
                } else {
                    totalCount = entity.getCount();
                }
            }

            // getContext returns null once the fragment is detached, in which case the header text
            // is left unchanged.
            Context context = getContext();
            if (context != null) {
                Resources resources = context.getResources();
                // If resources are null the format stays "0", so String.format yields "0" whatever
                // the count.
                String format = "0";
                if (null != resources) {
                    format = resources.getString(R.string.list_total);
                }
                String text = String.format(format, totalCount);
                totalCountView.setText(text);
            }
        }

        // A non-empty message shows a NotifyDialog only when the stored notifyNotificate flag is
        // false; the flag reads as true when it is absent. The flag is written true right after
        // the dialog shows and written false again when it is dismissed.
        if (!StringUtils.isEmpty(msg)) {
            final SharedPreferences sp = getActivity().getSharedPreferences("notifySP", Context.MODE_PRIVATE);
            Boolean notifyNotificate = sp.getBoolean("notifyNotificate", true);
            if (!notifyNotificate) {
                //Use custom style dialog box
                NotifyDialog dialog = new NotifyDialog(getActivity(), R.style.ScheduleExitDialogNoBg);
                dialog.showNotify(msg);
                dialog.setListener(new NotifyDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SharedPreferences.Editor sp = getActivity().getSharedPreferences("notifySP", Context.MODE_PRIVATE).edit();
                        sp.putBoolean("notifyNotificate", false);
                        sp.commit();
                    }
                });
                SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("notifyNotificate", true);
                ed.commit();

                new NotifyPresenter().markNotifyShown();
            }
        }
    }

    /**
     * Lets a pull start a refresh only when the content can be pulled down
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * Reloads the first page
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        Logger.d(TAG, "onRefreshBegin");
        // Resets paging and the cursor before asking for page 1, so the onListLoaded that follows
        // moves pageIndex to 2.
        pageIndex = 1;
        lastStudyTime = null;
        lastStudyUuids = "";
        presenter.loadList(20, 1, null, "", queryParam, true);

        //Empty the message sent before
        handler.removeCallbacksAndMessages(null);

        //Hide the total count header until new data arrives
        headerView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        // Rows opened from CloudPacsStudyFragment go to the study details screen, and every other
        // subclass opens PatientInfoActivity. The cast requires the clicked adapter to be a
        // CommentListAdapter.
        if (this instanceof CloudPacsStudyFragment) {
            SeriesEntity entity = ((CommentListAdapter) adapter).getItem(position);
            CloudPacsStudyDetailsActivity.startMySelf(
                    this,
                    entity);
        } else {
            SeriesEntity entity = ((CommentListAdapter) adapter).getItem(position);
            // The field noMore and the adapter's favor flag go to PatientInfoActivity along with
            // two fixed true flags.
            boolean showFavor = this.adapter.isShowFavor();
            boolean showForm = true;
            boolean showEdit = true;
            PatientInfoActivity.start(this, entity, null, this.noMore, showForm, showFavor, showEdit);
        }
    }

    @Override
    public void onFavorClick(boolean add, SeriesEntity entity, int position) {
        // Ignores add and toggles through a new FavorPresenter; the overload below does the same
        // with an adapter position.
        dialogPresenter = new FavorPresenter(getContext(), this);
        dialogPresenter.toggleFavor(entity, position);
    }

    /**
     * 显示分类对话框
     */
    @Override
    public void showClassifyDialog(SeriesEntity entity, int position, List<AttentionClassifyModel> list) {
        Log.d("-------", "-----------------" + String.valueOf(position));
        // Handles three cases based on the entity's saved classify ids. With none, it opens
        // ClassifyPopup with nothing selected. With one id, such as "5", it saves at once with
        // empty ids and false. With two or more, such as "3,7", it opens ClassifyDialog with those
        // ids preselected.
        if (StringUtils.isEmpty(entity.getFavorClassifyIds())) {
            // No classify yet: choose classifies in a popup
            if (classifyPopup != null) {
                classifyPopup.dismiss();
                classifyPopup = null;
            }
            classifyPopup = new ClassifyPopup(getContext(), rootView, position);
            classifyPopup.setData(list);
            ArrayList<String> selectList = new ArrayList<>();

            // Both the popup and the dialog are given this fragment as their listener.
            classifyPopup.setListener(this);
            classifyPopup.show(selectList, false);

        } else {
            if (entity.getFavorClassifyIds().split(",").length < 2) {
                dialogPresenter = new FavorPresenter(getContext(), this);
                dialogPresenter.saveFavor(entity, position, "", false);
            } else {
                // Several classifies: choose which ones to keep
                classifyDialog = new ClassifyDialog(getContext(), rootView, position);
                classifyDialog.setData(list);
                List<String> selectList = Arrays.asList(entity.getFavorClassifyIds().split(","));

                classifyDialog.setListener(this);
                classifyDialog.show(selectList, false);
            }
        }
    }

    @Override
    public void onFavorSaved(SeriesEntity entity, int position, String classifyIds, Boolean isAdd) {
        // Empty classify ids set favor to 0; any ids set it to 1.
        entity.setFavorClassifyIds(classifyIds);
        if (StringUtils.isEmpty(classifyIds)) {
            entity.setFavor(0);
        } else {
            entity.setFavor(1);
        }
        Log.d("----------", "------77777---------" + String.valueOf(seriesList.size()));
        // position must index seriesList. The row is replaced in place, and then the whole list is
        // redrawn by notifyDataSetChanged.
        seriesList.set(position, entity);
        cachedList.clear();
        cachedList.addAll(seriesList);

        seriesList.clear();
        seriesList.addAll(cachedList);

        adapter.notifyDataSetChanged();
        // Passes the new favor state, study uuid and classify ids to FavorUtils once the list
        // has been updated.
        FavorUtils.updateFavor(entity.getFavor() == 1, entity.getStudyUuid(), entity.getFavorClassifyIds());

        // isAdd picks which of the two toast texts is shown; a null isAdd throws on unboxing.
        if (isAdd) {
            ToastUtils2.show(getActivity(), "\u6536\u85cf\u6210\u529f");
        } else {
            ToastUtils2.show(getActivity(), "\u53d6\u6d88\u6536\u85cf\u6210\u529f");
        }
    }

    @Override
    public void onFavorClick(SeriesEntity entity, int adapterPos) {
        dialogPresenter = new FavorPresenter(getContext(), this);
        dialogPresenter.toggleFavor(entity, adapterPos);
    }

    /*
     * Dialog box selected callback
     * */
    @Override
    public void onClassifySelected(String classifyIds, int position, Boolean isFavor) {
        // Saves the selected ids for the row at position in seriesList, passing isFavor through to
        // saveFavor.
        dialogPresenter = new FavorPresenter(getContext(), this);
        SeriesEntity entity = seriesList.get(position);
        dialogPresenter.saveFavor(entity, position, classifyIds, isFavor);
    }


}
