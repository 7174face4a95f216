/*
 * Hosts a GalleryFragment over the whole content area and hands it the launching Intent's extras
 * as its arguments.
 */
package com.braroza.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class GalleryActivity extends FragmentActivity {
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Runs only on first creation; after recreation the fragment manager restores the existing
    // fragment, so adding it again would stack a second one.
    if (bundle == null) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      GalleryFragment visitFragment = new GalleryFragment();
      visitFragment.setArguments(getIntent().getExtras());
      ft.replace(android.R.id.content, visitFragment);
      ft.commit();
    }
  }
}
