/*
 * Turns the update service's JSON reply into a ClientInfoToReceiveModel; ClientUpdateManager
 * registers it for that type. Each of the three fields is set only when its key is present and not
 * JSON null, so the model can come back fully empty.
 */
package dk.alririo.bmp.biclientupdate.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import dk.alririo.bmp.biclientupdate.models.ClientInfoToReceiveModel;

import java.lang.reflect.Type;

/**
 * Reads only the "recommended", "required" and "updatelink" keys. Missing or null keys leave the
 * field null, and other keys are ignored.
 */
public class ClientInfoModelToReceiveDeserializer implements JsonDeserializer<ClientInfoToReceiveModel> {
    @Override
    public ClientInfoToReceiveModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ClientInfoToReceiveModel cim = new ClientInfoToReceiveModel();
        // getAsJsonObject throws IllegalStateException when the reply is not an object, and
        // getAsJsonPrimitive throws ClassCastException for an object or array value.
        // ClientUpdateManager catches both; a numeric value is read as its text, so 2 becomes "2".
        JsonObject jsonObject = json.getAsJsonObject();
        if(jsonObject.has("recommended") && !jsonObject.get("recommended").isJsonNull())
            cim.setRecommendedVersion(jsonObject.getAsJsonPrimitive("recommended").getAsString());
        if(jsonObject.has("required") && !jsonObject.get("required").isJsonNull())
            cim.setRequiredVersion(jsonObject.getAsJsonPrimitive("required").getAsString());
        if(jsonObject.has("updatelink") && !jsonObject.get("updatelink").isJsonNull())
            cim.setUpdateLink(jsonObject.getAsJsonPrimitive("updatelink").getAsString());
        return cim;
    }
}
