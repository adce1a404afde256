/*
 * Binds the generic row adapter to user-group rows by handing it the user-group DAO from the
 * shared database manager, and adds a lookup of the groups owned by one user.
 */
package dk.alririo.bmp.biauthentication.db;

import android.content.Context;

import dk.alririo.bmp.biauthentication.database.BIAuthentificationDbManager;
import dk.alririo.bmp.biauthentication.models.UserGroupModel;
import dk.alririo.bmp.biauthentication.models.UserModel;

import java.sql.SQLException;
import java.util.List;

public class UserGroupsTableDbAdapter extends
		AbstractDbAdapter<UserGroupModel> {

	public UserGroupsTableDbAdapter(Context context) {
		super(context);
		super.runtimeExceptionDao = BIAuthentificationDbManager.getInstance().getBIUserGroupModelDao();
	}

	/**
	 * Matches the owner column against the user's userId, not its local id.
	 */
	public List<UserGroupModel> getRows(UserModel userModel) throws SQLException {
		return super.runtimeExceptionDao.queryBuilder().where().eq(UserGroupModel.OWNER_USER_ID_COLUMN,
				userModel.getUserId()).query();
	}
}
