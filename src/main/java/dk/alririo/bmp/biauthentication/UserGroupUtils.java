/*
 * Looks up group server ids in the user-groups table, building a new UserGroupsTableDbAdapter from
 * the given Context on each call. Both lookups return 0 when no row matches or when a SQL
 * exception is caught and printed, so 0 is also the not-found result. Callers reach the methods
 * through the shared instance from getInstance.
 */
package dk.alririo.bmp.biauthentication;

import android.content.Context;
import android.database.SQLException;

import dk.alririo.bmp.biauthentication.db.UserGroupsTableDbAdapter;
import dk.alririo.bmp.biauthentication.models.UserGroupModel;
import dk.alririo.bmp.biauthentication.models.UserModel;

import java.util.List;

public class UserGroupUtils {

    private static UserGroupUtils instance;

    /**
     * Rejects a null user with NullPointerException before touching the database.
     */
    public synchronized long getUserGroupId(UserModel user, Context context) throws NullPointerException {

        List<UserGroupModel> userGroupList;

        long groupID = 0l;

        if (user == null) {

            throw new NullPointerException("the UserModel is null");
        } else {

            UserGroupsTableDbAdapter userGroupsDBAdapter = new UserGroupsTableDbAdapter(context);

            try {
                userGroupList = userGroupsDBAdapter.getRows(user);

                if (!userGroupList.isEmpty()) {

                    // Only the first row counts when the user has several groups.
                    groupID = userGroupList.get(0).getServerId();
                }

            } catch (SQLException e) {

                // Failures are printed, not rethrown, so groupID stays 0.
                e.printStackTrace();
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }

        return groupID;
    }

    public synchronized long getAccessGroupByElementKey(String keyName, Context context) {

        long serverID = 0l;

        UserGroupsTableDbAdapter userGroupsDBAdapter = new UserGroupsTableDbAdapter(context);

        try {
            UserGroupModel userGroup = userGroupsDBAdapter.getRowByElementKey(keyName);

            if (userGroup != null) {

                serverID = userGroup.getServerId();
            }

        } catch (java.sql.SQLException e) {
            // Only the JDBC exception is caught here; serverID stays 0.
            e.printStackTrace();
        }

        return serverID;

    }

    /**
     * Get the instance object of UserGroupUtils class
     *
     * @return {@link UserGroupUtils}
     */
    public static UserGroupUtils getInstance() {

        // The instance is created on the first call.
        if (instance == null){

            instance = new UserGroupUtils();
        }

        return instance;
    }
}
