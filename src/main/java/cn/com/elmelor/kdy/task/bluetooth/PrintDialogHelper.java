/*
 * Shows a print-options dialog for a waybill (LuDanInfo) and, on confirm, opens
 * BluetoothPrintActivity with the waybill attached. Shared preferences act as the state shared by
 * the parts: showPrintDialog first writes default flags and counts, each checkbox listener mirrors
 * its box into one flag, and the confirm handler reads the flags back. validateBillRange then
 * checks the child range and stores the sub-codes, and saveTextSetting writes the typed counts.
 * handlePrint is the entry that decides whether the dialog appears at all, and print wraps it.
 * Every path that closes the screen casts the context to Activity, so callers must pass an
 * Activity.
 */
package cn.com.elmelor.kdy.task.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.ui.activity.BluetoothPrintActivity;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.ToastUtil;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PrintDialogHelper {

    /**
     * Stores the text under valueKey when non-empty; an empty field stores nothing under valueKey
     * and turns flagKey off instead, so a cleared count disables that label type in preferences.
     */
    private void saveTextSetting(EditText editText, String flagKey, String valueKey) {
        String value = editText.getText().toString();
        if (TextUtils.isEmpty(value)) {
            PrefsHelper.put(DdpApplication.getInstance(), flagKey, false);
        } else {
            PrefsHelper.put(DdpApplication.getInstance(), valueKey, value);
        }
    }

    /**
     * Returns true only when both fields are filled and start ≤ end ≤ total count, with start ≥ 2
     * unless "isSt" is set; otherwise it shows the first failing message and returns false.
     * Non-numeric text, or a non-numeric ludan.getCount(), makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    private boolean validateBillRange(LuDanInfo ludan, EditText startEdt, EditText endEdt) {
        String startText = startEdt.getText().toString();
        String endText = endEdt.getText().toString();

        int star;
        int end;

        String toastMsg = null;
        if (StrUtil.isEmpty(startText)) {
            toastMsg = "起始订单数不能为空";
        } else if (StrUtil.isEmpty(endText)) {
            toastMsg = "末尾订单数不能为空";
        } else {
            star = Integer.parseInt(startText);
            end = Integer.parseInt(endText);
            boolean isFixLable = PrefsHelper.getBoolean(DdpApplication.getInstance(), "isSt");

            // The lower bound of 2 is waived only when "isSt" is set, which is what lets
            // showPrintDialog prefill a start of "0".
            if (star < 2 && !isFixLable) {
                toastMsg = "起始订单数不能小于2";
            } else if (star > end) {
                toastMsg = "起始订单数不能大于末尾订单数";
            } else if (end > Integer.parseInt(ludan.getCount())) {
                toastMsg = "末尾订单数不能大于总订单数";
            }

            if (toastMsg == null) {
                // Example: start 2, end 3 without "isSt" gives ";" + code + padZero(2) + ";" +
                // code + padZero(3) + ";"; with "isSt" and start 0 the leading ";" is dropped and
                // the list begins at padZero(0).
                String billSubNo = isFixLable && star == 0 ? "" : ";";
                for (int i = star; i <= end; i++) {
                    billSubNo += ludan.getBillCode() + StrUtil.padZero(i) + ";";
                }
                // The range is written onto the waybill object itself, so the Intent built later
                // carries these sub-codes.
                ludan.setBillCodeSub(billSubNo);
            }
        }

        if (toastMsg != null) {
            ToastUtil.showTopToast(toastMsg);
            return false;
        }

        return true;
    }

    /**
     * dirty sets RESULT_OK before finishing, and finishOnPrint decides whether confirm or cancel
     * closes the calling Activity. The flags written below are reset on every call, so choices
     * from a previous dialog never carry over.
     */
    private void showPrintDialog(final Context context, final LuDanInfo ludan, final boolean dirty, final boolean finishOnPrint) {
        PrefsHelper.put(DdpApplication.getInstance(), "sender_check", true);
        PrefsHelper.put(DdpApplication.getInstance(), "sender_accpt_check", true);
        PrefsHelper.put(DdpApplication.getInstance(), "accpter_check", true);
        PrefsHelper.put(DdpApplication.getInstance(), "sheif_check", true);
        PrefsHelper.put(DdpApplication.getInstance(), "weight_show", true);
        PrefsHelper.put(DdpApplication.getInstance(), "money_show", true);

        boolean hasChilds = false;
        String count = ludan.getCount();
        // Child labels default on only when the count parses to more than 1; an empty count counts
        // as no children, and non-numeric text throws from Integer.valueOf.
        if (TextUtils.isEmpty(count) || Integer.valueOf(count) <= 1) {
            PrefsHelper.put(DdpApplication.getInstance(), "child_check", false);
        } else {
            hasChilds = true;
            PrefsHelper.put(DdpApplication.getInstance(), "child_check", true);
        }

        PrefsHelper.put(DdpApplication.getInstance(), "receipt_check", true);

        // Default copy counts; saveTextSetting overwrites them from the fields when the user
        // confirms.
        PrefsHelper.put(DdpApplication.getInstance(), "sheif_count", 3);
        PrefsHelper.put(DdpApplication.getInstance(), "receipt_count", 1);

        View editView = LayoutInflater.from(context).inflate(R.layout.dialog_print, null);

        final CheckBox senderCheckBox = (CheckBox) editView.findViewById(R.id.id_sender_check);
        final EditText senderEdt = (EditText) editView.findViewById(R.id.id_sender_count);
        final CheckBox accpterCheckBox = (CheckBox) editView.findViewById(R.id.id_accpter_check);
        final EditText accptEdt = (EditText) editView.findViewById(R.id.id_accpter_count);
        final CheckBox s_a_CheckBox = (CheckBox) editView.findViewById(R.id.id_sender_accpt_check);
        final EditText s_a_Edt = (EditText) editView.findViewById(R.id.id_sender_accpt_count);

        final CheckBox shiefCheckBox = (CheckBox) editView.findViewById(R.id.id_shief_check);
        final EditText shiefEdt = (EditText) editView.findViewById(R.id.id_shief_count);

        final CheckBox childCheckBox = (CheckBox) editView.findViewById(R.id.id_child_check);

        final CheckBox receiptCheckBox = (CheckBox) editView.findViewById(R.id.id_receipt_check);
        final EditText receiptEdt = (EditText) editView.findViewById(R.id.id_receipt_count);

        final EditText starts = (EditText) editView.findViewById(R.id.id_mberInquiry_number_a);
        final EditText ends = (EditText) editView.findViewById(R.id.id_mberInquiry_number_b);

        final CheckBox weightBox = (CheckBox) editView.findViewById(R.id.id_weight_show);

        final CheckBox moneyBox = (CheckBox) editView.findViewById(R.id.id_money_show);

        senderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    PrefsHelper.put(DdpApplication.getInstance(), "sender_check", true);
                else
                    PrefsHelper.put(DdpApplication.getInstance(), "sender_check", false);

            }
        });
        s_a_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    PrefsHelper.put(DdpApplication.getInstance(), "sender_accpt_check", true);
                else
                    PrefsHelper.put(DdpApplication.getInstance(), "sender_accpt_check", false);

            }
        });
        accpterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    PrefsHelper.put(DdpApplication.getInstance(), "accpter_check", true);
                else
                    PrefsHelper.put(DdpApplication.getInstance(), "accpter_check", false);

            }
        });
        shiefCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    PrefsHelper.put(DdpApplication.getInstance(), "sheif_check", true);
                else
                    PrefsHelper.put(DdpApplication.getInstance(), "sheif_check", false);

            }
        });
        // Copied to a final local so the anonymous listener below can read it.
        final boolean hasChildren = hasChilds;
        childCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box on a waybill without children is undone at once;
                // setChecked(false) fires this listener again with false, which stores child_check
                // as false.
                if (isChecked) {
                    if (hasChildren)
                        PrefsHelper.put(DdpApplication.getInstance(), "child_check", true);
                    else {
                        ToastUtil.showTopToast("此单没有子单！");
                        childCheckBox.setChecked(false);
                    }
                } else
                    PrefsHelper.put(DdpApplication.getInstance(), "child_check", false);

            }
        });
        receiptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    PrefsHelper.put(DdpApplication.getInstance(), "receipt_check", true);
                else
                    PrefsHelper.put(DdpApplication.getInstance(), "receipt_check", false);
            }
        });

        weightBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    PrefsHelper.put(DdpApplication.getInstance(), "weight_show", true);
                else
                    PrefsHelper.put(DdpApplication.getInstance(), "weight_show", false);
            }
        });

        moneyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    PrefsHelper.put(DdpApplication.getInstance(), "money_show", true);
                else
                    PrefsHelper.put(DdpApplication.getInstance(), "money_show", false);
            }
        });

        boolean sutengPrinter = PrefsHelper.getBoolean(DdpApplication.getInstance(), "sutengludanprint");
        boolean isSt = PrefsHelper.getBoolean(DdpApplication.getInstance(), "isSt");
        boolean isStAndSuteng = sutengPrinter && isSt;
        // The start defaults to "0" when both "sutengludanprint" and "isSt" are set or there are
        // no children, otherwise "2", matching the lower bound in validateBillRange; the end
        // defaults to the total count, or "0" without children.
        String startSub = isStAndSuteng || !hasChilds ? "0" : "2";
        starts.setText(startSub);
        String countSub = hasChilds ? ludan.getCount() : "0";
        ends.setText(countSub);
        // Moves the cursor to the end of the sender count; any exception is only printed so the
        // dialog still opens.
        try {
            senderEdt.setSelection(senderEdt.getText().toString().length());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        DialogUtils.showCancelableViewDialog(context, "", editView,"确定", "取消", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                // Checkbox state is read from preferences, where the listeners and the defaults
                // above put it, not from the CheckBox views.
                boolean sender = PrefsHelper.getBoolean(context, "sender_check");
                boolean sender_accpt = PrefsHelper.getBoolean(context, "sender_accpt_check");
                boolean accpter = PrefsHelper.getBoolean(context, "accpter_check");
                boolean shief = PrefsHelper.getBoolean(context, "sheif_check");
                boolean child = PrefsHelper.getBoolean(context, "child_check");
                boolean receipt = PrefsHelper.getBoolean(context, "receipt_check");

                // 没有选择打印面单
                if (!sender && !sender_accpt && !accpter && !shief && !child && !receipt) {
                    ToastUtil.showTopToast(DdpApplication.getInstance(),"未选择打印任何类型面单");
                    DialogUtils.dismissDialog(dialog);
                    // With finishOnPrint false the screen stays open after this message.
                    if (finishOnPrint) {
                        if (dirty) {
                            ((Activity) context).setResult(Activity.RESULT_OK);
                        }
                        ((Activity) context).finish();
                    }
                    return;
                }

                // "-1" is sent as the index when child labels are not selected; otherwise the
                // start number text is sent.
                String selectChildCodes = "-1";
                // 选择了子单打印
                if (child) {
                    // A failed range check closes the dialog but leaves the screen open even when
                    // finishOnPrint is set, so the user can reopen it and correct the range.
                    if (!validateBillRange(ludan, starts, ends)) {
                        DialogUtils.dismissDialog(dialog);
                        return;
                    }

                    selectChildCodes = starts.getText().toString();
                }

                DialogUtils.dismissDialogAsShowing(dialog);
                // These writes run after the flags were read, so an emptied field turns its flag
                // off in preferences without changing the checks made above.
                saveTextSetting(senderEdt, "sender_check", "sender_count");
                saveTextSetting(s_a_Edt, "sender_accpt_check", "sender_accpt_count");
                saveTextSetting(accptEdt, "accpter_check", "accpter_count");
                saveTextSetting(shiefEdt, "sheif_check", "sheif_count");
                saveTextSetting(receiptEdt, "receipt_check", "receipt_count");

                final Intent intent = new Intent(context, BluetoothPrintActivity.class);
                intent.putExtra("ludan", ludan);
                // 根据 finishOnPrint 决定打印后是否关闭当前界面
                if (finishOnPrint) {
                    // When closing the screen, the index extra is added only for the
                    // "sutengludanprint" plus "isSt" combination; the else branch always adds it.
                    boolean selectSutengLabel = PrefsHelper.getBoolean(context, "sutengludanprint");
                    boolean isFixLable = PrefsHelper.getBoolean(context, "isSt");
                    if (selectSutengLabel && isFixLable) {
                        intent.putExtra("index", selectChildCodes);
                    }

                    // The print screen is started before finish(), so it opens while the current
                    // Activity closes.
                    context.startActivity(intent);
                    if (dirty) {
                        ((Activity) context).setResult(Activity.RESULT_OK);
                    }
                    ((Activity) context).finish();
                } else {
                    intent.putExtra("index", selectChildCodes);
                    ((Activity) context).startActivity(intent);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel saves nothing and prints nothing; it only closes the screen when
                // finishOnPrint is set, setting RESULT_OK first when dirty.
                DialogUtils.dismissDialogAsShowing(dialog);
                if (finishOnPrint) {
                    if (dirty) {
                        ((Activity) context).setResult(Activity.RESULT_OK);
                    }
                    ((Activity) context).finish();
                }
            }
        });
    }
    /**
     * 显示打印设置对话框，确定或取消后关闭当前界面
     *
     * @param context
     * @param ludan
     * @param setResultOk 关闭界面前是否设置 RESULT_OK
     */
    public void print(Context context, LuDanInfo ludan, boolean setResultOk) {
        // Passing true for finishOnPrint means confirming or cancelling always closes this screen.
        handlePrint(context, ludan, setResultOk, true);
    }
    /**
     * 非电子面单直接关闭当前界面，否则显示打印设置对话框
     *
     * @param context
     * @param ludan
     * @param setResultOk 关闭界面前是否设置 RESULT_OK
     * @param finishOnPrint 确定或取消后是否关闭当前界面
     */
    public void handlePrint(Context context, LuDanInfo ludan, boolean setResultOk, boolean finishOnPrint) {
        // A blElectronic value of "0" closes the screen without any dialog and without setting
        // RESULT_OK, whatever setResultOk is.
        if ("0".equals(ludan.getBlElectronic())) {
            ((Activity) context).finish();
            return;
        }
        // The handlePrint argument setResultOk becomes the dialog's dirty flag, and finishOnPrint
        // becomes its finishOnPrint.
        showPrintDialog(context, ludan, setResultOk, finishOnPrint);
    }
}
