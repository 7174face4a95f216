package com.braroza.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.braroza.GlobalData;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Common helpers: network type, storage, calls onto the UI thread by method name, picture
 * pickers.
 */
public class Tool {

    /**
     * "none" without a connected network, "wifi", or for mobile data "2g" (GPRS, EDGE, CDMA,
     * 1xRTT, iDEN) or "3g" (anything faster).
     */
    public static String getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) GlobalData.sApplication
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return "2g";
        default:
            return "3g";
        }
    }

    /**
     * Whether external storage is mounted and writable.
     */
    public static boolean existsSd() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A handler on the UI thread that runs, for each {@link #sendMessage}, the method of cls (or
     * of a superclass, public or not) with that name and number of arguments on target.
     */
    public static Handler getHandler(final Class<?> cls, final Object target) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object[] call = (Object[]) msg.obj;
                String name = (String) call[0];
                Object[] args = (Object[]) call[1];
                Method method = findMethod(cls, name, args);
                if (method == null) {
                    Log.e("GameCenter", "Tool: no method " + name + " in " + cls.getName());
                    return;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(target, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Asks the handler of {@link #getHandler} to call the method name with args. A null handler
     * (nobody listens) does nothing.
     */
    public static void sendMessage(Handler handler, String name, Object... args) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, new Object[] { name, args }));
        }
    }

    private static Method findMethod(Class<?> cls, String name, Object[] args) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Sizes a title bar's text by the title's length, so long titles still fit: up to 8
     * characters 20sp, up to 12 17sp, longer 14sp.
     */
    public static void setTitleTextSize(Context context, TextView tv, int length) {
        float sp = length <= 8 ? 20 : length <= 12 ? 17 : 14;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Opens the picture gallery. With needCrop "true" the pick returns as request 10 (album,
     * then cropped in SelectImageActivity); otherwise as request 12 (a forum picture, used as
     * it is).
     */
    public static void openPhotoAlbum(Activity activity, String needCrop) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, "true".equalsIgnoreCase(needCrop) ? 10 : 12);
    }

    /**
     * Opens the camera; the photo is written to the download folder's "tmep.jpg", which
     * SelectImageActivity loads, and returns as request 11.
     */
    public static void openCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(GlobalData.getDownloadDir() + "tmep.jpg")));
        activity.startActivityForResult(intent, 11);
    }
}
