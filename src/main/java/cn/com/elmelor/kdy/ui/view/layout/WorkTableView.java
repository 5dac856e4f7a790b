/*
 * Lays out a grid of icon-and-label cells, four per row, for a list of RoleInfoBean entries and
 * reports the name of a tapped cell to a listener. setTableTextInfo pads the list to whole rows
 * and creates one TextView per entry, using iconMap to find each icon by name. onLayout places the
 * children as squares, each a quarter of the view's width, and stores the grid height in
 * viewHeight. onMeasure reports that height when the parent does not fix one.
 */
package cn.com.elmelor.kdy.ui.view.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elmelor.kdy.AttrIds;
import cn.com.elmelor.kdy.bean.RoleInfoBean;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.util.DensityUtils;

import java.util.HashMap;
import java.util.List;

public class WorkTableView extends ViewGroup {
    /**
     * Inset in pixels at each cell's left and top, which leaves a gap between cells. The
     * constructor replaces this default with the styled attribute at index 1, or 0 when the
     * attribute is unset.
     */
    private int topMargin = 1;
    private List<RoleInfoBean> roleInfos;
    private HashMap<String, Integer> iconMap;

    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Minimum height of the last icon loaded; onLayout uses it to pad every cell.
     */
    private int iconHeight = 0;

    private OnItemClickListener2 itemClickListener;

    public WorkTableView(Context context) {
        this(context, null);
    }

    public WorkTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.WorkTableView_Array);
        topMargin = typedArray.getInt(1, 0);
        typedArray.recycle();
        initIconMap();
    }

    /**
     * 初始化Icon图片索引数据
     */
    private void initIconMap() {
        // Maps each role name to its icon resource. addItemViews unboxes the result of each
        // lookup, so every non-null name it receives must be a key here.
        iconMap = new HashMap<>();
        iconMap.put("接单", R.mipmap.index_icon01);
        iconMap.put("揽件", R.mipmap.index_icon02);
        iconMap.put("收件", R.mipmap.index_icon03);
        iconMap.put("发件", R.mipmap.index_icon04);
        iconMap.put("到件", R.mipmap.index_icon05);
        iconMap.put("派件", R.mipmap.index_icon06);
        iconMap.put("签收", R.mipmap.index_icon07);
        iconMap.put("指定签收", R.mipmap.index_icon08);
        iconMap.put("订单中心", R.mipmap.index_icon09);
        iconMap.put("揽件拍照", R.mipmap.index_icon10);
        iconMap.put("破碎拍照", R.mipmap.index_icon11);
        iconMap.put("证件拍照", R.mipmap.index_icon12);
        iconMap.put("回执单拍照", R.mipmap.index_icon13);
        iconMap.put("无面单拍照", R.mipmap.index_icon14);
        iconMap.put("动态拍照", R.mipmap.index_icon15);
        iconMap.put("散客收件", R.mipmap.index_icon16);
        iconMap.put("称重稽查", R.mipmap.czjc_00);
        iconMap.put("录单", R.mipmap.index_icon_ld);
        iconMap.put(getResources().getString(R.string.lddy_str), R.mipmap.index_icon_ld);
        iconMap.put("问题件查询", R.mipmap.index_icon20);
        iconMap.put(getResources().getString(R.string.pjqd_str), R.mipmap.index_icon21);
        iconMap.put(getResources().getString(R.string.lqj_str), R.mipmap.index_lcj);
        iconMap.put(getResources().getString(R.string.zcd_str), R.mipmap.index_zcd);
        iconMap.put(getResources().getString(R.string.zxc_str), R.mipmap.index_zxc);
        iconMap.put(getResources().getString(R.string.jfc_str), R.mipmap.index_jfc);
        iconMap.put(getResources().getString(R.string.zjlr_str), R.mipmap.index_zjlr);
        iconMap.put(getResources().getString(R.string.djdb_str), R.mipmap.index_djdb);
        iconMap.put(getResources().getString(R.string.dpj_str), R.mipmap.index_dpj);
        iconMap.put(getResources().getString(R.string.erwei_ld_str), R.mipmap.index_erwei_ld);
        iconMap.put("我的订单", R.mipmap.icon_orde);
        // The cells WorkFragment adds under a blank (hidden) name.
        iconMap.put("", R.mipmap.index_icon20);
    }

    /**
     * 添加子项
     */
    private void addItemViews() {
        //计算空白格数量
        int blankCells = roleInfos.size()%4!=0 ?4-roleInfos.size()%4 :0;
        // Pads the list with nulls up to a multiple of four; for example, 6 entries need 4 − 6 % 4
        // = 2 blanks, giving 8 cells. The nulls are added to the list that was passed in, so the
        // caller's list grows as well.
        for (int i=0;i<blankCells;i++) roleInfos.add(null);//补充空白格数据
        for (int i=0;i<roleInfos.size();i++){
            final RoleInfoBean roleInfo = roleInfos.get(i);
            TextView textView = new TextView(getContext());
            if (roleInfo!=null){//数据不为空的格子
                textView.setTextSize(13);
                textView.setText(roleInfo.name);
                // The tag holds the label text.
                textView.setTag(textView.getText());
                textView.setTextColor(Color.parseColor("#424242"));
                textView.setGravity(Gravity.CENTER);
                textView.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 8));
                textView.setBackgroundResource(R.drawable.click_white_ripple);
                //设置item 顶部图片
                Integer icondrawid = iconMap.get(roleInfo.name);
                // A name missing from iconMap yields a null Integer here, and unboxing it for
                // getDrawable throws.
                Drawable drawable = getContext().getResources().getDrawable(icondrawid);
                // Each icon overwrites iconHeight, so the last one loaded sets the top padding for
                // every cell in onLayout.
                iconHeight = drawable.getMinimumHeight();
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), iconHeight);
                textView.setCompoundDrawables(null, drawable, null, null);
                //设置点击事件
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the cell's name to the listener; with no listener set, it only
                        // writes a message to standard error.
                        if (itemClickListener!=null)
                            itemClickListener.onItemClick(roleInfo.name);
                        else System.err.println("Item View 点击事件未指定");
                    }
                });
            }else textView.setBackgroundResource(R.color.white);//数据为空的格子，显示空白
            // Blank cells are added as well, so every row has four children.
            addView(textView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child i goes to column i % 4 and row i / 4; rowShift increments at each multiple of
        // four.
        int rowShift = 0, columnShift = 0;
        viewWidth = getWidth();
        int cellSize = viewWidth/4;
        for (int i=0;i<getChildCount();i++){
            if (i!=0 && i%4==0) {rowShift++;columnShift=0;}
            else columnShift = i%4;
            View childView = getChildAt(i);
            // With a width of 400, each cell is 100 px. Child 5 sits at row 1, column 1 and spans
            // 101,101 to 200,200 when topMargin is 1.
            childView.layout(columnShift*cellSize+topMargin, rowShift*cellSize+topMargin, columnShift*cellSize+cellSize, rowShift*cellSize+cellSize);
            // A top padding of half a cell minus the icon height pushes the icon and label down;
            // 100 px cells with a 40 px icon get 10 px.
            childView.setPadding(0,cellSize/2-iconHeight, 0, 0);
        }
        // Rows times cell size, so 8 children in 100 px cells give two rows, 200 px. With no
        // children it still counts one row.
        viewHeight = (rowShift+1)*cellSize;//控件高度
        System.err.println("viewGroupHeight "+viewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredWidth=0, measuredHeight=0;
        // Takes the width offered by the parent. viewHeight, used for the height below, comes
        // from the most recent onLayout, so it is 0 until a layout pass has run.
        measuredWidth=widthSize;
        if (heightMode != MeasureSpec.EXACTLY){
            measuredHeight=viewHeight;
        }else measuredHeight = heightSize;
        //最终测量
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setOnItemClickListener(OnItemClickListener2 itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置表格数据
     */
    public void setTableTextInfo(List<RoleInfoBean> roleInfos) {
        // Keeps the caller's list itself rather than a copy, and addItemViews pads and reads that
        // same list.
        this.roleInfos = roleInfos;
        addItemViews();
    }

    public static interface OnItemClickListener2{
        void onItemClick(String name);
    }
}
