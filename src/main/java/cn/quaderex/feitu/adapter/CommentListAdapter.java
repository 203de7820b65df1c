/*
 * Binds each SeriesEntity to one row of a study list through BaseQuickAdapter. convert fills the
 * shared patient fields first: name, study number, time, hospital, modality, the gender icon, the
 * age label, the clinic-source badge and the tag views. It then uses viewType to pick the row's
 * tail: a favorite toggle, or a status badge painted by one of the three bind helpers. Rows are
 * recycled, so most branches set visibility both ways rather than only showing views. A click on
 * the favorite icon is only forwarded to FavorClickListener with the entity and row position; the
 * adapter never changes the entity itself.
 */
package cn.quaderex.feitu.adapter;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaderex.common2.util.DensityUtils;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.util.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.feituapp.R;

import java.util.List;

public class CommentListAdapter extends BaseQuickAdapter<SeriesEntity, BaseViewHolder> {

    /**
     * May be null; favorite clicks are then ignored.
     */
    private FavorClickListener favorListener;
    /**
     * In favorite mode (viewType 0) the star is shown only while this is true.
     */
    private boolean showFavor = true;

    //列表类型：0显示收藏，1报告状态，2诊断申请状态，其他为诊断进度
    private int viewType = 0;

    public CommentListAdapter(int layoutResId, List<SeriesEntity> data) {
        super(layoutResId, data);
    }

    public  void setShowFavor(boolean showFavor){
        this.showFavor = showFavor;
    }

    /**
     * Only rows bound after this call use the new type; rows already on screen keep their layout
     * until they are rebound.
     */
    public  void setViewType(int type){
        this.viewType = type;
    }

    public boolean isShowFavor(){ return showFavor; }

    /**
     * Maps entity.getStatus() to a label and color, then applies the color to both the text and a
     * 1dp stroke on the view's background. For example, status 0 with draftFlag "1" shows 报告中 in
     * status_2 color, while status 0 without a draft shows 未报告 in status_1 color.
     */
    private void bindReportStatus(final TextView tvStatus, SeriesEntity entity) {
        String description = "已报告";
        String draftFlag = entity.getDraftFlag();
        int color = 0;
        switch (entity.getStatus()) {
            case 0://待报告状态
                color = getRecyclerView().getContext().getResources().getColor(R.color.commeent_pacs_status_1);
                description = "未报告";
                // Only the exact string "1" counts as a draft; a null or any other value keeps
                // 未报告.
                if (!StringUtils.isEmpty(draftFlag) && draftFlag.equals("1")) {//有草稿
                    color = getRecyclerView().getContext().getResources().getColor(R.color.commeent_pacs_status_2);
                    description = "报告中";
                }
                break;
            case 1://	报告中
                color = getRecyclerView().getContext().getResources().getColor(R.color.commeent_pacs_status_2);
                description = "报告中";
                break;
            // The label is only reassigned for an interim report, so every other status-2 row
            // keeps the initial 已报告 text.
            case 2://已报告
                if (entity.getInterimReport() != null){
                    if (entity.getInterimReport().equals("1")){
                        color = getRecyclerView().getContext().getResources().getColor(R.color.commeent_pacs_status_1);
                        description = "临时报告";
                    }else {
                        color = getRecyclerView().getContext().getResources().getColor(R.color.commeent_pacs_status_3);
                    }
                }else {
                    color = getRecyclerView().getContext().getResources().getColor(R.color.commeent_pacs_status_3);
                }

                break;
            case 3:
                //审核中
                color = getRecyclerView().getContext().getResources().getColor(R.color.commeent_pacs_status_4);
                description = "审核中";
                break;
            case 4:
            case 5:
                color = getRecyclerView().getContext().getResources().getColor(R.color.commeent_pacs_status_5);
                description = "已审核";
                break;
            case 8: //已回退
                color = getRecyclerView().getContext().getResources().getColor(R.color.commeent_pacs_status_1);
                description = "已回退";
                break;
            // The color stays 0, so the text and stroke are painted with a zero int color, which
            // is fully transparent in ARGB.
            default:
                description = "";
                break;
        }

        // The view's background must be a GradientDrawable, or this cast throws
        // ClassCastException.
        GradientDrawable bg = (GradientDrawable) tvStatus.getBackground();
        tvStatus.setText(description);
        tvStatus.setTextColor(color);
        bg.setStroke(DensityUtils.dp2px(mContext, 1.0F), color);
    }

    public void setFavorListener(FavorClickListener favorListener) {
        this.favorListener = favorListener;
    }

    /**
     * Fields are bound in a fixed order. The tag views set in the middle may be hidden again by
     * the viewType branch further down, so that branch must stay after the tag code.
     */
    @Override
    protected void convert(final BaseViewHolder helper, final SeriesEntity entity) {
        //姓名
        helper.setText(R.id.pat_name, StringUtils.isEmpty( entity.getPatName()) ? "" : entity.getPatName());//姓名
        //检查编号
        helper.setText(R.id.pat_checkNum,"检查编号: " + (StringUtils.isEmpty(entity.getStudyNo())? "" :entity.getStudyNo() ));//检查编号
        //检查时间
        helper.setText(R.id.pat_checkTime,"检查时间: " + (StringUtils.isEmpty(entity.getStudyTime())? "" :entity.getStudyTime() ));//检查时间
        //医院名称
        String hospitalName = "";
        // Diagnosis-application rows always get the remote prefix, even when the hospital name is
        // empty, in which case the prefix alone is shown.
        if (viewType == 2){//展示远程字样
            if (!StringUtils.isEmpty(entity.getHospitalName())){
                hospitalName = "【远程】" + entity.getHospitalName();
            }else {
                hospitalName = "【远程】";
            }

        }else {
            hospitalName = (StringUtils.isEmpty(entity.getHospitalName())? "" : entity.getHospitalName());
        }
        helper.setText(R.id.pat_hospitalName,hospitalName);//医院
        //检查项目
        helper.setText(R.id.pat_imgtype,(StringUtils.isEmpty(entity.getModality()) ? "" : entity.getModality()));//检查项目
        //性别
        String gender = (StringUtils.isEmpty(entity.getPatGender())? "" : entity.getPatGender());

        // "M"/"男" and "F"/"女" pick the male or female icon; any other value, including empty,
        // hides the icon.
        ImageView genderIcon = helper.getView(R.id.pat_sex);
        if (gender.equals("M") || gender.equals("男")){
            genderIcon.setImageResource(R.mipmap.comment_adpter_ageny_m);
            genderIcon.setVisibility(View.VISIBLE);
        } else if (gender.equals("F") || gender.equals("女")){
            genderIcon.setImageResource(R.mipmap.comment_adpter_ageny_f);
            genderIcon.setVisibility(View.VISIBLE);
        } else {
            genderIcon.setVisibility(View.GONE);
        }

        //判断性别
        String genderCode;
        // Only "other" and "unknown" genders get a text label; male and female are shown by the
        // icon instead, so their genderCode is empty.
        if (gender.equals("O") || gender.equals("其他")){
            genderCode = "其他";
        }else if (gender.equals("U") || gender.equals("未知")){
            genderCode = "未知";
        }else {
            genderCode = "";
        }
        //年龄
        String age = (StringUtils.isEmpty(entity.getPatAge())? "" : entity.getPatAge());
        TextView pat_age = helper.getView(R.id.pat_age);
        // Four cases: both values empty hides the label. Both present are joined with two spaces,
        // e.g. gender "O" and age "45岁" give "其他  45岁". Otherwise whichever value is present is
        // shown alone.
        if (StringUtils.isEmpty(age) && StringUtils.isEmpty(genderCode)){
            pat_age.setVisibility(View.GONE);
        }else if (!StringUtils.isEmpty(age) && !StringUtils.isEmpty(genderCode)){
            pat_age.setText(genderCode +"  "+age);
            pat_age.setVisibility(View.VISIBLE);
        }else {
            if (!StringUtils.isEmpty(age)){
                pat_age.setText(age);
            }else {
                pat_age.setText(genderCode);
            }
            pat_age.setVisibility(View.VISIBLE);
        }


        //就诊来源 （字典，1门诊2住院3新生儿4体检5急诊6住院急诊7其他）
        TextView jiuz = helper.getView(R.id.pat_jiuz);
        // An empty source and any code outside 1–6 both fall to the 其他 badge; all branches use the
        // same text color and differ only in background and label.
        if (StringUtils.isEmpty(entity.getClinicSource())){
            jiuz.setBackground(mContext.getResources().getDrawable(R.drawable.clinic_source_checktype_7));//7其它
            jiuz.setText("其他");
            jiuz.setTextColor(mContext.getResources().getColor(R.color.setting_item_normal));
        }else {
            if (entity.getClinicSource().equals("1")){//门诊
                jiuz.setBackground(mContext.getResources().getDrawable(R.drawable.clinic_source_checktype_1));//1门诊
                jiuz.setText("门诊");
                jiuz.setTextColor(mContext.getResources().getColor(R.color.setting_item_normal));
            }else if (entity.getClinicSource().equals("2")){//住院
                jiuz.setBackground(mContext.getResources().getDrawable(R.drawable.clinic_source_checktype_2));
                jiuz.setText("住院");
                jiuz.setTextColor(mContext.getResources().getColor(R.color.setting_item_normal));
            }else if (entity.getClinicSource().equals("3")){//新生儿
                jiuz.setBackground(mContext.getResources().getDrawable(R.drawable.clinic_source_checktype_3));
                jiuz.setText("新生儿");
                jiuz.setTextColor(mContext.getResources().getColor(R.color.setting_item_normal));
            }else if (entity.getClinicSource().equals("4")){//体检
                jiuz.setBackground(mContext.getResources().getDrawable(R.drawable.clinic_source_checktype_4));
                jiuz.setText("体检");
                jiuz.setTextColor(mContext.getResources().getColor(R.color.setting_item_normal));
            }else if (entity.getClinicSource().equals("5")){//急诊
                jiuz.setBackground(mContext.getResources().getDrawable(R.drawable.clinic_source_checktype_5));
                jiuz.setText("急诊");
                jiuz.setTextColor(mContext.getResources().getColor(R.color.setting_item_normal));
            }else if (entity.getClinicSource().equals("6")){//住院急诊
                jiuz.setBackground(mContext.getResources().getDrawable(R.drawable.clinic_source_checktype_6));
                jiuz.setText("住院急诊");
                jiuz.setTextColor(mContext.getResources().getColor(R.color.setting_item_normal));
            }else {
                jiuz.setBackground(mContext.getResources().getDrawable(R.drawable.clinic_source_checktype_7));//7其它
                jiuz.setText("其他");
                jiuz.setTextColor(mContext.getResources().getColor(R.color.setting_item_normal));
            }

        }

        //随访
        TextView pat_sui = helper.getView(R.id.pat_sui);
        TextView pat_yinyang = helper.getView(R.id.pat_yinyang);
        TextView pat_chuanran = helper.getView(R.id.pat_chuanran);

        // The follow-up tag is shown only for status "1" or "2"; empty or other values hide it.
        if (!StringUtils.isEmpty(entity.getVisitsStatus())){
            if (!entity.getVisitsStatus().equals("1") && !entity.getVisitsStatus().equals("2")){
                pat_sui.setVisibility(View.GONE);
            }else {
                pat_sui.setVisibility(View.VISIBLE);
                pat_sui.setText("随");
            }
        }else {
            pat_sui.setVisibility(View.GONE);
        }
        // Attributes are read by position: the first character is the positive/negative flag and
        // the second the infectious flag. For example, "12" shows 阳 and hides the infectious tag,
        // and "21" shows 阴 and 传染.
        String yinyangchuanran = entity.getAttributes();
        // Both tags start hidden, so a recycled row never keeps tags the new row does not set.
        pat_yinyang.setVisibility(View.GONE);
        pat_chuanran.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(yinyangchuanran)){
            if (yinyangchuanran.length() >= 2){
                String yang = yinyangchuanran.substring(0,1);
                String chuanran = yinyangchuanran.substring(1,2);

                if (yang.equals("1")){
                    pat_yinyang.setVisibility(View.VISIBLE);
                    pat_yinyang.setText("阳");
                }else if (yang.equals("2")){
                    pat_yinyang.setVisibility(View.VISIBLE);
                    pat_yinyang.setText("阴");
                }

                if (chuanran.equals("1")){
                    pat_chuanran.setVisibility(View.VISIBLE);
                    pat_chuanran.setText("传染");
                }else {
                    pat_chuanran.setVisibility(View.GONE);
                }
            }else if (yinyangchuanran.length() == 1){
                // A single character carries only the positive/negative flag; it is trimmed before
                // comparing, and any value other than "1" or "2" hides both tags.
                if (yinyangchuanran.trim().equals("1")){
                    pat_yinyang.setVisibility(View.VISIBLE);
                    pat_yinyang.setText("阳");
                }else if (yinyangchuanran.trim().equals("2")){
                    pat_yinyang.setVisibility(View.VISIBLE);
                    pat_yinyang.setText("阴");
                }else {
                    pat_yinyang.setVisibility(View.GONE);
                    pat_chuanran.setVisibility(View.GONE);
                }
            }else {
                pat_yinyang.setVisibility(View.GONE);
                pat_chuanran.setVisibility(View.GONE);
            }
        }else {
            pat_yinyang.setVisibility(View.GONE);
            pat_chuanran.setVisibility(View.GONE);
        }

        ImageView pat_fovar = helper.getView(R.id.pat_fovar);
        TextView pat_report_status = helper.getView(R.id.pat_report_status);  //报告状态

        // Favorite mode shows the toggle icon: favor 0 gets the uncollected image, any other value
        // the collected one.
        if (viewType == 0){//展示收藏，隐藏报告状态
            pat_fovar.setVisibility(showFavor ? View.VISIBLE : View.GONE);
            pat_report_status.setVisibility(View.GONE);
            if (entity.getFavor() == 0){//0未收藏，1已收藏
                pat_fovar.setImageResource(R.mipmap.check_list_uncollect);
            }else {
                pat_fovar.setImageResource(R.mipmap.check_list_collect);
            }
            pat_fovar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes true when the entity is currently not a favorite, i.e. the state
                    // being requested. The position is read at click time, so it reflects the
                    // row's position after any reordering.
                    if (favorListener != null) {
                        favorListener.onFavorClick(entity.getFavor() == 0, entity, helper.getLayoutPosition());
                    }
                }
            });
        }else if (viewType == 1){//展示报告状态，隐藏收藏
            pat_report_status.setVisibility(View.VISIBLE);
            bindReportStatus(pat_report_status,entity);
            pat_fovar.setVisibility(View.GONE);
        }else if ( viewType == 2 ){//展示诊断申请状态，隐藏收藏
            // Application rows also control the hospital layout and urgent icon, then hide all
            // tags set above regardless of the entity's values.
            LinearLayout llComment = helper.getView(R.id.comment_hosptial_v);
            ImageView urgentImageView = helper.getView(R.id.pat_urgent);
            pat_report_status.setVisibility(View.VISIBLE);
            bindDiagnosisState(pat_report_status,urgentImageView,llComment,entity);

            pat_fovar.setVisibility(View.GONE);
            pat_sui.setVisibility(View.GONE);
            pat_yinyang.setVisibility(View.GONE);
            pat_chuanran.setVisibility(View.GONE);
        }else { //展示诊断进度，隐藏收藏及标签
            // Any viewType other than 0, 1 or 2 lands here and shows diagnosis progress with all
            // tags hidden.
            pat_report_status.setVisibility(View.VISIBLE);
            bindReportState(pat_report_status,entity);

            pat_fovar.setVisibility(View.GONE);
            pat_sui.setVisibility(View.GONE);
            pat_yinyang.setVisibility(View.GONE);
            pat_chuanran.setVisibility(View.GONE);
        }


        //报告标识
        ImageView pat_report = helper.getView(R.id.pat_report);
        // The report badge shows when either flag is 1; INVISIBLE keeps its space so the row
        // layout does not shift.
        int rpFlag = entity.getRpFlag();
        int pacsReportFlag = entity.getPacsReport();
        if (rpFlag == 1 || pacsReportFlag ==1){
            Logger.d("CommentImgListAdapter","isReport");
            pat_report.setVisibility(View.VISIBLE);
        }else {
            Logger.d("CommentImgListAdapter","not isReport");
            pat_report.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 设置诊断申请状态
     * @param pat_report_status         报告
     * @param llComment                 医院所在布局
     * @param comentUrgent              急诊
     */
    private void bindDiagnosisState(TextView pat_report_status, ImageView comentUrgent,LinearLayout llComment,SeriesEntity entity){
        // States 1–6 all collapse to 已申请 and 7 is 已完成. An unknown state leaves the text empty, so
        // the badge becomes INVISIBLE further down but still gets the status_2 stroke color.
        String statusDescription = "";
        int color = 0;

        int diagnosisState = entity.getDiagnosisState();
        switch (diagnosisState){
            case 0:{
                statusDescription = "未申请";
                color = mContext.getResources().getColor(R.color.commeent_status_1);
            }
            break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:{
                statusDescription = "已申请";
                color = mContext.getResources().getColor(R.color.commeent_status_2);
            }
            break;
            case 7:{
                statusDescription = "已完成";
                color = mContext.getResources().getColor(R.color.commeent_status_text);
            }
            break;
            default:{
                color = mContext.getResources().getColor(R.color.commeent_status_2);
            }
        }
        // For a completed application the background is replaced before the stroke is set, so the
        // cast below acts on the new drawable and the stroke uses the separate status_b color
        // rather than the text color.
        if (entity.getDiagnosisState() == 7){
            llComment.setVisibility(View.VISIBLE);
            pat_report_status.setVisibility(View.VISIBLE);
            pat_report_status.setText(statusDescription);
            pat_report_status.setTextColor(color);
            pat_report_status.setBackground(mContext.getDrawable(R.drawable.comment_status_bg));
            int c = mContext.getResources().getColor(R.color.commeent_status_b);
            GradientDrawable bg = (GradientDrawable)pat_report_status.getBackground();
            bg.setStroke(DensityUtils.dp2px(mContext, 1.0F),c);
        }else {
            //未申请时隐藏医院信息
            if (entity.getDiagnosisState() == 0){
                llComment.setVisibility(View.GONE);
            }else {
                llComment.setVisibility(View.VISIBLE);
            }
            // Other states keep the current background, which must already be a GradientDrawable
            // for this cast to work.
            GradientDrawable bg = (GradientDrawable) pat_report_status.getBackground();
            if (TextUtils.isEmpty(statusDescription)) {
                pat_report_status.setVisibility(View.INVISIBLE);
            } else {
                pat_report_status.setVisibility(View.VISIBLE);
            }
            pat_report_status.setText(statusDescription);
            pat_report_status.setTextColor(color);
            bg.setStroke(DensityUtils.dp2px(mContext, 1.0F), color);
        }
        // The urgent icon follows isUrgent in every state, independent of the status text.
        if (entity.isUrgent()){
            comentUrgent.setVisibility(View.VISIBLE);
        }else {
            comentUrgent.setVisibility(View.GONE);
        }
    }

    /**
     * 设置诊断进度状态
     */
    private void bindReportState(final TextView tvStatus, SeriesEntity entity) {
        // Diagnosis progress uses codes 1–7 and 10. For example, state 4 gives 审核中 with a status_4
        // text and stroke, while a state such as 0 or 8 leaves the text empty and the badge
        // invisible.
        String statusDescription = "";
        int color = 0;
        switch (entity.getDiagnosisState()) {
            case 1:
                statusDescription = "未报告";
                color = mContext.getResources().getColor(R.color.commeent_status_1);
                break;
            case 2:    //报告中
                statusDescription = "报告中";
                color = mContext.getResources().getColor(R.color.commeent_status_4);
                break;
            case 3:    //已报告
                statusDescription = "已报告";
                color = mContext.getResources().getColor(R.color.commeent_status_3);
                break;
            case 4:    //审核中
                statusDescription = "审核中";
                color = mContext.getResources().getColor(R.color.commeent_status_4);
                break;
            case 5:    //已审核
                statusDescription = "已审核";
                color = mContext.getResources().getColor(R.color.commeent_status_2);
                break;
            case 6:    //新申请
                statusDescription = "新申请";
                color = mContext.getResources().getColor(R.color.commeent_status_1);
                break;
            case 7:    //已签发
                statusDescription = "已签发";
                color = mContext.getResources().getColor(R.color.commeent_status_text);
                break;
            case 10: //已转诊
                statusDescription = "已转诊";
                color = mContext.getResources().getColor(R.color.commeent_status_text);
                break;
            default:
                color = mContext.getResources().getColor(R.color.commeent_status_text);
                break;
        }
        // Issued (7) and transferred (10) rows get the replacement background, status_text for the
        // text and status_b for the stroke, so the color chosen in the switch is not used here.
        if (entity.getDiagnosisState() == 7 || entity.getDiagnosisState() == 10) {
            int c = mContext.getResources().getColor(R.color.commeent_status_text);
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(statusDescription);
            tvStatus.setTextColor(c);
            tvStatus.setBackground(mContext.getDrawable(R.drawable.comment_status_bg));
            int b = mContext.getResources().getColor(R.color.commeent_status_b);
            GradientDrawable bg = (GradientDrawable)tvStatus.getBackground();
            bg.setStroke(DensityUtils.dp2px(mContext, 1.0F),b);
        } else {
            // Other states reuse the existing background, so it must be a GradientDrawable; the
            // stroke matches the text color chosen above.
            GradientDrawable bg = (GradientDrawable) tvStatus.getBackground();
            if (TextUtils.isEmpty(statusDescription)) {
                tvStatus.setVisibility(View.INVISIBLE);
            } else {
                tvStatus.setVisibility(View.VISIBLE);
            }
            tvStatus.setText(statusDescription);
            tvStatus.setTextColor(color);
            bg.setStroke(DensityUtils.dp2px(mContext, 1.0F), color);
        }
    }

    /**
     * isFavor is true when the clicked entity currently has favor 0, meaning the click asks to add
     * it; the listener is responsible for updating the entity and the row.
     */
    public interface FavorClickListener {
        void onFavorClick(boolean isFavor, SeriesEntity entity, int position);
    }

}
