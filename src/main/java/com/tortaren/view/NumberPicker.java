/*
 * Wraps the caller's listener in one of the parent's listener type. The wrapper forwards the old
 * and new values unchanged and passes NumberPicker.this as the picker, so callbacks receive this
 * subclass type.
 */
package com.tortaren.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picker wheel of com.ai.android.picker under this package, with a listener that receives
 * this class.
 */
public class NumberPicker extends com.ai.android.picker.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener l) {
		super.setOnValueChangedListener(new com.ai.android.picker.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(com.ai.android.picker.NumberPicker picker, int oldVal, int newVal) {
				l.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
