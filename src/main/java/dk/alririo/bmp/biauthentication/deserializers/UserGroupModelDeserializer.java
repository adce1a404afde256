/*
 * Turns a server JSON object into a UserGroupModel for Gson, copying only the keys that are
 * present: "id" becomes the server id, "elementKey" goes to extra1 and "ownerUserId" to extra3,
 * while absent keys leave the model's defaults.
 */
package dk.alririo.bmp.biauthentication.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import dk.alririo.bmp.biauthentication.models.UserGroupModel;

import java.lang.reflect.Type;

public class UserGroupModelDeserializer implements JsonDeserializer<UserGroupModel> {

	@Override
	public UserGroupModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		UserGroupModel userGroupModel = new UserGroupModel();

		// A null element yields an empty model rather than null, and an element that is not an
		// object makes getAsJsonObject throw.
		if (json != null) {
			JsonObject jsonObject = json.getAsJsonObject();
			if (jsonObject.has("id")) userGroupModel.setServerId(jsonObject.getAsJsonPrimitive("id").getAsLong());
			if (jsonObject.has("name")) userGroupModel.setName(jsonObject.getAsJsonPrimitive("name").getAsString());
			if (jsonObject.has("elementKey")) userGroupModel.setExtra1(jsonObject.getAsJsonPrimitive("elementKey").getAsString());
			if (jsonObject.has("ownerUserId")) userGroupModel.setExtra3(jsonObject.getAsJsonPrimitive("ownerUserId").getAsLong());
		}
		return userGroupModel;
	}

}
