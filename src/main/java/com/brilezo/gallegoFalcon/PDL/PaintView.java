/*
 * A SurfaceView that keeps the drawing in an off-screen ARGB bitmap with its own canvas, draws
 * finger strokes or starts a flood fill on touch, and copies the bitmap to the screen in onDraw.
 * The bitmap and canvas fields are shared state: updateBitmap creates or resizes them, setBitmap
 * replaces them with a decoded image, and FloodFillTask swaps in a filled copy from a background
 * thread. Surface callbacks drive loading: surfaceChanged either asks the activity to load a start
 * image or restores image.png from private storage, then calls updateBitmap. The activity given to
 * setMain is used for backups, gallery saves, the fill mask and the start image.
 */
package com.brilezo.gallegoFalcon.PDL;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brilezo.gallegoFalcon.PDL.activity.PaintActivity;
import com.brilezo.gallegoFalcon.PDL.drawing.BitmapUtils;
import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;

public class PaintView extends SurfaceView implements SurfaceHolder.Callback {		
	private Canvas canvas;
	private Bitmap bitmap;
	private PaintActivity mainActivity;
	private boolean startImage;
	private int strokeSize = 1;
	private int surfaceHeight = -1;
	private int surfaceWidth = -1;
	/**
	 * Last position for each pointer ID from 0 to 4; null means no stroke is in progress, so the
	 * next move only records a point.
	 */
	private final TouchPoint[] touchPoints = new TouchPoint[5];
	private boolean fillMode = false;
	private int color = Color.BLACK;
	private final Paint strokePaint = new Paint();
	/**
	 * Opaque white used to clear the drawing and to paint the background of new or resized
	 * bitmaps.
	 */
	private final Paint clearPaint;
	
	public PaintView(Context context, AttributeSet attrs) {
		this(context,attrs,0);		
	}
	public PaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		
		strokePaint.setColor(color);
		strokePaint.setDither(false);
		strokePaint.setStyle(Paint.Style.FILL);				
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setAntiAlias(false);
		
		clearPaint = new Paint();
		clearPaint.setColor(Color.WHITE);
		clearPaint.setStyle(Paint.Style.FILL);
				
		// Surface callbacks are what create the bitmap and trigger image loading.
		getHolder().addCallback(this);
	}
	private void drawStroke(TouchPoint p, int x, int y) {
		// The width is set on every segment, so a setSize change takes effect on the next segment.
		strokePaint.setStrokeWidth(strokeSize);
		// The canvas is null after setBitmap until updateBitmap supplies one; strokes made then
		// are dropped.
		if (canvas != null) {
			canvas.drawLine( p.getX(), p.getY(), x, y , strokePaint );
		}
	}
	private Bitmap createBitmap(int width, int height) {
		Bitmap result = null;
		Log.d("PDL_PIZARRA", "BITMAP " + width + " " + height);
		try {
			// Catching Throwable also catches OutOfMemoryError, which is not an Exception; the
			// caller then gets null.
			result = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		} catch (Throwable t) {
			Log.e("PDL_PIZARRA", "CREATING BITMAP " + width + " " + height, t);
		}		
		return result;
	}
	private void setBitmap(Bitmap b) {
		bitmap = null;
		if (b != null) {
			bitmap = b;
		}
		// Dropping the canvas leaves updateBitmap to build one; with a null b it creates a blank
		// white bitmap.
		canvas = null;
		updateBitmap();
	}
	public void clear() {
		Log.d("PDL_PIZARRA", "CLEAN");
		if (canvas != null) {
			// Uses the view size, which matches the bitmap once updateBitmap has run.
			canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), clearPaint);
		}
		this.redraw();		
	}
	public Bitmap getBitmap() {
		return this.bitmap;
	}
	public void updateBitmap() {
		// While the view has zero size nothing is built; surfaceCreated and surfaceChanged call
		// this again later.
		if (this.getWidth()!=0&&this.getHeight()!=0) {
			if (this.bitmap == null) {
				Log.d("PDL_PIZARRA", "NEW_BITMAP");
				this.bitmap = createBitmap(this.getWidth(),this.getHeight());
				canvas = new Canvas(bitmap);
				canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), clearPaint);
			} else if (this.bitmap.getWidth() != this.getWidth() || this.bitmap.getHeight() != this.getHeight() || bitmap.isMutable() == false) {
					// Copy the old image centered onto a new mutable bitmap of the view's size
					Log.d("PDL_PIZARRA", "SIZE " + this.bitmap.getWidth() + ">" + this.getWidth() +" " + this.bitmap.getHeight() + ">" + this.getHeight());
					Bitmap bitmap2 = createBitmap(this.getWidth(),this.getHeight());
					Canvas canvas2 = new Canvas(bitmap2);
					canvas2.drawRect(0, 0, bitmap2.getWidth(), bitmap2.getHeight(), clearPaint);
					// Centering example: an 800x600 image in a 1080x1920 view is drawn at (140,
					// 660); a larger image gets negative offsets and is cropped evenly on both
					// sides.
					canvas2.drawBitmap(this.bitmap,(this.getWidth()-bitmap.getWidth())/2,(this.getHeight()-bitmap.getHeight())/2,null);
					this.bitmap = bitmap2;
					this.canvas = canvas2;													
			}
			this.redraw();
		}		
	}
	/**
	 * Reads the whole file into memory, then decodes it through setImage so it is downsampled
	 * against the view size; a missing file only logs at debug level.
	 */
	protected void loadBackup() {					
		try {
			FileInputStream fis = mainActivity.openFileInput("image.png");
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			 byte[] b = new byte[1024];	  		  
			 int bytesRead = 0;
			 while ((bytesRead = fis.read(b)) != -1) {
				 outputStream.write(b, 0, bytesRead);
			 }
			 fis.close();
			 setImage(outputStream.toByteArray());
			 outputStream.close();			
		} catch (FileNotFoundException e) {
			Log.d("PDL_PIZARRA", "NO BACKUP FILE");
		}catch (Throwable t) {
			Log.e("PDL_PIZARRA", "LOAD BACKUP", t);
		}
	}
	protected void redraw() {
		// invalidate schedules onDraw, which copies the bitmap to the screen.
		invalidate();     
	}
	public void saveBackup() {
		// A view narrower than it is tall writes no backup, so image.png is only written from a
		// wide layout.
		if (getWidth() < getHeight()) {
			return;
		}
		try {
			FileOutputStream fos = mainActivity.openFileOutput("image.png", Context.MODE_PRIVATE);
			try {
				// PNG is lossless, so Android ignores the quality value of 80 for this format.
				bitmap.compress(Bitmap.CompressFormat.PNG, 80 , fos);
			} finally {
				fos.close();
			}
			Log.d("PDL_PIZARRA", "BACKUP SAVED");
		} catch (Throwable t ) {
			Log.e("PDL_PIZARRA", "SAVE BACKUP", t);
		}
		
	}
    public void saveToGallery() {
		if (BitmapUtils.isExternalStorageMounted()) {
			File f = BitmapUtils.getPicturesDirectory(mainActivity.getString(R.string.albumName));
			if (f != null ) {
				 // The millisecond timestamp in the name keeps successive saves from overwriting
				 // each other.
				 final File photoFile = new File(f,"LW" + System.currentTimeMillis() + ".png");
				 try {
					 FileOutputStream out = new FileOutputStream(photoFile);
					 try {
						 bitmap.compress(Bitmap.CompressFormat.PNG, 80 , out);
					 } finally {
						 out.close();
					 }
					 // Success is reported only after the write and scan finish; any failure falls
					 // through to the false report below.
					 BitmapUtils.scanFile(mainActivity, photoFile);
					 mainActivity.showSaveResult(true);
					 return;
				 } catch (Throwable t) {
					 Log.e("PDL_PIZARRA", "WRITING IMAGE: " + t.getMessage(),t);
				 }
			}
		} else {
			Log.d("PDL_PIZARRA", "EXTERNAL STORAGE NO WRITEBLE");
		}
		mainActivity.showSaveResult(false);
	}
    public void setImageFromUri(ContentResolver cr, String location) {
    	try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so calculateInSampleSize can choose a
			// downscale factor before the full decode; the stream is opened a second time because
			// the first one is used up.
			options.inJustDecodeBounds = true;
			InputStream boundsStream = cr.openInputStream(Uri.parse(location));
			try {
				BitmapFactory.decodeStream(boundsStream, null, options);
			} finally {
				boundsStream.close();
			}
			options.inSampleSize = BitmapUtils.calculateInSampleSize(options, this.getWidth(), this.getHeight());
			options.inJustDecodeBounds = false;
			InputStream imageStream = cr.openInputStream(Uri.parse(location));
			Bitmap b;
			try {
				b = BitmapFactory.decodeStream(imageStream, null, options);
			} finally {
				imageStream.close();
			}
			this.setBitmap(b);
		} catch (Throwable t) {
			Log.e("PDL_PIZARRA", "SETTING IMAGE FROM LOCATION " + location);
		}
	}	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(bitmap != null) {
			// Drawn at the origin and unscaled; after updateBitmap the bitmap has the view's size.
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}    
	@Override
	public boolean onTouchEvent (MotionEvent event){
		int action = event.getAction();		
		// ACTION_MASK strips the pointer-index bits so that POINTER_DOWN and POINTER_UP compare
		// correctly.
		int touchAction = action & MotionEvent.ACTION_MASK;
		int pointerCount = event.getPointerCount(); 
		for (int i = 0; i < pointerCount; i++) 
		{  
			// Get the pointer ID  
			int pointerID = event.getPointerId(i); 				
			// Only track first 5 touch points, ignore the rest. 
			if (pointerID < 5) {
				int x = (int)event.getX(i);  
				int y = (int)event.getY(i); 

				// Only negative coordinates are filtered out; points past the right or bottom edge
				// still reach drawStroke, where the canvas clips them.
				if (x >= 0 && y >= 0) {
					if (fillMode) {
						// Fill mode: flood fill from the touched point
						if (touchAction == MotionEvent.ACTION_DOWN) {
							Log.d("PDL_PIZARRA", "FILL " + x + " " + y);
							mainActivity.setMaskVisible(true);
							// A fill starts only on the first finger down, so a gesture gives at
							// most one fill; the mask stays up until the task finishes or is
							// cancelled.
							new FloodFillTask().execute(x, y, 0, 0);
						}						
					} else {
						// Drawing mode: connect successive points of each pointer
						// A pointer down or up event concerns only the pointer at the action index.
						boolean actionPointer = i == event.getActionIndex();
						// && binds tighter than ||, so ACTION_DOWN applies to any pointer while
						// POINTER_DOWN applies only to the pointer at the action index.
						if (touchAction == MotionEvent.ACTION_DOWN || touchAction == MotionEvent.ACTION_POINTER_DOWN && actionPointer) {
							touchPoints[pointerID] = new TouchPoint(x, y);			
						}
						else if (touchAction == MotionEvent.ACTION_MOVE) {							
								if (touchPoints[pointerID] != null) {
									drawStroke(touchPoints[pointerID], x, y);
								}
								// Each move draws a segment from the previous point, then makes
								// the current point the new start.
								touchPoints[pointerID] = new TouchPoint( x, y );
						}
						else if (touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_POINTER_UP && actionPointer) {
							if (touchPoints[pointerID] != null) {
								// A tap without movement still leaves a visible dot
								if (x == touchPoints[pointerID].getX() && y == touchPoints[pointerID].getY()) {
									// Example: a tap at (50, 80) with no movement draws 50,80 to
									// 51,80, which the round cap shows as a dot strokeSize wide.
									x+=1;
								}
								drawStroke( touchPoints[pointerID], x, y );
							}
							touchPoints[pointerID] = null;						
						}
						else if (touchAction == MotionEvent.ACTION_CANCEL) {
							touchPoints[pointerID] = null;
						} else if (touchAction != MotionEvent.ACTION_POINTER_DOWN && touchAction != MotionEvent.ACTION_POINTER_UP) {
							touchPoints[pointerID] = null;
						}
						
					}
				}  
			} 		  
		}		
		invalidate(); 	
		return true;
	}		

	private class FloodFillTask extends AsyncTask<Integer, Integer, Integer> {
		private int startX;
		private int startY;

		// Scanline flood fill replacing the color at node with targetColor
		private void floodFill(Bitmap image, Point node, int targetColor) {
			int width = image.getWidth();
			int height = image.getHeight();
			// The seed pixel's color is the one replaced; if it already equals the fill color,
			// returning early stops the loop from queuing the same pixels forever.
			int targetPixelColor = image.getPixel(node.x, node.y);
			if (targetPixelColor == targetColor) {
				return;
			}

			Queue<Point> queue = new LinkedList<Point>();
			do {
			  int x = node.x, y = node.y;
			  // Walks left to the start of the run, then fills to the right; the spanUp and
			  // spanDown flags queue one seed for each contiguous run above and below rather than
			  // one per pixel.
			  while (x > 0 && image.getPixel(x-1, y) == targetPixelColor) {
				x--;
			  }
			  boolean spanUp = false, spanDown = false;
			  while (x < width && image.getPixel(x, y) == targetPixelColor) {
				image.setPixel(x, y, targetColor);

				if (!spanUp && y > 0 && image.getPixel(x, y-1) == targetPixelColor) {
					queue.add(new Point(x, y-1));
					spanUp = true;
				} else if (spanUp && y > 0 && image.getPixel(x, y-1) != targetPixelColor) {
					spanUp = false;
				}
				
				if (!spanDown && y < height-1 && image.getPixel(x, y+1) == targetPixelColor) {
					queue.add(new Point(x, y+1));
					spanDown = true;
				} else if (spanDown && y < height-1 && image.getPixel(x, y+1) != targetPixelColor) {
					spanDown = false;
				}
				
				x++;
			  }
			} while ((node = queue.poll()) != null);
		} 

		@Override
		protected Integer doInBackground(Integer... params) {			
			startX = params[0];
			startY = params[1];							
			try {
				// The fill works on a mutable copy, and the bitmap and canvas are replaced only
				// after it succeeds, so an error leaves the old drawing in place.
				Bitmap filled = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				Canvas filledCanvas = new Canvas(filled);
				floodFill(filled, new Point(startX,startY),color);
				bitmap = filled;
				canvas = filledCanvas;
			} catch (Throwable t) {
				Log.e("PDL_PIZARRA","ERROR FILLING", t );				
			}
		
			// onPostExecute does not read the result.
			return 100;
		}

		@Override
		protected void onCancelled( Integer result ) {
			// Hides the mask on cancel as well, so the screen is not left blocked.
			mainActivity.setMaskVisible(false);
		}                

		@Override
		protected void onPostExecute( Integer result ) {
			// Nothing invalidates here, so the filled bitmap appears on the next redraw, such as
			// the next touch.
			mainActivity.setMaskVisible(false);
			Log.d("PDL_PIZARRA","FILLED");
		}
	}	
	
	public void setColor(int newcolor) {
		color = newcolor;
		// The color field is also read by FloodFillTask as the fill color.
		strokePaint.setColor(color);
	}	
	public void setFill(boolean active) {
		// In fill mode a touch starts a fill and draws no stroke.
		fillMode = active;
	}
	public void setImage(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = BitmapUtils.calculateInSampleSize(options, this.getWidth(), this.getHeight());
		options.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		setBitmap(b);
	}
	
	public void setMain(PaintActivity activity) {
		mainActivity = activity;
	}
	public void setSize(int size) {
		strokeSize = size;
	}
	public void setStartImage(boolean startImage) {
		// Read once by the next surfaceChanged, which then asks the activity to load an image
		// instead of restoring the backup.
		this.startImage = startImage;
	}
	
    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("PDL_PIZARRA", "RESIZE " + width +" x " + height);
		if ((this.surfaceWidth != width || this.surfaceHeight != height )) {
			surfaceWidth = width;
			surfaceHeight = height;
		}
    	// Except for that first start image, every surface change reloads image.png, which
    	// replaces the drawing in memory with the last saved backup.
    	if (startImage) {
    		startImage = false;
    		mainActivity.loadImageWithPermission();
    	} else {
    		loadBackup();
    	}
    	// Makes sure a bitmap and canvas exist even when no backup was found or loading failed.
    	updateBitmap();
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("PDL_PIZARRA", "CREATED");
		// SurfaceView skips onDraw by default; clearing this flag lets invalidate reach onDraw.
		setWillNotDraw(false);
        updateBitmap();        
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("PDL_PIZARRA", "DESTROYED");
		// do nothing	
	}

}
