/*
 * A vertical LinearLayout that inflates custom_view_common_scan as its single child, keeps that
 * layout's head container and list view, and can flag each CommonScanBean in its list as uploaded
 * and then refresh the adapter that shows them.
 */
package cn.com.elmelor.kdy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.elmelor.kdy.adapter.ScanResultAdapter;
import cn.com.elmelor.kdy.bean.CommonScanBean;
import cn.com.elmelor.kdy.huisen.R;

import java.util.List;

public class CommonScanListView extends LinearLayout {


    private LinearLayout headLayout;
    private ListView contentListView;

    private ScanResultAdapter adapter;
    private List<CommonScanBean> scanBeans;


    /**
     * Used for XML inflation; passes defStyle 0, so no default style attribute applies.
     */
    public CommonScanListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonScanListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
       setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_view_common_scan, null);
        headLayout = view.findViewById(R.id.id_common_scan_head);
        contentListView = view.findViewById(R.id.id_common_scan_content);
        addView(view);
    }

    /**
     * Needs scanBeans and adapter to be set beforehand; notifyDataSetChanged runs once per bean,
     * and an empty list changes nothing.
     */
    public void markAllUploaded() {
        for (CommonScanBean scan :scanBeans) {
            scan.isupload = true;
            adapter.notifyDataSetChanged();
        }
    }
}
