/*
 * Stand-in for the hover library (io.mattcarroll.hover), which no registry serves: a Service that,
 * on its first start, adds a HoverView to an overlay window and hands it to the subclass, and
 * removes it when destroyed.
 */
package io.mattcarroll.hover.window;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import io.mattcarroll.hover.HoverView;

public abstract class HoverMenuService extends Service {

    private HoverView mHoverView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mHoverView == null) {
            mHoverView = new HoverView(getContextForHoverMenu());
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            getWindowManager().addView(mHoverView, params);
            onHoverMenuLaunched(intent, mHoverView);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mHoverView != null) {
            getWindowManager().removeView(mHoverView);
        }
        super.onDestroy();
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @NonNull
    protected Context getContextForHoverMenu() {
        return this;
    }

    protected abstract void onHoverMenuLaunched(@NonNull Intent intent, @NonNull HoverView hoverView);
}
