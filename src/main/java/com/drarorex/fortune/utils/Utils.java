/*
 * Static UI helpers for hiding the soft keyboard, showing short toasts, filling %s placeholders
 * with styled text, and mapping an order's timestamps to a status label. getFormatCharacters
 * collects the style objects and passes them to buildTextSpans, which does the replacing and
 * styling.
 */
package com.drarorex.fortune.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarorex.fortune.models.Order;

import java.util.ArrayList;
import java.util.List;

public class Utils {
	/**
	 * 隐藏键盘
	 * 
	 * @param v
	 *            绑定此键盘的view
	 */
	public static void hideSoftKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 对模板文本进行替换，在替换的时候可设置字体样式
	 * 
	 * @param template
	 *            模板文本，需要替换的字符串请使用%s来表示替换的地方，多个替换串，依次使用%s来表示。
	 * @param replaceText
	 *            替换字符串
	 * @param spans
	 *            要对替换字符串施加的文本样式，需要多个样式时，请依次传入
	 * @return 替换后的span文本，调用者需要自己设置文本框的类型为TextView.BufferType.
	 *         SPANNABLE才能显示文本样式。
	 */
	public static Spannable buildTextSpans(String template, String[] replaceText, Object[] spans) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(template);
		int index = 0;
		// Each pass replaces the first remaining %s, and index advances once per pass, so the nth
		// placeholder takes replaceText[n]. replaceText needs at least as many entries as the
		// template has placeholders.
		while (TextUtils.indexOf(ssb, "%s") >= 0) {
			int start = TextUtils.indexOf(ssb, "%s");
			// For the template "共%s件" with {"12"}, the %s at index 1 becomes "12", and the spans
			// then cover indexes 1 to 3.
			ssb.replace(start, start + 2, replaceText[index]);
			if (spans != null) {
				for (int i = 0; i < spans.length; i++) {
					// A span object can occupy only one range, so replacements after the first get
					// their own wrapper of the span.
					ssb.setSpan(index == 0 ? spans[i] : CharacterStyle.wrap((CharacterStyle) spans[i]),
						start, start + replaceText[index].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			index++;
		}

		return ssb;
	}
	
	/**
	 * 用替换字符串填充模板中的%s，并按参数对替换文本加粗或着色（颜色为0时不着色）
	 */
	public static Spannable getFormatCharacters(String template, String[] replaceChars, boolean btextStyleFont, int textColorFont) {
		List<Object> objects = new ArrayList<Object>();
		// Only the requested styles are collected: bold when btextStyleFont is true and colour
		// when textColorFont is non-zero. Passing false and 0 therefore fills the template with no
		// styling.
		if (btextStyleFont) {
			objects.add(new StyleSpan(android.graphics.Typeface.BOLD));
		}
		if (textColorFont != 0) {
			objects.add(new ForegroundColorSpan(textColorFont));
		}
		Object[] spanArray = new Object[2];
		ForegroundColorSpan textColorBlueSpan = new ForegroundColorSpan(Color.rgb(34, 61, 114));
		spanArray[0] = textColorBlueSpan;
		if (btextStyleFont) {
			spanArray[1] = new StyleSpan(android.graphics.Typeface.BOLD);
		}

		return buildTextSpans(template, replaceChars, objects.toArray());
	}
	
	public static String getOrderStatus(Order order) {
		String status = "";
		// The checks run in priority order: canceled outranks expired and refunded, and those
		// three outrank every progress stage. A canceled order with paidAt set still returns
		// "已取消".
		if (!TextUtils.isEmpty(order.getCanceledAt())) {
			status = "已取消";
		} else if (!TextUtils.isEmpty(order.getExpiredAt())) {
			status = "已过期";
		} else if (!TextUtils.isEmpty(order.getRefundedAt())) {
			status = "已退款";
		} else if (TextUtils.isEmpty(order.getPaidAt())) {
			status = "待支付";
		} else if (!TextUtils.isEmpty(order.getPaidAt())
				&& TextUtils.isEmpty(order.getUsedAt())) {
			status = "待消费";
		} else if (!TextUtils.isEmpty(order.getUsedAt())
				&& TextUtils.isEmpty(order.getDrawAt())) {
			status = "待抽奖";
		} else if (!TextUtils.isEmpty(order.getDrawAt())
				&& TextUtils.isEmpty(order.getCashAt())) {
			status = "待兑奖";
		} else if (!TextUtils.isEmpty(order.getCashAt())) {
			status = "已兑奖";
		}
		return status;
	}
}
