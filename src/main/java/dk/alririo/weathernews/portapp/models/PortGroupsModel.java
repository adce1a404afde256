/*
 * Gson-backed models for port groups: a wrapper holding a list of groups, each group with an id, a
 * name and a list of port strings. Both parseJson methods return null for null or empty input, or
 * when Gson throws JsonParseException, so callers must check the result for null.
 */
package dk.alririo.weathernews.portapp.models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

public class PortGroupsModel {

    public List<PortGroupModel> myPortsGroups;

    public static PortGroupsModel parseJson(String json) {
        Gson gson = new Gson();
        PortGroupsModel portGroupsModel = null;

        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                portGroupsModel = gson.fromJson(json, PortGroupsModel.class);
            } catch (JsonParseException jpe) {
                jpe.printStackTrace();
            }
        }

        return portGroupsModel;
    }

    public static class PortGroupModel {

        /**
         * Stays -1 when the JSON has no groupId, because Gson builds the object through its
         * no-argument constructor, which runs these initializers.
         */
        public long groupId = -1;
        public String groupName = "";
        public List<String> myPorts;

        public static PortGroupModel parseJson(String json) {
            Gson gson = new Gson();
            PortGroupModel portGroupModel = null;

            if (json != null && !TextUtils.isEmpty(json)) {
                try {
                    portGroupModel = gson.fromJson(json, PortGroupModel.class);
                } catch (JsonParseException jpe) {
                    jpe.printStackTrace();
                }
            }

            return portGroupModel;
        }
    }
}
