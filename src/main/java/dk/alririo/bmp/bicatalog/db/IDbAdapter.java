package dk.alririo.bmp.bicatalog.db;

import java.sql.SQLException;

/**
 * Row operations of a catalog table adapter, keyed by server id, as the sync handlers use them.
 */
public interface IDbAdapter<D> {

    long insertRow(D d);

    int updateRow(D updatedD) throws SQLException;

    /**
     * Moves a row from one server id to another, as when the server answers a local insert with
     * its own id.
     */
    int updateRow(long serverIdOld, long serverIdNew) throws SQLException;

    D fetchRow(long serverId) throws SQLException;

    int deleteRow(long serverId) throws SQLException;

    int deleteRowByParentTag(long parentTagId) throws SQLException;
}
