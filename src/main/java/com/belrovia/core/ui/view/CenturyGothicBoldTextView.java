/*
 * Text view subclass in which each of the three constructors calls the public defineTypeFace hook
 * after the superclass constructor; this version keeps the default typeface.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class CenturyGothicBoldTextView extends DeviceSpecificCorrectiveTextView {
	/**
	 * An override of this hook runs before the overriding subclass's fields are initialized.
	 */
	public void defineTypeFace(final Context context) {
		// keeps the default typeface
	}

	public CenturyGothicBoldTextView(final Context context) {
		super(context);
		defineTypeFace(context);
	}

	public CenturyGothicBoldTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		defineTypeFace(context);
	}

	public CenturyGothicBoldTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		defineTypeFace(context);
	}
}
