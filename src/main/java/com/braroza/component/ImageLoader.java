package com.braroza.component;

/**
 * Image loading lock of the screens: while a screen is scrolled, loading is held back; a screen
 * that starts or ends lets it run again.
 */
public class ImageLoader {

    /**
     * Lets image loading run again (the universal-image-loader's paused state is lifted).
     */
    public static void unLock() {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.resume();
        }
    }
}
