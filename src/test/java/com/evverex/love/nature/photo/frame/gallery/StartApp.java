/*
 * Runs the app under Robolectric on a folder of real photos and prints what its grid holds. It
 * copies PNG and JPEG files from the folder named by the photos property into the mounted photo
 * folder. It then starts the manifest's launcher activity and waits for loading through
 * GalleryTest's helper. Finally it prints the cell count and each thumbnail's size.
 */
package com.evverex.love.nature.photo.frame.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.evverex.love.nature.photo.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app under Robolectric, its host here, on the photos of -Dphotos=<folder>:
 * mvn -q test -Dtest=StartApp -Dphotos=<folder>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		File folder = GalleryTest.photoFolder(true);
		folder.mkdirs();
		// listFiles gives null when the path is not a readable directory; then nothing is copied
		// and the gallery loads empty.
		File[] photos = new File(System.getProperty("photos", "")).listFiles();
		for (File photo : photos == null ? new File[0] : photos) {
			// Case-insensitive match on .png, .jpg or .jpeg; Files.copy fails if that name already
			// exists in the photo folder.
			if (photo.getName().matches("(?i).*\\.(png|jpe?g)")) {
				Files.copy(photo.toPath(), new File(folder, photo.getName()).toPath());
			}
		}

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ListAdapter grid = ((GridView) GalleryTest.load(launcher, launch).findViewById(R.id.gridView)).getAdapter();

		// A null adapter, as with an empty folder, is printed as zero cells.
		int cells = grid == null ? 0 : grid.getCount();
		System.out.println("grid: " + cells + " cells");
		for (int i = 0; i < cells; i++) {
			Bitmap thumb = GalleryTest.thumbnail(grid, i);
			System.out.println("cell " + i + ": " + (thumb == null ? "not an image" : thumb.getWidth() + "x" + thumb.getHeight()));
		}
	}
}
