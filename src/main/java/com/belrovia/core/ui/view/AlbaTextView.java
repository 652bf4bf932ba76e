/*
 * Text view whose three constructors each call defineTypeFace right after the superclass
 * constructor; in this class that hook leaves the typeface as it is.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class AlbaTextView extends DeviceSpecificCorrectiveTextView {

	/**
	 * An override of this hook runs during construction, before the overriding subclass's own
	 * field initializers.
	 */
	public void defineTypeFace(final Context context) {
		// keeps the default typeface
	}

	public AlbaTextView(final Context context) {
		super(context);
		defineTypeFace(context);
	}

	public AlbaTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		defineTypeFace(context);
	}

	public AlbaTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		defineTypeFace(context);
	}

}
