package com.brilezo.gallegoFalcon.PDL.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.brilezo.gallegoFalcon.PDL.PaintView;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test helpers: the app's screens started as Android starts them, with background work run to
 * its end.
 */
final class AppRun {
    private AppRun() {
    }

    /** BackgroundExecutor tasks and AsyncTasks run in place, so each call has ended on return. */
    static void runBackgroundInPlace() {
        BackgroundExecutor.setExecutor(Runnable::run);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences consent() {
        return app().getSharedPreferences("RGPD_PREFERENCES", 0);
    }

    static void storeConsent(boolean personalized, boolean noEea) {
        consent().edit().putBoolean("CONSENT_GIVEN", true).putBoolean("PERSONALIZED", personalized)
                .putBoolean("NO_EEA", noEea).commit();
    }

    /** The activity that the given one started, once the main thread is idle. */
    static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The drawing screen started by the intent, with its surface created and sized. */
    static ActivityController<MainWithAds_> board(Intent intent) {
        ActivityController<MainWithAds_> controller =
                Robolectric.buildActivity(MainWithAds_.class, intent).setup();
        idle();
        showSurface(controller.get().drawingView);
        idle();
        return controller;
    }

    /** Calls the surface callbacks of the view as Android does once its surface is shown. */
    static void showSurface(PaintView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
    }

    static MainWithAds_ board() {
        return board(new Intent(app(), MainWithAds_.class)).get();
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void stroke(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
