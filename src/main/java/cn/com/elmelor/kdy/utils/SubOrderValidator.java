/*
 * Converts and validates the newline-separated sub-order numbers a user types. validateSubOrderNos
 * checks, in order, that a multi-piece shipment has sub numbers, that none repeat, that each
 * matches the sub rule from CodeRuleMatcher, and that their count equals pieces minus one. The
 * first failure is shown as a toast and the method returns false.
 */
package cn.com.elmelor.kdy.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public class SubOrderValidator {

	public static String toSemicolonList(String str) {
		if (StrUtil.isEmpty(str))
			return "";
		String[] list = str.split("\n");
		// Wraps every line in semicolons, so "A1\nA2" becomes ";A1;A2;", the form LuDanValidator
		// searches with LIKE.
		String result = ";";
		for (int i = 0; i < list.length; i++) {
			result += list[i] + ";";
		}
		return result;
	}

	/**
	 * 此方法一、验证子单号规则是否正确，二、验证是否有重复的子单号，三、验证子单号与件数是否对应
	 * 
	 * @param subOrderNos
	 *            按行分隔的子单号
	 * @param pieceStr
	 *            件数
	 * @return 验证通过返回 true，否则提示错误并返回 false
	 */
	public static boolean validateSubOrderNos(Context context,
			String subOrderNos, String pieceStr) {
		// pieceStr must be a decimal integer, since Integer.parseInt throws NumberFormatException
		// otherwise. subOrderNos must be non-null.
		String errMsg = "";
		// 件数为1时，子单号可以为空。件数大于1时，子单号与件数数量应该对应
		boolean verifyErr = "".equals(subOrderNos.trim())
				&& Integer.parseInt(pieceStr) > 1;
		if (verifyErr) {
			errMsg = "件数和子单号数量不匹配";
		} else {
			String[] list = subOrderNos.split("\n");
			ArrayList<String> exists = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				if (list[i] == null || "".equals(list[i].trim()))
					continue;
				if (exists.contains(list[i])) {
					verifyErr = true;
					errMsg = "子单号[" + list[i] + "]重复";
					break;
				} else {
					exists.add(list[i]);
				}
				// A line is recorded as seen before its rule check. The position in the message is
				// i + 1 over the raw split, so blank lines are counted too.
				if (!CodeRuleMatcher.matchesZiRule(context, list[i])) {
					verifyErr = true;
					errMsg = "第" + (i + 1) + "个子单号[" + list[i] + "]验证失败";
					break;
				}
			}
			// The count is enforced only when pieces > 1, and list.length includes blank lines.
			// With pieces 3, "A1\nA2" passes and "A1\nA2\nA3" fails. A trailing newline adds
			// nothing, because split drops trailing empty strings.
			if (!verifyErr
					&& (Integer.parseInt(pieceStr) > 1 && list.length != Integer
							.parseInt(pieceStr) - 1)) {
				verifyErr = true;
				errMsg = "请核对子单号个数";
			} else if (!verifyErr && Integer.parseInt(pieceStr) < 1) {
				verifyErr = true;
				errMsg = "件数不能小于1";
			}
		}
		if (verifyErr) {
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
