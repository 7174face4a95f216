package com.braroza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braroza.Idle;
import com.braroza.R;
import com.braroza.guide.IntentHub;

@RunWith(RobolectricTestRunner.class)
public class ImageScaleActivityTest {

	@Test
	public void hubLinkOpensTheImagesWithOnePagePerImage() {
		Intent link = new Intent(IntentHub.ACTION_HUB)
				.putExtra(IntentHub.EXTRA_CLASS_NAME, ImageScaleActivity.class.getName())
				.putExtra(IntentHub.EXTRA_PARAMS, "{\"imgs\":[\"http://static.example/icon/thumb/1.png\","
						+ "\"http://static.example/icon/thumb/2.png\"],\"target\":1}");
		Activity hub = Robolectric.buildActivity(IntentHub.class, link).create().get();
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(1, next.getIntExtra(ImageScaleActivity.KEY_TAG_IMAGE, 0));

		Activity scale = Robolectric.buildActivity(ImageScaleActivity.class, next).create().get();
		assertEquals(2, ((ViewGroup) scale.findViewById(R.id.ml_ScrollLayout)).getChildCount());
		assertEquals(2, ((ViewGroup) scale.findViewById(R.id.ll_point_layout)).getChildCount());
	}

	@Test
	public void hunterTagLoadsTheFirstImageUnderTheProgressDialog() throws Exception {
		Dialog shown = openHunter("http://static.example/icon/thumb/1.png");
		assertTrue(shown instanceof KalaImageLoadDialog);
		assertEquals("0%", ((TextView) shown.findViewById(R.id.loading_image_dialog_message)).getText().toString());
		Idle.until(10000, () -> !shown.isShowing());
	}

	@Test
	public void aFailedImageClosesTheProgressDialog() throws Exception {
		Dialog shown = openHunter("http://static.example/icon/missing.jpg");
		assertTrue(shown.isShowing());
		Idle.until(10000, () -> !shown.isShowing());
	}

	private static Dialog openHunter(String url) {
		Intent open = new Intent().putExtra(ImageScaleActivity.KEY_IMAGE_URLS, new String[] { url })
				.putExtra(ImageScaleActivity.KEY_BRAROZA_TAG, ImageScaleActivity.BRAROZA_HUNTER);
		Robolectric.buildActivity(ImageScaleActivity.class, open).create();
		return ShadowDialog.getLatestDialog();
	}
}
