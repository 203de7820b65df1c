/*
 * Collects a search keyword and returns it to the caller through setResult and finish. The caller
 * passes a list type and a request code. The type is echoed back unchanged, so one caller can tell
 * which list asked.
 */
package cn.quaderex.feitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import cn.quaderex.base.BaseActivity;

import com.example.administrator.feituapp.R;

/**
 * Asks for a new search. The keyword goes back to the starter as the "keyword" extra, together
 * with the list "type" it was started for, with RESULT_OK.
 */
public class SearchActivity extends BaseActivity {
    private EditText searchEdit;
    private int type;

    public static void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initStatusBar();
        initBackBtn();
        // A missing type extra defaults to 0, which is then echoed back as 0.
        type = getIntent().getIntExtra("type", 0);
        searchEdit = findViewById(R.id.search_edit);
        findViewById(R.id.search_btn).setOnClickListener(v -> search());
    }

    private void search() {
        String keyword = searchEdit.getText().toString().trim();
        // A keyword of only spaces trims to empty and is refused with a dialog, so the caller
        // never receives a blank keyword.
        if (TextUtils.isEmpty(keyword)) {
            showDialog("请输入搜索内容");
            return;
        }
        Intent data = new Intent();
        data.putExtra("type", type);
        data.putExtra("keyword", keyword);
        setResult(RESULT_OK, data);
        finish();
    }
}
