package com.braroza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.braroza.Idle;
import com.braroza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GalleryActivityTest {

	/** Only the full-size ("normal") files exist: a shown picture is the one swapped in for the thumbnail. */
	private String[] thumbnails(int count) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File normal = new File(ctx.getCacheDir(), "gallery/normal");
		normal.mkdirs();
		String[] thumbs = new String[count];
		for (int i = 0; i < count; i++) {
			FileOutputStream out = new FileOutputStream(new File(normal, i + ".png"));
			Bitmap.createBitmap(10 * (i + 1), 8, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			thumbs[i] = "file://" + ctx.getCacheDir() + "/gallery/thumb/" + i + ".png";
		}
		return thumbs;
	}

	private ViewPager open(String[] imgs, int target) {
		// The extras BraroZaUi.startBigImgActivity puts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
				.putExtra("imgs", imgs).putExtra("target", target);
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewPager) activity.findViewById(R.id.braroza_woda_rookie_pager);
	}

	@Test
	public void showsTheFullSizeImagesAndStartsAtTheTarget() throws Exception {
		ViewPager pager = open(thumbnails(3), 2);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		Set<Integer> widths = new HashSet<Integer>();
		Idle.until(5000, () -> {
			widths.clear();
			for (int i = 0; i < pager.getChildCount(); i++) {
				PhotoView page = (PhotoView) pager.getChildAt(i);
				if (page.getDrawable() instanceof BitmapDrawable) {
					widths.add(((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
				}
			}
			return widths.size() >= 3;
		});
		assertEquals(new HashSet<Integer>(Arrays.asList(10, 20, 30)), widths);
	}

	@Test
	public void aTargetPastTheListStartsAtTheFirstImage() throws Exception {
		assertEquals(0, open(thumbnails(2), 5).getCurrentItem());
	}
}
