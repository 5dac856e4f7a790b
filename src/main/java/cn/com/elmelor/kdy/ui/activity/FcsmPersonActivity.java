/*
 * Builds a list of persons, each a name and code pair, from a suggestion-filtered input and
 * returns it to the caller under "person". It starts from the caller's list when that list is
 * non-empty. SuggestWatcher reports picked suggestions to onFilter, which appends a person unless
 * the same code is already present. The confirm and back buttons both go through onBackPressed(),
 * which sets the result in returnResult() before the activity closes.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;

import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class FcsmPersonActivity extends BaseActivity implements FilterCallback {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;
    @ViewInject(R.id.activity_fcsm_person_custom)
    private CustomEditText customInput;
    @ViewInject(R.id.activity_fcsm_person_listview)
    private ListView listView;
    @ViewInject(R.id.view_confirm_btn_sure)
    private Button confirmButton;
    private SuggestWatcher suggestHelper;
    private PersonAdapter personAdapter;
    private ArrayList<NameAndValue> selectedPersons;

    /**
     * Sets RESULT_OK with the current list under "person", the key FcsmActivity reads for request
     * code 1, then finishes. An empty list is returned too, which clears the caller's loader text.
     */
    private void returnResult() {
        if (selectedPersons != null || selectedPersons.size() > 0) {
            Intent resultIntent = new Intent().putParcelableArrayListExtra("person", selectedPersons);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    @Override
    @OnClick({R.id.view_confirm_btn_sure, R.id.id_actionbar_theme1_break})
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {

            // Confirm and back share one path, so leaving either way returns the selection.
            case R.id.view_confirm_btn_sure:
            case R.id.id_actionbar_theme1_break:
                onBackPressed();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fcsm_person;
    }

    @Override
    public void initData() {
        titleText.setText("选择员工");
        confirmButton.setText("返回");

        TextView stationText = findViewById(R.id.view_title_info_txt_station);
        TextView userText = (TextView) findViewById(R.id.view_title_info_txt_name);

        stationText.setText(PrefsHelper.getString(this, "sitename"));
        userText.setText(PrefsHelper.getString(this, "empname"));

        personAdapter = new PersonAdapter(this);
        listView.setAdapter(personAdapter);
        // Starts with an empty list so the adapter never holds null. The incoming list replaces it
        // only when non-empty, and any error reading the extra leaves it empty.
        selectedPersons = new ArrayList<NameAndValue>();
        personAdapter.setItems(selectedPersons);

        try {
            Intent intent = getIntent();
            ArrayList<NameAndValue> arrayList = intent.getParcelableArrayListExtra("person");
            if (arrayList != null && arrayList.size() > 0) {
                selectedPersons = arrayList;
                personAdapter.setItems(selectedPersons);
            }
        } catch (Exception e) {
        }

        // onFilter acts only when rid is 1001, the same id passed to setCallback here.
        suggestHelper = new SuggestWatcher(this, customInput, 2);
        suggestHelper.setCallback(1001, this);

    }

    @Override
    public void onBackPressed() {
        returnResult();
        super.onBackPressed();
    }

    @Override
    public void onFilter(int iid, int rid, CustomFilterBean srcBean) {
        switch (rid) {
            case 1001:

                if (srcBean == null) {
                    return;
                }

                customInput.getEditText().setError(null);
                String personId = srcBean.getCode();
                boolean exist = false;
                for (NameAndValue nv : selectedPersons) {
                    if (nv.getContent().equals(personId)) {
                        // On a duplicate the error is shown on the field and the typed text is
                        // kept, so nothing is added.
                        customInput.getEditText().setError("当前操作重复");
                        exist = true;
                        break;
                    }
                }

                if (exist) {
                    return;
                }

                // The input is cleared only after a successful pick, ready for the next search.
                customInput.setText("");

                // The name is stored first and the code second, matching getName() and
                // getContent() in the duplicate check and the row display.
                selectedPersons.add(new NameAndValue(srcBean.getName(), personId));
                personAdapter.setItems(selectedPersons);
                break;

        }
    }


    /**
     * Reuses the item_sjsm row layout, with the name in the first text, the code in the second and
     * a delete button.
     */
    public class PersonAdapter extends BaseListAdapter<NameAndValue> {

        public PersonAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_sjsm, null);

                ViewUtils.inject(vh, convertView);
                convertView.setTag(vh);

            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            NameAndValue personNV = items.get(position);

            vh.nameText.setText(personNV.getName());
            vh.contentText.setText(personNV.getContent());
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedPersons is this adapter's items list, so removing from it and
                    // notifying updates the rows. The position was captured when the row was
                    // bound.
                    selectedPersons.remove(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public final class ViewHolder {
            @ViewInject(R.id.item_sjsm_txt1)
            private TextView nameText;
            @ViewInject(R.id.item_sjsm_txt2)
            private TextView contentText;
            @ViewInject(R.id.item_sjsm_lyde1)
            private LinearLayout deleteButton;
        }
    }
}
