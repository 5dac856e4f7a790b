/*
 * Lists notices in a ListView and opens InformDetailActivity for the tapped entry. initData sets
 * the title and back button, reads sitecode and empcode from preferences, and fills the list from
 * five InfoBean objects built in code, with no server request. A tap passes the entry's guid and
 * title to the detail screen.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.InformAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.InfoBean;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 */
public class InformActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Backs the adapter; onItemClick indexes it by position, so it must stay in the same order as
     * the list shown.
     */
    private List<InfoBean> infoList;
    @ViewInject(R.id.id_actionbar_theme2_break)
    private ImageView backButton;
    @ViewInject(R.id.id_actionbar_theme2_title)
    private TextView titleView;
    private String sitecode, empcode;
    @ViewInject(R.id.id_inform_inform)
    private ListView listView;

    private int pageIndex = 1;

    @Override
    public int getLayoutId() {

        return R.layout.activity_inform;
    }

    @Override
    public void initData() {

        titleView.setText(R.string.title_inform);
        backButton.setVisibility(View.VISIBLE);
        sitecode = PrefsHelper.getString(this, "sitecode");
        empcode = PrefsHelper.getString(this, "empcode");
        listView.setOnItemClickListener(this);

        // The list is always the same five fixed entries, in the order they are added here.
        infoList = new ArrayList<InfoBean>();
        infoList.add(new InfoBean("1", "11", "111"));
        infoList.add(new InfoBean("2", "22", "222"));
        infoList.add(new InfoBean("3", "33", "333"));
        infoList.add(new InfoBean("4", "44", "444"));
        infoList.add(new InfoBean("5", "55", "555"));
        InformAdapter adapter = new InformAdapter(this, infoList);
        listView.setAdapter(adapter);
    }

    @Override
    @OnClick(R.id.id_actionbar_theme2_break)
    public void setViewOnClickListen(View v) {

        switch (v.getId()) {
            case R.id.id_actionbar_theme2_break: //监听返回按钮的监听
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to the list index; for example, tapping the third row
        // (position 2) opens the entry built from "3", "33", "333".
        InfoBean infoBean = infoList.get(position);
        Intent intent = new Intent(this,InformDetailActivity.class);
        // The "noticeId" and "title" extra keys must match what InformDetailActivity reads.
        intent.putExtra("noticeId",infoBean.getGuid());
        intent.putExtra("title",infoBean.getTitle());
        startActivity(intent);
    }
}
