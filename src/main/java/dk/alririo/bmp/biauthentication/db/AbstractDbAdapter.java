package dk.alririo.bmp.biauthentication.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import dk.alririo.bmp.biauthentication.models.UserGroupModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic ORMLite adapter; subclasses must assign runtimeExceptionDao before any method runs.
 * Server id and element key filters always use UserGroupModel's column names, so D's table needs
 * those columns.
 */
public abstract class AbstractDbAdapter<D> {
    public static final String TAG = "AbstractDbAdapter";
    private final String DB_ENCRYPTION_KEY_PASSWORD = "db_enc_password";
    private Context mContext;
    private boolean isEncrypted = false;
    protected RuntimeExceptionDao<D, Long> runtimeExceptionDao;

    public AbstractDbAdapter(Context context) {
        this.mContext = context;
    }

    /*
        Delete all Elements in the Model
     */
    public synchronized int deleteRows() throws SQLException {
        // An unfiltered delete builder removes every row in the table and returns the count.
        return runtimeExceptionDao.deleteBuilder().delete();
    }

    /*
        Insert One Element
    */
    public synchronized long insertRow(D row) {
        runtimeExceptionDao.create(row);
        return runtimeExceptionDao.extractId(row);
    }

    /*
        Update One Element
    */
    public synchronized int updateRow(D row) throws SQLException {

        // if row instanceof {MODEL} then we need to fetch the local Id from the server id
        if (row instanceof UserGroupModel) {
            long id = ((UserGroupModel) row).getServerId();
            // Rows arriving from the server carry only a server id, so the local generated id is
            // looked up by server id first.
            List<D> list = runtimeExceptionDao.queryBuilder().where().eq(UserGroupModel.SERVER_ID_COLUMN,
                    id).query();

            // if the list is empty, then we throw a exception
            if (list == null || list.isEmpty()) {

                // this for now means that we cannot update the DB
                throw new SQLException("Updated failed, " +
                        "cannot find Element with serverId " + id);
            } else {

                // We retrieved a valid row from the DB, we need the id from this instace
                D entityRow = list.get(0);
                ((UserGroupModel) row).setId(((UserGroupModel) entityRow).getId());
                // Update matches on the local id, so it must be copied onto row first or the wrong
                // row (or none) changes.
                return runtimeExceptionDao.update(row);
            }
        } else {
            // Other types must already carry their local id.
            return runtimeExceptionDao.update(row);
        }
    }

    /*
        Replace the serverId of the Elements that have the given serverId
    */
    public synchronized int updateRow(long id, long serverIdToUpdate) throws SQLException {
        // Every row whose server id equals id gets serverIdToUpdate; since server_id is unique, a
        // clash with an existing row fails the update.
        UpdateBuilder<D, Long> ub = runtimeExceptionDao.updateBuilder();
        ub.where().eq(UserGroupModel.SERVER_ID_COLUMN, id);
        ub.updateColumnValue(UserGroupModel.SERVER_ID_COLUMN, serverIdToUpdate);
        return ub.update();
    }

    /*
        Fetch all Elements
    */

    public synchronized ArrayList<D> fetchRows() {
        // Copies into an ArrayList so callers get a mutable list of the concrete type.
        ArrayList<D> arrayList = new ArrayList<D>();
        List<D> elementModels = runtimeExceptionDao.queryForAll();
        arrayList.addAll(elementModels);
        return arrayList;
    }

    /*
        Fetch Elements by serverId
    */
    public synchronized ArrayList<D> fetchRows(long id) throws SQLException {
        ArrayList<D> arrayList = new ArrayList<D>();
        arrayList.addAll(runtimeExceptionDao.queryBuilder().where().eq(UserGroupModel.SERVER_ID_COLUMN,
                id).query());
        return arrayList;
    }

    /*
        Delete Elements by serverId
    */
    public synchronized int deleteRow(long serverId) throws SQLException {
        DeleteBuilder<D, Long> db = runtimeExceptionDao.deleteBuilder();
        db.where().eq(UserGroupModel.SERVER_ID_COLUMN, serverId);
        return db.delete();
    }

    /*
        Query Row by ElementKey
    */
    public D getRowByElementKey(String elementKey) throws SQLException {
        // Unsynchronized, unlike the other methods; returns null when no row matches.
        return runtimeExceptionDao.queryBuilder().where().eq(UserGroupModel.ELEMENT_KEY_COLUMN,
                elementKey).queryForFirst();
    }
}
