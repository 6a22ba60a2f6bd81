package com.garvavia.any.fangshan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavia.any.fangshan.view.fangshan.MainActivity;
import com.garvavia.any.fangshan.view.widget.XListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start (README): runs MainActivity against the stubs server, waits until the home list is
 * filled, prints the texts the screen shows and saves a picture of it as target/home.png.
 * Not part of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1200dp-xhdpi")
public class HomeScreenStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity activity = open(MainActivity.class, null);
		final XListView list = (XListView) activity.findViewById(R.id.main_content_listview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) > 0;
			}
		});
		// Gives layout and work posted after the rows arrive a chance to run before the screen is
		// read.
		idle();
		View root = activity.getWindow().getDecorView();
		print(root);
		// The qualifiers set a 400 by 1200 dp screen; at xhdpi that is 2 px per dp.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream does not create directories, so target must already exist.
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/home.png");
	}

	private static void print(View view) {
		// isShown is false if the view or any ancestor is hidden, so the whole hidden subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
