package dk.alririo.bmp.bicatalog.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import dk.alririo.bmp.bicatalog.models.AbstractBmpModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for the per-table adapters; a subclass must assign runtimeExceptionDao in its constructor
 * before any method here is called. Public methods are synchronized on the adapter instance, so
 * cached builders and their arguments are never shared between concurrent calls on one adapter.
 */
public abstract class AbstractDbAdapter<D> {
    public static final String TAG = "AbstractDbAdapter";
    protected Context mContext;

    protected RuntimeExceptionDao<D, Long> runtimeExceptionDao;

    private final String DB_ENCRYPTION_KEY_PASSWORD = "db_enc_password";
    private boolean isEncrypted = false;
    private DeleteBuilder<D, Long> deleteRowBuilder, deleteRowByParentTagBuilder;
    private UpdateBuilder<D, Long> updateBuilderIsDeleted;
    private QueryBuilder<D, Long> queryBuilderUpdateRow;
    // each cached builder keeps its own argument so that reusing one builder does not affect the others
    private SelectArg selectArgIsDeleted, selectArgUpdateRow, selectArgDeleteRow, selectArgDeleteRowByParentTag;


    /**
     * Constructor - takes the context to work in
     *
     * @param context the Context within which to work
     */
    public AbstractDbAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Deletes all rows from the table
     *
     * @return number of rows deleted
     */
    public synchronized int deleteRows() throws SQLException {
        return runtimeExceptionDao.deleteBuilder().delete();
    }

    /**
     * Creates a new row from the given object.
     *
     * @return the number of rows created
     */
    public synchronized long insertRow(D d) {
        return runtimeExceptionDao.create(d);

    }

    /**
     * Updates the row matching the given object. For models with a server id, the row is
     * looked up by its server id and an SQLException is thrown if it cannot be found.
     *
     * @param updatedD value to set row clumns
     * @return the number of rows affected
     */

    public synchronized int updateRow(D updatedD) throws SQLException {
        if (updatedD instanceof AbstractBmpModel) {
            long serverId = ((AbstractBmpModel) updatedD).getServerId();
            // The query is built once and reused; only the bound server id changes between calls.
            if (queryBuilderUpdateRow == null) {
                queryBuilderUpdateRow = runtimeExceptionDao.queryBuilder();
                queryBuilderUpdateRow.where().eq("server_id", selectArgUpdateRow = new SelectArg());
            }
            selectArgUpdateRow.setValue(serverId);
            // Only the first match is used, so if several rows share a server id only that row's
            // local id is copied.
            AbstractBmpModel oldResult = (AbstractBmpModel) queryBuilderUpdateRow.queryForFirst();

            if (oldResult == null)
                throw new SQLException("Updated failed, cannot find Element with serverId " + serverId);

            ((AbstractBmpModel) updatedD).setId(oldResult.getId());
            return runtimeExceptionDao.update(updatedD);
        }
        // Objects that are not AbstractBmpModel are updated by their own primary key with no
        // lookup.
        return runtimeExceptionDao.update(updatedD);
    }

    /**
     * Update  all rows in the database that have the same old server id to the new one
     *
     * @param serverIdOld old serverId
     * @param serverIdNew new serverId
     * @return the number of rows affected
     * @throws SQLException
     */
    public synchronized int updateRow(long serverIdOld, long serverIdNew) throws SQLException {
        UpdateBuilder<D, Long> updateBuilder = runtimeExceptionDao.updateBuilder();
        SelectArg selectArgOldServerId = new SelectArg();
        SelectArg selectArgNewServerId = new SelectArg();
        updateBuilder.where().eq("server_id", selectArgOldServerId);
        updateBuilder.updateColumnValue("server_id", selectArgNewServerId);
        // Values are bound after the statement is built; every row with the old server id is
        // changed, zero rows if none match.
        selectArgOldServerId.setValue(serverIdOld);
        selectArgNewServerId.setValue(serverIdNew);
        return updateBuilder.update();
    }


    /**
     * Return a list of all rows in the table
     *
     * @return list of all rows
     */
    public synchronized ArrayList<D> fetchRows() {
        ArrayList<D> itemModels = new ArrayList<>();
        itemModels.addAll(runtimeExceptionDao.queryForAll());
        return itemModels;
    }


    /**
     * Return the first row matching the given serverId
     *
     * @param serverId row to query.
     * @return object with provided serverId, if exists.
     */

    public synchronized D fetchRow(long serverId) throws SQLException {
        // A fresh argument per call keeps this lookup apart from the cached builders; returns null
        // when no row matches.
        SelectArg selectArg = new SelectArg();
        Where<D, Long> where = runtimeExceptionDao.queryBuilder().where().eq("server_id", selectArg);
        selectArg.setValue(serverId);
        return where.queryForFirst();
    }


    /**
     * Removes every row with this server id, not just the first; returns 0 when none match.
     */
    public synchronized int deleteRow(long serverId) throws SQLException {
        if (deleteRowBuilder == null) {
            deleteRowBuilder = runtimeExceptionDao.deleteBuilder();
            deleteRowBuilder.where().eq("server_id", selectArgDeleteRow = new SelectArg());
        }
        selectArgDeleteRow.setValue(serverId);

        return deleteRowBuilder.delete();
    }

    /**
     * Soft delete: rows stay in the table with is_deleted set to 1.
     */
    public synchronized int markForDeleteRow(long serverId) throws SQLException {
        UpdateBuilder<D, Long> updateBuilder = runtimeExceptionDao.updateBuilder();
        updateBuilder.where().eq("server_id", serverId);
        updateBuilder.updateColumnValue("is_deleted", 1);
        return updateBuilder.update();
    }

    public synchronized int deleteRows(List<Long> ids) throws SQLException {
        // The IN list has one bound argument per id, so the statement is built for each call.
        DeleteBuilder<D, Long> deleteRowsBuilder = runtimeExceptionDao.deleteBuilder();
        List<SelectArg> selectArgsDeleteRows = new ArrayList<>();
        for (Long id : ids)
            selectArgsDeleteRows.add(new SelectArg(id));
        deleteRowsBuilder.where().in("server_id", selectArgsDeleteRows);
        return deleteRowsBuilder.delete();
    }

    public synchronized int markForDeleteRows(List<Long> ids) throws SQLException {
        UpdateBuilder<D, Long> updateBuilder = runtimeExceptionDao.updateBuilder();
        updateBuilder.where().in("server_id", ids);
        updateBuilder.updateColumnValue("is_deleted", 1);
        return updateBuilder.update();
    }

    /**
     * Delete the rows with the given parent tag.
     *
     * @param parentTagId the tag parent id.
     * @return the number of rows affected
     * @throws SQLException
     */

    public synchronized int deleteRowByParentTag(long parentTagId) throws SQLException {
        if (deleteRowByParentTagBuilder == null) {
            deleteRowByParentTagBuilder = runtimeExceptionDao.deleteBuilder();
            deleteRowByParentTagBuilder.where().eq("parent_tag_id", selectArgDeleteRowByParentTag = new SelectArg());
        }
        selectArgDeleteRowByParentTag.setValue(parentTagId);

        return deleteRowByParentTagBuilder.delete();
    }

    /**
     * Soft-deletes every row under the parent tag; the builder and its set value are cached, only
     * the parent id is rebound.
     */
    public synchronized int markForDeleteRowByParentTag(long parentTagId) throws SQLException {
        if (updateBuilderIsDeleted == null) {
            updateBuilderIsDeleted = runtimeExceptionDao.updateBuilder();
            updateBuilderIsDeleted.where().eq("parent_tag_id", selectArgIsDeleted = new SelectArg());
            updateBuilderIsDeleted.updateColumnValue("is_deleted", 1);
        }
        selectArgIsDeleted.setValue(parentTagId);
        return updateBuilderIsDeleted.update();
    }

}
