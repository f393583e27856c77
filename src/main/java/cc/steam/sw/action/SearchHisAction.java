/*
 * Stores and reads per-user search keywords in the SEARCHHIS table through the shared DBTools
 * instance, all through one eagerly created object. Reads return rows in descending id order.
 * Writes go through updateClassHisBean, which deletes any matching user and keyword row before
 * inserting, so each pair is stored once. Every method logs and swallows database exceptions, so
 * callers see null, false or no change instead of an error.
 */
package cc.steam.sw.action;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import cc.steam.sw.node.SearchHisNode;
import cc.steam.sw.utils.database.DBTools;

import java.util.ArrayList;
import java.util.List;

public class SearchHisAction {
	
	private static final String TAG="SearchHisAction";
	
	/**
	 * Created when the class loads; with the private constructor, getInstance always returns this
	 * one object.
	 */
	private static SearchHisAction instance = new SearchHisAction();
	
	private SearchHisAction(){
	}
	
	public static SearchHisAction getInstance(){
		return instance;
	}
	
	private final String tableName = "SEARCHHIS";
	
	/**
	 * Returns null rather than an empty list when the user has no rows, when the query throws, or
	 * when DBTools is unavailable, so callers must null-check the result.
	 */
	public List<SearchHisNode> getSearchHisNodes(String userid){
		List<SearchHisNode> searchHisNodes = null;
		String[] col = {"id","userid","keyword"};
		
		String whereClause = "userid = ?";
		String[] whereArgs = new String[] { userid };
		
		// Sorting by id descending puts rows with higher ids first in the returned list.
		String sortOrder = "id DESC";
		Cursor cursor = null;
		try {
			DBTools dbtool = DBTools.getInstance();
			if(dbtool != null){
				cursor = dbtool.query(tableName, col, whereClause, whereArgs, null, null, sortOrder);
				Log.i(TAG,"query " + tableName + " successful! ");
			}
		}
		catch(Exception e) {
			Log.w(TAG,"query " + tableName + " failed! " + e.toString());
		} 
		
		// A null cursor, from a failed query or a missing DBTools, counts as zero rows.
		int count = cursor != null ? cursor.getCount() : 0;
		if (count > 0) {
			searchHisNodes = new ArrayList<SearchHisNode>();
			// Walks exactly getCount rows; columns 0 to 2 follow the order of col: id, userid,
			// keyword.
			for (int j = 0; j < count; j++) {
				cursor.moveToNext();
				SearchHisNode hisBean = new SearchHisNode();
				
				hisBean.setId(cursor.getString(0));
				hisBean.setUserId(cursor.getString(1));
				hisBean.setKeyword(cursor.getString(2));
				
				searchHisNodes.add(hisBean);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return searchHisNodes;
	}
	
	/**
	 * True only when at least one row matches both userid and keyword; a failed query reports
	 * false.
	 */
	public boolean isExits(String userid,String keyword){
		boolean isexits = false;
		
		String[] col = {"userid","keyword"};
		
		String whereClause = "userid = ? and keyword = ?";
		String[] whereArgs = new String[] { userid,keyword };
		Cursor cursor = null;
		try {
			DBTools dbtool = DBTools.getInstance();
			if(dbtool != null){
				cursor = dbtool.query(tableName, col, whereClause, whereArgs, null, null, null);
				Log.i(TAG,"query " + tableName + " successful! ");
			}
		}
		catch(Exception e) {
			Log.w(TAG,"query " + tableName + " failed! " + e.toString());
		} 
		
		int count = cursor != null ? cursor.getCount() : 0;
		if (count > 0) {
			isexits = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return isexits;
	} 
	
	/**
	 * Deletes every stored keyword of the given user.
	 */
	public void clearCalssHisBean(String uid){
		String whereClause = "userid = ?";
		String[] whereArgs = new String[] { uid };
		
		try {
			DBTools dbtool = DBTools.getInstance();
			if(dbtool != null){
				dbtool.delRecord(tableName, whereClause, whereArgs);
				Log.i(TAG,"query " + tableName + " successful! ");
			}
		}
		catch(Exception e) {
			Log.w(TAG,"query " + tableName + " failed! " + e.toString());
		} 
	}
	
	public void removeCalssHisBean(String userid,String keyword) {
		String whereClause = "userid = ? and keyword = ?";
		String[] whereArgs = new String[] { userid,keyword};
		
		try {
			DBTools dbtool = DBTools.getInstance();
			if(dbtool != null){
				dbtool.delRecord(tableName, whereClause, whereArgs);
				Log.i(TAG,"query " + tableName + " successful! ");
			}
		}
		catch(Exception e) {
			Log.w(TAG,"query " + tableName + " failed! " + e.toString());
		} 
	}
	
	public void updateClassHisBean(SearchHisNode classHisBean){
		if (classHisBean !=null) {
			String userid = classHisBean.getUserId();
			String keyword = classHisBean.getKeyword();
			
			DBTools dbtool = DBTools.getInstance();
			ContentValues value = new ContentValues();
			value.put("userid", userid);
			value.put("keyword", keyword);
			
			try {
				if(dbtool != null){
					// Deleting an existing match before inserting keeps one row per user and
					// keyword instead of adding a duplicate.
					if(isExits(userid, keyword)){
						removeCalssHisBean(userid, keyword);
					}
					dbtool.insertRecord(tableName, value);
				}
				Log.i(TAG,String.format("UpdateDataToDB %s success! ", tableName));
			} catch (Exception e) {
				Log.w(TAG,String.format("UpdateDataToDB %s failed! %s", tableName, e.toString()));
			}
		}
	}
	
}
