/*
 * Applies one server sync response to the local tables for a single entity kind. The JSON response
 * is read under the key tagName in three sections, in a fixed order: id remaps under insertedIds,
 * removals under deleted, then full records under edited. Each section runs in its own ORMLite
 * transaction on the media DAO's connection, and its entries are handed to the subclass hooks
 * insertNewEntityId, deleteEntity and insertUpdateEntity. The adapters, the feature id and the
 * download URL read here are shared with those hooks.
 */
package dk.alririo.bmp.bicatalog.utils;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.db.IDbAdapter;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicore.log.LogsHandler;

import java.sql.SQLException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @param <D> the class type of the destined entity
 * @param <G> the class type of the main relation entity
 */
public abstract class BaseSyncHandler<D, G> {

    /**
     * Set by sync before the edited entries are processed, so the hooks can build download URLs;
     * it is empty when the response has no mediaInfosURL.
     */
    protected String downloadServiceUrl;
    protected Context context;

    protected final JSONObject dataObj;
    /**
     * Stamped onto every model built from an edited record; the hooks read it with get().
     */
    protected final AtomicInteger featureId;

    protected final IDbAdapter<D> adapter;
    protected final IDbAdapter<G> secondaryAdapter;

    protected final String tagName;

    public BaseSyncHandler(JSONObject object, Context context, String tagName, final int featureId,
                           IDbAdapter<D> adapter, IDbAdapter<G> secondaryAdapter) {
        this.dataObj = object;
        this.context = context;
        this.featureId = new AtomicInteger(featureId);
        this.tagName = tagName;
        this.adapter = adapter;
        this.secondaryAdapter = secondaryAdapter;
    }

    /**
     * A JSONException anywhere in this method stops all sections that have not run yet, and is
     * logged rather than thrown.
     */
    public void sync() {

        final BICatalogDbManager dbManager = BICatalogDbManager.getInstance();

        final RuntimeExceptionDao<MediaModel, Long> dao = dbManager.getBIMediaModelDao();

        try {

            // Read first because the edited section, which runs last, depends on it.
            downloadServiceUrl = dataObj.has("mediaInfosURL") ? dataObj.getString("mediaInfosURL") : "";

            final JSONArray insertedIds;

            // Both the section and its tagName array must be present, otherwise this section is
            // skipped without error.
            if (dataObj.has("insertedIds") && dataObj.getJSONObject("insertedIds").has(tagName)) {

                insertedIds = dataObj.getJSONObject("insertedIds").getJSONArray(tagName);
                // If the callable throws, callInTransaction rolls back the whole section and the
                // SQLException is only printed, so the deleted and edited sections still run.
                try {
                    TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {

                            int length = insertedIds.length();
                            // Walks the array from its last entry to its first, e.g. a length of 3
                            // visits indices 2, 1 and 0; an empty array skips the loop.
                            while (--length > -1) {
                                insertNewEntityId(adapter, insertedIds.getJSONObject(length));
                            }
                            return null;
                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            final JSONArray deletedIds;
            // Removals run after id remaps, so a removal can name an id that was just remapped.
            if (dataObj.has("deleted") && dataObj.getJSONObject("deleted").has(tagName)) {

                deletedIds = dataObj.getJSONObject("deleted").getJSONArray(tagName);
                try {
                    TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {

                            int length = deletedIds.length();
                            while (--length > -1) {
                                deleteEntity(adapter, deletedIds.getLong(length));
                            }
                            return null;
                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (dataObj.has("edited")) {

                final JSONArray editedEntities;
                // Only the edited key is checked here, so when it has no tagName array
                // getJSONArray throws a JSONException and the outer catch logs it.
                editedEntities = dataObj.getJSONObject("edited").getJSONArray(tagName);

                try {

                    TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {

                            int length = editedEntities.length();
                            while (--length > -1) {
                                insertUpdateEntity(adapter, editedEntities.getJSONObject(length));
                            }
                            return null;
                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {         LogsHandler.logException(e);  }

        catch (android.database.SQLException | SQLiteException e) {         e.printStackTrace();        }
    }

    /**
     * The implementations shown here catch their own exceptions, so the throws clause does not
     * roll the transaction back in those cases.
     */
    protected abstract void deleteEntity(IDbAdapter<D> adapter, long id) throws SQLException;

    /**
     * Does nothing by default, so a subclass that gets no id remaps can leave it out.
     */
    protected void insertNewEntityId(IDbAdapter<D> adapter, JSONObject object) { }

    protected abstract void insertUpdateEntity(IDbAdapter<D> adapter, JSONObject object);
}
