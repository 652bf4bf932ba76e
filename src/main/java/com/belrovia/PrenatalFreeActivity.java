/*
 * An Activity subclass that adds nothing to the platform Activity.
 */
package com.belrovia;

import android.app.Activity;

public class PrenatalFreeActivity extends Activity {
}
