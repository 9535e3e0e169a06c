/*
 * Gives each SurfaceView a holder whose bitmap surface is tied to layout, resume, stop and detach,
 * so tests can inspect what was drawn.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the phone's display surface behind a SurfaceView (Robolectric has none). The surface
 * is a bitmap the size of the view: it is created after the first layout with a nonzero size,
 * destroyed when the view is detached or its activity stops, and made again when the activity
 * resumes. lockCanvas() draws on the bitmap; unlockCanvasAndPost() just posts. With Robolectric's
 * graphics recording draw calls instead of pixels, the display remembers the last picture drawn on
 * it whole, which is what the screen shows.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;

	private final DisplayHolder holder = new DisplayHolder();

	/** The surface, or null while there is none. */
	public Bitmap getSurfaceBitmap() {
		return holder.surface;
	}

	/** The last picture drawn whole on the surface. */
	public Bitmap getShownBitmap() {
		return holder.shown;
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		final Activity activity = activityOf(view.getContext());
		final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) {
				if (a == activity) {
					createSurface();
				}
			}

			public void onActivityStopped(Activity a) {
				if (a == activity) {
					destroySurface();
				}
			}

			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		};
		final View.OnLayoutChangeListener layout = new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				createSurface();
			}
		};
		view.addOnLayoutChangeListener(layout);
		if (activity != null) {
			activity.registerActivityLifecycleCallbacks(lifecycle);
		}
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {}

			public void onViewDetachedFromWindow(View v) {
				view.removeOnLayoutChangeListener(layout);
				view.removeOnAttachStateChangeListener(this);
				if (activity != null) {
					activity.unregisterActivityLifecycleCallbacks(lifecycle);
				}
				destroySurface();
			}
		});
	}

	private static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	private void createSurface() {
		if (holder.surface != null || view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		holder.surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
			callback.surfaceCreated(holder);
		}
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
			callback.surfaceChanged(holder, holder.format, view.getWidth(), view.getHeight());
		}
	}

	private void destroySurface() {
		if (holder.surface == null) {
			return;
		}
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
			callback.surfaceDestroyed(holder);
		}
		holder.surface = null;
	}

	private static class DisplayHolder implements SurfaceHolder {
		final List<Callback> callbacks = new ArrayList<>();
		Bitmap surface;
		Bitmap shown;
		int format;

		public void addCallback(Callback callback) {
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}

		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		public boolean isCreating() {
			// Always false here, whereas Android's SurfaceView reports true while surfaceCreated
			// and surfaceChanged run.
			return false;
		}

		public void setType(int type) {}

		/**
		 * Ignored here, so the surface always takes the view's size; Android would size its buffer
		 * to the fixed size instead.
		 */
		public void setFixedSize(int width, int height) {}

		public void setSizeFromLayout() {}

		public void setFormat(int format) {
			this.format = format;
		}

		public void setKeepScreenOn(boolean screenOn) {}

		public Canvas lockCanvas() {
			if (surface == null) {
				return null;
			}
			return new Canvas(surface) {
				@Override
				public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
					super.drawBitmap(bitmap, left, top, paint);
					shown = bitmap;
				}
			};
		}

		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored here, and the whole surface is handed out.
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {}

		public Rect getSurfaceFrame() {
			return surface == null ? new Rect() : new Rect(0, 0, surface.getWidth(), surface.getHeight());
		}

		public Surface getSurface() {
			// Null here, whereas Android returns the view's Surface object.
			return null;
		}
	}
}
