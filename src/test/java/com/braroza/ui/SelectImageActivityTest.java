package com.braroza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.net.Uri;
import android.view.KeyEvent;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.utils.ui.CropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectImageActivityTest {

	/**
	 * The crop screen as NormalActivity starts it (request 15): after the camera (action 1) the
	 * photo is the download folder's tmep.jpg; after the album (action 2) the intent's data.
	 */
	private SelectImageActivity open(int action) throws Exception {
		GlobalData.sApplication = RuntimeEnvironment.getApplication();
		String photo = GlobalData.getDownloadDir() + "tmep.jpg";
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class)
				.putExtra("action", action);
		if (action == SelectImageActivity.ALBUM) {
			intent.setData(Uri.fromFile(new File(photo)));
		}
		SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void cropReturnsAJpegOfTheFrameAtImagePath() throws Exception {
		SelectImageActivity activity = open(SelectImageActivity.CAMERA);
		Rect frame = new Rect(CropView.frameView.frame);
		assertTrue(frame.width() > 0);

		activity.findViewById(R.id.edit_btn).performClick();

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		String path = shadow.getResultIntent().getStringExtra("image_path");
		byte[] jpeg = Files.readAllBytes(new File(path).toPath());
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF)); // JPEG's start-of-image mark
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		assertEquals(frame.width(), opts.outWidth);
		assertEquals(frame.height(), opts.outHeight);
	}

	@Test
	public void backReopensTheAlbumAndACancelledPickClosesTheCropScreen() throws Exception {
		SelectImageActivity activity = open(SelectImageActivity.ALBUM);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		assertEquals(10, album.requestCode);
		assertFalse(activity.isFinishing());
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
