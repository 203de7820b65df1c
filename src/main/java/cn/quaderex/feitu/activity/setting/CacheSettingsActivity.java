/*
 * Binds each control straight to a key of the "app_setting" preferences. The two checkboxes and
 * the generated threshold radio buttons write their key as soon as they change. The clear button
 * empties the internal and external cache directories, then recomputes the shown size. Nothing
 * waits for the screen to close.
 */
package cn.quaderex.feitu.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.administrator.feituapp.R;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.base.BaseConfig;
import cn.quaderex.overlay.PrefsUtils;
import cn.quaderex.util.FileUtils;

/**
 * The cache and network settings the study screens read from "app_setting": the cache limit, the
 * warning when it is passed, the warning before loading images over mobile data, and clearing the
 * cache.
 */
public class CacheSettingsActivity extends BaseActivity {
    private static final String FILE = "app_setting";
    private TextView sizeView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CacheSettingsActivity.class));
    }

    public static void start(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), CacheSettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_settings);
        initStatusBar();
        initBackBtn();
        initTitle("缓存设置");
        sizeView = findViewById(R.id.cache_size);
        showSize();

        CheckBox cacheWarning = findViewById(R.id.cache_warning);
        // The stored state is applied before the listener is attached, so loading a value does not
        // write it straight back.
        cacheWarning.setChecked(PrefsUtils.get(FILE, "app_setting_cache_warning", false));
        cacheWarning.setOnCheckedChangeListener((b, checked) -> PrefsUtils.put(FILE, "app_setting_cache_warning", checked));
        CheckBox networkWarning = findViewById(R.id.network_warning);
        // When the key was never written, the network warning defaults to on and the cache warning
        // to off.
        networkWarning.setChecked(PrefsUtils.get(FILE, "app_setting_network_warning", true));
        networkWarning.setOnCheckedChangeListener((b, checked) -> PrefsUtils.put(FILE, "app_setting_network_warning", checked));

        RadioGroup thresholds = findViewById(R.id.cache_thresholds);
        // With no stored value, the first entry of BaseConfig.cacheThresholds is selected.
        long current = PrefsUtils.get(FILE, "app_setting_cache_threshold", BaseConfig.cacheThresholds[0]);
        for (int i = 0; i < BaseConfig.cacheThresholds.length; i++) {
            RadioButton option = new RadioButton(this);
            // Ids start at 1 and map back to the array as id - 1 in the listener below.
            option.setId(i + 1);
            // Integer division rounds down to whole megabytes; for example, 104857600 bytes shows
            // as "缓存上限 100MB".
            option.setText("缓存上限 " + BaseConfig.cacheThresholds[i] / (1024 * 1024) + "MB");
            thresholds.addView(option);
            // A stored value that matches no entry leaves every option unchecked.
            if (BaseConfig.cacheThresholds[i] == current) {
                thresholds.check(option.getId());
            }
        }
        // Attached after the loop, so the thresholds.check call above does not save the value
        // again.
        thresholds.setOnCheckedChangeListener((group, id) ->
                PrefsUtils.put(FILE, "app_setting_cache_threshold", BaseConfig.cacheThresholds[id - 1]));

        findViewById(R.id.cache_clear).setOnClickListener(v -> {
            FileUtils.clearDir(getCacheDir());
            FileUtils.clearDir(getExternalCacheDir());
            showSize();
        });
    }

    private void showSize() {
        // A cache below 1MB shows as 0MB because of the integer division.
        sizeView.setText("当前缓存：" + FileUtils.getCacheSize() / (1024 * 1024) + "MB");
    }
}
