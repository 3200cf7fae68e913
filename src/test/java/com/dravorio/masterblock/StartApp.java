package com.dravorio.masterblock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the launcher activity named by the manifest, under the real
 * MasterApp, then writes what its window shows to target/screenshot.png. Run it with
 * mvn -q test -Dtest=StartApp; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Activity activity = GameDriver.startLauncher().get();

		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshot.png");
		try (FileOutputStream stream = new FileOutputStream(out))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println(activity.getApplication().getClass().getName() + " started "
				+ activity.getClass().getName() + "; screenshot: " + out.getAbsolutePath());
	}
}
