/*
 * Shows a swipeable, zoomable gallery of full-size images. onCreate reads an array of thumbnail
 * URLs and a start position from the arguments and derives one full-size URL per thumbnail.
 * onCreateView binds those URLs to a ViewPager through a private PagerAdapter, links a circle
 * indicator and jumps to the start page. Each page is a PhotoView whose image is loaded by an
 * ImageLoader from ImageLoaderFactory.
 */
package com.braroza.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braroza.R;
import com.braroza.universal.utils.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import uk.co.senab.photoview.PhotoView;

public class GalleryFragment extends Fragment {
  private static String TAG = GalleryFragment.class.getSimpleName();
  public static final String KEY_IMAGE_URLS = "imgs";
  public static final String POSITION = "target";
  private ViewPager mViewPager;
  private ImageLoader mLoader;
  private CirclePageIndicator mIndicator;
  private Context mContext;

  private String[] mThumbImgs;
  private String[] mImgUrls;
  private int mPosition;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle data = getArguments();
    mThumbImgs = data.getStringArray(KEY_IMAGE_URLS);
    mPosition = data.getInt(POSITION, 0);
    mLoader = ImageLoaderFactory.getInstance().createImageLoader(getContext());
    if (mThumbImgs != null) {
      mImgUrls = new String[mThumbImgs.length];
      // Indices line up, so mImgUrls[i] is the full-size form of mThumbImgs[i]; replaceAll changes
      // every occurrence, e.g. a/thumb/1.jpg becomes a/normal/1.jpg.
      for (int i = 0; i < mThumbImgs.length; i++) {
        Log.i(TAG, "mThumbImgs:" + mThumbImgs[i]);
        // thumbnail url -> full-size image url
        mImgUrls[i] = mThumbImgs[i].replaceAll("thumb", "normal");
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.braroza_gallery, null);
    mViewPager = (ViewPager) root
        .findViewById(R.id.braroza_woda_rookie_pager);
    mIndicator = (CirclePageIndicator) root
        .findViewById(R.id.braroza_woda_rookie_titles);
    mViewPager.setAdapter(new GalleryFragmentAdapter(mImgUrls));
    mIndicator.setViewPager(mViewPager);
    // A start position above the array length falls back to page 0, e.g. position 5 with 3 images
    // opens the first image.
    int i = mPosition > mThumbImgs.length ? 0 : mPosition;
    mViewPager.setCurrentItem(i);
    // The offscreen limit equals the image count, so once a page is built it stays alive instead
    // of being destroyed and reloaded while swiping.
    mViewPager.setOffscreenPageLimit(mThumbImgs.length);
    return root;
  }

  private class GalleryFragmentAdapter extends PagerAdapter {

    private final String[] imageUrls;

    public GalleryFragmentAdapter(String[] imageUrls) {
      this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
      // A null URL array gives zero pages instead of failing.
      return imageUrls == null ? 0 : imageUrls.length;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
      PhotoView photoView = new PhotoView(container.getContext());
      container.addView(photoView, ViewPager.LayoutParams.FILL_PARENT,
          ViewPager.LayoutParams.FILL_PARENT);
      // The pager keeps this view until destroyItem removes it from the container.
      mLoader.displayImage(imageUrls[position], photoView);
      return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // Identity works because instantiateItem returns the PhotoView itself as the page key.
      return view == object;
    }
  }
  
  /**
   * Lets the fragment resolve a Context before it is attached; getContext below still prefers the
   * attached activity.
   */
  public void setContext(Context ctx) {
    mContext = ctx;
  }
  
  // falls back to the context set via setContext when not attached
  private Context getContext() {
    Context ctx = getActivity();
    if (ctx == null) {
      ctx = mContext;
    }
    return ctx;
  }
}
