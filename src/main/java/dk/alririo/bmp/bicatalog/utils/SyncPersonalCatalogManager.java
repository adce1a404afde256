/*
 * Runs catalog sync with the server and moves media files in both directions. A sync serializes
 * the request model with Gson, posts it, records the returned next sync date, and applies the
 * response through category, product and media handlers in that order. The handlers run either
 * inline or as tasks on the update service's worker thread. A session error from the server logs
 * the user out and stops the service instead. Separate helpers download media rows not yet
 * downloaded into the media directory, and upload media not yet uploaded, marking rows from the
 * server's reply.
 */
package dk.alririo.bmp.bicatalog.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;

import dk.alririo.bmp.bicore.BmpConstants;
import dk.alririo.bmp.bicatalog.R;
import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.db.CategoriesTableDbAdapter;
import dk.alririo.bmp.bicatalog.db.CategoriesToMediaTableAdapter;
import dk.alririo.bmp.bicatalog.db.MediaTableAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsTableDbAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsToCategoriesTableAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsToMediaTableAdapter;
import dk.alririo.bmp.bicatalog.deserializers.MediaModelDeserializer;
import dk.alririo.bmp.bicatalog.models.AbstractSyncServerPostDataModel;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicatalog.models.PartialSyncModel;
import dk.alririo.bmp.bicatalog.models.PartialSyncServerPostDataModel;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicatalog.preferences.BICatalogUserPreferences;
import dk.alririo.bmp.bicatalog.services.AbstractDatabaseUpdateService;
import dk.alririo.bmp.bicatalog.services.IUpdateDatabase;
import dk.alririo.bmp.bicatalog.services.SyncDatabaseService;
import dk.alririo.bmp.bicatalog.services.UpdateDbCategoriesRunnable;
import dk.alririo.bmp.bicatalog.services.UpdateDbMediaRunnable;
import dk.alririo.bmp.bicatalog.services.UpdateDbProductsRunnable;
import dk.alririo.bmp.bicore.BmpApplication;
import dk.alririo.bmp.bicore.config.BMPServerVersion;
import dk.alririo.bmp.bicore.httpclient.BIHttpClient;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.bmp.bicore.preferences.BICoreUserPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncPersonalCatalogManager {

	/**
	 * Runs a sync with no update service and with persistent set, so a ContextWrapper context
	 * applies the response inline on the calling thread.
	 */
	public static void syncCatalog(Context context, String serviceURL, int featureId, AbstractSyncServerPostDataModel syncRequestModel) throws Exception {
		// The feature id is wrapped in an AtomicInteger so the request provider and the media task
		// can share it, and read it as it changes.
		AtomicInteger atomicFeatureId = new AtomicInteger(featureId);
        syncCatalog(context, null, serviceURL, atomicFeatureId, syncRequestModel, true);
	}
	
	/**
	 * Builds the sync-all URL from the running instance plus the path format filled with business
	 * id, solution id and feature id. It asks the provider for the given direction for a request
	 * built from the feature's last stored sync date, then syncs without a service.
	 */
	public static void fullSyncCatalog(Context context, int featureId, IUpdateDatabase.SyncDirection syncDirection) throws Exception {

		AtomicInteger atomicFeatureId = new AtomicInteger(featureId); 

		BICatalogUserPreferences biCatalogUserPreferences = BICatalogUserPreferences.getInstance();
		long currentSyncDate = biCatalogUserPreferences.getNewSyncLastUpdate(context, featureId);

		String serviceURL = context.getString(R.string.running_instance)
			+ String.format(context.getString(R.string.sync_all_catalog_service_path_format), 
				context.getResources().getInteger(R.integer.businessId), 
				context.getResources().getInteger(R.integer.solutionId),
				featureId
			);

        AbstractSyncServerPostDataModel syncRequestModel = SyncDatabaseService.getRequestProvider(syncDirection)
                .getRequest(context, atomicFeatureId, currentSyncDate);
		syncCatalog(context, null, serviceURL, atomicFeatureId, syncRequestModel, true);
	}

	/**
	 * Here serviceURL is the URL that is posted to. The "persistent" flag, together with the
	 * context type, decides whether the response is applied synchronously in this call.
	 */
	public static void syncCatalog(Context context, AbstractDatabaseUpdateService service, String serviceURL, AtomicInteger featureId,
            AbstractSyncServerPostDataModel syncRequestModel, boolean persistent) throws Exception {

        GsonBuilder builder = new GsonBuilder();
        //server 1.5 expects lowercase names for these fields
        builder.setFieldNamingStrategy(new FieldNamingStrategy() {
            @Override
            public String translateName(Field f) {
                // Only under server 1.5 are these two names lowered; every other field, and every
                // field for other versions, keeps its Java name.
                if (BMPServerVersion.BMP_SERVER_V_1_5 == BmpConstants.BMP_SERVER_VERSION) {
                    if ("keyValues".equals(f.getName())) {
                        return "keyvalues";
                    } else if ("binaryChecksum".equals(f.getName())) {
                        return "binarychecksum";
                    }
                }
                return f.getName();
            }
        });
        Gson gson = builder.create();

        String postData = gson.toJson(syncRequestModel);
		if(BmpConstants.DEBUG_MODE) {
			LogsHandler.logDevMessage("SyncPersonalCatalogManager", "DATA posted: \n" + postData);
		}
		BIHttpClient httpClient = BIHttpClient.getInstance(context, true);
		// Taken before the post, this is the fallback timestamp for the partial-sync tag update
		// when the response carries no nextSyncDateAsLong.
		Long nextSyncDate = System.currentTimeMillis();

        // The post blocks until the server answers. A non-JSON body throws JSONException out of
        // this method before anything is applied.
        JSONObject response = new JSONObject(httpClient.post(serviceURL, postData));
		if (BmpConstants.DEBUG_MODE) {
			LogsHandler.logDevMessage("SyncPersonalCatalogManager", "DATA received: \n" + response.toString());
		}
        // This step also stores nextSyncDateAsLong in preferences and may log the user out; the
        // tag update below runs only after it returns.
        processServerResponse(context, service, response, featureId, persistent);

        // After a partial sync, each top-level tag that was requested gets the new sync timestamp
        // and the sublevel depth that was covered. A partial-sync request without a model asked
        // for no top-level tags, and an error response applied nothing to them.
        if(!response.has("error") && syncRequestModel instanceof PartialSyncServerPostDataModel && ((PartialSyncServerPostDataModel) syncRequestModel).partialSync != null) {
            if(response.has("nextSyncDateAsLong")) {
                nextSyncDate = response.getLong("nextSyncDateAsLong");
            }

            List<Long> ltagIds = new ArrayList<Long>();

            for(PartialSyncModel.IdWithTimestampModel model : ((PartialSyncServerPostDataModel) syncRequestModel).partialSync.topLevelTagIds) {
                ltagIds.add(model.id);
            }

            //update tags with next sync date
            try {
                UpdateBuilder<TagModel, Long> tagsToUpdate = BICatalogDbManager.getInstance().getBITagModelDao().updateBuilder();
                // One UPDATE stamps every requested top-level tag with the sync date and the
                // number of sublevels covered. An SQLException is printed, and the method still
                // returns normally.
                tagsToUpdate.where().in("server_id", ltagIds);
                tagsToUpdate.updateColumnValue("local_updated_timestamp", nextSyncDate);
                tagsToUpdate.updateColumnValue("levels_updated", ((PartialSyncServerPostDataModel) syncRequestModel).partialSync.includedSubLevelsBelowTopLevelTags);
                tagsToUpdate.update();
            }catch(SQLException e) {
                e.printStackTrace();
            }
        }

	}

    /**
     * Session errors (tokenWithoutUser, badAuthentication, badAuthenticationKey) end processing
     * after treatSessionExpired. Any other error value falls through, so the date is stored and
     * the handlers still run on the response.
     */
    private static void processServerResponse(Context context, AbstractDatabaseUpdateService service, JSONObject response, AtomicInteger featureId, boolean persistent) throws JSONException {

        if(response.has("error")) {
            String errMsg = response.getString("error");
            if(errMsg.equals("tokenWithoutUser") || errMsg.equals("badAuthentication") || errMsg.equals("badAuthenticationKey")) {
                LogsHandler.logErrorMessage("SyncPersonalCatalogManager", "SYNC ERROR: " + errMsg);
                treatSessionExpired(service);
                return;
            }
        }

        // Saved per feature before the data is applied; fullSyncCatalog reads it back through
        // getNewSyncLastUpdate as the date for its next request.
        if(response.has("nextSyncDateAsLong")) {
            BICatalogUserPreferences biCatalogUserPreferences = BICatalogUserPreferences.getInstance();
            biCatalogUserPreferences.setNewSyncLastUpdate(context, response.getLong("nextSyncDateAsLong"), featureId.get());
        }

		if(service != null) {
			//notify the service that downloading has started
			service.sendMessage(Message.obtain(null, AbstractDatabaseUpdateService.DATABASE_UPDATE_PROGRESS, new AbstractDatabaseUpdateService.UpdateDatabaseInfo(10, context.getResources().getString(R.string.downloading_tags_message))));
		}
		
		//handle server success responses
		CategoriesSyncHandler categoriesSyncHandler = new CategoriesSyncHandler(response, context, "tags", featureId.get(), new CategoriesTableDbAdapter(context),
            new ProductsTableDbAdapter(context), new ProductsToCategoriesTableAdapter(context), new CategoriesToMediaTableAdapter(context));
		// Like the categories handler above, this handler and the media handler each receive the
		// whole response under their own entity key ("items", "mediainfos"), the feature id as
		// read at this point, and newly built adapters.
		ProductsSyncHandler itemsSyncHandler = new ProductsSyncHandler(response, context, "items", featureId.get(), new ProductsTableDbAdapter(context),
            new ProductsTableDbAdapter(context), new ProductsToCategoriesTableAdapter(context), new ProductsToMediaTableAdapter(context));
		MediaSyncHandler mediaSyncHandler = new MediaSyncHandler(response, context, "mediainfos", featureId.get(), new MediaTableAdapter(context),
            new ProductsTableDbAdapter(context), new CategoriesToMediaTableAdapter(context), new ProductsToMediaTableAdapter(context));
		
		// With persistent set and a ContextWrapper context, the three handlers sync in order on
		// the calling thread. Otherwise a service is required: without a service, and without that
		// condition, nothing from the response is applied.
		if(context instanceof ContextWrapper && persistent) {
			categoriesSyncHandler.sync();

			//persist items now
			itemsSyncHandler.sync();

			//persist media now
			mediaSyncHandler.sync();
		} else if (service != null) {
			UpdateDbCategoriesRunnable categoriesSyncTask = new UpdateDbCategoriesRunnable(context, service, categoriesSyncHandler);
			UpdateDbProductsRunnable itemsSyncTask = new UpdateDbProductsRunnable(context, service, itemsSyncHandler);
			UpdateDbMediaRunnable mediaSyncTask = new UpdateDbMediaRunnable(context, service, mediaSyncHandler, featureId);
			
			// Tasks run inline for a ContextWrapper context. Otherwise they are posted to the
			// service's worker thread handler, which runs them one after another in posting order.
			if(context instanceof ContextWrapper) {
				categoriesSyncTask.run();
				itemsSyncTask.run();
				mediaSyncTask.run();
			} else {
				service.workerThreadHandler.post(categoriesSyncTask);
				service.workerThreadHandler.post(itemsSyncTask);
				service.workerThreadHandler.post(mediaSyncTask);
			}				
		}
	}
	
	/**
	 * Downloads every media row whose is_downloaded is 0, one at a time. An exception from the
	 * media directory or the query stops the whole pass and is logged. Failures of a single
	 * download are handled inside downloadMedia, so the loop moves on.
	 */
	public static void downloadNotSyncedMedia(Context context, int businessId, int solutionId) {
	
		try{
			File filesDir = BmpApplication.getInstance().getMediaFilesDirectory();
			MediaTableAdapter mediaTableAdapter = new MediaTableAdapter(context);
			
			List<MediaModel> mediaData = BICatalogDbManager.getInstance().getBIMediaModelDao().queryForEq("is_downloaded", 0);
			
			for(MediaModel media : mediaData) {
				downloadMedia(context, filesDir, media, mediaTableAdapter, businessId, solutionId);
			}
			
		} catch(Exception e) {
			LogsHandler.logException(e);			
		}
	
	}
	
	/**
	 * Resolves the media directory first; an exception there is logged and nothing is downloaded.
	 */
	public static void downloadMedia(Context context, MediaModel media, MediaTableAdapter mediaTableAdapter, int businessId, int solutionId) {
		try{
			File filesDir = BmpApplication.getInstance().getMediaFilesDirectory();
			downloadMedia(context, filesDir, media, mediaTableAdapter, businessId, solutionId);	
		} catch(Exception e) {
			LogsHandler.logException(e);
		}
	}
	
	/**
	 * Only media that is not yet downloaded and has a positive server id, a non-empty mime type
	 * and a download URL is fetched. A failed download leaves is_downloaded at 0, so
	 * downloadNotSyncedMedia picks the row up again on a later pass.
	 */
	public static void downloadMedia(Context context, File filesDir, MediaModel media, MediaTableAdapter mediaTableAdapter, int businessId, int solutionId) {
		
		boolean downloadSuccess = false;
		FileOutputStream fStream = null;
		String fileFullName;
		
		if(media.isDownloaded() == 0
				&& media.getServerId() > 0 &&
				media.getMimeType() != null && !TextUtils.isEmpty(media.getMimeType()) &&
				media.getDownloadURL() != null) {
		
			// The file name is name.mediaType; for example, "logo" and "png" give "logo.png".
			// Without a name, the current time in milliseconds is used instead. Without a media
			// type, nothing is downloaded.
			if(media.getName() != null && media.getMediaType() != null) {
				fileFullName = media.getName() + "." + media.getMediaType();
			} else if(media.getName() == null && media.getMediaType() != null) {
				fileFullName = String.valueOf(System.currentTimeMillis()) + "." + media.getMediaType();
			} else {
				return;//nothing to do further
			}
			
			try {
			
				File destination = new File(filesDir, fileFullName);
				// A name holding path parts such as "../" could resolve elsewhere, so the resolved
				// destination must lie inside the media directory.
				if(!isInsideDirectory(filesDir, destination)) {
					LogsHandler.logErrorMessage("SyncPersonalCatalogManager", "Media file name resolves outside the media directory: " + fileFullName);
					return;
				}
				// Opening the stream creates or empties the destination file before the download
				// writes to it. The stream is closed in the finally block whether or not the
				// download succeeded.
				fStream = new FileOutputStream(destination);
				
				try {
					BIHttpClient httpClient = BIHttpClient.getInstance(context, true);
					httpClient.getData(media.getDownloadURL(), destination);
					downloadSuccess = true; //only reached when the download threw no exception
				} catch (Exception e) {
					LogsHandler.logException(e);
				}
				
				if(downloadSuccess) {
					media.setDownloaded(1);
					media.setContentURL(Uri.fromFile(filesDir).toString() + File.separator + fileFullName);
					
					//update media in the db
					try{
						mediaTableAdapter.updateRow(media);
					} catch(SQLException e) {
						LogsHandler.logException(e);
					}
				}
					
			} catch (Exception e1) {
				LogsHandler.logException(e1);
			} finally {
				try{
					if(fStream != null) {
						fStream.close();
					}
				} catch (IOException e) {
					LogsHandler.logException(e);
				}
			}
			
		}
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
	 * so that a sibling such as "media2" does not pass as lying inside "media". The directory
	 * itself also fails, since its own path lacks the trailing separator.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	/**
	 * Uploads each media row that is not uploaded, not downloaded and not deleted, and has a
	 * positive server id. A failed upload does not stop the loop, since uploadMedia handles its
	 * own failures. An SQLException from the query is thrown to the caller.
	 */
	public static void uploadNotSyncedMedia(Context context, int businessId, int solutionId, int featureId, UploadMediaHandler uploadMediaHandler) throws SQLException {
		
		String address = context.getString(R.string.running_instance) + context.getString(R.string.upload_media_service_path);

		List<MediaModel> mediaData = BICatalogDbManager.getInstance().getBIMediaModelDao().queryBuilder()
	               .where().eq("is_uploaded", 0).and().gt("server_id", 0).and().eq("is_downloaded", 0).and().eq("is_deleted", 0).query();
		
		int i = 0;
    	int count = mediaData.size();
		for(MediaModel media : mediaData) {
			
			// The upload path is a format string filled with the media id, business id, solution
			// id and feature id, in that order.
			uploadMedia(context, String.format(Locale.ENGLISH, address, media.getServerId(), businessId, solutionId, featureId), media);
			
			if(uploadMediaHandler != null) {
				// Reports the zero-based index of the item just handled; with three rows the calls
				// are (3, 0), (3, 1) and (3, 2).
				uploadMediaHandler.onProgressChange(count, i);
			}
			
			i++;
		}
		
		//dropping data to save space
		mediaData.clear();
		
	}


    /**
     * Does nothing when the media has no content URL. A reply carrying "error" is logged and
     * leaves the row unmarked, so a later uploadNotSyncedMedia pass includes it again.
     */
    public static void uploadMedia(Context context,
    								String uploadServicePath,
    								MediaModel media) {
    	
    	if(!TextUtils.isEmpty(media.getContentURL())) {
    		
            RuntimeExceptionDao<MediaModel, Long> biMediaModelDao = BICatalogDbManager.getInstance().getBIMediaModelDao();

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(MediaModel.class, new MediaModelDeserializer());
            Gson gson = gsonBuilder.create();
            JsonParser parser = new JsonParser();
    		
    		//upload
            String responseJson = _uploadMedia(context, uploadServicePath, media);

            try {            	
            	JSONObject responseCommon = null;
	        	if (responseJson != null) {
	
	            	try {
	            		// A reply that is not a JSON object is not treated as an error here; it
	            		// goes on to parseJsonToMedia.
	            		responseCommon = new JSONObject(responseJson);
	            	} catch (Exception e) {
	            		//NO need to print anything since response json object for binary itself is not expected to hold 'error'
	            	}
	        		
	            	if(responseCommon != null && responseCommon.has("error")) {
	            		//the server reported an error
	            		try {
							LogsHandler.logErrorMessage("SyncPersonalCatalogManager", "Error uploading media model" + media.getName() + "\n" + "Error:" + responseCommon.getString("error"));
						} catch (JSONException e) {
							LogsHandler.logException(e);
						}
	            		return;
	            	} 		
	        	}
	        	
	        	// A null reply from _uploadMedia makes this throw NullPointerException, and an
	        	// unparseable reply throws JsonParseException. Both are logged below, and the row
	        	// stays unmarked.
	        	MediaModel m = parseJsonToMedia(gson, parser, responseJson);
	        	
	    		if(m.getServerId() > 0) {
                    //mark as uploaded and store the checksum and size returned by the server
                    UpdateBuilder<MediaModel, Long> updateBuilder = biMediaModelDao.updateBuilder();
                    // Rows are matched on the local media's server id, while the checksum and size
                    // come from the server's parsed reply. A reply without a positive server id
                    // updates nothing.
                    updateBuilder.where().eq("server_id", media.getServerId());
                    updateBuilder.updateColumnValue("is_uploaded", 1);
                    updateBuilder.updateColumnValue("binarychecksum", m.getBinarychecksum());
                    updateBuilder.updateColumnValue("size", m.getSize());
                    updateBuilder.update();

	            }
            
            } catch(JsonParseException | NullPointerException e) {            	
            	LogsHandler.logException(e);
            } catch (SQLException e) {
                e.printStackTrace();
            }
    	}
    	
    }
    
    /**
     * Upload a file to the server
     * 
     * @return the server response, or null if the upload was not performed
     */
    private static String _uploadMedia(Context context, 
    								   String uploadServicePath,  
    		MediaModel media) {
    	
		try{
			String path = media.getContentURL();

			if(path.startsWith("file://")) {
                path = path.substring(7, path.length());
            }

			BIHttpClient httpClient = BIHttpClient.getInstance(context, true);
			
			File f = new File(path);

            if(f.exists()) {
                LogsHandler.logDevMessage("SyncPersonalCatalogManager", "UploadMedia - mediaId: " + media.getServerId() + "path: " + f);
                return httpClient.post(uploadServicePath, f, f.getName(), media.getMimeType());	
			} else {
				LogsHandler.logErrorMessage("SyncPersonalCatalogManager", "File does not exits: " + f);
			}
			
		} catch(OutOfMemoryError e) {
            // An OutOfMemoryError while posting the file is caught and logged here, so the method
            // returns null instead of propagating it.
            LogsHandler.logErrorMessage("SyncPersonalCatalogManager", e.getMessage());
		} catch (Exception e) {
            LogsHandler.logException(e);
        }
		
		return null;
    }
    
    
    /**
     * Deserializes with the Gson instance built in uploadMedia, which carries
     * MediaModelDeserializer. A null response throws NullPointerException for the caller to log.
     */
    private static MediaModel parseJsonToMedia(Gson gson, JsonParser parser, String response) throws JsonParseException, NullPointerException  {    		
		
    	MediaModel m = null;

    	if (response != null) {
    		m = gson.fromJson(response, MediaModel.class);
    	} else {
    		throw new NullPointerException("BMP the returned JSONObject in mediaUpload service is empty");
    	}
            
        return m;
	}

    
    
    /**
     * With a service, marks the user logged out, sends a SESSION_EXPIRED message, broadcasts
     * "bad_session_key" and stops the service. With a null service nothing happens, so a sync
     * without a service only stops applying the response.
     */
    public static void treatSessionExpired(AbstractDatabaseUpdateService service) {
    	if(service != null) {
    		BICoreUserPreferences biCoreUserPreferences = BICoreUserPreferences.getInstance();
            biCoreUserPreferences.setIsLoggedIn(service, false);
    		service.sendMessage(Message.obtain(null, AbstractDatabaseUpdateService.SESSION_EXPIRED));
    		service.sendAppBroadcast(new Intent("bad_session_key"));
    		service.stopSelf();
    	}
    }

    /**
     * Receives the total number of rows and the zero-based index of the row just processed.
     */
    public interface UploadMediaHandler {
        void onProgressChange(int totalItems, int currentProgress);
    }
}
