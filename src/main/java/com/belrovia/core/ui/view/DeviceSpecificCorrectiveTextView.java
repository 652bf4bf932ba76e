/*
 * TextView subclass with no behaviour of its own; its three constructors pass context, attributes
 * and default style straight to TextView, so layouts can inflate it.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DeviceSpecificCorrectiveTextView extends TextView {

	public DeviceSpecificCorrectiveTextView(final Context context) {
		super(context);
	}

	public DeviceSpecificCorrectiveTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public DeviceSpecificCorrectiveTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
}
