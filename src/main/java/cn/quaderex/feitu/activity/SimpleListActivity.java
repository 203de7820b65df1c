package cn.quaderex.feitu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.administrator.feituapp.R;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.base.BaseActivity;

/**
 * A screen with the title bar and a list of text lines, which the study's detail screens fill.
 */
public abstract class SimpleListActivity extends BaseActivity {
    protected final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        initStatusBar();
        initBackBtn();
        listView = findViewById(R.id.simple_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
    }

    /** Shows the lines, or the empty note when there are none. */
    protected void showLines(List<String> newLines) {
        lines.clear();
        lines.addAll(newLines);
        adapter.notifyDataSetChanged();
        findViewById(R.id.simple_list_empty).setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
