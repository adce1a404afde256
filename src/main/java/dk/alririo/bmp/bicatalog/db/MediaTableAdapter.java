/*
 * Adds media rows through the media DAO, first filling in a locally generated server id and a
 * creation time. It also tells whether a row with a given server id and checksum exists.
 */
package dk.alririo.bmp.bicatalog.db;

import android.content.Context;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicatalog.preferences.BICatalogUserPreferences;

import java.sql.SQLException;

public class MediaTableAdapter extends AbstractDbAdapter<MediaModel> implements IDbAdapter<MediaModel> {

    public MediaTableAdapter(Context context) {
        super(context);
        this.runtimeExceptionDao = BICatalogDbManager.getInstance().getBIMediaModelDao();

    }

    @Override
    public synchronized long insertRow(MediaModel mediaModel) {
        // Server id 0 means new local media: it is marked not uploaded and gets the preference
        // counter's next value, which is incremented before it is read.
        if (mediaModel.getServerId() == 0) {
            mediaModel.setUploaded(0);
            BICatalogUserPreferences.getInstance().incrementMediaLastInsertId(mContext);
            mediaModel.setServerId(BICatalogUserPreferences.getInstance().getMediaLastInsertId(mContext));
        }
        if (mediaModel.getCreatedTimestamp() == 0) {
            mediaModel.setCreatedTimestamp(System.currentTimeMillis());
        }
        return super.insertRow(mediaModel);
    }

    /**
     * True only if at least one row has both this server id and this checksum.
     */
    public synchronized boolean isMediaDownloaded(long serverId, String checksum) throws SQLException {
        return runtimeExceptionDao.queryBuilder().where().eq("server_id", serverId).and().eq("binarychecksum", checksum).countOf() > 0;
    }
}
