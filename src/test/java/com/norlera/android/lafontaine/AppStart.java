/*
 * Starts the app, prints the class names of the activity and tab it reaches with every visible,
 * non-empty text on screen, and saves the window drawn as a PNG; the `startApp`, `screen` and
 * `root` helpers come from `AppHarness`.
 */
package com.norlera.android.lafontaine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app as a phone would, from its launcher screen, against the
 * stand-in servers; prints the screen reached and saves a screenshot as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

	@Test
	public void start() throws Exception {
		startApp();
		Activity screen = screen();
		View window = root.get().getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(window, texts);
		System.out.println("Screen reached: " + root.get().getClass().getSimpleName() + " / tab "
				+ RootTab.tabHost.getCurrentTab() + " " + screen.getClass().getSimpleName());
		System.out.println("Texts shown:" + texts);
		// The bitmap takes the decor view's laid-out size, so the window must already be measured;
		// a zero width or height makes `createBitmap` throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the written file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// `isShown` is false when the view or any ancestor is not visible, so returning here skips
		// the whole hidden subtree.
		if (!view.isShown()) {
			return;
		}
		// Empty labels are skipped so they add no blank lines to the printed list.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
