/*
 * Keeps the application Context in a static field for toasts, dp conversion and preferences, plus
 * a main-looper Handler. init must run before anything reads the Context, which is null until
 * then.
 */
package com.bradetro.caibian.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class UIUtils {
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context c) {
        // Keeps the application context, so no Activity passed in is held.
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * May be called from any thread; the toast is shown on the main thread.
     */
    public static void showToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showNetError() {
        showToast("网络错误，请检查网络连接");
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest; e.g. 5 dp at density 2.75 is 13.75, plus
        // 0.5 gives 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
