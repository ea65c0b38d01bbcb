/*
 * Starts the login screen under Robolectric with native graphics, prints every shown text, and
 * writes the screen to target/start.png.
 */
package com.bradanor.sjt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradanor.sjt.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The host's part of the start command: launches the launcher screen, prints its texts, writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Server.reset();
		// visible() attaches the window, so the decor view has a real size to draw.
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		View root = a.getWindow().getDecorView();
		print(root);
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The target folder must already exist, or opening the file fails.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/start.png");
	}

	private static void print(View v) {
		// Hidden texts are skipped, but the recursion still enters every group.
		if (v instanceof TextView && v.isShown()) {
			TextView t = (TextView) v;
			// An empty field prints its hint in brackets instead.
			System.out.println("| " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
