package dk.alririo.bmp.bicatalog.syncutils;

import android.content.Context;
import android.content.Intent;

import dk.alririo.bmp.bicatalog.services.UploadMediaService;

/**
 * Helpers that start UploadMediaService or a subclass of it; each returns true once startService
 * has been called.
 */
public class MediaServicesUtils {

	 /**
    * Starts the upload of locally created medias to the BMP server.
    * 
    * @param context - a valid context to start the service.
    * 
    * @return true.
    */
	public static boolean startUploadMediaService(Context context) { 
		
		// No feature id extra is set, so the service reads the default 0.
		context.startService(new Intent(context, UploadMediaService.class));
		
		return true; 
	}
	
	 /**
     * Starts the upload of locally created medias to the BMP server.
     * 
     * @param context - a valid context to start the service.
     * @param featureId - the id of the feature that we'll associate the uploaded content to.
     * 
     * @return true.
     */
	public static boolean startUploadMediaService(Context context, int featureId) { 
		
		Intent serviceIntent = new Intent(context, UploadMediaService.class);
		serviceIntent.putExtra(UploadMediaService.FEATURE_ID, featureId);
		
		context.startService(serviceIntent);
		
		return true; 
	}
	
	/**
	 * This method starts a specific user implementation of the UploadMediaService class, that runs the upload of user created medias to
	 * the BMP server.
	 * 
	 * @param context - a valid context to start the service.
	 * @param uploadService - your implementation of the UploadMediaService to run the upload of locally created medias to the BMP server.
	 * 
	 * @return true.
	 */
	public static boolean startUploadMediaService(Context context, Class<? extends UploadMediaService> uploadService) throws IllegalArgumentException { 
		
		// The generic bound already limits the type at compile time; this check also rejects raw
		// or unchecked class arguments at runtime.
		if (UploadMediaService.class.isAssignableFrom(uploadService)) {
			
			context.startService(new Intent(context, uploadService));
			
			return true;
		}
		
		else throw new IllegalArgumentException("The provided service class must extend the UploadMediaService class");
	}
	
	/**
	 * This method starts a specific user implementation of the UploadMediaService class, that runs the upload of user created medias to
	 * the BMP server.
	 * 
	 * @param context - a valid context to start the service.
	 * @param uploadService - your implementation of the UploadMediaService to run the upload of locally created medias to the BMP server.
	 * @param featureId - the id of the feature that we'll associate the uploaded content to.
	 * 
	 * @return true.
	 */
	public static boolean startUploadMediaService(Context context, Class<? extends UploadMediaService> uploadService, int featureId) throws IllegalArgumentException { 
		
		if (UploadMediaService.class.isAssignableFrom(uploadService)) {
			
			Intent serviceIntent = new Intent(context, uploadService);
			
			serviceIntent.putExtra(UploadMediaService.FEATURE_ID, featureId);
			
			context.startService(serviceIntent);
			
			return true;
		}
		
		else throw new IllegalArgumentException("The provided service class must extend the UploadMediaService class");
	}
}
