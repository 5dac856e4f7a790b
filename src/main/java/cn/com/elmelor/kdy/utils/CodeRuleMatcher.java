/*
 * Checks scanned or typed codes against regular expressions stored in preferences under
 * "code_guize_" keys, one key per code kind: main, sub, receipt, dai, plate, customer name and
 * seal. Every method rejects null or empty input first, then reads its pattern again on each call,
 * so a rule changed in settings takes effect at once. Pattern.matches requires the whole code to
 * match, not just part of it. A malformed stored pattern makes it throw PatternSyntaxException,
 * which none of these methods catch.
 */
package cn.com.elmelor.kdy.utils;

import android.content.Context;

import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;

import java.util.regex.Pattern;

public class CodeRuleMatcher {
	
	
	
	/**
	 * 验证是否为主单、子单、回单规则的码
	 */
	public static boolean matchesAnyCodeRule(Context context,String code) {
		if(StringUtils.isNullOrEmpty(code))return false;
		String zhu_pattern = PrefsHelper.getString(context,"code_guize_zhu");
		String zi_pattern = PrefsHelper.getString(context,"code_guize_zi");
		String hui_pattern = PrefsHelper.getString(context,"code_guize_hui");
		// Evaluation short-circuits: a code that matches the main rule returns true without the
		// sub or receipt patterns ever being compiled.
		return Pattern.matches(zhu_pattern, code) || Pattern.matches(zi_pattern, code) || Pattern.matches(hui_pattern, code);
	}
	
	/**
	 * 验证是否为主单、子单、回单或 dai 规则的码
	 */
	public static boolean matchesAnyCodeRuleWithDai(Context context,String code) {
		if(StringUtils.isNullOrEmpty(code))return false;
		String zhu_pattern = PrefsHelper.getString(context,"code_guize_zhu");
		String zi_pattern = PrefsHelper.getString(context,"code_guize_zi");
		String hui_pattern = PrefsHelper.getString(context,"code_guize_hui");
		String dai_pattern = PrefsHelper.getString(context,"code_guize_dai");
		// Same order as above, with the dai rule tried last.
		return Pattern.matches(zhu_pattern, code) || Pattern.matches(zi_pattern, code) || 
				Pattern.matches(hui_pattern, code) || Pattern.matches(dai_pattern, code);
	}
	
	/**
	 * 验证是否为主单规则的码
	 */
	public static boolean matchesZhuRule(Context context,String code) {
		if(StringUtils.isNullOrEmpty(code))return false;
		String pattern = PrefsHelper.getString(context,"code_guize_zhu");
		// With a stored pattern of "\\d{12}", the code "123456789012" matches but "A123456789012"
		// does not, because the match must span the entire string.
		if(Pattern.matches(pattern, code)) return true;
		return false;
	}
	
	/**
	 * 验证是否为回单规则的码
	 */
	public static boolean matchesHuiRule(Context context,String code) {
		if(StringUtils.isNullOrEmpty(code))return false;
		String pattern = PrefsHelper.getString(context,"code_guize_hui");
		if(Pattern.matches(pattern, code)) return true;
		return false;
	}
	
	/**
	 * 验证是否为子单规则的码
	 */
	public static boolean matchesZiRule(Context context,String code) {
		if(StringUtils.isNullOrEmpty(code))return false;
		String pattern = PrefsHelper.getString(context,"code_guize_zi");
		if(Pattern.matches(pattern, code)) return true;
		return false;
	}
	
	/**
	 * 验证是否为 dai 规则的码
	 */
	public static boolean matchesDaiRule(Context context,String code) {
		if(StringUtils.isNullOrEmpty(code))return false;
		String pattern = PrefsHelper.getString(context,"code_guize_dai");
		if(Pattern.matches(pattern, code)) return true;
		return false;
	}
	
	/**
	 * 车牌号规则
	 */
	public static boolean matchesPlateCarRule(Context context,String code) {
		if(StringUtils.isNullOrEmpty(code))return false;
		// The same whole-string match applies to free-text values such as plate numbers, so a
		// pattern for them must allow every character the input may contain.
		String pattern = PrefsHelper.getString(context,"code_guize_plate_car");
		if(Pattern.matches(pattern, code)) return true;
		return false;
	}
	
	/**
	 * 客户名称规则
	 */
	public static boolean matchesCustomerNameRule(Context context,String code) {
		if(StringUtils.isNullOrEmpty(code))return false;
		String pattern = PrefsHelper.getString(context,"code_guize_customer_name");
		if(Pattern.matches(pattern, code)) return true;
		return false;
	}
	
	/**
	 * 封车条规则
	 */
	public static boolean matchesFengCheRule(Context context,String code) {
		if(StringUtils.isNullOrEmpty(code))return false;
		String pattern = PrefsHelper.getString(context,"code_guize_feng_che");
		if(Pattern.matches(pattern, code)) return true;
		return false;
	}
}
