/*
 * Shows an application form as lines of text. The form, passed as a Serializable extra, is turned
 * into a JSON tree with the shared JsonUtils.gson, and each top-level property becomes a
 * "key：value" line, in the order the tree lists them. Without a form the list is empty.
 */
package cn.quaderex.feitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.quaderex.model.entity.ApplicationFormBean;
import cn.quaderex.okhttp.JsonUtils;

/**
 * The study's application form, one field per line.
 */
public class ApplicationFormDetailsActivity extends SimpleListActivity {
    private static final String EXTRA_FORM = "extra_application_form";

    public static void start(Activity activity, ApplicationFormBean form) {
        activity.startActivity(new Intent(activity, ApplicationFormDetailsActivity.class).putExtra(EXTRA_FORM, form));
    }

    public static void start(Fragment fragment, ApplicationFormBean form) {
        fragment.startActivity(new Intent(fragment.getContext(), ApplicationFormDetailsActivity.class).putExtra(EXTRA_FORM, form));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("申请单");
        List<String> items = new ArrayList<>();
        Object form = getIntent().getSerializableExtra(EXTRA_FORM);
        if (form != null) {
            for (Map.Entry<String, JsonElement> field : JsonUtils.gson.toJsonTree(form).getAsJsonObject().entrySet()) {
                // Keys are the JSON property names, not display labels: a form that serializes as
                // {"patName":"A"} gives the line "patName：A".
                items.add(field.getKey() + "：" + field.getValue().getAsString());
            }
        }
        showLines(items);
    }
}
