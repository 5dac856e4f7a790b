/*
 * Shows a list of LuDan entries passed in by the caller under "parcelableLuDan", under a title
 * taken from the "title" extra, and returns the user's pick. LuDanChoiceAdapter reports a choice
 * through onResult, which sends the value and its position back with result code 5001 and closes
 * the screen.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.LuDanChoiceAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.ResultCallback;
import cn.com.elmelor.kdy.ui.view.layout.DividerItemDecoration;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class ReduceLuDanChoice extends BaseActivity implements ResultCallback {
    @ViewInject(R.id.id_reduce_ludan_choice_list)
    private RecyclerView ludanRecycler;

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_reduce_lu_dan_choice;
    }

    private void initList(){
        // getParcelableArrayListExtra returns null when the extra is missing.
        ArrayList luDanList = getIntent().getParcelableArrayListExtra("parcelableLuDan");
        LuDanChoiceAdapter adapter = new LuDanChoiceAdapter(this,luDanList,this);
        ludanRecycler.setLayoutManager(new LinearLayoutManager(this));
        ludanRecycler.setAdapter(adapter);
        ludanRecycler.addItemDecoration(new DividerItemDecoration(this));
    }

    /**
     * Called by the adapter when an entry is chosen; the caller reads "val" and "position" from
     * the result intent.
     */
    @Override
    public void onResult(String val, int position) {
        Intent intent = new Intent(this,JjludanActivity.class);
        intent.putExtra("val",val);
        intent.putExtra("position",position);
        setResult(5001,intent);
        finish();
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        titleText.setText(title);
        initList();
    }

    /**
     * Only the title bar back button is bound; it closes the screen without setting a result.
     */
    @OnClick({R.id.id_actionbar_theme1_break})
    @Override
    public void setViewOnClickListen(View v) {
        switch (v.getId()){
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
        }
    }
}
