package dk.alririo.weathernews.portapp.database;

import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.weathernews.portapp.models.StormModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Port app queries over the catalog tables: forecast steps of a port (their description holds the
 * step time in ms), sunset days and the storm list.
 */
public class PortAppCatalogManager {

	/** Element key of the tag whose children are the storms */
	public static final String STORM_LIST_ELEMENT_KEY = "PORTAPP_STORM_LIST";

	/** The description column read as a number, so times compare as numbers */
	private static final String DESCRIPTION_AS_TIME = "CAST(`" + TagModel.DESCRIPTION_COLUMN + "` AS INTEGER)";

	/**
	 * Retrieves TagModel for corresponding element key
	 *
	 * @return TagModel for corresponding element key. Null if nothing is found
	 */
	public static TagModel getTagByElementKey(String elementKey) throws SQLException {
		// SelectArg binds the key as a parameter rather than placing it in the SQL text.
		QueryBuilder<TagModel, Long> queryBuilder = BICatalogDbManager.getInstance().getBITagModelDao().queryBuilder();
		queryBuilder.where().eq(TagModel.ELEMENT_KEY_COLUMN, new SelectArg(elementKey));
		// The first match is returned. With no ordering, it is not defined which tag is returned
		// if several share the key.
		return queryBuilder.queryForFirst();
	}

	/**
	 * Retrieves the forecast steps of the given forecast tag whose time lies between from and to
	 * (both inclusive). Empty list if the tag is null.
	 */
	public static List<TagModel> getPortForecast(TagModel parentTag, String sortBy, boolean ascending, long from, long to) throws SQLException {
		// A null tag gives an empty list and no query is run.
		if (parentTag == null) {
			return new ArrayList<>();
		}
		QueryBuilder<TagModel, Long> queryBuilder = BICatalogDbManager.getInstance().getBITagModelDao().queryBuilder();
		// Children are matched on the parent's server id, not its local id. sortBy must be a
		// column name of the tag table. The description is compared as a number; as text, "9"
		// would sort after "10".
		queryBuilder.orderBy(sortBy, ascending).where()
				.eq(TagModel.PARENT_TAG_ID_COLUMN, new SelectArg(parentTag.getServerId()))
				.and().raw(DESCRIPTION_AS_TIME + " >= ?", new SelectArg(SqlType.LONG, from))
				.and().raw(DESCRIPTION_AS_TIME + " <= ?", new SelectArg(SqlType.LONG, to));
		return queryBuilder.query();
	}

	/**
	 * Retrieves the first step (in the given order) of the given forecast tag whose time is before
	 * the given time. Null if there is none or the tag is null.
	 */
	public static TagModel getPreviousChildrenTag(TagModel parentTag, String sortBy, boolean ascending, long before) throws SQLException {
		// A null tag gives null and no query is run.
		if (parentTag == null) {
			return null;
		}
		QueryBuilder<TagModel, Long> queryBuilder = BICatalogDbManager.getInstance().getBITagModelDao().queryBuilder();
		// "Previous" is the first row in the given order. Sorted by time descending this is the
		// latest step before the given time; ascending, it is the earliest.
		queryBuilder.orderBy(sortBy, ascending).where()
				.eq(TagModel.PARENT_TAG_ID_COLUMN, new SelectArg(parentTag.getServerId()))
				.and().raw(DESCRIPTION_AS_TIME + " < ?", new SelectArg(SqlType.LONG, before));
		return queryBuilder.queryForFirst();
	}

	/**
	 * Retrieves the children of the given sunset tag named after the given days. Empty list if the
	 * tag is null.
	 */
	public static List<TagModel> getSunsetChildrenTags(TagModel parentTag, String sortBy, boolean ascending, List<String> names) throws SQLException {
		if (parentTag == null) {
			return new ArrayList<>();
		}
		// Each name is bound as its own argument of the IN clause.
		List<SelectArg> nameArgs = new ArrayList<>();
		for (String name : names) {
			nameArgs.add(new SelectArg(name));
		}
		QueryBuilder<TagModel, Long> queryBuilder = BICatalogDbManager.getInstance().getBITagModelDao().queryBuilder();
		queryBuilder.orderBy(sortBy, ascending).where()
				.eq(TagModel.PARENT_TAG_ID_COLUMN, new SelectArg(parentTag.getServerId()))
				.and().in(TagModel.NAME_COLUMN, nameArgs);
		return queryBuilder.query();
	}

	/**
	 * Builds the storms from the children of the storm list tag: the tag's JSON data, its name, its
	 * server id as id and its created timestamp as issue time. A storm that does not parse is left
	 * out.
	 */
	public static ArrayList<StormModel> getStormModels() {
		ArrayList<StormModel> stormModels = new ArrayList<>();
		try {
			TagModel stormListTag = getTagByElementKey(STORM_LIST_ELEMENT_KEY);
			if (stormListTag == null) {
				return stormModels;
			}
			// The storms are ordered by tag name.
			List<TagModel> children = BICatalogDbManager.getInstance().getBITagModelDao().queryBuilder()
					.orderBy(TagModel.NAME_COLUMN, true).where()
					.eq(TagModel.PARENT_TAG_ID_COLUMN, new SelectArg(stormListTag.getServerId())).query();
			for (TagModel child : children) {
				// Each child has its own try, so one storm with bad JSON does not drop the others.
				try {
					StormModel stormModel = StormModel.getStormModel(new JSONObject(child.getJsonData()));
					stormModel.name = child.getName();
					stormModel.id = child.getServerId();
					stormModel.issueTime = child.getCreatedTimestamp();
					stormModels.add(stormModel);
				} catch (Exception e) {
					LogsHandler.logException(e);
				}
			}
		} catch (SQLException e) {
			// On a query error the storms built so far are returned, possibly none. This method
			// never throws SQLException.
			LogsHandler.logException(e);
		}
		return stormModels;
	}
}
