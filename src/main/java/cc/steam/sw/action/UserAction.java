/*
 * Persists the app's user record in the user table and tracks login state through its exitstatus
 * column. getUserNode reads the row still marked as logged in (exitstatus below 1). updateUserNode
 * inserts or updates a row keyed by userid and mirrors the node into SWApplication. exitUserNode
 * combines the two to mark the current user as logged out. Database errors are logged and
 * swallowed.
 */
package cc.steam.sw.action;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import cc.steam.sw.SWApplication;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.database.DBException;
import cc.steam.sw.utils.database.DBTools;

/**
 * UserNode 数据库操作
 *
 */
public class UserAction {

	private final static String TAG = "UserAction";
	
	private static UserAction instance = new UserAction();
	
	private UserAction(){
	}
	
	public static UserAction getInstance(){
		return instance;
	}
	
	private final String tableName = "user";
	
	/**
	 * 获取user数据
	 * @return
	 */
	public UserNode getUserNode() {
		UserNode userNode = null;
		String[] col = {"userid","account" ,"nickname", "password", "picdata","exitstatus", "interest","token"};
		// Only rows with exitstatus below 1 count as the active user; exitUserNode sets it to 1,
		// which drops that user out of this query.
		String whereClause = "exitstatus < ?";
		String[] selectionArgs = new String[]{"1"};
		Cursor cursor = null;
		try {
			cursor = DBTools.getInstance().query(tableName, col, whereClause, selectionArgs, null, null, null);
			Log.i(TAG, "query userinfo successful! ");
		} catch (DBException e) {
			Log.w(TAG, "query userinfo failed! " + e.toString());
		}
		int count = cursor != null ? cursor.getCount() : 0;
		if (count > 0) {
			// Each row overwrites userNode, so with several active rows the last one the cursor
			// returns wins; with none, null is returned.
			for (int j = 0; j < count; j++) {
				cursor.moveToNext();
				userNode = new UserNode();
				// Column indexes follow col: userid is read as a long id, and picdata becomes the
				// photo.
				userNode.setId(cursor.getLong(0));
				userNode.setAccount(cursor.getString(1));
				userNode.setNickname(cursor.getString(2));
				userNode.setPassword(cursor.getString(3));
				userNode.setPhoto(cursor.getString(4));
				userNode.setExitstatus(cursor.getInt(5));
				userNode.setInterest(cursor.getString(6));
				userNode.setToken(cursor.getString(7));
			}
		}
		
		if(cursor != null){
			cursor.close();
		}
		
		return userNode;
	}
	
	/**
	 * 查询此userid 是否已经存在
	 * @param userid
	 * @return
	 */
	public boolean isExits(String userid) {
		boolean isexits = false;
		String[] col = {"userid","account" ,"nickname", "password", "picdata","exitstatus", "interest","token"};
		String whereClause = "userid = ?";
		String[] selectionArgs = new String[]{userid};
		Cursor cursor = null;
		try {
			cursor = DBTools.getInstance().query(tableName, col, whereClause, selectionArgs, null, null, null);
			Log.i(TAG, "query userinfo successful! ");
		} catch (DBException e) {
			Log.w(TAG, "query userinfo failed! " + e.toString());
		}
		// The count is read before the cursor is closed; a failed query leaves it at 0 and reports
		// false.
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		if (count > 0) {
			isexits = true;
		}
		return isexits;
	}
	
	/**
	 * 存储或找新UserNode信息。
	 */
	public void updateUserNode(UserNode userNode) {
		if (userNode != null) {
			// The numeric id becomes its decimal text, e.g. 42 becomes "42", matching the userid
			// column and the isExits lookup.
			String userid = String.format("%s", userNode.getId());
			DBTools dbtool = DBTools.getInstance();
			String whereClause = "userid = ?";
			String[] selectionArgs = new String[]{userid};
			
			ContentValues value = new ContentValues();
			value.put("userid", userid);
			value.put("account", userNode.getAccount());
			value.put("nickname", userNode.getNickname());
			value.put("password", userNode.getPassword());
			value.put("picdata", userNode.getPhoto());
			value.put("exitstatus", userNode.getExitstatus());
			value.put("interest", userNode.getInterest());
			value.put("token", userNode.getToken());
			
			try {
				if (isExits(userid)) {
					dbtool.updateRecord(tableName, value, whereClause, selectionArgs);
				} else {
					dbtool.insertRecord(tableName, value);
				}
				// Reached only when the write threw no DBException, so the in-memory user follows
				// the stored one.
				SWApplication.getInstance().setUserNode(userNode);
				Log.i(TAG, "UpdateDataToDB userinfo success! ");
			} catch (DBException e) {
				Log.w(TAG, "UpdateDataToDB userinfo failed! " + e.toString());
			}
		}
	}
	
	/**
	 * Marks the active user as logged out; does nothing when no row has exitstatus below 1.
	 */
	public void exitUserNode(){
		UserNode userNode = getUserNode();
		if(userNode != null){
			userNode.setExitstatus(1);
			updateUserNode(userNode);
		}
	}
}
