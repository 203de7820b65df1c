/*
 * Lets the user pick a hospital and an attention classify as search filters, saves both to
 * SearchPreferences and returns their names to the calling fragment. initViews asks the presenter
 * for the hospital list. onHospitalListLoaded then restores the saved hospital, from that list or
 * from the user's area hospitals, and requests the hospital's classify list. A hospital change
 * from the hospital popup or the area picker clears the classify and reloads its list.
 * onClassifyListLoaded restores the saved classify only when restoreSavedHospital has set
 * needRestore; otherwise it clears the classify fields.
 */
package cn.quaderex.feitu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.listener.OnClassifySelectListener;
import cn.quaderex.listener.OnHospitalSelectListener;
import cn.quaderex.feitu.mvp.presenter.SearchAttentPresenter;
import cn.quaderex.feitu.mvp.view.SearchAttentView;
import cn.quaderex.feitu.presenter.contract.SearchAttentPresenterContract;
import cn.quaderex.feitu.user.UserInfoBean;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.feitu.view.AreaHospitalPicker;
import cn.quaderex.util.StringUtils;
import cn.quaderex.model.entity.AttentionClassifyModel;
import cn.quaderex.model.entity.SearchHospitalBean;
import cn.quaderex.overlay.SearchPreferences;
import cn.quaderex.view.ClassifyPopup;
import cn.quaderex.view.HospitalPickerPopup;

import com.example.administrator.feituapp.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAttentActivity extends BaseActivity implements View.OnClickListener, SearchAttentView {
    private static final String TAG = SearchAttentActivity.class.getSimpleName();


    /**
     * Created on first use and reused, keeping its one listener.
     */
    private AreaHospitalPicker areaPicker;
    private ClassifyPopup classifyPopup;
    private View rootView;
    private LinearLayout areaLayout;
    private TextView hospitalView, attentTypeView, areaText;
    /**
     * zoneName and hospital hold the current area selection and are handed back to the area picker
     * each time it opens.
     */
    private String zoneName;
    private SearchHospitalBean hospital;
    private List<SearchHospitalBean> hospitalList = new ArrayList<>();
    private List<AttentionClassifyModel> classifyList = new ArrayList<>();
    /**
     * Position in hospitalList, passed to the hospital popup when it opens.
     */
    private int hospitalIndex = 0;
    private int classifyIndex;
    /**
     * An empty hospitalCode means no hospital is chosen; searching and opening the classify picker
     * both refuse to continue then.
     */
    private String hospitalCode = "";
    private String hospitalName = "";
    private String classifyName = "";
    private String classifyId = "";
    private SearchAttentPresenterContract presenter;
    /**
     * Set only by restoreSavedHospital, then cleared by the next onClassifyListLoaded.
     */
    private Boolean needRestore = false;

    /**
     * Clears only the classify; the chosen hospital and its loaded classify list stay.
     */
    private void reset() {
        attentTypeView.setText("");
        classifyIndex = 0;
        classifyId = "";
        classifyName = "";
    }

    private void initViews() {
        rootView = findViewById(R.id.root_view);
        findViewById(R.id.bt_close).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.clear_btn).setOnClickListener(this);
        areaLayout = findViewById(R.id.ll_select_area_parent);
        areaText = findViewById(R.id.tv_select_area);
        hospitalView = findViewById(R.id.select_hospital);
        attentTypeView = findViewById(R.id.tv_attent_type);
        hospitalView.setOnClickListener(this);
        attentTypeView.setOnClickListener(this);
        areaLayout.setOnClickListener(this);

        presenter = new SearchAttentPresenter(this, this);
        // The saved hospital is restored in restoreSavedHospital once this list has loaded.
        presenter.loadHospitalList();

        // The area row is shown only when the user has at least one area hospital.
        UserInfoBean userInfoBean = UserShared.getUserInfo(this);
        if (userInfoBean.getAreaHospitals().size() > 0) {
            areaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the saved hospital up in the loaded plain list first. When no match is found there,
     * the area hospital lists are searched instead.
     */
    private void restoreSavedHospital() {
        // For example, if the saved code matches the third item of hospitalList, hospitalIndex
        // becomes 2, hospitalView shows its name and the area text is cleared.
        String savedHospitalCode = SearchPreferences.getHospitalCode();
        if (!StringUtils.isEmpty(savedHospitalCode)) {
            for (SearchHospitalBean item : hospitalList) {
                if (item.getHospitalCode().equals(savedHospitalCode)) { //循环判断当前区域否有存储hospitalId
                    hospitalCode = item.getHospitalCode();
                    hospitalName = item.getHospitalName();
                    hospitalIndex = hospitalList.indexOf(item);
                    break;
                }
            }
            // Found in the plain list.
            if (!StringUtils.isEmpty(hospitalCode)) {
                areaText.setText("");
                hospitalView.setText(hospitalName);
                needRestore = true;
                presenter.loadClassifyList(hospitalCode);
            } else {
                // When the saved code is not in the plain list, the user's area hospitals are
                // searched instead. The break leaves only the inner loop, so the outer loop goes
                // on through later zones.
                List<UserInfoBean.AreaHospitalsBean> zoneBeans = UserShared.getUserInfo(this).getAreaHospitals();
                for (UserInfoBean.AreaHospitalsBean zoneItem : zoneBeans) {   //循环判断当前区域否有存储hospitalId
                    List<UserInfoBean.AreaHospitalsBean.AreaHospitalListBean> areaHospitalBeans = zoneItem.getAreaHospitalList();
                    for (UserInfoBean.AreaHospitalsBean.AreaHospitalListBean areaItem : areaHospitalBeans) {
                        if(areaItem.getHospitalCode().equals(savedHospitalCode)) {
                            zoneName = zoneItem.getZoneName();
                            // Keeping the zone and the hospital lets showAreaPicker open on this
                            // selection.
                            hospital = new SearchHospitalBean(areaItem.getHospitalCode(), areaItem.getHospitalName());
                            hospitalCode = areaItem.getHospitalCode();
                            hospitalName = areaItem.getHospitalName();
                            break;
                        }
                    }
                }
                if (!StringUtils.isEmpty(hospitalCode)) {
                    // An area hospital is shown in the area text, and the hospital text is
                    // emptied, so the hospital popup accepts any pick afterwards.
                    areaText.setText(hospitalName);
                    hospitalView.setText(null);
                    needRestore = true;
                    presenter.loadClassifyList(hospitalCode);
                }
            }
        }
    }

    /**
     * Matches the saved classify id to a loaded item by integer value; Integer.valueOf throws a
     * NumberFormatException if the saved id is not numeric. With no match, the classify fields
     * keep their previous values, and the view shows classifyName either way.
     */
    private void initAttentClassify() {
        String savedClassifyId = SearchPreferences.getClassifyId();
        if (!StringUtils.isEmpty(savedClassifyId)) {
            // Counts positions by hand because the loop is a for-each.
            int index = 0;
            for (AttentionClassifyModel item : classifyList) {
                if (item.getId() == Integer.valueOf(savedClassifyId).intValue()) {
                    classifyIndex = index;
                    classifyId = String.valueOf(item.getId());
                    classifyName = item.getName();
                    break;
                }
                index++;
            }
        }
        attentTypeView.setText(classifyName);
    }

    private void searchAttentBtnAction() {
        // Refuses to search without a hospital.
        if (StringUtils.isEmpty(hospitalCode)) {
            showDialog("\u8bf7\u9009\u62e9\u641c\u7d22\u6536\u85cf\u7684\u533b\u9662");

        } else {
            Log.d("-------", "--searchAttentBtnAction----" + hospitalCode + "-----" + classifyId);
            // Saving both values first lets restoreSavedHospital and initAttentClassify bring them
            // back the next time this screen opens.
            SearchPreferences.saveHospitalCode(hospitalCode);
            SearchPreferences.saveClassifyId(classifyId);
            // The names go back for the caller's filter tags.
            Intent intent = new Intent().putExtra("hospitalName", hospitalName).putExtra("classifyName", classifyName);
            // Finishes with result code 401 whatever requestCode the caller used in start.
            setResult(401, intent);
            finish();
        }
    }

    /**
     * Opens the area picker with the current zone and hospital.
     */
    private void showAreaPicker() {
        if (areaPicker == null) {
            areaPicker = new AreaHospitalPicker(SearchAttentActivity.this);
            areaPicker.setOnAreaHospitalSelectListener((areaName, hospitalBean) -> {
                zoneName = areaName;
                hospital = hospitalBean;
                // zoneName and hospital are overwritten even when no hospital comes back; only
                // then are the code, name and classify left as they were.
                if (hospital != null) {
                    hospitalCode = hospital.getHospitalCode();
                    hospitalName = hospital.getHospitalName();
                    areaText.setText(hospitalName);
                    hospitalView.setText(null);
                    classifyIndex = 0;
                    classifyId = "";
                    classifyName = "";
                    attentTypeView.setText(classifyName);
                    // needRestore is false here, so the loaded list comes back with the classify
                    // still cleared.
                    presenter.loadClassifyList(hospitalCode);
                }
            });
        }
        areaPicker.show(zoneName, hospital);
    }

    // 关注类型选择
    private void showClassifyPicker() {
        if (StringUtils.isEmpty(hospitalCode)) {
            showDialog("\u8bf7\u9009\u62e9\u641c\u7d22\u6536\u85cf\u7684\u533b\u9662"); //   如果医院未选择,返回
        } else {
            // The names keep classifyList order, so index i from the popup maps to
            // classifyList.get(i).
            String[] items = new String[classifyList.size()];//用来存放关注类型名称的字符串数组
            int index = 0;
            for (AttentionClassifyModel item : classifyList) {   //循环获取所有关注类型名称并存入字符串数组items中
                items[index] = item.getName();
                index++;
            }

            // A new popup is made on each open and given classifyIndex, so it starts from the
            // current classify.
            classifyPopup = new ClassifyPopup(SearchAttentActivity.this, classifyIndex, items);   // 设置关注类型
            classifyPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0); //显示关注类型选择框
            classifyPopup.setOnClassifySelectListener(new OnClassifySelectListener() {
                @Override
                public void onClassifySelected(int i) {
                    // The first pick is taken for any index, including 0, which already equals the
                    // default classifyIndex. After that, only a different index is taken, so
                    // picking the current classify again changes nothing.
                    if (StringUtils.isEmpty(classifyId)) {   //如果classifyId为空
                        classifyIndex = i; //设置当前的类型下标／index
                        AttentionClassifyModel item = classifyList.get(classifyIndex);//列表中类型与选择类型下标／index一样
                        classifyId = String.valueOf(item.getId());  //选中classifyId要显示的类型Id
                        classifyName = item.getName();   //该类型的名称
                        attentTypeView.setText(classifyName); //更新界面的类型
                        attentTypeView.setTextColor(Color.BLACK);  //设置类型文本为黑色
                    } else if (classifyIndex != i) {     //如果classifyIndex不等于当前位置
                        classifyIndex = i;      //设置当前的类型下标／index
                        AttentionClassifyModel item = classifyList.get(classifyIndex);
                        classifyId = String.valueOf(item.getId());
                        classifyName = item.getName();
                        attentTypeView.setText(classifyName);
                        attentTypeView.setTextColor(Color.BLACK);
                    }

                }
            });
        }
    }

    private void showHospitalPicker() {
        Logger.d(TAG, "hospitalList:" + hospitalList);//查看所有医院条目hospitalList
        // A new popup is built on each open with the current hospitalIndex.
        HospitalPickerPopup hospitalPickerPopup = new HospitalPickerPopup(SearchAttentActivity.this, hospitalIndex, hospitalList); //设置医院选择框
        hospitalPickerPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0); //显示医院选择框
        hospitalPickerPopup.setOnHospitalSelectListener(new OnHospitalSelectListener() {
            @Override
            public void onHospitalSelected(int i, SearchHospitalBean item) {
                // A null item is ignored and nothing changes.
                if (item == null) {
                    return;
                }
                // Empty hospital text means no plain-list hospital is shown, either because none
                // is chosen yet or because an area hospital is. In that case any index is taken;
                // for example, after an area pick with hospitalIndex still 2, picking item 2 again
                // is accepted here.
                if (StringUtils.isEmpty(hospitalView.getText().toString())) {
                    hospitalIndex = i;
                    hospitalCode = item.getHospitalCode();
                    hospitalName = item.getHospitalName();
                    Logger.d(TAG, "select hospital:" + hospitalCode);
                    hospitalView.setText(hospitalName); //设置textView当前要显示的医院
                    classifyIndex = 0;
                    classifyId = ""; //重新设置Ｉd
                    classifyName = ""; //重新设置类型
                    attentTypeView.setText(classifyName);
                    if (areaLayout.getVisibility() == View.VISIBLE) {   //如果区域layout可见 则设置区域文本视图areaText为空
                        areaText.setText("");
                    }
                    // Loads the classify list for the new hospital; needRestore is false, so
                    // onClassifyListLoaded leaves the classify cleared.
                    presenter.loadClassifyList(hospitalCode);
                } else if (hospitalIndex != i) { //如果获取当前的医院条目位置与新item位置不同
                    hospitalIndex = i;    //更新hospitalIndex当前位置
                    hospitalCode = item.getHospitalCode(); //更新hospitalCode 为要显示的等下的Id
                    hospitalName = item.getHospitalName();
                    Logger.d(TAG, "select hospital:" + hospitalCode);
                    hospitalView.setText(hospitalName);
                    classifyIndex = 0;
                    classifyId = "";  //重新设置classifyId
                    classifyName = "";  //重新设置classifyName
                    attentTypeView.setText(classifyName);

                    // 选择医院时,检测是否有区域,如果有,则设置空
                    if (areaLayout.getVisibility() == View.VISIBLE) {
                        areaText.setText("");
                    }
                    presenter.loadClassifyList(hospitalCode); //根据选择的医院加载收藏类型
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        // Each id here has its listener registered in initViews.
        switch (view.getId()) {
            case R.id.bt_close:
                finish();
                break;
            case R.id.clear_btn:
                reset();
                break;
            case R.id.ll_select_area_parent:
                showAreaPicker();
                break;
            case R.id.search_btn:
                searchAttentBtnAction();
                break;
            case R.id.select_hospital:
                showHospitalPicker();
                break;
            case R.id.tv_attent_type:
                showClassifyPicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_attention_layout);
        initViews();
    }

    @Override
    public void onClassifyListLoaded(List<AttentionClassifyModel> items) {
        // The list is replaced on each load; a null result leaves it empty.
        classifyList.clear();
        if (items != null) {
            classifyList.addAll(items);
        }
        // needRestore is consumed after one use, so later hospital changes clear the classify instead
        // of restoring it.
        if (needRestore) {
            needRestore = false;
            initAttentClassify();
        } else {
            // Same clearing as reset, applied after every hospital change that is not a restore.
            attentTypeView.setText("");
            classifyIndex = 0;
            classifyId = "";
            classifyName = "";
        }
    }

    @Override
    public void onHospitalListLoaded(List<SearchHospitalBean> items) {
        Logger.d(TAG, "showAuthHospitalList:" + items);
        // A null result leaves the list empty; restoreSavedHospital runs after every load.
        hospitalList.clear();
        if (items != null) {
            hospitalList.addAll(items);
        }
        restoreSavedHospital();

    }

    public static void start(Fragment fragment, int requestCode) {
        // The result comes back to the fragment through startActivityForResult with the
        // requestCode given here and result code 401.
        Intent intent = new Intent(fragment.getContext(), SearchAttentActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
