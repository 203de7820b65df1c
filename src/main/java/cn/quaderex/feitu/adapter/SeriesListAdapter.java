/*
 * Binds a list of series entries to a RecyclerView. Row 0 is a header of filter tags, each entry
 * fills one patient row, and a trailing load-more row is added once the list holds 20 or more
 * entries. An empty list shows one empty-state row instead, and emptyType picks which one. The
 * adapter keeps the caller's items and tags lists by reference rather than copying them, so every
 * entry index is the row position minus one. Favor taps go to an OnFavorClickListener, and a
 * rebind with a payload redraws only the favor icon; setLoading and canLoadMore gate paging.
 */
package cn.quaderex.feitu.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.common2.util.DensityUtils;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.feitu.activity.PatientInfoActivity;
import cn.quaderex.feitu.activity.SearchActivity;
import cn.quaderex.feitu.common.Constants;
import cn.quaderex.feitu.entity.FilterEntity;
import cn.quaderex.feitu.fragment.AttentionListFragment;
import cn.quaderex.feitu.view.FlowLayout;
import cn.quaderex.overlay.PrefsUtils;
import cn.quaderex.util.EventUtils;
import cn.quaderex.util.StringUtils;

import com.example.administrator.feituapp.R;

import java.util.List;

public class SeriesListAdapter extends RecyclerView.Adapter<SeriesListAdapter.BaseHolder> {
    private static final String TAG = SeriesListAdapter.class.getSimpleName();
    /**
     * 0 selects the search empty row (type 3) and 1 the attention empty row (type 4); with any
     * other value an empty list falls through to type 0, whose bind returns at once on an empty
     * list.
     */
    private int emptyType = 0;
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Read by every holder as items.get(position - 1) because of the header row; size 20 is the
     * threshold for the load-more row.
     */
    private final List<SeriesEntity> items;
    private OnFavorClickListener favorListener;
    /**
     * Shared by canLoadMore and LoadMoreHolder.bind; only setLoading changes it.
     */
    private boolean loadingMore = false;
    /**
     * Cleared and refilled in place by setFilterCallback, so the list passed in must be non-null
     * and mutable there.
     */
    private List<String> tags;
    public SeriesListAdapter(Activity activity, List<SeriesEntity> items,List<String> tags,int emptytype) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.tags = tags;
        this.emptyType = emptytype;
    }
    public interface OnFavorClickListener{
        /**
         * status is true when the entry's favor is currently 0, that is, the state the tap asks
         * for; position is the adapter row, one more than the entry's index in the list.
         */
        void onFavorClick(boolean status, SeriesEntity entity, int position);
    }

    /**
     * Checks run in order, so emptiness wins first. For example, 25 entries give 27 rows: row 0 is
     * type 2, rows 1 to 25 are type 0, and row 26 is type 1. With 5 entries, rows 1 to 5 are type
     * 0 and there is no load-more row. An empty list has one row, of type 3 or 4.
     */
    @Override
    public int getItemViewType(int position) {
        /*  显示空页面 */
        if ((items == null || items.size() == 0) && emptyType == 0){
            return 3;
        }else if ((items == null || items.size() == 0) && emptyType == 1){
            return 4;
        }else if (items.size() >= 20 && position ==getItemCount()-1){
            /* 显示加载更多 */
            return 1;
        }else if (items.size() > 0  && position == 0) {
            return 2;
        }
        return 0;
    }

    public void setOnFavorClickListener(OnFavorClickListener listener){
        this.favorListener = listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each type from getItemViewType gets its own layout and holder; type 0 and any unknown
        // type become a patient row.
        switch (viewType) {
            case 1:
                return new LoadMoreHolder(inflater.inflate(R.layout.layout_item_load_more,parent,false));
            case 2:
                return new HeadHolder(inflater.inflate(R.layout.recycler_view_head_layout,parent,false));
            case 3:
                return new ResearchEmptyHolder(inflater.inflate(R.layout.layout_empty_view,parent,false));
            case 4:
                return new AttentionEmptyHolder(inflater.inflate(R.layout.layout_empty_view_a,parent,false));
            default:
                return new PatientHolder(inflater.inflate(R.layout.layout_comment_imgitem, parent, false));
        }
    }
    /**
     * Does not notify the adapter, so the load-more row shows the new state only the next time it
     * is bound.
     */
    public void setLoading(boolean loading){
        loadingMore = loading;
    }

    /**
     * True only when the list is long enough to have a load-more row and no load is already
     * running.
     */
    public boolean canLoadMore(){
        return items.size() >= 20 && !loadingMore;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position,List<Object> payloads) {
        // Any non-empty payload, whatever its content, takes the light path, which only swaps the
        // favor icon of an already bound patient row.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }else {
            ImageView imageView = holder.itemView.findViewById(R.id.pat_fovar);
            // Row 0 is the header, as in the full bind.
            if (items.get(position - 1).getFavor() == 1) {
                imageView.setImageResource(R.mipmap.check_list_collect);
            }else{
                imageView.setImageResource(R.mipmap.check_list_uncollect);
            }
        }
    }

    /**
     * Example: 0 entries give 1 row, 19 give 20, and 20 give 22 (header, 20 entries, load-more
     * row).
     */
    @Override
    public int getItemCount() {
        // header row, plus a load-more row once the list holds 20 or more items
        return items.size() == 0 ? 1 : items.size() >= 20 ? items.size() + 2 : items.size() + 1;
    }

    /**
     * Inner, not static, so every holder reads the adapter's items, tags, activity and loading
     * flag directly; bind receives the adapter position.
     */
    public abstract class BaseHolder extends RecyclerView.ViewHolder {
        protected BaseHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind(int position);
    }
    class HeadHolder extends BaseHolder {
        protected FlowLayout tagLayout;
        protected HeadHolder(View itemView){
            super(itemView);
            tagLayout = itemView.findViewById(R.id.head_flow_layout);
        }

        /**
         * The header is only ever type 2 at position 0, so the position checks below always hold.
         * Tags are rebuilt from scratch on each bind, which keeps duplicates off a recycled
         * header.
         */
        protected void bind(int position){
            if (tags == null || items == null || items.size() == 0){
                tagLayout.setVisibility(View.GONE);
            }else{
                ViewGroup.LayoutParams params = tagLayout.getLayoutParams();
                if (position == 0  && tags.size() > 0){
                    // A fixed 30 dp row holds the tags; each tag is a plain TextView with 10 dp
                    // right padding as a gap.
                    params.height =  DensityUtils.dp2px(activity,30.0F);
                    tagLayout.setVisibility(View.VISIBLE);
                    tagLayout.removeAllViews();
                    for (String tag : tags) {
                        TextView tagView = new TextView(activity);
                        tagView.setText(tag);
                        tagView.setPadding(0, 0, DensityUtils.dp2px(activity, 10.0F), 0);
                        tagLayout.addView(tagView);
                    }
                }else if (position == 0  && tags.size() == 0){
                    // With no tags the header collapses to 1 pixel and is hidden.
                    params.height = 1;
                    tagLayout.setVisibility(View.GONE);
                }
                tagLayout.setLayoutParams(params);
            }
        }
    }
    /**
     * Shows the filter's hospital, classify and keyword, those that are set, as the header tags.
     */
    public void setFilterCallback(FilterEntity filter){
        // Order is hospital, classify, keyword, and empty values are skipped; for example a
        // hospital "A", an empty classify and a keyword "x" give tags [A, x]. The full refresh
        // then rebuilds the header.
        tags.clear();
        for (String tag : new String[]{filter.getHospitalName(), filter.getClassifyName(), filter.getKeyword()}) {
            if (!StringUtils.isEmpty(tag)) {
                tags.add(tag);
            }
        }
        notifyDataSetChanged();
    }

    class ResearchEmptyHolder extends BaseHolder {
        protected Button researchButton;
        protected ResearchEmptyHolder(View itemView) {
            super(itemView);
            // The cast requires layout_empty_view to have a RelativeLayout root, or construction
            // throws ClassCastException.
            RelativeLayout empty = (RelativeLayout) itemView;
            ImageView view= itemView.findViewById(R.id.empty_img);
            TextView text = itemView.findViewById(R.id.empty_content_text);
            researchButton = itemView.findViewById(R.id.research_btn);
            // The button may be absent from the layout, so the listener is only attached when it
            // is found; a tap opens SearchActivity with the fragment's REQUEST_SEARCH request
            // code.
            if (researchButton != null) {
                researchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchActivity.start(activity,0,AttentionListFragment.REQUEST_SEARCH);
                    }
                });
            }
        }
        protected void bind(int position) {
        }
    }
    class AttentionEmptyHolder extends BaseHolder {
        protected Button attentionButton;
        protected AttentionEmptyHolder(View itemView) {
            super(itemView);
            RelativeLayout empty = (RelativeLayout) itemView;
            ImageView view= itemView.findViewById(R.id.empty_img);
            TextView text = itemView.findViewById(R.id.empty_content_text);
            attentionButton = itemView.findViewById(R.id.attention_btn);
            // No null check here, so layout_empty_view_a must contain attention_btn; a tap posts
            // Constants.ACTION_ATTENTION with 0 through EventUtils.
            attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventUtils.post(Constants.ACTION_ATTENTION, 0);
                }
            });
        }

        protected void bind(int position) {

        }
    }

    class LoadMoreHolder extends BaseHolder{
        protected TextView loadMoreText;
        protected LoadMoreHolder(View itemView){
            super(itemView);
            loadMoreText = itemView.findViewById(R.id.load_more_test);
        }
        protected void bind(int position){
            Logger.d(TAG,"LoadMoreViewHolder");
            // While loading, the row shows the loading text; otherwise the finished text is set
            // but the view is hidden, so it is never seen.
            if (loadingMore){
                loadMoreText.setVisibility(View.VISIBLE);
                loadMoreText.setText("正在加载...");
            }else{
                loadMoreText.setText("加载完成!");
                loadMoreText.setVisibility(View.GONE);
            }
        }
    }

    class PatientHolder extends BaseHolder {
        protected TextView name; // 姓名
        protected ImageView sex; // 性别
        protected TextView age; //年龄
        protected TextView checkTime; //检查时间
        protected TextView checkNum; //检查编号
        protected ImageView reportFlag; //报告
        protected ImageView favorButton; //收藏
        protected TextView hospitalName; // 医院名称
        protected TextView checkBody; // 检查部位
        protected TextView checkItem; // 检查项目
        protected TextView clinicSource; // 就诊来源
        protected TextView modality; // 影像类型
        protected TextView visitStatus; // 随访
        protected TextView yinYang; //阴阳
        protected TextView infection; //传染
        private LinearLayout hospitalLayout;
        /**
         * The entry last bound to this row; the favor and row click handlers read it when tapped,
         * so they always act on the current entry of a recycled row.
         */
        private SeriesEntity entity;
        protected PatientHolder(View view) {
            super(view);
            name = view.findViewById(R.id.pat_name);
            sex = view.findViewById(R.id.pat_sex);
            age = view.findViewById(R.id.pat_age);
            checkNum = view.findViewById(R.id.pat_checkNum);
            checkTime = view.findViewById(R.id.pat_checkTime);
            hospitalLayout = view.findViewById(R.id.comment_hosptial_v);
            hospitalName = view.findViewById(R.id.pat_hospitalName);
            checkBody = view.findViewById(R.id.pat_checkBody);
            checkItem = view.findViewById(R.id.pat_checkItem);
            clinicSource = view.findViewById(R.id.pat_jiuz);
            modality = view.findViewById(R.id.pat_imgtype);
            yinYang = view.findViewById(R.id.pat_yinyang);
            visitStatus = view.findViewById(R.id.pat_sui);
            infection = view.findViewById(R.id.pat_chuanran);
            reportFlag = view.findViewById(R.id.pat_report);
            favorButton = view.findViewById(R.id.pat_fovar);
            favorButton.setVisibility(View.VISIBLE);
            // Attached once per holder, not per bind, which works because entity and getPosition
            // are read at click time.
            favorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (favorListener != null){
                        favorListener.onFavorClick(entity.getFavor() == 0,entity,getPosition());
                    }
                }
            });
        }
        /**
         * position is not used; the entry bound in bind decides what opens.
         */
        protected void openPatientInfo(int position) {
            if (entity == null){
                return;
            }
            Log.d(TAG,"----88880000000000888888--------"+entity.getFavorClassifyIds()+entity.getPatName()+String.valueOf(entity.getFavor()));
            PatientInfoActivity.start(activity,entity,null,false,true,true,true);
        }
        protected void bind(int position) {
            if (items.size() == 0) {
                return;
            }
            // Display switches are read from preferences on every bind, all defaulting to true, so
            // a settings change shows on the next rebind without a new adapter.
            Boolean patSex = PrefsUtils.getBoolean("list_patSex", true);
            Boolean patAge = PrefsUtils.getBoolean("list_patAge", true);
            Boolean checkHospital = PrefsUtils.getBoolean("list_checkHospital", true);
            Boolean patNum = PrefsUtils.getBoolean("list_patNum", true);
            Boolean checkNums = PrefsUtils.getBoolean("list_checkNum", true);
            Boolean checkBodys = PrefsUtils.getBoolean("list_checkBody", true);
            Boolean checkItems = PrefsUtils.getBoolean("list_checkItem", true);
            // A new listener on each bind; it goes through openPatientInfo, which reads the entity
            // field.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPatientInfo(position);
                }
            });
            // Shifted by one for the header row; bind is only reached for rows 1 to size, so the
            // index stays in range.
            entity = items.get(position -1);
            this.name.setText(entity.getPatName());  //姓名
            // The tag is shown only for a non-empty modality, and hidden otherwise so a recycled
            // row does not keep an old value.
            if (entity.getModality() != null && !TextUtils.isEmpty(entity.getModality())) {
                modality.setVisibility(View.VISIBLE);
                modality.setText(entity.getModality());
            }else{
                modality.setVisibility(View.GONE);
            }
            // Empty time, hospital and number show blank after their labels, while empty body part
            // and item show "-".
            this.checkTime.setText("检查时间:  "+(StringUtils.isEmpty(entity.getStudyTime())? "" : entity.getStudyTime())); //检查时间
            this.hospitalName.setText((StringUtils.isEmpty(entity.getHospitalName())? "" : entity.getHospitalName())); //医院名称
            this.checkNum.setText("检查编号:  "+(StringUtils.isEmpty(entity.getStudyNo())? "" : entity.getStudyNo())); //检查编号
            this.checkBody.setText("检查部位:  "+(StringUtils.isEmpty(entity.getCheckPart())? "-" : entity.getCheckPart())); // 检查部位
            this.checkItem.setText("检查项目:  "+(StringUtils.isEmpty(entity.getCheckItem()) ? "-" : entity.getCheckItem())); //检查项目
            if (checkNums){
                checkNum.setVisibility(View.VISIBLE);
            }else {
                checkNum.setVisibility(View.GONE);
            }
            if (checkBodys){
                checkBody.setVisibility(View.VISIBLE);
            }else {
                checkBody.setVisibility(View.GONE);
            }
            if (checkItems){
                this.checkItem.setVisibility(View.VISIBLE);
            }else {
                this.checkItem.setVisibility(View.GONE);
            }
            if (checkHospital){
                this.hospitalLayout.setVisibility(View.VISIBLE);
            }else {
                this.hospitalLayout.setVisibility(View.GONE);
            }
            // The text starts as 未知. An empty gender hides the icon and keeps 未知. M/男 and F/女 show
            // an icon and clear the text. O/其他 gives 其他, U/未知 keeps 未知, and any other code clears
            // it, all with the icon hidden.
            String sex = "未知";
            String gender = entity.getPatGender(); //性别
                if (StringUtils.isEmpty(gender)) {
                this.sex.setVisibility(View.GONE);
            } else if ((gender.equals("M")) || (gender.equals("男"))) {
                this.sex.setImageResource(R.mipmap.comment_adpter_ageny_m);
                this.sex.setVisibility(View.VISIBLE);
                sex = "";
            } else if ((gender.equals("F")) || (gender.equals("女"))) {
                this.sex.setImageResource(R.mipmap.comment_adpter_ageny_f);
                this.sex.setVisibility(View.VISIBLE);
                sex = "";
            } else {
                this.sex.setVisibility(View.GONE);
                if ((gender.equals("O") ) || (gender.equals("其他"))) {
                    sex ="其他";
                }else if (!(gender.equals("U")) && !(gender.equals("未知"))){
                    sex = "";
                }
            }
            // With the sex switch off, both the icon and the sex text are dropped, whatever the
            // gender.
            if (!patSex){
                this.sex.setVisibility(View.GONE);
                sex = "";
            }
            String ages = "";
            ages = entity.getPatAge(); //年龄
            if (!patAge){
                ages = "";
            }
            // Sex text and age share the age view. Gender U with age "45" shows "未知  45", gender M
            // with age "30" shows "30", and an empty gender with no age shows "未知". The view is
            // hidden only when both are empty.
            if (StringUtils.isEmpty(ages) && StringUtils.isEmpty(sex)){
                this.age.setVisibility(View.GONE);
            }else{
                if (!(StringUtils.isEmpty(ages)) && !(StringUtils.isEmpty(sex))){
                    sex = sex +"  "+ ages;
                }else if (!(StringUtils.isEmpty(ages))){
                    sex = ages;
                }
                // 性别 + 年龄
                this.age.setText(sex);
                this.age.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(entity.getVisitsStatus())){
                // Only status "1" or "2" shows the 随 tag; anything else, or an empty status, hides
                // it.
                if (entity.getVisitsStatus().equals("1") || entity.getVisitsStatus().equals("2")){
                    visitStatus.setVisibility(View.VISIBLE);
                    visitStatus.setText("随");
                }else{
                    visitStatus.setVisibility(View.GONE);
                }
            }else {
                visitStatus.setVisibility(View.GONE);
            }
            // The first character is the 阴/阳 flag (1 gives 阳, 0 gives 阴) and the second is the
            // infection flag (1 shows 传染). For example, "11" shows 阳 and 传染, and "0" shows only 阴.
            // Both tags start hidden, so a recycled row never keeps tags the new row does not set.
            this.yinYang.setVisibility(View.GONE);
            this.infection.setVisibility(View.GONE);
            // Characters after the second are ignored, so "105" shows 阳 without 传染. If the first
            // character is neither 0 nor 1, the 阴/阳 tag stays hidden from the reset above.
            if (!StringUtils.isEmpty(entity.getAttributes())){ //阴阳和传染
                if (entity.getAttributes().length() >= 2){
                    String yinyang = entity.getAttributes().substring(0,1);
                    String chuanran = entity.getAttributes().substring(1,2);
                    if (yinyang.equals("1")){
                        this.yinYang.setVisibility(View.VISIBLE);
                        this.yinYang.setText("阳");
                    }else if(yinyang.equals("0")){
                        this.yinYang.setVisibility(View.VISIBLE);
                        this.yinYang.setText("阴");
                    }
                    if (chuanran.equals("1")){
                        this.infection.setVisibility(View.VISIBLE);
                        this.infection.setText("传染");
                    }else{
                        this.infection.setVisibility(View.GONE);
                    }
                }else if (entity.getAttributes().length() == 1){
                    if (entity.getAttributes().trim().equals("1")){
                        this.yinYang.setVisibility(View.VISIBLE);
                        this.yinYang.setText("阳");
                    }else if (entity.getAttributes().trim().equals("0")){
                        this.yinYang.setVisibility(View.VISIBLE);
                        this.yinYang.setText("阴");
                    }else{
                        this.yinYang.setVisibility(View.GONE);
                        this.infection.setVisibility(View.GONE);
                    }
                }else{
                    this.yinYang.setVisibility(View.GONE);
                    this.infection.setVisibility(View.GONE);
                }
            }else {
                this.yinYang.setVisibility(View.GONE);
                this.infection.setVisibility(View.GONE);
            }
            // Favor 0 shows the empty icon and any other value the filled one; the payload path
            // draws the same pair of icons.
            if (entity.getFavor() == 0){
                favorButton.setImageResource(R.mipmap.check_list_uncollect);
            }else{
                favorButton.setImageResource(R.mipmap.check_list_collect);
            }
            int appflag = entity.getRpFlag(); //报告
            int pacsflag = entity.getPacsReport();   //报告
            // Either report flag set to 1 shows the marker. INVISIBLE rather than GONE keeps its
            // space, so the row layout does not shift between rows with and without a report.
            if (appflag == 1 || pacsflag == 1) {
                Logger.d(TAG,"isReport");
                this.reportFlag.setVisibility(View.VISIBLE);
            } else {
                Logger.d(TAG,"not isReport");
                this.reportFlag.setVisibility(View.INVISIBLE);
            }
            // The list_patNum switch controls the clinic-source tag; its content below is still
            // filled in while it is hidden.
            if (patNum) {
                clinicSource.setVisibility(View.VISIBLE);
            } else {
                clinicSource.setVisibility(View.GONE);
            }
                // Codes 1 to 6 map to their own background and label (1 门诊, 2 住院, 3 新生儿, 4 体检, 5
                // 急诊, 6 住院急诊), and an empty or unknown code uses the seventh background with 其他.
                // The text color is the same in every case.
                if (StringUtils.isEmpty(entity.getClinicSource())){
                    clinicSource.setBackground(activity.getResources().getDrawable(R.drawable.clinic_source_checktype_7));
                    clinicSource.setText("其他");
                    clinicSource.setTextColor(activity.getResources().getColor(R.color.setting_item_normal));
                }else if(entity.getClinicSource().equals("1")){
                    clinicSource.setBackground(activity.getResources().getDrawable(R.drawable.clinic_source_checktype_1));
                    clinicSource.setText("门诊");
                    clinicSource.setTextColor(activity.getResources().getColor(R.color.setting_item_normal));
                }else if (entity.getClinicSource().equals("2")){
                    clinicSource.setBackground(activity.getResources().getDrawable(R.drawable.clinic_source_checktype_2));
                    clinicSource.setText("住院");
                    clinicSource.setTextColor(activity.getResources().getColor(R.color.setting_item_normal));
                }else if (entity.getClinicSource().equals("3")){
                    clinicSource.setBackground(activity.getResources().getDrawable(R.drawable.clinic_source_checktype_3));
                    clinicSource.setText("新生儿");
                    clinicSource.setTextColor(activity.getResources().getColor(R.color.setting_item_normal));
                }else if (entity.getClinicSource().equals("4")){
                    clinicSource.setBackground(activity.getResources().getDrawable(R.drawable.clinic_source_checktype_4));
                    clinicSource.setText("体检");
                    clinicSource.setTextColor(activity.getResources().getColor(R.color.setting_item_normal));
                }else if (entity.getClinicSource().equals("5")){
                    clinicSource.setBackground(activity.getResources().getDrawable(R.drawable.clinic_source_checktype_5));
                    clinicSource.setText("急诊");
                    clinicSource.setTextColor(activity.getResources().getColor(R.color.setting_item_normal));
                }else if (entity.getClinicSource().equals("6")){
                    clinicSource.setBackground(activity.getResources().getDrawable(R.drawable.clinic_source_checktype_6));
                    clinicSource.setText("住院急诊");
                    clinicSource.setTextColor(activity.getResources().getColor(R.color.setting_item_normal));
                }else{
                    clinicSource.setBackground(activity.getResources().getDrawable(R.drawable.clinic_source_checktype_7));
                    clinicSource.setText("其他");
                    clinicSource.setTextColor(activity.getResources().getColor(R.color.setting_item_normal));
                }
        }
    }
}
