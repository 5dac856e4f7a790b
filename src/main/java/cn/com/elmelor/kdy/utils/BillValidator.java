/*
 * Checks a waybill against the limits of the selected destination entry, toasting the first rule
 * it breaks and returning false, or returning true when every rule passes.
 */
package cn.com.elmelor.kdy.utils;

import android.content.Context;

import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;

import com.lidroid.xutils.util.LogUtils;

/**
 * 运单验证器，对运单是否符合选择的网点限制进行的验证
 *
 */
public class BillValidator {

    /**
     * 验证限制
     *
     * @param context
     * @param billEntity
     * @param luDanInfo
     * @return
     */
    public boolean checkBillLimits(Context context, SuggestWatcher billEntity, LuDanInfo luDanInfo) {
        CustomFilterBean selected = billEntity.getSelected();
        LogUtils.i("到付货款    " + selected.toString());
        String errorMsg;
        // Rules are tried in order: collection not allowed ("0") with a goods payment entered,
        // then to-pay not allowed with a to-pay amount entered, then the amount cap.
        if ("0".equals(selected.getBlAllowAgentMoney()) && !StrUtil.isEmpty(luDanInfo.getGoodsPayment())) {
            errorMsg = "[" + luDanInfo.getDestination() + "]不能代收";
        } else if ("0".equals(selected.getBlAllowTopayment()) && !StrUtil.isEmpty(luDanInfo.getTopayment())) {
            errorMsg = "[" + luDanInfo.getDestination() + "]不能到付";
        } else {
            String maxPaymentStr;
            String currentPaymentStr;
            // An empty cap is written back to the selected bean as "0.0", so any positive goods
            // payment then fails. For example, cap "500" with payment "800" fails, while an empty
            // payment counts as 0.0 and passes.
            if (StrUtil.isEmpty(selected.getGoodsPaymentLimited())) {
                selected.setGoodsPaymentLimited("0.0");
            }
            maxPaymentStr = selected.getGoodsPaymentLimited();
            currentPaymentStr = StrUtil.isEmpty(luDanInfo.getGoodsPayment()) ? "0.0" : luDanInfo.getGoodsPayment();
            if (Double.parseDouble(maxPaymentStr) < Double.parseDouble(currentPaymentStr)) {
                errorMsg = "[" + luDanInfo.getDestination() + "]" + "代收金额不能大于" + selected.getGoodsPaymentLimited();
            } else {
                return true;
            }
        }
        ToastUtil.showShortToast(context, errorMsg);
        return false;
    }
}
