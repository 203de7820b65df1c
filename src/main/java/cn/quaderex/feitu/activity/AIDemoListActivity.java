package cn.quaderex.feitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.administrator.feituapp.R;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.feitu.fragment.AIDemoListFragment;

/**
 * The AI demonstration studies of one type, chosen on the cloud AI page; the list itself is an
 * AIDemoListFragment and the title is the chosen button's text.
 */
public class AIDemoListActivity extends BaseActivity {

    public static void start(Context context, int type, CharSequence item) {
        Intent intent = new Intent(context, AIDemoListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aidemo_list);
        initStatusBar();
        initBackBtn();
        CharSequence item = getIntent().getCharSequenceExtra("item");
        initTitle(item == null ? "云AI" : item.toString());
        if (savedInstanceState == null) {
            AIDemoListFragment fragment = new AIDemoListFragment();
            fragment.setType(getIntent().getIntExtra("type", 0));
            getSupportFragmentManager().beginTransaction().add(R.id.aidemo_list_content, fragment).commit();
        }
    }
}
