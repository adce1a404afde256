/*
 * A contract for relation tables that re-key a parent or child id across its rows, fetch or delete
 * links by parent and child, and read or set a child's sort order under a parent.
 */
package dk.alririo.bmp.bicatalog.db;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Operations of a parent/child relation table adapter.
 */
public interface IDbRelationAdapter<D> {

    int updateRelationByChild(long oldChildId, long newChildId) throws SQLException;

    int updateRelationByParent(long oldParentId, long newParentId) throws SQLException;

    ArrayList<D> fetchRows(Long parentId, Long childId) throws SQLException;

    int deleteRow(Long parentId, Long childId) throws SQLException;

    int getMaxSortOrderByParentId(long parentId) throws SQLException;

    long updateSortOrder(long parentId, long childId, int sortOrder) throws SQLException;
}
