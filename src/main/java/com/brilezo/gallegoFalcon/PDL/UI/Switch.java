package com.brilezo.gallegoFalcon.PDL.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilezo.gallegoFalcon.PDL.IconIds;

import java.util.HashMap;

/**
 * Icon toggle that cycles through up to two states on click; bitmaps are rendered at the view's
 * own size once the first layout pass has run.
 */
public class Switch extends FrameLayout {
	/**
	 * Almacena las imagenes resultantes del render
	 */
	private static final HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	/**
	 * Almacena los drawables pendientes de renderizar en un bitmap.
	 */
	private static final HashMap<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();
	private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	private ImageView imageView;
	private final int[] resourceIds;
	/**
	 * stateCount is 0, 1 or 2: the second drawable counts only if the first one loaded.
	 */
	private int actual = 0, stateCount = 0;
	private boolean squareMeasure = false;

	/**
	 * Manage a view icon switcher
	 */
	public Switch(final Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.getTheme().obtainStyledAttributes(
				attrs, IconIds.attributeIds, 0, 0);
		// Fixed at two slots; an unset slot keeps id 0, which never matches a cache key, so it
		// shows no image.
		this.resourceIds = new int[2];
		if (loadDrawable(array, 0, 1)) {
			++this.stateCount;
			if (loadDrawable(array, 1, 2)) ++this.stateCount;
		}
		// Index 0 of IconIds.attributeIds is read as the square-measure flag, while indexes 1 and 2
		// hold the drawables.
		this.squareMeasure = array.getBoolean(0, true);
		array.recycle();
		// Rendering waits for layout because getWidth() and getHeight() are still 0 here.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Convertimos en bitmap todos los drawables cuando se
						// haya cargado la vista
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						else
							getViewTreeObserver().removeGlobalOnLayoutListener(
									this);
						// Ids that an earlier Switch already rendered are no longer in
						// drawableCache, so they are skipped and the existing bitmap is reused.
						for (int i = 0; i < stateCount; ++i)
							cacheDrawable(i);
						updateImage();
					}
				});
		setupView();
	}

	/**
	 * Convierte los diferentes tipos de drawable en bitmaps escalados al
	 * tamaño de la vista.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable != null) {
			try {
				if (drawable instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) drawable).getBitmap();
				} else {
					// El color drawable devuelve intrinsic -1, por eso usamos
					// un tamaño fijo
					Bitmap rendered;
					if (drawable instanceof ColorDrawable)
						rendered = Bitmap.createBitmap(2, 2, bitmapConfig);
					else
						rendered = Bitmap.createBitmap(
								drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight(), bitmapConfig);

					Canvas canvas = new Canvas(rendered);
					drawable.setBounds(0, 0, canvas.getWidth(),
							canvas.getHeight());
					drawable.draw(canvas);
					bitmap = rendered;
				}
			} catch (OutOfMemoryError e) {
				// On out-of-memory this returns null, or the unscaled bitmap of a BitmapDrawable,
				// and the state stays in drawableCache.
				return bitmap;
			}
		}
		// Scaled to the current view size; for example, a 48x48 drawable in a 96x96 view becomes a
		// 96x96 bitmap, without filtering.
		if (bitmap != null)
			bitmap = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(),
					false);
		return bitmap;
	}

	/**
	 * Crea la vista de imagen a mostrar
	 */
	private void setupView() {
		this.actual = 0;
		// Creamos el imageView a rellenar
		this.imageView = new ImageView(getContext());
		addView(this.imageView);
		// click funciona como un switch ciclando los estado
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				++actual;
				// With stateCount 0 this still wraps to 0, so slot 0 is shown and is empty.
				if (actual >= stateCount) actual = 0;
				updateImage();
			}
		});
		// Before the first layout the caches usually hold no bitmap yet, so this clears the image.
		updateImage();
	}

	/**
	 * Carga el drawable del atributo indicado y lo guarda en cache
	 */
	private synchronized boolean loadDrawable(TypedArray array, int index,
			int id) {
		if (array.hasValue(id)) {
			try {
				int resourceId = array.getResourceId(id, 0);
				// An id of 0 means no resource, so that state is not counted.
				if (resourceId == 0)	return false;
				this.resourceIds[index] = resourceId;
				// Only the first load of an id keeps its drawable; later Switches reuse the entry
				// that is already pending or rendered.
				if (!drawableCache.containsKey(resourceId) && !bitmapCache.containsKey(resourceId)) {
					Drawable drawable = array.getDrawable(id);
					if (drawable != null) drawableCache.put(resourceId, drawable);
				}
				return true;
			} catch (Throwable e) {
				Log.e("PDL_SWITCH", "DRAWABLE " + index + " " + id, e);
			}
		}

		return false;
	}

	/**
	 * Renderiza el drawable del estado indicado en un bitmap y lo guarda en
	 * cache
	 */
	private synchronized void cacheDrawable(int index) {
		try {
			// Obtenemos el drawable
			Drawable drawable = drawableCache.get(this.resourceIds[index]);
			if (drawable != null) {
				// Lo convertimos a una imagen
				Bitmap bitmap = drawableToBitmap(drawable);
				if (bitmap != null) {
					// Guardamos la imagen en memoria
					bitmapCache.put(this.resourceIds[index], bitmap);
					// Borramos los drawables ( no los guardamos más )
					drawableCache.remove(this.resourceIds[index]);
				}
			}
		} catch (Throwable e) {
			Log.e("PDL_SWITCH", "IMAGE " + index, e);
		}
	}

	/**
	 * Actua el button con el estado actual
	 */
	private void updateImage() {
		Bitmap bitmap = bitmapCache.get(this.resourceIds[this.actual]);
		this.imageView.setImageBitmap(bitmap);
	}

	public int getActual() {
		return this.actual;
	}

	/**
	 * Asegura que los switch se quedan cuadrados en el layout
	 */
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.squareMeasure)
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		else
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Cambia el status del switch al indice indicado y lo refresca
	 */
	public void setActual(int actual) {
		if (this.actual != actual) {
			this.actual = actual;
			// Values past the last state wrap to 0.
			if (this.actual >= this.stateCount)
				this.actual = 0;
			Log.d("PDL_SWITCH", "switch value: " + this.actual
					+ " / " + this.stateCount);

			updateImage();
		}
	}
}
