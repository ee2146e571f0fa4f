/*
 * Robolectric tests of the photo gallery grid and the single-photo screen, run with native
 * graphics so real bitmaps get decoded and scaled. Helpers write PNG files into a photo folder,
 * either on mounted external storage or in the app's files directory. They start a screen and wait
 * out its loading dialog, then read thumbnails straight from the grid adapter's cell views. Each
 * test then checks sizes, started intents, dialogs or toasts, and StartApp reuses the same
 * helpers.
 */
package com.evverex.love.nature.photo.frame.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.evverex.love.nature.photo.frame.R;
import com.evverex.love.nature.photo.frame.constant.Constant;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	/**
	 * With mounted true it marks external storage mounted and returns the folder there. Otherwise
	 * it leaves the storage state alone and returns the same-named folder under the app's files
	 * directory.
	 */
	static File photoFolder(boolean mounted) {
		if (mounted) {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			return new File(Environment.getExternalStorageDirectory(), "LoveNaturePhotos");
		}
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "LoveNaturePhotos");
	}

	/**
	 * Creates the folder if needed and writes a blank ARGB_8888 bitmap of the given size as PNG,
	 * so tests control exact pixel sizes; a file of that name is overwritten.
	 */
	static File writePhoto(File folder, String name, int width, int height) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Starts the gallery and returns once its loading dialog is gone.
	 */
	static MyGallery loadGallery(Intent intent) throws InterruptedException {
		return load(MyGallery.class, intent);
	}

	/** Starts the screen with the given intent and waits until its loading dialog is gone. */
	static <T extends Activity> T load(Class<T> screen, Intent intent) throws InterruptedException {
		// setup() drives the activity through create, start and resume. The latest dialog after
		// that is taken to be the loading dialog, so a screen that shows none would fail here.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Polls every 10 ms for up to 1000 rounds, about ten seconds, idling the main looper each
		// time so work posted back from loading can dismiss the dialog.
		for (int i = 0; i < 1000 && loading.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(loading.isShowing());
		return activity;
	}

	/**
	 * Builds the cell fresh with no parent and expects a RelativeLayout whose first child is the
	 * ImageView; the bitmap is null for a file that could not be decoded.
	 */
	static Bitmap thumbnail(ListAdapter adapter, int position) {
		RelativeLayout cell = (RelativeLayout) adapter.getView(position, null, null);
		return ((BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable()).getBitmap();
	}

	/**
	 * Passes only the file name in the ImgUrl extra; the screen resolves it against the photo
	 * folder itself.
	 */
	static ImageDetail openPhoto(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetail.class).putExtra("ImgUrl", name);
		return Robolectric.buildActivity(ImageDetail.class, intent).setup().get();
	}

	/**
	 * Presses the given button and then idles the main looper, so the click's effects have run
	 * before the caller asserts.
	 */
	static AlertDialog clickDelete(ImageDetail detail, int button) {
		detail.findViewById(R.id.delButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Remove Option!", shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void galleryShowsSixthSizeThumbnailsBehindLoadingDialogWithBanner() throws Exception {
		File folder = photoFolder(true);
		writePhoto(folder, "wide.png", 120, 60);
		writePhoto(folder, "tall.png", 60, 90);
		// A .jpg that holds text, so decoding fails and its cell gets no bitmap.
		Files.write(new File(folder, "notes.jpg").toPath(), "not a photo".getBytes());

		MyGallery gallery = loadGallery(new Intent());
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading ...", shadowOf(loading).getMessage().toString());

		assertTrue(((LinearLayout) gallery.findViewById(R.id.adlayout)).getChildAt(0) instanceof AdView);
		ListAdapter adapter = ((GridView) gallery.findViewById(R.id.gridView)).getAdapter();
		assertEquals(3, adapter.getCount());
		int widths = 0, empty = 0;
		for (int i = 0; i < 3; i++) {
			Bitmap thumb = thumbnail(adapter, i);
			if (thumb == null) {
				empty++;
			} else {
				// Thumbnails are a sixth of each side: 120x60 becomes 20x10 and 60x90 becomes
				// 10x15, so a width of 20 means height 10 and any other width means height 15.
				assertEquals(thumb.getWidth() == 20 ? 10 : 15, thumb.getHeight());
				widths += thumb.getWidth();
			}
			int cellHeight = adapter.getView(i, null, null).getLayoutParams().height;
			// Every cell, even the empty one, is a third of the display width tall.
			assertEquals(gallery.getResources().getDisplayMetrics().widthPixels / 3, cellHeight);
		}
		// 20 + 10 from the two real photos, with the text file as the one empty cell; cell order
		// is not assumed.
		assertEquals(30, widths);
		assertEquals(1, empty);
	}

	@Test
	public void emptyOrMissingFolderLeavesGridWithoutAdapter() throws Exception {
		File folder = photoFolder(true);
		// The folder does not exist yet; creating it afterwards gives the empty-folder case, and
		// both leave the grid with no adapter.
		MyGallery missing = loadGallery(new Intent());
		assertNull(((GridView) missing.findViewById(R.id.gridView)).getAdapter());
		folder.mkdirs();
		MyGallery empty = loadGallery(new Intent());
		assertNull(((GridView) empty.findViewById(R.id.gridView)).getAdapter());
	}

	@Test
	public void tappingCellOpensThatPhoto() throws Exception {
		File folder = photoFolder(true);
		writePhoto(folder, "wide.png", 120, 60);
		writePhoto(folder, "tall.png", 60, 90);
		MyGallery gallery = loadGallery(new Intent());
		GridView grid = gallery.findViewById(R.id.gridView);

		// Grid order is not assumed, so the opened name is matched to cell i's thumbnail width: 20
		// for wide.png, 10 for tall.png. getNextStartedActivity consumes each intent, so every
		// round reads its own.
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(null, i, 0);
			assertTrue(gallery.isFinishing());
			Intent opened = shadowOf(gallery).getNextStartedActivity();
			assertEquals(ImageDetail.class.getName(), opened.getComponent().getClassName());
			String name = opened.getStringExtra("ImgUrl");
			assertEquals(name.equals("wide.png") ? 20 : 10, thumbnail(grid.getAdapter(), i).getWidth());
		}
	}

	@Test
	public void photoScreenShowsFileFullSizeOrBlankWhenMissing() throws Exception {
		writePhoto(photoFolder(true), "wide.png", 120, 60);
		ImageView shown = openPhoto("wide.png").findViewById(R.id.mainImageView);
		Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// The photo screen shows the file at its full 120x60, not the scaled thumbnail.
		assertEquals(120, bitmap.getWidth());
		assertEquals(60, bitmap.getHeight());

		shown = openPhoto("gone.png").findViewById(R.id.mainImageView);
		// A missing file still yields a BitmapDrawable, only with no bitmap.
		assertNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
	}

	@Test
	public void unmountedStorageUsesFilesDirInGalleryAndPhotoScreen() throws Exception {
		// Storage is not marked mounted here, so both screens must find the file under the files
		// directory; 30 wide gives a 5-wide thumbnail.
		writePhoto(photoFolder(false), "inner.png", 30, 12);
		MyGallery gallery = loadGallery(new Intent());
		GridView grid = gallery.findViewById(R.id.gridView);
		assertEquals(5, thumbnail(grid.getAdapter(), 0).getWidth());

		grid.performItemClick(null, 0, 0);
		Intent opened = shadowOf(gallery).getNextStartedActivity();
		// Starting the photo screen from the gallery's own intent checks that the extra it sends
		// resolves to the same file.
		ImageDetail detail = Robolectric.buildActivity(ImageDetail.class, opened).setup().get();
		ImageView shown = detail.findViewById(R.id.mainImageView);
		assertEquals(30, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void mailSendsPhotoWithLinkedAppUrl() throws Exception {
		File photo = writePhoto(photoFolder(true), "wide.png", 120, 60);
		ImageDetail detail = openPhoto("wide.png");
		detail.findViewById(R.id.mailButton).performClick();

		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send mail client :", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("image/JPEG", mail.getType());
		assertEquals(Uri.fromFile(photo), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Sample mail", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Spanned text = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		String title = "Love Nature Photo Frame App Available here..Play Link";
		assertEquals(title + Constant.AppUrl, text.toString());
		// The body is styled text with exactly one URLSpan, covering the store link right after
		// the title.
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, spans.length);
		assertEquals(Constant.AppUrl, spans[0].getURL());
		assertEquals(title.length(), text.getSpanStart(spans[0]));
		assertEquals(text.length(), text.getSpanEnd(spans[0]));
	}

	@Test
	public void shareOffersAppLink() throws Exception {
		// No file is written, so sharing does not depend on the photo existing.
		ImageDetail detail = openPhoto("wide.png");
		detail.findViewById(R.id.shareButton).performClick();

		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals("Share this app via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Love Nature Photo Frame App", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the ending is checked: a space followed by the store link.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + Constant.AppUrl));
	}

	@Test
	public void deleteYesRemovesFileAndReopensGalleryWithoutIt() throws Exception {
		File folder = photoFolder(true);
		File photo = writePhoto(folder, "wide.png", 120, 60);
		writePhoto(folder, "tall.png", 60, 90);
		ImageDetail detail = openPhoto("wide.png");

		clickDelete(detail, DialogInterface.BUTTON_POSITIVE);
		assertFalse(photo.exists());
		assertTrue(detail.isFinishing());
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyGallery.class.getName(), next.getComponent().getClassName());
		// Reloading the gallery from the intent the photo screen started leaves only tall.png,
		// whose thumbnail is 10 wide.
		GridView grid = loadGallery(next).findViewById(R.id.gridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(10, thumbnail(grid.getAdapter(), 0).getWidth());
	}

	@Test
	public void failedDeleteShowsErrorAndCancelKeepsFile() throws Exception {
		// Deleting a file that does not exist shows an "error" toast, keeps the screen open and
		// starts nothing.
		ImageDetail missing = openPhoto("gone.png");
		clickDelete(missing, DialogInterface.BUTTON_POSITIVE);
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		assertFalse(missing.isFinishing());
		assertNull(shadowOf(missing).getNextStartedActivity());

		File photo = writePhoto(photoFolder(true), "wide.png", 120, 60);
		ImageDetail kept = openPhoto("wide.png");
		// The negative button dismisses the dialog and leaves both the file and the screen
		// untouched.
		assertFalse(clickDelete(kept, DialogInterface.BUTTON_NEGATIVE).isShowing());
		assertTrue(photo.exists());
		assertFalse(kept.isFinishing());
		assertNull(shadowOf(kept).getNextStartedActivity());
	}

	@Test
	public void backFinishesPhotoScreenAndStartsGallery() {
		Activity detail = openPhoto("wide.png");
		// Back finishes the photo screen and also starts the gallery again.
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		assertEquals(MyGallery.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
