/*
 * Tests GridViewGalleryActivity. The activity gets an images folder, a videos folder and a start
 * mode through intent extras. Files are laid out under the app's files folder in Snapshot and
 * Record, split into subfolders. The gallery is driven by taps on its tiles and bar buttons, and
 * each action is followed by TestSupport.run(100) so that posted work can finish. The tests check
 * the intents it starts for the photo viewer, the video player and the share chooser, then start
 * those screens from the same intents. They also check which files are left on disk after
 * deletions.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import com.tutk.SmartHome.R;
import com.tutk.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/** The camera gallery of the photos and videos in the CH* folders: view, play, delete, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridViewGalleryActivityTest {

	/**
	 * Both sit under the files folder, which is why the expected share URIs contain files/Snapshot
	 * under the app's fileprovider authority.
	 */
	private File images, videos;
	private GridViewGalleryActivity gallery;

	@Before
	public void setUp() {
		images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Snapshot");
		videos = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Record");
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetParse();
	}

	/** A PNG of w by h at f. */
	public static void png(File f, int w, int h) throws Exception {
		// Creates the parent folders first, because the photos go into channel subfolders that do
		// not exist yet.
		f.getParentFile().mkdirs();
		png(new FileOutputStream(f), w, h);
	}

	/** A PNG of w by h written to out, which is closed after. */
	public static void png(OutputStream out, int w, int h) throws Exception {
		// try-with-resources closes the caller's stream even when compress throws.
		try (OutputStream o = out) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	private static File file(File dir, String name) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		// An empty file: enough for a video to be listed, and for a .png it is a picture that
		// cannot be decoded.
		new FileOutputStream(f).close();
		return f;
	}

	private void open(int mode) throws Exception {
		// Mode 0 opens on the photos; NicknameListActivity.GALLERY_VIDEO opens on the videos.
		Intent intent = new Intent().putExtra("images_path", images.getPath()).putExtra("videos_path", videos.getPath()).putExtra("mode", mode);
		gallery = Robolectric.buildActivity(GridViewGalleryActivity.class, intent).setup().get();
		TestSupport.run(100);
	}

	private GridView grid() {
		return (GridView) gallery.findViewById(R.id.gridview);
	}

	private void click(int id) throws Exception {
		gallery.findViewById(id).performClick();
		TestSupport.run(100);
	}

	private void tap(int position) throws Exception {
		grid().getChildAt(position).findViewById(R.id.video_image).performClick();
		TestSupport.run(100);
	}

	private static void answer(int button) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirmation dialogs use their own btnOK and btnCancel views, so the buttons are
		// found by id and not as AlertDialog buttons.
		dialog.findViewById(button).performClick();
		TestSupport.run(100);
	}

	@Test
	public void photosAndVideosOpenAndChosenPhotosAreSharedAndDeleted() throws Exception {
		png(new File(images, "CH1/20240101.png"), 64, 48);
		png(new File(images, "CH1/20240102.png"), 64, 48);
		png(new File(images, "CH2/20240103.png"), 48, 64); // a portrait photo
		png(new File(images, "other/20240104.png"), 64, 48);
		File v1 = file(videos, "CH1/20240101.mp4"), v2 = file(videos, "CH1/20240102.mp4");
		open(0);
		// Three photos: two from CH1 and one from CH2; the one in the "other" folder is left out.
		assertEquals(3, grid().getAdapter().getCount());

		tap(0);
		Intent photo = shadowOf(gallery).getNextStartedActivity();
		// The viewer gets the paths of all three photos, plus the tapped one as "filename", whose
		// name it then shows.
		assertEquals(3, photo.getStringArrayListExtra("files").size());
		String name = new File(photo.getStringExtra("filename")).getName();
		Activity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, photo).setup().get();
		assertTrue(TestSupport.texts(viewer.getWindow().getDecorView()).contains(name));

		click(R.id.bar_btn_video);
		assertEquals(2, grid().getChildCount());
		tap(1);
		Intent video = shadowOf(gallery).getNextStartedActivity();
		// The player gets every video path in this order; tapping position 1 makes it show the
		// second one.
		assertEquals(Arrays.asList(v1.getPath(), v2.getPath()), video.getStringArrayListExtra("videos"));
		Activity player = Robolectric.buildActivity(LocalPlaybackActivity.class, video).setup().get();
		assertTrue(TestSupport.texts(player.getWindow().getDecorView()).contains("20240102.mp4"));

		click(R.id.bar_btn_photo);
		// The right bar button starts selection; the two taps then select the photos named in the
		// expected stream list below.
		click(R.id.bar_right_btn);
		tap(0);
		tap(2);
		// The share button appears only once something is selected, so the test waits for it.
		TestSupport.waitFor("the share button", () -> gallery.findViewById(R.id.gridview_btn_share).getVisibility() == View.VISIBLE);
		click(R.id.gridview_btn_share);
		// The started intent is a chooser wrapping the actual send intent in EXTRA_INTENT.
		Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("image/*", send.getType());
		List<?> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("[content://com.tutk.SmartHome.fileprovider/files/Snapshot/CH1/20240102.png, content://com.tutk.SmartHome.fileprovider/files/Snapshot/CH2/20240103.png]", streams.toString());
		// Read permission on the content URIs lets the receiving app open the shared photos.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

		click(R.id.gridview_btn_delete);
		answer(R.id.btnOK);
		assertEquals(1, grid().getAdapter().getCount());
		// Of the three photos in CH1 and CH2, only the unselected one is left on disk.
		assertEquals(1, new File(images, "CH1").list().length + new File(images, "CH2").list().length);
	}

	@Test
	public void emptyFoldersShowNoPhotosAndNoVideos() throws Exception {
		new File(images, "CH1").mkdirs();
		open(0);
		assertTrue(TestSupport.texts(gallery.getWindow().getDecorView()).contains("No photos"));
		click(R.id.bar_btn_video);
		assertTrue(TestSupport.texts(gallery.getWindow().getDecorView()).contains("No videos"));
	}

	/** A file that is no picture is left out, also when the grid is rebuilt after the viewer, so a selection deletes the photo shown. */
	@Test
	public void corruptPhotoIsLeftOutAndSelectionStaysWithItsPhoto() throws Exception {
		File a = new File(images, "CH1/a.png"), b = new File(images, "CH1/b.png");
		png(a, 64, 48);
		png(b, 64, 48);
		// c.png is empty and does not decode, so the grid counts only two photos.
		File c = file(images, "CH1/c.png");
		open(0);
		assertEquals(2, grid().getAdapter().getCount());

		tap(0);
		// Returning from the viewer with RESULT_OK rebuilds the grid; the count staying at two
		// shows that c.png is left out again.
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, null);
		TestSupport.run(100);
		assertEquals(2, grid().getAdapter().getCount());
		click(R.id.bar_right_btn);
		// The assertions below expect the tile at position 0 to be b.png, so only b is deleted,
		// and a and c stay.
		tap(0);
		click(R.id.gridview_btn_delete);
		answer(R.id.btnOK);
		assertFalse(b.exists());
		assertTrue(a.exists());
		assertTrue(c.exists());
	}

	/** Started on the videos, a long press asks first: Cancel keeps the video, OK deletes only it. */
	@Test
	public void longPressDeletesOneVideoAfterConfirmation() throws Exception {
		File v1 = file(videos, "CH1/1.mp4"), v2 = file(videos, "CH1/2.mp4");
		open(NicknameListActivity.GALLERY_VIDEO);
		assertEquals(2, grid().getChildCount());
		// A long press asks for confirmation before anything is deleted.
		grid().getChildAt(0).findViewById(R.id.video_image).performLongClick();
		assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Delete this video?"));
		answer(R.id.btnCancel);
		assertTrue(v1.exists());
		grid().getChildAt(0).findViewById(R.id.video_image).performLongClick();
		answer(R.id.btnOK);
		assertFalse(v1.exists());
		assertTrue(v2.exists());
		// Only the confirmed video has gone from the grid.
		assertEquals(1, grid().getAdapter().getCount());
	}
}
