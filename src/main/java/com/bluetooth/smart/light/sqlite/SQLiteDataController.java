/*
 * Static helpers that store device timers, light groups and lights in the app's SQLite database
 * through the SQLiteOperater singleton. Writes go through the operater's write methods, which open
 * and close a database for each call. Reads get a Cursor from queryBySQL, walk it and close it;
 * the group and light lookups then also close the query database the operater keeps open and clear
 * its reference. Timer rows carry an id and a device address, and lights point to a group by
 * GroupType text and to a device by Bluetooth.
 */
package com.bluetooth.smart.light.sqlite;

import android.database.Cursor;

import com.bluetooth.smart.light.bean.Group;
import com.bluetooth.smart.light.bean.Light;
import com.smart.light.core.model.TimerObject;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDataController {
    
	/**
	 * initDatabaseTimer in SQLiteOperater creates the table under this same name.
	 */
	public static final String TABLE_TIMERLIST = "T_TimerList";

	/**
	 * Counts every row in the table, not only this address's, so the cap
	 * DefaultValue.TIMER_COUNT_MAX applies to all devices together. If the query returns null,
	 * canAdd stays true and the insert goes ahead. The return value says whether an insert was
	 * attempted; a failure inside insertBySQL is only printed, so true does not prove the row was
	 * stored.
	 */
	public static boolean addDeviceTimer(TimerObject timer){
        boolean canAdd = true;
        Cursor c = SQLiteOperater.getDbInstance().queryBySQL("select id from " + SQLiteDataController.TABLE_TIMERLIST, null);
        if(c != null){
            // If the cap were 10 and 10 rows existed, getCount() gives 10, 10 < 10 is false, and
            // nothing is inserted.
            canAdd = c.getCount() < DefaultValue.TIMER_COUNT_MAX ;
            c.close();
        }
        if(canAdd){
			String sql = "insert into " + SQLiteDataController.TABLE_TIMERLIST + " (id,time,state,isRun,delayed,week,address) values (";
			// Numeric fields are written into the SQL text: state as its getValue() integer and
			// isRun as 1 or 0. The week string and the address go in as bind arguments, in the
			// same order as the two placeholders.
			sql = sql + Long.toString(timer.id) + "," + Long.toString(timer.time) + "," + Integer.toString(timer.state.getValue()) + "," + Integer.toString(timer.isRun?1:0) + "," + Integer.toString(timer.delayed) +",?,?)";
			SQLiteOperater.getDbInstance().insertBySQL(sql, new String[] { timer.weekToString(), timer.address });
        }
        return canAdd;
	}

	/**
	 * Matches on id alone, whatever the address; if no row has this id, nothing changes.
	 */
	public static void delDeviceTimer(long id){
		String sql = "delete from " + SQLiteDataController.TABLE_TIMERLIST + " where id = " + Long.toString(id);
		SQLiteOperater.getDbInstance().deleteBySQL(sql);
	}
	
	public static ArrayList<TimerObject> getDeviceTimerList(String address) {
		ArrayList<TimerObject> list = new ArrayList<TimerObject>();
		// Rows come back sorted by ascending time. address is not among the selected columns, so
		// it is set from the argument after each TimerObject is built.
		String sql = "select id,time,state,isRun,week,delayed from " + SQLiteDataController.TABLE_TIMERLIST + " where address=?"
				+ " order by time asc";
		Cursor c = SQLiteOperater.getDbInstance().queryBySQL(sql, new String[] { address });
		if (c != null) {
			while (c.moveToNext()) {
				TimerObject timerdata = new TimerObject(c);  
				timerdata.address = address;
				list.add(timerdata);
			}
			c.close();
		}
		return list;
	}
	
	public static void updateDeviceTimer(TimerObject timerdata){
        // Rewrites time, state, isRun, delayed and week; id and address keep their stored values,
        // and an id not in the table changes no row.
        String sql = "update " + SQLiteDataController.TABLE_TIMERLIST + " set time=" + Long.toString(timerdata.time) + ",state=" + Integer.toString(timerdata.state.getValue()) + ",isRun=" + Integer.toString(timerdata.isRun?1:0) + ",delayed=" + Integer.toString(timerdata.delayed) + ",week=?" + " where id=" + Long.toString(timerdata.id) + "";
        SQLiteOperater.getDbInstance().updateBySQL(sql, new String[] { timerdata.weekToString() });
	}
	
	/**
	 * Inserts only when isGroup(group) returns false; isGroup also closes the shared query
	 * database before this write runs.
	 */
	public static void addGroup(String group) {
    	if (!isGroup(group)) {
            String sql = "insert into T_Group (GroupName) values (?)";
            SQLiteOperater.getDbInstance().insertBySQL(sql, new String[] { group });
        }
	}
	
	public static void addLight(String lightName, String groupType, String bluetooth) {
    	// Skips the insert when a row with this GroupType and Bluetooth already exists, so this
    	// path does not add a second row for the same device and group. The same device may still
    	// appear in several groups.
    	if (!isGroupItem(groupType, bluetooth)) {
            String sql = "insert into T_Light (LightName,GroupType,Bluetooth) values (?,?,?)";
            SQLiteOperater.getDbInstance().insertBySQL(sql, new String[] { lightName, groupType, bluetooth });
        }
	}
	
	/**
	 * Removes only the group row; lights whose GroupType holds this name stay in T_Light, and
	 * deleteLight(String) removes those.
	 */
	public static void deleteGroup(String GroupName) {
		String sql = "delete from T_Group where GroupName = ?";
		SQLiteOperater.getDbInstance().deleteBySQL(sql, new String[] { GroupName });
	}
	
	/**
	 * Removes every light of the group.
	 */
	public static void deleteLight(String GroupType) {
		String sql = "delete from T_Light where GroupType = ?";
		SQLiteOperater.getDbInstance().deleteBySQL(sql, new String[] { GroupType });
	}
	
	/**
	 * Removes one device from one group.
	 */
	public static void deleteLight(String GroupType, String bluetooth) {
		String sql = "delete from T_Light where GroupType = ? and Bluetooth=?";
		SQLiteOperater.getDbInstance().deleteBySQL(sql, new String[] { GroupType, bluetooth });
	}
	
    /**
     * True when at least one row matches; a null cursor from a failed query counts as not found.
     * It then closes the database queryBySQL left open and clears the reference, so the next query
     * opens a fresh handle.
     */
    public static boolean isGroup(String GroupType) {
    	boolean isExistsFileType = false;
    	Cursor cursor = null;
    	String sql = "select * from T_Group where GroupType = ?";
    	cursor = SQLiteOperater.getDbInstance().queryBySQL(sql, new String[] { GroupType });
    	if (cursor != null) {
    		if (cursor.moveToNext()) {
    			isExistsFileType = true;
    		}
    		cursor.close();
    	}
    	if (SQLiteOperater.getDbInstance().getQueryDatabase() != null) {
    		SQLiteOperater.getDbInstance().getQueryDatabase().close();
    		SQLiteOperater.getDbInstance().setQueryDatabase(null);
    	}
    	return isExistsFileType;
    }
    
    /**
     * Same pattern as isGroup, but a row must match both the group and the device.
     */
    public static boolean isGroupItem(String groupType, String bluetooth) {
    	boolean isExistsFileType = false;
    	Cursor cursor = null;
    	String sql = "select * from T_Light where GroupType = ? and Bluetooth = ?";
    	cursor = SQLiteOperater.getDbInstance().queryBySQL(sql, new String[] { groupType, bluetooth });
    	if (cursor != null) {
    		if (cursor.moveToNext()) {
    			isExistsFileType = true;
    		}
    		cursor.close();
    	}
    	if (SQLiteOperater.getDbInstance().getQueryDatabase() != null) {
    		SQLiteOperater.getDbInstance().getQueryDatabase().close();
    		SQLiteOperater.getDbInstance().setQueryDatabase(null);
    	}
    	return isExistsFileType;
    }
	
    /**
     * Collects the group's Bluetooth values without repeats, in first-seen order: rows A, B, A
     * give [A, B].
     */
    public static List<String> selectLightGroupList (String groupType) {
    	List<String> lightGroupList = new ArrayList<String>();
    	Cursor cursor = null;
    	String sql = "select * from T_Light where GroupType = ?";
    	cursor = SQLiteOperater.getDbInstance().queryBySQL(sql, new String[] { groupType });
    	
    	// Testing for null in the loop condition makes a failed query return an empty list.
    	while (cursor != null && cursor.moveToNext()) {
    		String bluetooth = cursor.getString(cursor.getColumnIndex("Bluetooth"));
    		if (lightGroupList.contains(bluetooth)) {
    			continue;
    		}
    		lightGroupList.add(bluetooth);
    	}
    	
    	if (cursor != null) {
    		cursor.close();
    	}
    	if (SQLiteOperater.getDbInstance().getQueryDatabase() != null) {
    		SQLiteOperater.getDbInstance().getQueryDatabase().close();
    		SQLiteOperater.getDbInstance().setQueryDatabase(null);
    	}
    	return lightGroupList;
    }
    
    /**
     * Builds one Light per row from _Id, LightName, GroupType and Bluetooth; unlike
     * selectLightGroupList it keeps rows that share a device.
     */
    public static List<Light> selectLightList (String groupType) {
    	List<Light> lightList = new ArrayList<Light>();
    	Cursor cursor = null;
    	String sql = "select * from T_Light where GroupType = ?";
    	cursor = SQLiteOperater.getDbInstance().queryBySQL(sql, new String[] { groupType });
    	
    	while (cursor != null && cursor.moveToNext()) {
    		Light light = new Light();
    		light.set_Id(cursor.getInt(cursor.getColumnIndex("_Id")));
    		light.setLightName(cursor.getString(cursor.getColumnIndex("LightName")));
    		light.setGroupType(cursor.getString(cursor.getColumnIndex("GroupType")));
    		light.setBluetooth(cursor.getString(cursor.getColumnIndex("Bluetooth")));
    		lightList.add(light);
    	}
    	
    	if (cursor != null) {
    		cursor.close();
    	}
    	if (SQLiteOperater.getDbInstance().getQueryDatabase() != null) {
    		SQLiteOperater.getDbInstance().getQueryDatabase().close();
    		SQLiteOperater.getDbInstance().setQueryDatabase(null);
    	}
    	return lightList;
    }

    /**
     * Moves every light in oldGroupType to groupType in one statement; T_Group is not touched, and
     * updateGroupName changes that table.
     */
    public static void updateLight(String groupType, String oldGroupType) {
    	
    	//新的分组 groupType ，更新Light数据
    	String sql = "update T_Light set GroupType = ? where GroupType = ?";
    	SQLiteOperater.getDbInstance().updateBySQL(sql, new String[] { groupType, oldGroupType });
    } 
    
    /**
     * A null or empty groupType skips the lookup, takes the update branch and is written into the
     * row. Otherwise the device's row in oldGroupType is changed only when the device already has
     * a row in groupType; when it does not, a new row is inserted and the old one stays.
     */
    public static void updateLightGroup(String groupType, String oldGroupType, String bluetooth, String LightName) {
    	//如果该蓝牙不在该分组，则插入一条新的数据，否则修改分组
    	if (groupType == null || groupType.isEmpty() || isGroupItem(groupType, bluetooth)) {
    		Util.showLog("SQLiteDataController", "updateLightGroup GroupType:" + groupType + ",Bluetooth:" + bluetooth);
    		//新的分组 groupType ，更新Light数据
    		String sql = "update T_Light set GroupType = ? where Bluetooth = ? and GroupType=?";
        	SQLiteOperater.getDbInstance().updateBySQL(sql, new String[] { groupType, bluetooth, oldGroupType });
    	} else {
    		Util.showLog("SQLiteDataController", "Group addLight:" + groupType + ",Bluetooth:" + bluetooth);
    		// Example: moving device D from group A to a group B that lacks D inserts (LightName,
    		// B, D), and D stays listed in A as well.
    		addLight(LightName, groupType, bluetooth);
    	}
    }
    /**
     * Renames only the T_Group row; lights keep the old name in GroupType until
     * updateLight(groupNameNew, groupType) moves them.
     */
    public static void updateGroupName(String groupType, String groupNameNew) {
    	//更新组名 groupType 为 groupNameNew
    	String sql = "update T_Group set GroupName = ? where GroupName = ?";
    	SQLiteOperater.getDbInstance().updateBySQL(sql, new String[] { groupNameNew, groupType });
    }
    
    public static List<Group> selectGroupList () {
    	List<Group> groupList = new ArrayList<Group>();
    	Cursor cursor = null;
    	String sql = "select * from T_Group";
    	cursor = SQLiteOperater.getDbInstance().queryBySQL(sql, null);
    	
    	// Prints the column count, or null when the query failed.
    	System.out.println("cursor:" + (cursor == null ? null : cursor.getColumnCount()));
    	while (cursor != null && cursor.moveToNext()) {
    		Group group = new Group();
    		group.setId(cursor.getInt(cursor.getColumnIndex("Id")));
    		group.setGroupName(cursor.getString(cursor.getColumnIndex("GroupName")));
    		groupList.add(group);
    	}
    	if (cursor != null) {
    		cursor.close();
    	}
    	if (SQLiteOperater.getDbInstance().getQueryDatabase() != null) {
    		SQLiteOperater.getDbInstance().getQueryDatabase().close();
    		SQLiteOperater.getDbInstance().setQueryDatabase(null);
    	}
    	return groupList;
    }
}
