package com.torlelio.hospital;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host: the stand-in backend with the sample replies of
 * stubs/sample-replies, the Application and its services, then the launcher AppStart. After the
 * splash it prints the screen reached and its texts, and saves target/start.png. Not part of the
 * test run: mvn test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void start() throws Exception {
		// The path is relative to the working directory the test runs in.
		AppHost.server(new File("stubs/sample-replies"));
		Activity screen = AppHost.start();
		File png = new File("target/start.png");
		AppHost.screenshot(screen, png);
		System.out.println("Screen reached: " + screen.getClass().getName());
		System.out.println(AppHost.texts(screen.getWindow().getDecorView()));
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
