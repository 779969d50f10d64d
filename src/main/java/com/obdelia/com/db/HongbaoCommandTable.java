/*
 * Keeps one SQLite table of command rows keyed by bonus id, each also recording a group id, a
 * message id and a time, and offers lookups between these columns. Every method except the insert
 * opens a writable database through DBOpenHelper when the inherited db handle is still null; the
 * insert relies on its own call to queryCommand to do that first. Single-column lookups scan every
 * matching row and return the last one's value, or null when nothing matches or the query throws.
 * Clearing a command with updateCommand keeps the row, while deleteCommand removes it.
 */
package com.obdelia.com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdelia.base.util.LogUtils;

import java.util.ArrayList;

public class HongbaoCommandTable extends BaseDBAccess {

    public static final String KEY_GROUP_ID = "groupid";
    public static final String KEY_HONGBAO_ID = "bonusid";
    public static final String KEY_GROUPHBTYPE = "grouphbtype";
    public static final String KEY_GROUPHBSORT = "grouphbsort";
    public static final String KEY_COMMAND = "command";
    public static final String KEY_MESSAGE_ID = "messageid";
    public static final String KEY_TIME = "time";
    public static final String KEY_ID = "_id";
    public static final String DB_HONGBAO_TABLE = "hongbao";
    /**
     * The grouphbtype and grouphbsort columns are created here, but no method in this class writes
     * them, and queryCommandByGroupid, which selects all columns, converts only the bonus id and
     * the command.
     */
    public static final String DB_GROUP_HONGBAO_CREATE = "CREATE TABLE "
            + DB_HONGBAO_TABLE + " ("
            + KEY_ID + " integer primary key autoincrement, "
            + KEY_GROUP_ID + " text , "
            + KEY_HONGBAO_ID + " text , "
            + KEY_COMMAND + " text , "
            + KEY_GROUPHBTYPE + " text , "
            + KEY_GROUPHBSORT + " text , "
            + KEY_MESSAGE_ID + " text , "
            + KEY_TIME + " text);";
    /**
     * Kept so that the lazy-open branch in each method can build a DBOpenHelper when db is still
     * null.
     */
    private Context context;

    public HongbaoCommandTable(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Inserts only when no non-empty command is stored for bonusid; a row whose command was
     * blanked by updateCommand, or was stored as null, does not block a second row with the same
     * bonus id. The type and sort columns stay null.
     */
    public void insertCommand(String groupid, String bonusid, String command, String messageid, String time) {
        // Besides serving as the duplicate check, this call opens db when it is null, so the
        // insert below always has a handle.
        String query = queryCommand(bonusid);
        if (TextUtils.isEmpty(query)) {
            ContentValues values = new ContentValues();
            values.put(KEY_GROUP_ID, groupid);
            values.put(KEY_HONGBAO_ID, bonusid);
            values.put(KEY_COMMAND, command);
            values.put(KEY_MESSAGE_ID, messageid);
            values.put(KEY_TIME, time);
            db.insert(DB_HONGBAO_TABLE, null, values);
        }
    }

    /**
     * Reverse lookup from a command to its bonus id; if several rows share the command, the last
     * row the cursor returns wins.
     */
    public String queryBonusIdByCommand(String command) {
        if (db == null) {
            this.db = new DBOpenHelper(context).getWritableDatabase();
        }

        String bonusid = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT " + KEY_HONGBAO_ID + " FROM hongbao WHERE " + KEY_COMMAND + " = ?", new String[]{command});
            // The loop overwrites on each row, so the result comes from the final matching row;
            // for example, rows b1 and b2 both holding "abc" give b2.
            while (cursor.moveToNext()) {
                bonusid = cursor.getString(cursor.getColumnIndex(KEY_HONGBAO_ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bonusid;
    }

    public String queryCommand(String bonusid) {
        if (db == null) {
            this.db = new DBOpenHelper(context).getWritableDatabase();
        }

        String command = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT " + KEY_COMMAND + " FROM hongbao WHERE " + KEY_HONGBAO_ID + " = ?", new String[]{bonusid});
            while (cursor.moveToNext()) {
                command = cursor.getString(cursor.getColumnIndex(KEY_COMMAND));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return command;
    }

    /**
     * Returns the stored time text unparsed, under the same last-row rule as the other lookups.
     */
    public String queryTimeByCommand(String command) {
        if (db == null) {
            this.db = new DBOpenHelper(context).getWritableDatabase();
        }

        String time = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT " + KEY_TIME + " FROM hongbao WHERE " + KEY_COMMAND + " = ?", new String[]{command});
            while (cursor.moveToNext()) {
                time = cursor.getString(cursor.getColumnIndex(KEY_TIME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return time;
    }

    /**
     * Blanks the command instead of deleting the row, so the message id and time stay readable by
     * bonus id, and queryCommand afterwards returns an empty string.
     */
    public void updateCommand(String bonusid) {
        if (db == null) {
            this.db = new DBOpenHelper(context).getWritableDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(KEY_COMMAND, "");
        int update = db.update(DB_HONGBAO_TABLE, values, KEY_HONGBAO_ID + "= ?", new String[]{bonusid});
        // Logs how many rows changed; zero means no row had that bonus id.
        LogUtils.info("DB_HONGBAO_TABLE update=" + update);
    }

    public void deleteCommand(String bonusid) {
        if (db == null) {
            this.db = new DBOpenHelper(context).getWritableDatabase();
        }
        // A null or empty bonus id deletes nothing and logs nothing.
        if (!TextUtils.isEmpty(bonusid)) {
            int delete = db.delete(DB_HONGBAO_TABLE, KEY_HONGBAO_ID + "= ?", new String[]{bonusid});
            LogUtils.info("DB_HONGBAO_TABLE delete=" + delete);
        }
    }

    /**
     * Same last-row rule: with duplicate bonus-id rows, the message id of the final row is
     * returned.
     */
    public String queryMessageIdByBonusId(String bonusid) {
        if (db == null) {
            this.db = new DBOpenHelper(context).getWritableDatabase();
        }

        String messageid = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT " + KEY_MESSAGE_ID + " FROM hongbao WHERE " + KEY_HONGBAO_ID + " = ?", new String[]{bonusid});
            while (cursor.moveToNext()) {
                messageid = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return messageid;
    }

    /**
     * 根据groupid查询 是否有相同的command
     */
    public String queryCommandByGroupid(String groupId, String command) {
        if (db == null) {
            this.db = new DBOpenHelper(context).getWritableDatabase();
        }
        Cursor cursor = null;
        try {
            // Loads every row of the group; convertToCommand closes this cursor itself, before the
            // finally block below runs.
            cursor = db.rawQuery("SELECT * FROM hongbao WHERE " + KEY_GROUP_ID + " = ?", new String[]{groupId});
            ArrayList<Command> list = convertToCommand(cursor);
            // A group with no rows yields null at once.
            if (list != null && list.size() != 0) {
                for (Command c : list) {
                    LogUtils.debug("GROUP_HONGBAO_OBTAIN_URL list=" + command + "||" + c.getCommand());
                    // Works as an existence test and returns the caller's own command when a row
                    // matches; for example, group rows "xyz" and "abc" with command "abc" give
                    // "abc". A null command throws here, and the catch turns that into null.
                    if (command.equals(c.getCommand())) {
                        return c.getCommand();
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns null only for a null cursor; otherwise it returns a list, partial if reading failed,
     * and closes the cursor either way.
     */
    private ArrayList<Command> convertToCommand(Cursor cursor) {
        ArrayList<Command> list = new ArrayList<Command>();
        if (cursor == null) {
            return null;
        } else {
            try {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    Command c = null;
                    c = new Command();
                    String bonusid = cursor.getString(cursor.getColumnIndex(KEY_HONGBAO_ID));
                    String command = cursor.getString(cursor.getColumnIndex(KEY_COMMAND));
                    c.setCommandId(bonusid);
                    c.setCommand(command);
                    list.add(c);
                    LogUtils.info("command.bonusid = " + bonusid + "||command=" + command);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
            return list;
        }
    }

    /**
     * Holds a row's bonus id in commandId alongside its command text; as a non-static inner class,
     * each instance is bound to a table object.
     */
    class Command {
        private String commandId;
        private String command;

        public String getCommandId() {
            return commandId;
        }

        public String getCommand() {
            return command;
        }

        public void setCommandId(String commandId) {
            this.commandId = commandId;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        @Override
        public String toString() {
            return "Command [command=" + command + ", commandId=" + commandId
                    + "]";
        }

    }

}
