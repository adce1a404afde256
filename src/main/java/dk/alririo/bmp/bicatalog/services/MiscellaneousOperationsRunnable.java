/*
 * Applies item sort orders from a sync response. It reads the optional mediaInfosURL into
 * downloadServiceUrl, then for each tag under edited.tags writes each listed product's position as
 * its sort order within the tag's category.
 */
package dk.alririo.bmp.bicatalog.services;

import android.content.Context;

import dk.alririo.bmp.bicatalog.db.ProductsToCategoriesTableAdapter;
import dk.alririo.bmp.bicore.log.LogsHandler;

import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that reads the edited tags of the sync data and updates the sort order of their items.
 */
public class MiscellaneousOperationsRunnable implements Runnable 
{

	/**
	 * The server response data.
	 */
	protected final JSONObject dataObj;

	protected Context context;

	/**
	 * The feature the data belongs to.
	 */
	protected final AtomicInteger featureId;


	/**
	 * Url used to fetch the media infos from the server.
	 */
	protected String downloadServiceUrl;

	public MiscellaneousOperationsRunnable(JSONObject dataObj, Context context, int feature) 
	{
		super();

		this.dataObj = dataObj;
		this.context = context;
		featureId = new AtomicInteger(feature);
	}

	@Override
	public void run() 
	{
		ProductsToCategoriesTableAdapter adapter = new ProductsToCategoriesTableAdapter(context);
		
		try
		{
			// Falls back to an empty string when the response carries no mediaInfosURL.
			downloadServiceUrl =  dataObj.has("mediaInfosURL")?dataObj.getString("mediaInfosURL"):"";

			if (dataObj.has("edited")) 
			{
				JSONObject data = dataObj.getJSONObject("edited");

				// An edited object without tags throws here and the outer catch logs it, so no tag
				// is processed.
				if (null == data || !data.has("tags"))
					throw new NullPointerException("JsonObject inside SYNC data is null");
				JSONArray tags = data.getJSONArray("tags");

				if(tags != null)//here we will iterate tags and update sort orders
				{
					int tagIndex = tags.length();

					// Tags are processed from last to first; any JSON or SQL error stops the loop,
					// leaving tags at lower indexes unprocessed while those already written stay.
					while(-1 < --tagIndex)
					{
						try
						{
							JSONObject obj = tags.getJSONObject(tagIndex);
							if(null != obj)
								updateItemsSortOrder(obj, adapter);
						}
						catch(JSONException e)
						{
							LogsHandler.logException(e);
							break;
						}
						catch(java.sql.SQLException e)
						{
							e.printStackTrace();
							break;
						}
						catch(SQLException e)
						{
							LogsHandler.logException(e);
							break;
						}
					}

				}

			}
		}
		catch(JSONException  e)
		{
			LogsHandler.logException(e);
		}
		catch(NullPointerException  e)
		{
			LogsHandler.logException(e);
		}

	}


	private void updateItemsSortOrder(JSONObject obj,ProductsToCategoriesTableAdapter adapter) throws JSONException, java.sql.SQLException
	{
		// Tags missing id or items are skipped without error.
		if(!obj.has("id") || !obj.has("items"))
			return;

		JSONArray jsonArray = obj.getJSONArray("items");
		long cateUUID = obj.getLong("id");

		if(null != jsonArray && 0 < jsonArray.length()){

			int arrayIndex = jsonArray.length();
			while(-1 < --arrayIndex)
			{
				long productUUID = jsonArray.getLong(arrayIndex);

				// The array index is the sort order: for id 7 with items [11, 22, 33], this writes
				// (7, 33, 2), then (7, 22, 1), then (7, 11, 0).
				adapter.updateSortOrder(cateUUID, productUUID, arrayIndex);
			}

		}

	}

}
