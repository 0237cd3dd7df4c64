/*
 * Shows short toasts with a custom layout from any thread. The overloads take a string or a
 * resource id and differ in the drawable id they pass on. Each call posts to the main looper,
 * where one shared Toast is created on first use and then given a newly inflated view.
 */
package com.jaltatia.mf.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;

/**
 * Toast统一管理类
 */
public class ToastUtils
{
    /**
     * Created and used only inside the posted Runnable, so it is touched only on the main thread.
     */
    private static Toast toast;

    public static void showToast(int resId)
    {
        showToastWithIcon(CommonUtils.getString(resId),R.drawable.icon_right);
    }

    public static void showToast(String msg)
    {
        showToastWithIcon(msg,R.drawable.icon_right);
    }

    public static void showRedDotToast(int resId)
    {
        showToastWithIcon(CommonUtils.getString(resId),R.drawable.point_red);
    }

    public static void showRedDotToast(String msg)
    {
        showToastWithIcon(msg,R.drawable.point_red);
    }

    public static void showToastWithIcon(final String msg, final Integer icon){
        // Null or blank text shows nothing. The check runs on the caller's thread, before anything
        // is posted.
        if (CommonUtils.isNullOrBlank(msg)){
            return;
        }

        // Posting to the main looper lets background threads, such as OkHttp callbacks, call this
        // method, because a Toast needs a looper thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (toast == null)
                {
                    toast = new Toast(MainApplication.getContext());
                }
                LayoutInflater inflater = (LayoutInflater) MainApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new view is inflated for every message and set on the shared toast in place of
                // the previous one.
                View v = inflater.inflate(R.layout.toast_custom, null);
                TextView tv = (TextView) v.findViewById(R.id.tv_toast_msg);
                tv.setText(msg);
                // Anchored at the bottom and raised 300 pixels, since Toast offsets are in pixels.
                toast.setGravity(Gravity.BOTTOM, 0, 300);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(v);
                toast.show();
            }
        });
    }
}
