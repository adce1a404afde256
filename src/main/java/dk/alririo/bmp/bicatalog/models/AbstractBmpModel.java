/*
 * Holds the columns shared by catalog records stored through ORMLite, along with a Parcel form and
 * two JSON bridges. fillFromJson copies server fields from an org.json object into the setters.
 * jsonData keeps the record's key-value text, which getElementKeyModel turns into a typed object
 * cached in keyValuesModel and saveElementKeyModel merges back into jsonData. A caller edits the
 * cached object between those two calls. writeToParcel and the Parcel constructor carry a subset
 * of the fields in one fixed order, which subclasses extend after calling super.
 */
package dk.alririo.bmp.bicatalog.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractBmpModel implements ICatalogModel
{
    public static final String ID_COLUMN = "_id";
    public static final String SERVER_ID_COLUMN = "server_id";
    public static final String WRITER_GROUP_ID_COLUMN = "writer_group_id";
    public static final String READER_GROUP_ID_COLUMN = "reader_group_id";
    public static final String CREATED_TIMESTAMP_COLUMN = "created_timestamp";
    public static final String UPDATED_TIMESTAMP_COLUMN = "updated_timestamp";
    public static final String LOCAL_UPDATED_TIMESTAMP_COLUMN = "local_updated_timestamp";
    public static final String LEVELS_UPDATED_COLUMN = "levels_updated";
    public static final String IS_UPDATED_COLUMN = "is_updated";
    public static final String IS_DELETED_COLUMN = "is_deleted";
    public static final String JSON_DATA_COLUMN = "json_data";
    public static final String FEATURE_ID_COLUMN = "feature_id";
    public static final String NAME_COLUMN = "name";
    public static final String DESCRIPTION_COLUMN = "desc";
    public static final String TYPE_COLUMN = "type";
    public static final String SORT_ORDER_COLUMN = "sort_order";
    public static final String ELEMENT_KEY_COLUMN = "element_key";

    /**
     * Local row key assigned by the database on insert, separate from the server's id.
     */
    @DatabaseField(columnName = ID_COLUMN, generatedId = true)
    protected long id;

    /**
     * The unique constraint covers the default 0 too, so two rows saved without a server id set
     * would clash.
     */
    @DatabaseField(columnName = SERVER_ID_COLUMN, canBeNull = false, unique = true)
    protected long serverId = 0l;

    @DatabaseField(columnName = CREATED_TIMESTAMP_COLUMN)
    protected long createdTimestamp;

    @DatabaseField(columnName = UPDATED_TIMESTAMP_COLUMN)
    protected long updatedTimestamp;

    @DatabaseField(columnName = LOCAL_UPDATED_TIMESTAMP_COLUMN)
    protected long localUpdatedTimestamp;

    @DatabaseField(columnName = LEVELS_UPDATED_COLUMN)
    protected int levelsUpdated;

    @DatabaseField(columnName = READER_GROUP_ID_COLUMN)
    protected long readerGroupId;

    @DatabaseField(columnName = WRITER_GROUP_ID_COLUMN)
    protected long writerGroupId;

    /**
     * New instances start flagged as updated (1), matching the initial-creation case in the
     * isUpdated javadoc.
     */
    @DatabaseField(columnName = IS_UPDATED_COLUMN)
    protected int isUpdated = 1;

    @DatabaseField(columnName = IS_DELETED_COLUMN)
    protected int isDeleted = 0;

    @DatabaseField(columnName = FEATURE_ID_COLUMN)
    protected int featureId = 0;

    /**
     * Defaults to an empty JSON object so saveElementKeyModel can parse and merge into it without
     * a prior setJsonData call.
     */
    @DatabaseField(columnName = JSON_DATA_COLUMN)
    protected String jsonData = "{}";

    @DatabaseField(columnName = NAME_COLUMN)
    protected String name;

    @DatabaseField(columnName = DESCRIPTION_COLUMN)
    protected String desc;

    @DatabaseField(columnName = TYPE_COLUMN)
    protected int type;

    @DatabaseField(columnName = SORT_ORDER_COLUMN)
    protected int sortOrder;

    @DatabaseField(columnName = ELEMENT_KEY_COLUMN)
    protected String elementKey;

    /**
     * Not annotated or parceled, so it lives only in memory; its content reaches the database only
     * through saveElementKeyModel writing it into jsonData.
     */
    protected Object keyValuesModel;

    /** Constructor */
    protected AbstractBmpModel()
    {
    }

    /**
     * Must read in exactly the order writeToParcel writes: five longs, three ints, then three
     * strings. updatedTimestamp, localUpdatedTimestamp, levelsUpdated, type, sortOrder and
     * jsonData are not part of this base sequence.
     */
    public AbstractBmpModel(Parcel in)
    {
        id = in.readLong();
        serverId = in.readLong();
        writerGroupId = in.readLong();
        readerGroupId = in.readLong();
        createdTimestamp = in.readLong();
        isUpdated = in.readInt();
        isDeleted = in.readInt();
        featureId = in.readInt();
        name = in.readString();
        desc = in.readString();
        elementKey = in.readString();
    }

    /**
     * Parses jsonData into the given type once and caches the result. Later calls return the
     * cached object, even if jsonData has changed or a different class is passed. Returns null
     * only if parsing fails or yields nothing and the type also cannot be built with its no-arg
     * constructor.
     */
    public <D> D getElementKeyModel(Class<D> elementTypeToken)
    {
        if (keyValuesModel == null)
        {
            final Gson gson = new Gson();

            // TextUtils.isEmpty also treats null as empty, so a null or "" jsonData goes straight
            // to the fresh-instance fallback.
            if (jsonData != null && !TextUtils.isEmpty(jsonData))
            {
                try
                {
                    // Gson's syntax errors extend JsonParseException, so malformed text is logged
                    // and the method falls through to a fresh instance.
                    keyValuesModel = gson.fromJson(jsonData, elementTypeToken);
                    return (D) keyValuesModel;
                } catch (JsonParseException e)
                {
                    e.printStackTrace();
                }
            }

            // Fallback for empty or unparseable data: needs an accessible no-arg constructor,
            // otherwise both exceptions are logged and keyValuesModel stays null.
            try
            {
                keyValuesModel = elementTypeToken.newInstance();
                return (D) keyValuesModel;

            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            // Reached when a model was already cached, or when the fallback failed and
            // keyValuesModel is still null.
            return (D) keyValuesModel;
        } catch (ClassCastException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public void setKeyValuesModel(Object keyValuesModel)
    {
        this.keyValuesModel = keyValuesModel;
    }

    /**
     * Serialize the given element key container and add it to the json data
     */
    public void saveElementKeyModel()
    {
        // Does nothing if getElementKeyModel or setKeyValuesModel has not supplied a model.
        if (keyValuesModel != null)
        {
            final Gson gson = new Gson();
            final JsonParser jsonParser = new JsonParser();

            try
            {
                gson.toJsonTree(jsonData);

                /**
                 * return the latest set object
                 */
                final JsonElement latestJsonDataObject = gson.toJsonTree(keyValuesModel);

                // Stored json data that is a JSON null counts as an empty object. This throws if
                // jsonData is null or is another non-object, which is not caught as a
                // JsonParseException.
                final JsonElement jsonDbElement = jsonParser.parse(jsonData);
                final JsonObject jsonDbObject = jsonDbElement.isJsonNull() ? new JsonObject() : jsonDbElement.getAsJsonObject();

                // Gson skips null fields by default, so a model field left null does not overwrite
                // or remove the stored key of that name.
                final JsonObject jsonDataObject = latestJsonDataObject.getAsJsonObject();

                // Keys from the model replace equal keys in the stored data, and stored keys the
                // model lacks are kept. For example, stored {"a":1,"b":2} merged with a model
                // giving {"b":3,"c":4} becomes {"a":1,"b":3,"c":4}.
                for (Map.Entry<String, JsonElement> it : jsonDataObject.entrySet())
                {
                    jsonDbObject.add(it.getKey(), it.getValue());
                }

                // If the merge throws before this point, jsonData is left unchanged.
                jsonData = jsonDbObject.toString();

            } catch (JsonParseException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param id unique id
     */
    @Override
    public void setId(long id)
    {
        this.id = id;
    }

    /**
     *
     * @return unique id of element
     */
    @Override
    public long getId()
    {
        return id;
    }

    /**
     * @return unique element server id
     */
    @Override
    public long getServerId()
    {
        return serverId;
    }

    /**
     * @return type of container
     */
    @Override
    public int getType()
    {
        return type;
    }

    /**
     *
     * @return the sort order value
     */
    @Override
    public int getSortOrder()
    {
        return sortOrder;
    }

    /**
     * @return status for element update.
     * 1 = element updated or on initial db creation
     * 0 = element not updated
     */
    @Override
    public int isUpdated()
    {
        return isUpdated;
    }

    /**
     * @return status for element delete.
     * 1 = element is being deleted
     * 0 = element is not being deleted
     */
    @Override
    public int isDeleted()
    {
        return isDeleted;
    }

    /**
     *
     * @return reader group id
     */
    @Override
    public long getReaderGroupId()
    {
        return readerGroupId;
    }

    /**
     *
     * @return writer group id
     */
    @Override
    public long getWriterGroupId()
    {
        return writerGroupId;
    }

    /**
     *
     * @return the created time of the element
     */
    @Override
    public long getCreatedTimestamp()
    {
        return createdTimestamp;
    }

    /**
     *
     * @return the updated time of the element
     */
    @Override
    public long getUpdatedTimestamp()
    {
        return updatedTimestamp;
    }

    /**
     *
     * @return the updated time of the element that was set locally
     */
    @Override
    public long getLocalUpdatedTimestamp()
    {
        return localUpdatedTimestamp;
    }

    /**
     *
     * @return the number of levels this element has updated parents for
     */
    public int getLevelsUpdated()
    {
        return levelsUpdated;
    }

    /**
     * @return the feature id of this element
     */
    @Override
    public int getFeatureId()
    { return featureId; }

    /**
     *
     * @return the container key value data
     */
    @Override
   public String getJsonData()
    {
        return jsonData;
    }

    /**
     *
     * @return element key defining which elementKeyModel to use on the server side
     */
    @Override
    public String getElementKey()
    {
        return elementKey;
    }

    /**
     *
     * @return name of container
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     *
     * @return description of container
     */
    @Override
    public String getDescription()
    {
        return desc;
    }

    /**
     *
     * @return null, the base model has no MediaModels
     */
    @Override
    public List<MediaModel> getMedia()
    {
        return null;
    }

    @Override
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * @param sortOrder the sort order value
     */
    @Override
    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }


    @Override
    public void setCollapsed(int collapsed)
    {
    }

    @Override
    public void setUpdated(int updated)
    {
        isUpdated = updated;
    }

    @Override
    public void setDeleted(int deleted)
    {
        this.isDeleted = deleted;
    }


    @Override
    public void setReaderGroupId(long readerGroupId)
    {
        this.readerGroupId = readerGroupId;
    }

    @Override
    public void setWriterGroupId(long writerGroupId)
    {
        this.writerGroupId = writerGroupId;
    }

    @Override
    public void setCreatedTimestamp(long createdTimestamp)
    {
        this.createdTimestamp = createdTimestamp;
    }

    @Override
    public void setUpdatedTimestamp(long updateTimestamp)
    {
        this.updatedTimestamp = updateTimestamp;
    }

    @Override
    public void setLocalUpdatedTimestamp(long localUpdatedTimestamp)
    {
        this.localUpdatedTimestamp = localUpdatedTimestamp;
    }

    public void setLevelsUpdated(int levelsUpdated)
    {
        this.levelsUpdated = levelsUpdated;
    }


    /**
     * @param jsonData any text formatted as json
     */
    @Override
    public void setJsonData(String jsonData)
    {
        this.jsonData = jsonData;
    }

    @Override
    public void setElementKey(String elementKey)
    {
        this.elementKey = elementKey;
    }

    /**
     *
     * @param serverId the server id of this model
     */
    @Override
    public void setServerId(long serverId)
    {
        this.serverId = serverId;
    }

    /**
     * @param name name for the container
     */
    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param desc description for the container
     */
    @Override
    public void setDescription(String desc)
    {
        this.desc = desc;
    }

    /**
     *
     * @param featureId sets the feature id which the element is associated with
     */
    @Override
    public void setFeatureId(int featureId)
    { this.featureId = featureId; }

    /**
     * Writes fields in the same order the Parcel constructor reads them; changing one side without
     * the other shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(id);
        dest.writeLong(serverId);
        dest.writeLong(writerGroupId);
        dest.writeLong(readerGroupId);
        dest.writeLong(createdTimestamp);
        dest.writeInt(isUpdated);
        dest.writeInt(isDeleted);
        dest.writeInt(featureId);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(elementKey);
    }

    /**
     * Only "id" is required; getLong throws JSONException if it is missing or not numeric. Every
     * other key is optional, and the current field value is kept when that key is absent.
     */
    public void fillFromJson(JSONObject jsonObject) throws JSONException
    {
        setServerId(jsonObject.getLong("id"));

        if (jsonObject.has("featureId"))
            setFeatureId(jsonObject.getInt("featureId"));
        if (jsonObject.has("readerGroupId"))
            setReaderGroupId(jsonObject.getLong( "readerGroupId" ));
        if (jsonObject.has("writerGroupId"))
            setWriterGroupId(jsonObject.getLong( "writerGroupId" ));


        // Two spellings of the key-value field are accepted; when both are present, "keyValues"
        // wins and "keyvalues" is ignored.
        if (jsonObject.has("keyValues"))
            setJsonData(jsonObject.getString("keyValues"));
        else if (jsonObject.has("keyvalues"))
            setJsonData(jsonObject.getString("keyvalues"));

        if (jsonObject.has("name"))
            setName(jsonObject.getString("name"));
        if (jsonObject.has("description"))
            setDescription(jsonObject.getString("description"));
        if (jsonObject.has("createdTimestamp"))
            setCreatedTimestamp(jsonObject.getLong("createdTimestamp"));
        if (jsonObject.has("updatedTimestamp"))
            setUpdatedTimestamp(jsonObject.getLong("updatedTimestamp"));

        // parsing element key attribute
        if (jsonObject.has("elementKey"))
            setElementKey(jsonObject.getString("elementKey"));

    }
}
