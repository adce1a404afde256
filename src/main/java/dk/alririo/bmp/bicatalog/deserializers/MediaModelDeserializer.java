/*
 * Turns one JSON media object into a MediaModel by copying any of five known keys that hold a
 * value onto the matching setter. Keys that are missing leave the model's own defaults in place.
 */
package dk.alririo.bmp.bicatalog.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import dk.alririo.bmp.bicatalog.models.MediaModel;

import java.lang.reflect.Type;

public class MediaModelDeserializer implements JsonDeserializer<MediaModel>
{

    // Json response object keys
    private final String MEDIA_ID_KEY = "id";
    /**
     * Server-side key names; each one is read by exactly one if-block below.
     */
    private final String MEDIA_NAME_KEY = "name";
    private final String MEDIA_DESC_KEY = "description";
    private final String MEDIA_BINARY_KEY = "binarychecksum";
    private final String MEDIA_SIZE_KEY = "size";

    public MediaModelDeserializer()
    {
    }

    @Override
    public MediaModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)   throws JsonParseException {
        try{
            MediaModel media = new MediaModel();
            JsonObject jsonObject = json.getAsJsonObject();

            // A key present with a JSON null value counts as absent, since has() is true for
            // explicit nulls and getAsJsonPrimitive would fail on them.
            if(jsonObject.has(MEDIA_ID_KEY) && !jsonObject.get(MEDIA_ID_KEY).isJsonNull())
                media.setServerId(jsonObject.getAsJsonPrimitive(MEDIA_ID_KEY).getAsLong() );

            if(jsonObject.has(MEDIA_NAME_KEY) && !jsonObject.get(MEDIA_NAME_KEY).isJsonNull())
                media.setName(jsonObject.getAsJsonPrimitive(MEDIA_NAME_KEY).getAsString() );

            if(jsonObject.has(MEDIA_DESC_KEY) && !jsonObject.get(MEDIA_DESC_KEY).isJsonNull())
                media.setDescription(jsonObject.getAsJsonPrimitive(MEDIA_DESC_KEY).getAsString() );

            if(jsonObject.has(MEDIA_BINARY_KEY) && !jsonObject.get(MEDIA_BINARY_KEY).isJsonNull())
                media.setBinarychecksum(jsonObject.getAsJsonPrimitive(MEDIA_BINARY_KEY).getAsString() );

            // Size is read as a long, so a JSON string such as "12" still converts, but
            // non-numeric text throws NumberFormatException, which the JsonParseException catch
            // below does not handle.
            if(jsonObject.has(MEDIA_SIZE_KEY) && !jsonObject.get(MEDIA_SIZE_KEY).isJsonNull())
                media.setSize(jsonObject.getAsJsonPrimitive(MEDIA_SIZE_KEY).getAsLong() );

            // Unrecognised keys are ignored, so an empty object yields a MediaModel with only
            // default values.
            return media;

        }catch( JsonParseException e ) {
            throw e;
        }
    }

}
