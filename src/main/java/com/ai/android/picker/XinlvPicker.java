/*
 * A heart-rate picker that adds nothing to MailvhtPicker; its constructor only passes the context
 * and attributes on.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 心率（次/分）：与脉率的MailvhtPicker相同。
 */
public class XinlvPicker extends MailvhtPicker {

	public XinlvPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
