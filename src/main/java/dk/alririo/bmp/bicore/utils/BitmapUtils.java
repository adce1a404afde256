/*
 * Loads, resizes, rotates and shapes Android bitmaps. processBitmap does the core work. It takes a
 * chained Options object holding raw bytes or an input stream. When a maximum size is set, it
 * reads the image bounds first, then derives the target size with getResizedDimension and a
 * power-of-two sample size with findBestSampleSize, and can scale and rotate afterwards. getBitmap
 * opens a content or file URI, looks up its rotation from MediaStore or EXIF, and passes the
 * stream to processBitmap. The other helpers crop images into circles, tint drawables and grab a
 * video frame.
 */
package dk.alririo.bmp.bicore.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import dk.alririo.bmp.bicore.BmpConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Tint used by the one-argument getColoredDrawable; it is a mutable static, so changing it
	 * affects every later call.
	 */
	public static int COLOR_SCHEME = Color.parseColor("#FFCC04");

	/*******************************************
	 *
	 *  SET AND GET BITMAP FROM SOME SOURCE *
	 *
	 *******************************************/

	@SuppressLint("NewApi")
	public static Bitmap processBitmap(Options options) throws OutOfMemoryError {
		// Byte input wins over the stream. The stream is read fully into memory and closed here,
		// so the caller cannot reuse it. If copying runs out of memory, the error is printed,
		// bytes stays null and the method returns null.
		byte[] bytes = null;
		if (options.data != null) {
			bytes = options.data;
		} else if (options.in != null) {
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			try {
				IOUtilities.copy(options.in, bytesOut);
				bytes = bytesOut.toByteArray();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				try {
					bytesOut.close();
					options.in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (bytes != null && bytes.length > 0) {
			Bitmap bitmap = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			int maxWidth = options.getMaxWidth();
			int maxHeight = options.getMaxHeight();
			// A zero maximum on both axes means no bound. Setting either one switches to a
			// two-pass decode whose first pass reads only the dimensions, without allocating
			// pixels.
			if (options.getMaxWidth() != 0 || options.getMaxHeight() != 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
				int actualWidth = opts.outWidth;
				int actualHeight = opts.outHeight;
		
				// Then compute the dimensions we would ideally like to decode to.
				int desiredWidth = getResizedDimension(maxWidth, maxHeight, actualWidth, actualHeight);
				// Swapping the argument order lets one helper serve both axes; for example, max
				// 1000x1000 on a 4000x3000 image gives 1000 wide and 750 high.
				int desiredHeight = getResizedDimension(maxHeight, maxWidth, actualHeight, actualWidth);
		
				// Decode to the nearest power of two scaling factor.
				opts.inJustDecodeBounds = false;
				// For 4000x3000 decoded toward 1000x750, both ratios are 4, so the sample size is
				// 4 and the decoder returns 1000x750 directly.
				opts.inSampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
				try {
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
				} catch (OutOfMemoryError e1) {
					// On out-of-memory, the decode is retried once with the sample size raised by
					// 2; a second failure propagates to the caller.
					opts.inSampleSize = opts.inSampleSize + 2;
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
				}
		
				// If necessary, scale down to the maximal acceptable size.
				if ((bitmap != null) && (bitmap.getWidth() > desiredWidth || bitmap.getHeight() > desiredHeight) && options.withScale()) {
					// Sampling only reaches powers of two, so the result can still exceed the
					// desired size. The exact resize runs only when withScale is set, rotating
					// first when an orientation is given.
					Bitmap tempBmp;
					Bitmap scaled;
					if (options.getOrientation() != 0f) {
						Matrix matrix = new Matrix();
						matrix.postRotate(options.getOrientation());
						tempBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
						// A 90 or 270 degree turn swaps the axes, so the desired sizes swap with them.
						boolean turned = options.getOrientation() % 180 != 0;
						scaled = Bitmap.createScaledBitmap(tempBmp, turned ? desiredHeight : desiredWidth, turned ? desiredWidth : desiredHeight, true);
						tempBmp.recycle();
					} else {
						scaled = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
					}
					// The sampled bitmap is no longer needed once the scaled copy exists, so its
					// pixels are freed here.
					bitmap.recycle();
					bitmap = scaled;
				} else {
					// Without a resize, rotation still applies; if rotating runs out of memory,
					// the unrotated bitmap is kept.
					if (options.getOrientation() != 0f && bitmap != null) {
						Matrix matrix = new Matrix();
						matrix.postRotate(options.getOrientation());
						try {
							Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
							bitmap.recycle();
							bitmap = rotated;
						} catch (OutOfMemoryError oome) {
							oome.printStackTrace();
						}
					}
				}
			} else {
				// Only this unbounded path uses bitmapConfig, falling back to ARGB_8888; on
				// out-of-memory it retries once at half resolution.
				if(options.bitmapConfig != null)
					opts.inPreferredConfig = options.bitmapConfig;
				else
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

				try {
					// Just simple decode to the Bitmap
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
				} catch (OutOfMemoryError e1) {
					opts.inSampleSize = 2;
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
				}
			}
			
			return bitmap;
		}
		return null;
	}
	
	/**
	 * Returns the largest power of two not above the smaller of the two shrink ratios, so the
	 * decoded image stays at least the desired size on both axes. Ratios under 2, including
	 * upscaling, give 1; ratios 3.2 and 5 give 2.
	 */
	private static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}

	/**
	 * Returns a square of side 2*round containing the bitmap fitted into a circle of that radius,
	 * with transparent corners.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap, int round) {
		Bitmap result = Bitmap.createBitmap(round * 2, round * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		drawCircleImage(canvas, bitmap, round, round, round);
		return result;
	}

	/**
	 * Draws the bitmap clipped to a circle of radius {@code round} and surrounds it
	 * with a ring of radius {@code r}, stroke width {@code px} and color {@code brush}.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap, int round, int r, int px, int brush) {
		// The canvas leaves room for the ring's stroke. For example, r=50 and px=4 give 108x108
		// with the centre at 54, where both the image circle of radius round and the ring of
		// radius r are centred.
		Bitmap result = Bitmap.createBitmap(r * 2 + px * 2, r * 2 + px * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		drawCircleImage(canvas, bitmap, r + px, r + px, round);

		Paint paint = new Paint();
		paint.setColor(brush);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(px);
		canvas.drawCircle(result.getWidth() / 2, result.getHeight() / 2, r, paint);
		return result;
	}

	/**
	 * Paints an opaque disc, then draws the bitmap with SRC_IN so its pixels survive only where
	 * the disc set alpha. The whole bitmap is stretched into the square that bounds the disc.
	 */
	public static void drawCircleImage(Canvas canvas, Bitmap bitmap, int cx, int cy, int r) {
		Paint paint = new Paint();
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dst = new Rect(cx - r, cx - r, cx + r, cx + r);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	/**
	 * Parameter object for processBitmap; each setter returns this so calls can be chained. Zero
	 * maxima mean no bound, orientation is in degrees, and non-null data takes precedence over the
	 * input stream.
	 */
	public static class Options {
		/* Bitmap stuff */
		private int maxWidth = 0;
		private int maxHeight = 0;
		private Bitmap.Config bitmapConfig = null;
		private float orientation = 0;

		private int bitmapId = -1;
		private byte[] data;
		private boolean isMutable = false;

		private InputStream in = null;
		private boolean withScale = false;

		public Options setData(byte[] data) {
			this.data = data;
			return this;
		}

		public Options setMutable(boolean isMutable) {
			this.isMutable = isMutable;
			return this;
		}

		public Options setBitmapId(int bitmapId) {
			this.bitmapId = bitmapId;
			return this;
		}

		public Options setInputStream(InputStream in) {
			this.in = in;
			return this;
		}

		public Options setOrientation(float orientation) {
			this.orientation = orientation;
			return this;
		}

		public Options setMaxHeight(int maxHeight) {
			this.maxHeight = maxHeight;
			return this;
		}

		public Options setMaxWidth(int maxWidth) {
			this.maxWidth = maxWidth;
			return this;
		}

		public Options setBitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		public Options setWithScale(boolean withScale) {
			this.withScale = withScale;
			return this;
		}

		public boolean isMutable() {
			return isMutable;
		}

		public int getBitmapId() {
			return bitmapId;
		}

		public float getOrientation() {
			return orientation;
		}

		public int getMaxWidth() {
			return maxWidth;
		}

		public int getMaxHeight() {
			return maxHeight;
		}

		public byte[] getData() {
			return data;
		}

		public Bitmap.Config getBitmapConfig() {
			return bitmapConfig;
		}

		public boolean withScale() {
			return withScale;
		}

	}

	/**
	 * Tints the drawable with the given color.
	 *
	 * @param color
	 */
	public static Drawable getColoredDrawable(Drawable drawable, int color) {
		// mutate gives this drawable its own state, so the filter does not tint other drawables
		// loaded from the same resource. SRC_IN keeps the drawable's alpha and replaces its color.
		drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return drawable;
	}
	
	/**
	 * Tints the drawable with {@link #COLOR_SCHEME}.
	 */
	public static Drawable getColoredDrawable(Drawable drawable) {
		drawable.mutate().setColorFilter(COLOR_SCHEME, PorterDuff.Mode.SRC_IN);
		return drawable;
	}
	
    /**
     * Returns a representative frame of the video at the URI, or null when the source cannot be
     * read; the retriever is released in every case.
     */
    public static Bitmap getVideoFrame(Context ctx, Uri uri) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();    
        try {
        	mediaMetadataRetriever.setDataSource(ctx, uri);
        	return mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
    	} finally {
    		try {
    			mediaMetadataRetriever.release();
    		} catch (IOException e) {
    			// release declares IOException from API 29 on
    		}
    	}
        return null;
    }
    
	@Nullable
    public static Bitmap getBitmap(Context ctx, String imagePath, String imageWebPath, int desiredWidth, int desiredHeight) {
    	InputStream in = null;
		Bitmap bitmap = null;
    	// Any exception while opening or decoding is printed and yields null, as does a URI
    	// without a scheme, whose null scheme makes equals throw. Out-of-memory during decoding is
    	// caught separately and also leaves null.
    	try {
	        Uri imageUri = Uri.parse(imagePath);
	        in = ctx.getContentResolver().openInputStream(imageUri);
	        if (in != null) {
	        	try {
	        		// The rotation lookup runs only when SUPPORTS_JELLYBEAN is true; otherwise the
	        		// image is decoded unrotated.
	        		if (BmpConstants.SUPPORTS_JELLYBEAN) {
			            int orientation = 0;
	            		// Only content and file schemes get a rotation; any other scheme decodes
	            		// with orientation 0.
	            		String uriSchema = imageUri.getScheme();
	                    if (uriSchema.equals("content")) {
                			orientation = getOrientation(ctx, imageUri);
	                    } else if (uriSchema.equals("file")) {
	                    	orientation = getOrientationFromFile(imageUri.getPath());
	                    }
			            
			            bitmap = processBitmap(new Options().setInputStream(in).setMaxWidth(desiredWidth).setMaxHeight(desiredHeight).setOrientation(orientation));
	        		} else {
		        		bitmap = processBitmap(new Options().setInputStream(in).setMaxWidth(desiredWidth).setMaxHeight(desiredHeight));
	        		}
	        	} catch (OutOfMemoryError oome) {
	        		oome.printStackTrace();
	        	}
	        }
    	} catch (Exception e1) {
			e1.printStackTrace();
	        bitmap = null;
		} finally {
			// processBitmap has already closed the stream when it ran; this close covers failures
			// that happen before it is reached.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}    	
    	return bitmap;
    }
    
    /**
     * Maps the EXIF orientation tag to clockwise degrees; mirrored or missing values and
     * unreadable files all give 0.
     */
    public static int getOrientationFromFile(String filePath) {
    	try {
			ExifInterface exifInterface = new ExifInterface(filePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_NORMAL) {
			    return 0;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			    return 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			    return 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			    return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
    	return 0;
    }
    
	/**
	 * Reads the MediaStore orientation column from the first row. A null cursor or an empty result
	 * gives 0, and the cursor is closed on every path, while query exceptions reach the caller.
	 */
	public static int getOrientation(Context ctx, Uri imageUri) {
		int orientation = 0;
		Cursor cursor = null;
		try {
		    ContentResolver cr = ctx.getContentResolver();
		    cursor = cr.query(imageUri,
		            new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
		            null, null, null);

		    if (cursor == null || !cursor.moveToFirst()) {
		        return 0;
		    }
		    orientation = cursor.getInt(0);
		} finally {
			if (cursor != null)
		    	cursor.close();
		}
		return orientation;
	}
    
	/**
	 * Computes the target size along the primary axis while keeping the aspect ratio. With both
	 * maxima zero, it keeps the actual size. With only the primary zero, it scales by the
	 * secondary ratio: max height 500 on a 2000x1000 image gives width 1000. With only the
	 * secondary zero, it returns the primary maximum unchanged.
	 */
	private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
		
		// If no dominant value at all, just return the actual.
		if ((maxPrimary == 0) && (maxSecondary == 0)) {
			return actualPrimary;
		}
	
		// If primary is unspecified, scale primary to match secondary's scaling ratio.
		if (maxPrimary == 0) {
			double ratio = (double) maxSecondary / (double) actualSecondary;
			return (int) (actualPrimary * ratio);
		}
	
		if (maxSecondary == 0) {
			return maxPrimary;
		}
	
		// With both bounds set, the primary maximum shrinks until the matching secondary fits. For
		// actual 3000 by 4000 and max 1000x1000, the ratio is 1.33 and 1333 exceeds 1000, so the
		// result is 750.
		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;
		if ((resized * ratio) > maxSecondary) {
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}
}
