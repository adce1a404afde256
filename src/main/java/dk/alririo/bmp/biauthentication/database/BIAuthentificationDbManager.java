package dk.alririo.bmp.biauthentication.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.table.TableUtils;

import dk.alririo.bmp.biauthentication.models.UserGroupModel;
import dk.alririo.bmp.biauthentication.models.UserModel;
import dk.alririo.bmp.bicore.database.AbstractDbManager;

import java.sql.SQLException;

public class BIAuthentificationDbManager extends AbstractDbManager {

    /**
     * Single shared instance, created lazily by getInstance without locking.
     */
    private static BIAuthentificationDbManager dbManager;
    private Dao<UserModel, Long> userModelDao = null;
    private RuntimeExceptionDao<UserModel, Long> userModelRuntimeDao = null;
    private Dao<UserGroupModel, Long> userGroupModelDao = null;
    private RuntimeExceptionDao<UserGroupModel, Long> userGroupModelRuntimeDao = null;

    /**
     * Constructor - Create an instance object of BIAuthentificationDbManager class
     */
    private BIAuthentificationDbManager() {
    }

    /**
     * Return singleton instance of BIAuthentificationDbManager.
     *
     * @return BIAuthentificationDbManager - Returns instance of object.
     */
    public static BIAuthentificationDbManager getInstance() {
        // Not synchronized; concurrent first calls can create separate managers with separate DAO
        // caches.
        if (dbManager == null) {
            dbManager = new BIAuthentificationDbManager();
        }
        return dbManager;
    }

    /**
     * Create the tables of UserModel and UserGroupModel.
     *
     * @throws SQLException
     */
    @Override
    protected void createTables() throws SQLException {
        // UserModel is created before UserGroupModel and dropped in the same order below.
        TableUtils.createTable(getConnectionSource(), UserModel.class);
        TableUtils.createTable(getConnectionSource(), UserGroupModel.class);
  }

    /**
     * Drop the tables of UserModel and UserGroupModel, ignoring errors.
     *
     * @throws SQLException
     */
    @Override
    protected void dropTables() throws SQLException {
        // The true flag makes a missing table be skipped rather than throw.
        TableUtils.dropTable(getConnectionSource(), UserModel.class, true);
        TableUtils.dropTable(getConnectionSource(), UserGroupModel.class, true);
  }

    /**
     * Method will be called during upgrade when the changes made to database
     *
     * @param oldVersion older version of database
     * @param newVersion newly set version of database.
     * @throws SQLException
     */
    @Override
    public void onUpgrade(int oldVersion, int newVersion) throws SQLException {
    }

    /**
     * Release the cached DAO objects.
     */
    @Override
    public void close() {
        // Only the checked DAO caches are reset; the runtime-exception DAO fields keep their old
        // objects after close.
        userModelDao = null;
        userGroupModelDao = null;
    }

    /**
     * Clear all the tables
     *
     * @throws SQLException
     */
    @Override
    public void clearTables() throws SQLException {
        // Clearing removes rows but keeps the table structure, unlike dropTables.
        TableUtils.clearTable(getConnectionSource(), UserModel.class);
        TableUtils.clearTable(getConnectionSource(), UserGroupModel.class);
  }

    /**
     * Get the DAO object of UserModel model.
     *
     * @return Dao - DAO object of UserModel
     * @throws SQLException {@link SQLException}
     */
    public Dao<UserModel, Long> getUserModelDao() throws SQLException {
        // The DAO is created once and reused until close resets the field.
        if (userModelDao == null) {
            userModelDao = getDao(UserModel.class);
        }
        return userModelDao;
    }

    /**
     * Get the DAO object of UserModel model.
     *
     * @return RuntimeExceptionDao - RuntimeExceptionDao object of UserModel
     */
    public RuntimeExceptionDao<UserModel, Long> getBIUserModelDao() {
        // Wraps the DAO so SQL errors are thrown as runtime exceptions instead of checked ones.
        if (userModelRuntimeDao == null) {
            userModelRuntimeDao = getRuntimeExceptionDao(UserModel.class);
        }
        return userModelRuntimeDao;
    }

    /**
     * Get the DAO object of UserGroupModel model.
     *
     * @return Dao - DAO object of UserGroupModel
     * @throws SQLException {@link SQLException}
     */
    public Dao<UserGroupModel, Long> getUserGroupModelDao() throws SQLException {
        if (userGroupModelDao == null) {
            userGroupModelDao = getDao(UserGroupModel.class);
        }
        return userGroupModelDao;
    }

    /**
     * Get the DAO object of UserGroupModel model.
     *
     * @return RuntimeExceptionDao - RuntimeExceptionDao object of UserGroupModel
     */
    public RuntimeExceptionDao<UserGroupModel, Long> getBIUserGroupModelDao() {
        // This cache is never reset by close, so the first wrapper built is returned for the life
        // of the singleton.
        if (userGroupModelRuntimeDao == null) {
            userGroupModelRuntimeDao = getRuntimeExceptionDao(UserGroupModel.class);
        }
        return userGroupModelRuntimeDao;
    }
}
