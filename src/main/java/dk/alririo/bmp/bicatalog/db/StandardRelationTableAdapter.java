package dk.alririo.bmp.bicatalog.db;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Subclasses must set childIdColumn, parentIdColumn and runtimeExceptionDao in their constructor.
 * Every query below builds on these, and the empty-string defaults name no real column.
 */
public abstract class StandardRelationTableAdapter<D> extends AbstractDbAdapter<D> implements IDbRelationAdapter<D>
{

    /**
     * This field is public, static and non-final, so reassigning it changes the column for every
     * relation adapter.
     */
    public static String SORT_ORDER_COLUMN = "sort_order";
    public String childIdColumn = "";
    public String parentIdColumn = "";

    public StandardRelationTableAdapter(Context context)
    {
        super(context);
    }

    /**
     * replaces the childId of all rows having the old childId
     *
     * @param oldChildId
     * @param newChildId
     * @return the amount of updated rows
     */
    @Override
    public synchronized int updateRelationByChild(long oldChildId, long newChildId) throws SQLException
    {
        UpdateBuilder<D, Long> updateBuilder = runtimeExceptionDao.updateBuilder();
        SelectArg oldIdSelectArg = new SelectArg();
        SelectArg newIdSelectArg = new SelectArg();

        // The SelectArg placeholders can be bound after the where clause is built, because values
        // are read only when the statement runs.
        updateBuilder.where().eq(childIdColumn, oldIdSelectArg);
        updateBuilder.updateColumnValue(childIdColumn, newIdSelectArg);

        oldIdSelectArg.setValue(oldChildId);
        newIdSelectArg.setValue(newChildId);

        // Every row with the old child id is moved, so if the new child already has the same
        // parent, the table ends up with duplicate pairs.
        return updateBuilder.update();
    }

    /**
     * replaces the parentId of all rows having the old parentId
     *
     * @param oldParentId
     * @param newParentId
     * @return the amount of updated rows
     */
    @Override
    public synchronized int updateRelationByParent(long oldParentId, long newParentId) throws SQLException
    {
        UpdateBuilder<D, Long> updateBuilder = runtimeExceptionDao.updateBuilder();
        SelectArg oldIdSelectArg = new SelectArg();
        SelectArg newIdSelectArg = new SelectArg();

        // Every row with the old parent id is moved; no duplicate check is made here either.
        updateBuilder.where().eq(parentIdColumn, oldIdSelectArg);
        updateBuilder.updateColumnValue(parentIdColumn, newIdSelectArg);

        oldIdSelectArg.setValue(oldParentId);
        newIdSelectArg.setValue(newParentId);

        return updateBuilder.update();
    }

    /**
     * fetches the relation table rows based on the parentId and childId values
     *
     * @param parentId The id of the parent, if null all rows are returned which contains a childId value
     * @param childId The id of the child, if null all rows are returned were the parentId value belongs
     * @return {@link ArrayList} containing a list of the rows
     */
    @Override
    public synchronized ArrayList<D> fetchRows(Long parentId, Long childId) throws SQLException
    {

        QueryBuilder<D, Long> queryBuilder = runtimeExceptionDao.queryBuilder();
        SelectArg parentSelectArg = new SelectArg();
        SelectArg childSelectArg = new SelectArg();
        ArrayList<D> queryResults = new ArrayList<>();

        // If both ids are null, no query runs and an empty list comes back, not all rows.
        if (parentId != null && childId != null)
        {
            Where<D, Long> where = queryBuilder.where().eq(parentIdColumn, parentSelectArg).and().eq(childIdColumn, childSelectArg);

            parentSelectArg.setValue(parentId);
            childSelectArg.setValue(childId);

            queryResults.addAll(where.query());

        } else if (parentId != null)
        {

            Where<D, Long> where = queryBuilder.where().eq(parentIdColumn, parentSelectArg);

            parentSelectArg.setValue(parentId);

            queryResults.addAll(where.query());

        } else if (childId != null)
        {
            Where<D, Long> where = queryBuilder.where().eq(childIdColumn, childSelectArg);

            childSelectArg.setValue(childId);

            queryResults.addAll(where.query());
        }

        return queryResults;
    }

    /**
     * deletes the relation rows matching the given parentId and/or childId
     *
     * @param parentId The id of the parent, may be null
     * @param childId The id of the child, may be null
     * @return the amount of deleted rows
     */
    @Override
    public synchronized int deleteRow(Long parentId, Long childId) throws SQLException
    {
        DeleteBuilder<D, Long> deleteBuilder = runtimeExceptionDao.deleteBuilder();
        Where<D, Long> where = deleteBuilder.where();
        SelectArg parentSelectArg = new SelectArg();
        SelectArg childSelectArg = new SelectArg();

        // Unlike fetchRows, the case with both ids null adds no condition to the where clause.
        if (childId != null && parentId != null)
        {
            where.eq(parentIdColumn, parentSelectArg).and().eq(childIdColumn, childSelectArg);

            parentSelectArg.setValue(parentId);
            childSelectArg.setValue(childId);

        } else if (childId != null)
        {
            where.eq(childIdColumn, childSelectArg);

            childSelectArg.setValue(childId);

        } else if (parentId != null)
        {
            where.eq(parentIdColumn, parentSelectArg);

            parentSelectArg.setValue(parentId);
        }

        return deleteBuilder.delete();
    }

    /**
     * Fetches the max sort order value for the given parent group
     *
     * @param parentId parent id
     * @return max sort order value from the relation table
     */
    @Override
    public synchronized int getMaxSortOrderByParentId(long parentId) throws SQLException
    {
        QueryBuilder queryBuilder = runtimeExceptionDao.queryBuilder();
        // The parent id is inlined as a literal rather than a SelectArg, since the statement
        // string is taken out and run raw.
        queryBuilder.selectRaw("MAX(" + SORT_ORDER_COLUMN + ")").where().eq(parentIdColumn, parentId).prepare();
        GenericRawResults<String[]> results = runtimeExceptionDao.queryRaw(queryBuilder.prepareStatementString());
        String[] stringResults = results.getFirstResult();

        // MAX yields NULL when the parent has no relations yet
        return stringResults.length > 0 && stringResults[0] != null ? Integer.parseInt(stringResults[0]) : 0;
    }

    /**
     * Count the relations the given child has
     *
     * @param childId id of the child
     * @return number of parent relation to the given child
     */
    public synchronized long countRelationsByChildId(long childId)
    {
        QueryBuilder<D, Long> queryBuilder = runtimeExceptionDao.queryBuilder();
        SelectArg childSelectArg = new SelectArg();

        try
        {
            // Counts how many parents reference this child, for example how many categories
            // contain a product.
            Where<D, Long> where = queryBuilder.where().eq(childIdColumn, childSelectArg);

            childSelectArg.setValue(childId);

            return where.countOf();

        } catch (SQLException e)
        {
            // On a query failure the count falls back to 0, which callers cannot tell apart from
            // "no relations".
            e.printStackTrace();
        }

        return 0l;
    }


    /**
     * Update the sort order for the given parentId and childId combination
     *
     * @param parentId  parent id
     * @param childId   child id
     * @param sortOrder the value which the sort order should be set to
     * @return the amount of updated rows
     */
    @Override
    public synchronized long updateSortOrder(long parentId, long childId, int sortOrder) throws SQLException
    {
        UpdateBuilder<D, Long> updateBuilder = runtimeExceptionDao.updateBuilder();
        SelectArg childSelectArg = new SelectArg();

        updateBuilder.where()
                .eq(parentIdColumn, parentId)
                .and()
                .eq(childIdColumn, childSelectArg);

        childSelectArg.setValue(childId);

        // Only the one row matching this parent/child pair is changed; the rest of the parent's
        // order is left as it is.
        updateBuilder.updateColumnValue(SORT_ORDER_COLUMN, sortOrder);

        return updateBuilder.update();
    }

}
