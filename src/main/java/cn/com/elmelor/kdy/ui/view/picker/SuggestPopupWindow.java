/*
 * Shows a dropdown PopupWindow holding a pull-to-refresh list of plain strings under an anchor
 * view. A constructor inflates the list layout, sizes the window and lets a touch outside it close
 * it. showItems or show then loads a string array through an ArrayAdapter and opens the window
 * only if it is hidden, so repeated calls just swap the rows. Item clicks reach the caller through
 * setOnItemClickListener, which registers on the inner list.
 */
package cn.com.elmelor.kdy.ui.view.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.melnodex.lib.util.DensityUtils;
import com.lidroid.xutils.util.LogUtils;

public class SuggestPopupWindow extends PopupWindow {

    private PullToRefreshListView listView;
    private View anchorView;
    private String[] suggestions;
    private Context context;
    private boolean centered = false;

    public SuggestPopupWindow(Context context, View anchorView) {
        // Width copies the anchor's current width, so the anchor should already be laid out;
        // height is 150 dp converted to pixels.
        super(anchorView, anchorView.getWidth(), DensityUtils.dp2px(context, 150));
        centered = false;
        this.context = context;
        this.anchorView = anchorView;
        View view = LayoutInflater.from(context).inflate(R.layout.popwin_list1, null);
        view.setBackgroundColor(Color.WHITE);
        setContentView(view);
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set so that, with outside touch enabled, tapping outside the
        // popup dismisses it.
        setBackgroundDrawable(new ColorDrawable(0x88000000));
    }

    public SuggestPopupWindow(Context context, View anchorView, int width, int height) {
        // A width of 0 means match the anchor, and other widths are taken as pixels; height is
        // given in dp and converted, e.g. 200 becomes 200 dp.
        super(anchorView, width == 0 ? anchorView.getWidth() : width, DensityUtils.dp2px(context, height));
        centered = false;
        this.context = context;
        this.anchorView = anchorView;
        View view = LayoutInflater.from(context).inflate(R.layout.popwin_list2, null);
        setContentView(view);
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The listener is set on the list rather than the adapter, so it survives the adapter
        // swaps done by showItems and show.
        listView.setOnItemClickListener(listener);
    }

    public void showItems(final String[] items) {
        suggestions = items;
        // A null or empty array keeps the previous adapter but still opens the window below.
        if (items != null && items.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_1, items);
            listView.setAdapter(adapter);
            listView.getRefreshableView().setSelection(items.length - 20);
        }
        // Opens only when hidden, so a call while open just refreshes the rows; centered chooses a
        // screen-centred position over dropping below the anchor.
        if (!isShowing()) {
            LogUtils.i("如果没有弹出");
            if (!centered)
                showAsDropDown(anchorView);
            else
                showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Same as showItems(String[]) except the rows use the item_white_txt layout.
     */
    public void show(final String[] items, boolean forceAsDropdown) {
        suggestions = items;
        if (items != null && items.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    R.layout.item_white_txt, R.id.item_white_txt, items);
            listView.setAdapter(adapter);
            listView.getRefreshableView().setSelection(items.length - 20);
        }
        if (!isShowing()) {
            LogUtils.i("如果没有弹出");
            if (!centered)
                showAsDropDown(anchorView);
            else
                showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }
}
