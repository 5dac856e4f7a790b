/*
 * Lets the user pick a DdpsPOT problem entry either by typing into a CustomEditText or from a
 * suggestion popup. The constructor loads every DdpsPOT row, sorted by problem_code, once, and all
 * later lookups and popup items come from that cached list. Losing focus resolves the typed text
 * through findProblemByInput and either shows the matched problem type or clears the field. A
 * popup click picks the entry by its list position. Both paths store the choice in
 * selectedProblem, which getSelectedProblem returns.
 */
package cn.com.elmelor.kdy.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.DdpsPOT;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestPopupWindow;

import com.melnodex.lib.util.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 件编号输入帮助类
 */
public class ProblemCodeInputHelper {
    public CustomEditText editText;

    public DbUtils dbUtils;
    /**
     * Null if the constructor's query failed. The list is never reloaded afterwards.
     */
    private List<DdpsPOT> problems;//所有件编码

    /**
     * Null until a match or popup click, and reset to null whenever the typed text matches
     * nothing.
     */
    public DdpsPOT selectedProblem;//件编码
    public Context context;

    /**
     * DDPS异常件输入帮助类
     * @param context
     * @param editText
     */
    public ProblemCodeInputHelper(Context context,CustomEditText editText) {
        this.context = context;
        this.editText =  editText;
        this.editText.setEdtFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Resolution happens only when the field loses focus.
                if (hasFocus) {
                    return;
                }
                String input = ProblemCodeInputHelper.this.editText.getEditText().getText().toString();
                selectedProblem = findProblemByInput(input);
                if (selectedProblem != null) {
                    // The typed text is replaced by the problem type, so a matched code is shown
                    // as its type.
                    ProblemCodeInputHelper.this.editText.setText(selectedProblem.getProblemType());
                } else {
                    selectedProblem = null;
                    ProblemCodeInputHelper.this.editText.setText("");
                }
            }
        });
        this.editText.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
        dbUtils = DbUtilsHelper.getDbUtils(context);
        try {
            // Sorting by problem_code keeps popup rows and getProblemAt indices in the same order.
            problems = dbUtils.findAll(Selector.from(DdpsPOT.class).orderBy("problem_code"));
        } catch (DbException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private SuggestPopupWindow popupWindow = null;
    //显示下拉选择窗口
    private void showPopup() {
        // The window and its click listener are built once and reused until dismissPopup clears
        // the reference.
        if (popupWindow == null) {
            popupWindow = new SuggestPopupWindow(context, editText);
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //列表首项不对应问题件，下标减一
                    selectedProblem = getProblemAt(position - 1);
                    editText.setText(selectedProblem.getProblemType());
                    popupWindow.dismiss();
                }
            });
        }
        // Items are rebuilt from the cached list on each show, and getProblemItems returns null
        // when that list is empty.
        popupWindow.showItems(getProblemItems());
    }

    //获得指定位置的问题件编号
    public DdpsPOT getProblemAt(int position){
        if(problems == null){
            return null;
        }else{
            // Callers pass the popup position minus one, so index i here matches popup row i + 1.
            return problems.get(position);
        }
    }

    /**
     * 根据输入的内容查找问题件
     * @param input 输入内容
     * @return DdpsPOT对象
     */
    public DdpsPOT findProblemByInput(String input){
        if(StringUtils.isNullOrEmpty(input)){
            return null;
        }
        // Numeric input is compared with problemType and anything else with problemCode. Both
        // comparisons are exact string matches, and the first match wins.
        boolean isNum = PhoneUtils.isNumeric(input);
        if(problems == null || problems.size() == 0){
            // The toast appears only when no problems are loaded; an input that matches nothing
            // simply returns null.
            Toast.makeText(context,"请重新填写或选择",Toast.LENGTH_SHORT).show();
            return null;
        }else{
            if(isNum){
                for(DdpsPOT pp : problems){
                    if(pp.getProblemType().equals(input)){
                        return pp;
                    }
                }
            }else{
                for(DdpsPOT pp : problems){
                    if(pp.getProblemCode().equals(input)){
                        return pp;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 查找所有件编码（以数组形式返回）
     * @return 件编码
     */
    public String[] getProblemItems(){
        if(problems != null && problems.size() > 0){
            String[] items = new String[problems.size()];
            for (int i=0;i<problems.size();i++) {
                // Each entry is the code and the type joined by one space, at the same index as in
                // problems.
                items[i] = problems.get(i).getProblemCode()+" "+problems.get(i).getProblemType();
            }
            return items;
        }
        return null;
    }

    /**
     * 获得问题件编号
     */
    public DdpsPOT getSelectedProblem() {
        return selectedProblem;
    }

    //隐藏提示窗口
    public void dismissPopup(){
        if(context == null){
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()
                        && (Activity) context != null && !((Activity) context).isFinishing()) {
                    popupWindow.dismiss();
                }
                // The reference is cleared even when nothing was showing, so the next showPopup
                // builds a new window.
                popupWindow = null;
            }
        });
    }
}
