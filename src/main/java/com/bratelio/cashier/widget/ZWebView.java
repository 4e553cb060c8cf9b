/*
 * WebView from the Tencent SDK whose constructors each pass their context through getFixedContext
 * before reaching the superclass. On API 21 and 22 that context is swapped for one built from an
 * empty Configuration; other API levels keep the caller's context unchanged.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class ZWebView extends WebView {

	public ZWebView(Context context) {
		super(getFixedContext(context));
	}

	public ZWebView(Context context, AttributeSet attrs) {
		super(getFixedContext(context), attrs);
	}

	public ZWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(getFixedContext(context), attrs, defStyleAttr);
	}

	public ZWebView(Context context, boolean b) {
		super(getFixedContext(context), b);
	}

	public static Context getFixedContext(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // API 21, 22
			return context.createConfigurationContext(new Configuration());
		}
		return context;
	}
}
