/*
 * Lists the activities passed in through the launching intent and opens one when its row is
 * tapped. initView reads the serialized ActivitiesEntity stored under EXTRA_ACTIVITIES, fills an
 * ActivityListAdapter, and adds an empty header view, which shifts row positions by one. A tap
 * hands the matching ActivityEntity to its own navigate method, and the back image in the title
 * bar finishes the screen.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.ActivityListAdapter;
import com.ralsatia.ralsatia.bean.ActivitiesEntity;
import com.ralsatia.ralsatia.bean.ActivityEntity;
import com.ralsatia.ralsatia.ui.BaseActivity;

/**
 * 活动列表页面
 */
public class Act_Activities extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key. The launcher must put a serializable ActivitiesEntity under it, because
     * initView calls getActivities on it without a null check.
     */
    public static final String EXTRA_ACTIVITIES = "activities";
    private TextView                   titleView;
    private ImageView                  backView;
    private ListView                   listView;
    private ActivityListAdapter        adapter;
    private ActivitiesEntity           activitiesEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activitys_main);
        initView();
    }

    private void initView() {
        activitiesEntity = (ActivitiesEntity) getIntent().getSerializableExtra(Act_Activities.EXTRA_ACTIVITIES);
        titleView = (TextView) findViewById(R.id.top_title_title);
        backView = (ImageView) findViewById(R.id.top_title_back);
        titleView.setText(getResources().getString(R.string.title_activities));
        backView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.activities_listview);
        adapter = new ActivityListAdapter(this);
        adapter.addAll(activitiesEntity.getActivities());
        // The header goes in before setAdapter, which older ListView versions require.
        listView.addHeaderView(new View(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带一个头部视图，位置需减一
                ActivityEntity bean = (ActivityEntity) adapter.getItem(position - 1);
                // A tap on the first item gives position 1 and adapter item 0; a null item is
                // ignored.
                if (bean != null) {
                    bean.navigate(Act_Activities.this);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener.
        switch (v.getId()) {
            case R.id.top_title_back:
                finish();
                break;
        }
    }
}
