/*
 * Posts a runnable to a view after one 60 fps frame, 1000 / 60 = 16 ms.
 */
package com.torlelio.hospital.photoview;

import android.view.View;

public class Compat {
	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

	public static void postOnAnimation(View view, Runnable runnable) {
			view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
	}

}
