/*
 * Clears the database tables through the shared database manager. It assigns no DAO for the
 * inherited row methods.
 */
package dk.alririo.bmp.bicatalog.db;

import android.content.Context;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;

import java.sql.SQLException;

public class GeneralDbAdapter extends AbstractDbAdapter{

    public GeneralDbAdapter(Context context) {
        super(context);
    }


    public void deleteDatabaseData() throws SQLException {
        BICatalogDbManager.getInstance().clearTables();
    }
}
