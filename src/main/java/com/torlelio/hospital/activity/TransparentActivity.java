/*
 * Finishes itself during onCreate, so launching it leaves no visible screen behind.
 */
package com.torlelio.hospital.activity;

import android.app.Activity;
import android.os.Bundle;

public class TransparentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
