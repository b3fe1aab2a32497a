/*
 * A Weex script module that runs SQL against app databases chosen by name and answers through a
 * JSCallback. The answer map holds isSuccess plus either data or msg. Each public method first
 * checks its required keys with checkOptions and answers at once if any are missing. Otherwise it
 * hands off to a worker that runs on a new thread, opens the database through getDB, and closes it
 * when done. insert and execSQLs run their statements in one transaction. Query workers turn each
 * cursor row into a JSONObject keyed by column name.
 */
package com.dalvomex.hap.plugin.weex.sqlitekit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SqLiteKitModule extends WXModule {

    /**
     * Helpers looked up by database name in getDB.
     */
    private HashMap<String , DatabaseHelper> m_dbHMap = new HashMap<String , DatabaseHelper>();

    /**
     * {
     * 		"dbName" : "databaseName",
     * 		"tabName" : "tableName",
     * 		"json" : [{
     * 			  "col1" : "value1",
     * 		 	  "col2" : "value2"
     *        	},
     * 	    	{
     * 		       "col1" : "value3",
     * 		 	   "col2" : "value4"
     * 	        }
     *    ]
     * }
     */
    @JSMethod
    public void insert(Map options, JSCallback callback) {
        // Every listed key must be present and non-null; each missing key adds its own line to the
        // message.
        String[] checkCols = {"dbName","tabName","json"};
        String msg = checkOptions(options,checkCols);
        // An empty message means all required keys were present.
        if("".equals(msg)) {
            String dbName = (String)options.get("dbName");
            // Each object in json becomes one insert statement, and the whole batch runs in one
            // transaction.
            JSONArray jsonAry = makeInsertSqls(options);
            executeSqls(dbName , jsonAry , callback);
        } else {
            Map<String,Object> result = new HashMap<String,Object>();
            result.put("isSuccess",false);
            result.put("msg",msg);
            callback.invoke(result);
        }
    }

    /**
     * Builds one statement per JSON object, listing columns in the object's key order and writing
     * every value as a quoted literal. For example, tabName "t" with {"a":"x","b":"y"} gives
     * insert into t(a,b) values('x','y');. tabName and column names are inserted as given.
     */
    private JSONArray makeInsertSqls(Map options) {
        JSONArray ja = new JSONArray();
        String tabName = (String)options.get("tabName");
        JSONArray json = (JSONArray)options.get("json");
        StringBuilder head = new StringBuilder();
        head.append("insert into ").append(tabName).append("(");
        for(int i=0;i < json.size();i++) {
            JSONObject jo = (JSONObject)json.get(i);
            // Copies the shared "insert into tab(" prefix so each row starts from it.
            StringBuilder insertSql = new StringBuilder(head) ;
            StringBuilder invals = new StringBuilder();
            Iterator<String> keys = jo.keySet().iterator();
            while(keys.hasNext()) {
                String col = keys.next();
                // getString turns numbers and other JSON values into text, so every value goes in
                // as a string literal. A null value is appended by StringBuilder as the word null
                // inside quotes.
                String value = jo.getString(col);
                // escape single quotes so values stay inside the SQL string literal
                if(value != null) value = value.replace("'", "''");
                insertSql.append(col).append(",");
                invals.append("'").append(value).append("',");
            }
            // Removes the trailing comma after the last column and the last value. An object with
            // no keys leaves invals empty, and deleteCharAt then throws
            // StringIndexOutOfBoundsException.
            insertSql.deleteCharAt(insertSql.length()-1);
            invals.deleteCharAt(invals.length()-1);
            insertSql.append(") values(").append(invals).append(");");
            ja.add(insertSql.toString());
        }
        return ja;
    }

    /**{
     * 	"dbName" : "databaseName",
     * 	"sql" : "statement"
     * }
     * */
    @JSMethod
    public void execSQL(Map options, JSCallback callback) {
        String[] checkCols = {"dbName","sql"};
        String msg = checkOptions(options,checkCols);
        if("".equals(msg)) {
            String dbName = (String)options.get("dbName");
            String sql = (String)options.get("sql");
            // A single statement runs without an explicit transaction.
            executeSql(dbName , sql , callback);
        } else {
            Map<String , Object> result = new HashMap<String,Object>();
            result.put("isSuccess",false);
            result.put("msg",msg);
            callback.invoke(result);
        }
    }

    /**
     * {
     * 	  "dbName" : "databaseName",
     * 	  "sqls" : ["statement1","statement2"]
     * }
     */
    @JSMethod
    public void execSQLs(Map options, JSCallback callback) {
        String[] checkCols = {"dbName","sqls"};
        String msg = checkOptions(options,checkCols);
        if("".equals(msg)) {
            String dbName = (String)options.get("dbName");
            // sqls must be a JSONArray, and its entries are read as SQL strings.
            JSONArray jsonAry = (JSONArray) options.get("sqls");
            executeSqls(dbName,jsonAry,callback);
        } else {
            Map<String , Object> result = new HashMap<String,Object>();
            result.put("isSuccess",false);
            result.put("msg",msg);
            callback.invoke(result);
        }
    }

    /**
     * {
     * 	"dbName": "databaseName",
     * 	"sql": "statement"
     * }
     */
    @JSMethod
    public void querySQL(Map options, JSCallback callback) {
        String[] checkCols = {"dbName","sql"};
        String msg = checkOptions(options,checkCols);
        if("".equals(msg)) {
            String dbName = (String)options.get("dbName");
            String sql = (String)options.get("sql");
            executeQuery(dbName,sql,callback);
        } else {
            Map<String , Object> result = new HashMap<String,Object>();
            result.put("isSuccess",false);
            result.put("msg",msg);
            callback.invoke(result);
        }
    }

    /**
     * {
     * 	    "dbName" : "databaseName",
     * 	    "sqls" : ["statement1","statement2"]
     * }
     */
    @JSMethod
    public void querySQLs(Map options, JSCallback callback) {
        String[] checkCols = {"dbName","sqls"};
        String msg = checkOptions(options,checkCols);
        if("".equals(msg)) {
            String dbName = (String) options.get("dbName");
            JSONArray sqls = (JSONArray) options.get("sqls");
            // The data comes back as an array of row arrays, one for each statement, in the same
            // order.
            executeQuerys(dbName,sqls,callback);
        } else {
            Map<String , Object> result = new HashMap<String,Object>();
            result.put("isSuccess",false);
            result.put("msg",msg);
            callback.invoke(result);
        }
    }

    /**
     * Returns "" when every key has a non-null value; a key present with a null value counts as
     * missing. options itself must not be null.
     */
    private String checkOptions(Map options , String[] checkCols) {
        StringBuilder sb = new StringBuilder("");
        for(int i = 0;i < checkCols.length;i++) {
            String col = checkCols[i];
            if(options.get(col) == null) {
                sb.append(col+"参数必填\n");
            }
        }
        return sb.toString();
    }

    private void executeQuery(final String dbName, final String sql, final JSCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database is opened for reading here and closed in finally, after the
                // callback has fired.
                SQLiteDatabase db = getDB(dbName).getReadableDatabase();
                Map<String,Object> result = new HashMap<String,Object>();
                // try-with-resources closes the cursor before finally closes the database.
                try(Cursor cursor = db.rawQuery(sql,null)){
                    JSONArray array = calQueryData(cursor);
                    result.put("isSuccess",true);
                    result.put("data",array);
                    callback.invoke(result);
                }catch(Exception e) {
                    result.put("isSuccess",false);
                    result.put("msg",e.getMessage());
                    callback.invoke(result);
                }finally {
                    db.close();
                }
            }
        }).start();
    }

    private void executeQuerys(final String dbName, final JSONArray sqls, final JSCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getDB(dbName).getReadableDatabase();
                Map<String,Object> result = new HashMap<String,Object>();
                try{
                    JSONArray array = new JSONArray();
                    // The first failing statement ends the loop; results already gathered are
                    // dropped, and only the error is reported.
                    for(int i = 0;i < sqls.size();i++) {
                        String sql = (String)sqls.get(i);
                        try(Cursor cursor = db.rawQuery(sql,null)){
                            JSONArray data = calQueryData(cursor);
                            array.add(data);
                        }
                    }
                    result.put("isSuccess",true);
                    result.put("data",array);
                    callback.invoke(result);
                }catch(Exception e) {
                    result.put("isSuccess",false);
                    result.put("msg",e.getMessage());
                    callback.invoke(result);
                }finally {
                    db.close();
                }
            }
        }).start();
    }

    private JSONArray calQueryData(Cursor cursor) {
        JSONArray array = new JSONArray();
        // moveToFirst returns false for an empty result, which yields an empty array.
        if(cursor.moveToFirst()){
            do {
                JSONObject json = new JSONObject();
                for(int i = 0;i < cursor.getColumnCount();i++) {
                    // Maps each cell's SQLite storage type to a Java value: text to String,
                    // integer to Long, real to Double, blob to byte[], null to null. A repeated
                    // column name overwrites the earlier value in the row, since the column name
                    // is the key.
                    int type = cursor.getType(i);
                    switch(type) {
                        case Cursor.FIELD_TYPE_STRING :
                            json.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        case  Cursor.FIELD_TYPE_INTEGER  :
                            json.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case  Cursor.FIELD_TYPE_BLOB  :
                            json.put(cursor.getColumnName(i), cursor.getBlob(i));
                            break;
                        case  Cursor.FIELD_TYPE_FLOAT   :
                            json.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case  Cursor.FIELD_TYPE_NULL :
                            json.put(cursor.getColumnName(i), null);
                            break;
                    }
                }
                array.add(json);
            }while(cursor.moveToNext());
        }
        return array;
    }

    private void executeSqls(final String dbName,final JSONArray jsonAry,final JSCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> result = new HashMap<String,Object>();
                SQLiteDatabase db = getDB(dbName).getWritableDatabase();
                try {
                    // All statements share one transaction. setTransactionSuccessful is reached
                    // only if every statement succeeds, so endTransaction in finally commits the
                    // whole batch or rolls all of it back; if the second of three fails, none are
                    // kept.
                    db.beginTransaction();
                    for(int j = 0;j < jsonAry.size();j++) {
                        // Each entry goes to one db.execSQL call, which takes a single statement.
                        String sql = jsonAry.getString(j);
                        db.execSQL(sql);
                    }
                    db.setTransactionSuccessful();
                    result.put("isSuccess",true);
                    callback.invoke(result);
                } catch (Exception e) {
                    result.put("isSuccess",false);
                    result.put("msg",e.getMessage());
                    callback.invoke(result);
                } finally {
                    // The transaction is ended before the database is closed.
                    db.endTransaction();
                    db.close();
                }
            }
        }).start();
    }

    private void executeSql(final String dbName ,final String sql,final JSCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> result = new HashMap<String,Object>();
                SQLiteDatabase db = getDB(dbName).getWritableDatabase();
                try {
                    db.execSQL(sql);
                    result.put("isSuccess",true);
                    callback.invoke(result);
                } catch (Exception e) {
                    result.put("isSuccess",false);
                    result.put("msg",e.getMessage());
                    callback.invoke(result);
                } finally {
                    db.close();
                }
            }
        }).start();
    }

    /**
     * Uses a helper stored in m_dbHMap under this name if there is one; otherwise it builds a new
     * helper for the instance's context at version 1.
     */
    private DatabaseHelper getDB(String dbName) {
        DatabaseHelper helper = m_dbHMap.get(dbName);
        if(helper ==null ) {
            helper = new DatabaseHelper(mWXSDKInstance.getContext(),dbName,1);
        }
        return helper;
    }


    /**
     * Opens the database named dbName through SQLiteOpenHelper, with the version getDB passes,
     * which is always 1.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        String m_dbName ;
        Context m_context ;

        DatabaseHelper(Context context, String dbName, int version) {
            super(context, dbName, null, version);
            m_dbName = dbName;
            m_context = context;
        }
        /**
         * Creates no tables, so a new database stays empty until SQL passed in creates its tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // On a version change the whole database file is deleted rather than migrated.
            m_context.deleteDatabase(m_dbName);
        }
    }

}
