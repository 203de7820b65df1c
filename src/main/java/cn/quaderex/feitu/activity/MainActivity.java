package cn.quaderex.feitu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.administrator.feituapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.feitu.activity.videomeet.MeetingMainActivity;
import cn.quaderex.feitu.common.Constants;
import cn.quaderex.feitu.diagnosis.detail.ApplyListFragment;
import cn.quaderex.feitu.diagnosis.detail.ReceiveListFragment;
import cn.quaderex.feitu.fragment.AttentionListFragment;
import cn.quaderex.feitu.fragment.CloudAiFragment;
import cn.quaderex.feitu.fragment.pacs.CloudPacsStudyFragment;
import cn.quaderex.util.EventUtils;

/**
 * The main screen after sign-in: a tab row for the cloud PACS list, the remote-diagnosis apply and
 * receive lists, the cloud AI page and the favourites list, and entries to the user centre, the
 * meetings and the favourites list's attention filter. Each page is added once and shown or
 * hidden on its tab.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_USER = 114;
    private static final int[] TABS = {R.id.tab_pacs, R.id.tab_apply, R.id.tab_receive, R.id.tab_ai, R.id.tab_attention};
    private Fragment shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initStatusBar();
        initTitle(getString(R.string.app_name));
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.bt_main_user).setOnClickListener(this);
        findViewById(R.id.bt_main_meeting).setOnClickListener(this);
        findViewById(R.id.bt_main_attention).setOnClickListener(this);
        showTab(R.id.tab_pacs);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The empty favourites list's ACTION_ATTENTION: favourites are added from the study list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(EventUtils.ActionEvent event) {
        if (Constants.ACTION_ATTENTION.equals(event.action)) {
            showTab(R.id.tab_pacs);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_main_user:
                startActivityForResult(new Intent(this, UserInfoActivity.class), REQUEST_USER);
                break;
            case R.id.bt_main_meeting:
                startActivity(new Intent(this, MeetingMainActivity.class));
                break;
            case R.id.bt_main_attention:
                // The filter's result (401) goes to the favourites list, which starts it.
                showTab(R.id.tab_attention);
                ((AttentionListFragment) shown).filter();
                break;
            default:
                showTab(v.getId());
        }
    }

    /** Shows the page of the tab, adding it the first time. */
    private void showTab(int tab) {
        String tag = String.valueOf(tab);
        Fragment page = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (shown != null) {
            transaction.hide(shown);
        }
        if (page == null) {
            page = tab == R.id.tab_apply ? new ApplyListFragment() : tab == R.id.tab_receive ? new ReceiveListFragment()
                    : tab == R.id.tab_ai ? new CloudAiFragment() : tab == R.id.tab_attention ? new AttentionListFragment()
                    : new CloudPacsStudyFragment();
            transaction.add(R.id.main_content, page, tag);
        } else {
            transaction.show(page);
        }
        transaction.commitNow();
        shown = page;
        for (int id : TABS) {
            findViewById(id).setSelected(id == tab);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user centre answers 114 after the real-name flow: it opens again with the user read back.
        if (requestCode == REQUEST_USER && resultCode == 114) {
            startActivityForResult(new Intent(this, UserInfoActivity.class), REQUEST_USER);
        }
        // SearchActivity, started for the favourites list, answers here with the keyword.
        if (requestCode == AttentionListFragment.REQUEST_SEARCH) {
            getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_attention)).onActivityResult(requestCode, resultCode, data);
        }
    }
}
