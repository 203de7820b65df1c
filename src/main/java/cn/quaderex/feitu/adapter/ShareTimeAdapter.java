/*
 * Binds share time-limit choices to rows through BaseQuickAdapter, whose convert fills each row's
 * one text view from one entity. The caller supplies the row layout.
 */
package cn.quaderex.feitu.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.feituapp.R;

import java.util.List;

import cn.quaderex.feitu.bean.ShareTimeLimitCheckEntity;

/**
 * The share's time limits; the selected one is highlighted.
 */
public class ShareTimeAdapter extends BaseQuickAdapter<ShareTimeLimitCheckEntity, BaseViewHolder> {

    public ShareTimeAdapter(int layoutResId, List<ShareTimeLimitCheckEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareTimeLimitCheckEntity item) {
        TextView title = helper.getView(R.id.tv_share_time);
        title.setText(item.getTitle());
        // Each branch sets the background and the text colour, so a recycled row never keeps the
        // other state's colours.
        title.setSelected(item.isSelect());
        title.setBackgroundColor(item.isSelect() ? 0xFF1E88E5 : 0xFFEEEEEE);
        title.setTextColor(item.isSelect() ? 0xFFFFFFFF : 0xFF333333);
    }
}
