// Replacement for the afinal library's FinalDb: a small ORM over Android's SQLite. Entity classes map
// to tables by reflection (@Table, @Property, @Transient; the int field "id" is the auto-increment key,
// left out of inserts); one instance and one open connection per database; opening it in create()
// runs the DbUpdateListener. Given SQL and where strings run as written.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;
import net.tsz.afinal.db.sqlite.DbModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FinalDb {
	private static final Map<String, FinalDb> dbs = new HashMap<String, FinalDb>();
	private static final Map<Class<?>, Info> infos = new ConcurrentHashMap<Class<?>, Info>();

	private final Context context;
	private final SQLiteDatabase db;
	private final boolean debug;
	/** Entity classes whose table has been created (or found) on this connection. */
	private final Set<Class<?>> checked = Collections.synchronizedSet(new HashSet<Class<?>>());

	public static class DaoConfig {
		private Context context;
		private String dbName = "afinal.db";
		private boolean debug;
		private int dbVersion = 1;
		private DbUpdateListener dbUpdateListener;

		public void setContext(Context context) {
			this.context = context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDebug(boolean debug) {
			this.debug = debug;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public void setDbUpdateListener(DbUpdateListener dbUpdateListener) {
			this.dbUpdateListener = dbUpdateListener;
		}
	}

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

		void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	/**
	 * One instance per database name and application; the first call opens the database (which runs
	 * onUpgrade/onDowngrade of the listener). A closed database or a new Application opens it again.
	 */
	public static synchronized FinalDb create(DaoConfig config) {
		if (config == null || config.context == null)
			throw new IllegalArgumentException("DaoConfig needs a context");
		Context app = config.context.getApplicationContext() != null ? config.context.getApplicationContext() : config.context;
		FinalDb fd = dbs.get(config.dbName);
		if (fd == null || fd.context != app || !fd.db.isOpen()) {
			if (fd != null && fd.db.isOpen())
				fd.db.close();
			fd = new FinalDb(app, config);
			dbs.put(config.dbName, fd);
		}
		return fd;
	}

	private FinalDb(Context app, DaoConfig c) {
		context = app;
		debug = c.debug;
		final DbUpdateListener l = c.dbUpdateListener;
		db = new SQLiteOpenHelper(app, c.dbName, null, c.dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (l != null)
					l.onUpgrade(db, oldVersion, newVersion);
			}

			@Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (l != null)
					l.onDowngrade(db, oldVersion, newVersion);
			}
		}.getWritableDatabase();
	}

	/** Runs CREATE TABLE IF NOT EXISTS for the entity's table. */
	public void checkTablesExist(Class<?> clazz) {
		exec(info(clazz).createSql, null);
		checked.add(clazz);
	}

	/** Runs the SQL as written; the class only has its table created first if missing. */
	public void dbexecSQL(Class<?> clazz, String sql) {
		ensure(clazz);
		exec(sql, null);
	}

	/** Runs the statements in order in one transaction; a failing one rolls all back and is thrown. */
	public void dbexecSQL(List<String> sqls) {
		db.beginTransaction();
		try {
			for (String sql : sqls)
				if (!TextUtils.isEmpty(sql))
					exec(sql, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void save(Object entity) {
		Info t = ensure(entity.getClass());
		List<String> cols = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (Col c : t.cols) {
			if (c == t.id)
				continue;
			Object v = c.get(entity);
			if (v == null && c.defaultValue.length() > 0)
				v = c.defaultValue;
			if (v != null) {
				cols.add("\"" + c.name + "\"");
				args.add(v);
			}
		}
		exec(cols.isEmpty() ? "INSERT INTO " + t.table + " DEFAULT VALUES" : "INSERT INTO " + t.table + " (" + TextUtils.join(",", cols)
				+ ") VALUES (" + TextUtils.join(",", Collections.nCopies(cols.size(), "?")) + ")", args.toArray());
	}

	/** Saves every entity in one transaction. */
	public void saveList(List<?> entities) {
		db.beginTransaction();
		try {
			for (Object o : entities)
				save(o);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Updates the row whose id is the entity's id. */
	public void update(Object entity) {
		Info t = ensure(entity.getClass());
		if (t.id == null)
			throw new IllegalArgumentException(t.table + " has no id field");
		update(entity, "\"id\" = " + t.id.get(entity));
	}

	/** Writes the entity's non-null fields (not the id) to the rows matching where. */
	public void update(Object entity, String where) {
		Info t = ensure(entity.getClass());
		List<String> sets = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (Col c : t.cols) {
			Object v = c.get(entity);
			if (c != t.id && v != null) {
				sets.add("\"" + c.name + "\" = ?");
				args.add(v);
			}
		}
		if (!sets.isEmpty())
			exec("UPDATE " + t.table + " SET " + TextUtils.join(",", sets) + where(where), args.toArray());
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		exec("DELETE FROM " + ensure(clazz).table + where(where), null);
	}

	/** SELECT * FROM the entity's table WHERE where (as written, ORDER BY included). */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return findAllBySql(clazz, "SELECT * FROM " + ensure(clazz).table + where(where));
	}

	/** Maps each row onto a new entity; columns without a field are ignored. */
	public <T> List<T> findAllBySql(Class<T> clazz, String sql) {
		Info t = ensure(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = query(sql);
		try {
			String[] names = c.getColumnNames();
			while (c.moveToNext()) {
				T o = clazz.getDeclaredConstructor().newInstance();
				for (int i = 0; i < names.length; i++) {
					Col col = t.byName.get(names[i].toLowerCase(Locale.ROOT));
					if (col != null && !c.isNull(i))
						col.set(o, c, i);
				}
				list.add(o);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/** The first row, or null when there is none. */
	public DbModel findDbModelBySQL(String sql) {
		List<DbModel> list = findDbModelListBySQL(sql);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<DbModel> findDbModelListBySQL(String sql) {
		List<DbModel> list = new ArrayList<DbModel>();
		Cursor c = query(sql);
		try {
			while (c.moveToNext()) {
				DbModel m = new DbModel();
				for (int i = 0; i < c.getColumnCount(); i++)
					m.set(c.getColumnName(i), c.getString(i));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** max(column) over the rows matching where (may be null) as text; null when there is none. */
	public String findmaxBySql(Class<?> clazz, String column, String where) {
		Cursor c = query("SELECT max(" + column + ") FROM " + ensure(clazz).table + where(where));
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private Info ensure(Class<?> clazz) {
		if (!checked.contains(clazz))
			checkTablesExist(clazz);
		return info(clazz);
	}

	private static String where(String where) {
		return TextUtils.isEmpty(where) ? "" : " WHERE " + where;
	}

	private void exec(String sql, Object[] args) {
		if (debug)
			Log.d("FinalDb", sql);
		if (args == null)
			db.execSQL(sql);
		else
			db.execSQL(sql, args);
	}

	private Cursor query(String sql) {
		if (debug)
			Log.d("FinalDb", sql);
		return db.rawQuery(sql, null);
	}

	private static Info info(Class<?> clazz) {
		return infos.computeIfAbsent(clazz, Info::new);
	}

	/** Table name and persisted fields of an entity class. */
	private static final class Info {
		final String table;
		final List<Col> cols = new ArrayList<Col>();
		final Map<String, Col> byName = new LinkedHashMap<String, Col>();
		Col id;
		final String createSql;

		Info(Class<?> clazz) {
			Table a = clazz.getAnnotation(Table.class);
			table = a != null && a.name().length() > 0 ? a.name() : clazz.getName().replace('.', '_');
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
			for (Field f : clazz.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.isAnnotationPresent(Transient.class) || Col.type(f.getType()) == null)
					continue;
				Col c = new Col(f);
				cols.add(c);
				byName.put(c.name.toLowerCase(Locale.ROOT), c);
				if (f.getName().equals("id")) {
					id = c;
					sb.append("\"").append(c.name).append("\" INTEGER PRIMARY KEY AUTOINCREMENT,");
				} else {
					sb.append("\"").append(c.name).append("\" ").append(Col.type(f.getType())).append(",");
				}
			}
			sb.setCharAt(sb.length() - 1, ')');
			createSql = sb.toString();
		}
	}

	/** One persisted field: String, int, long, float, double or boolean (boxed too). */
	private static final class Col {
		final Field field;
		final String name;
		final String defaultValue;

		Col(Field f) {
			field = f;
			f.setAccessible(true);
			Property p = f.getAnnotation(Property.class);
			name = p != null && p.column().length() > 0 ? p.column() : f.getName();
			defaultValue = p != null ? p.defaultValue() : "";
		}

		static String type(Class<?> c) {
			if (c == String.class)
				return "TEXT";
			if (c == int.class || c == Integer.class || c == long.class || c == Long.class)
				return "INTEGER";
			if (c == float.class || c == Float.class || c == double.class || c == Double.class)
				return "REAL";
			if (c == boolean.class || c == Boolean.class)
				return "NUMERIC";
			return null;
		}

		/** The value to bind; booleans as 1/0. */
		Object get(Object o) {
			try {
				Object v = field.get(o);
				if (v instanceof Boolean)
					return (Boolean) v ? 1 : 0;
				return v;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		void set(Object o, Cursor c, int i) throws IllegalAccessException {
			Class<?> t = field.getType();
			Object v;
			if (t == int.class || t == Integer.class)
				v = c.getInt(i);
			else if (t == long.class || t == Long.class)
				v = c.getLong(i);
			else if (t == float.class || t == Float.class)
				v = c.getFloat(i);
			else if (t == double.class || t == Double.class)
				v = c.getDouble(i);
			else if (t == boolean.class || t == Boolean.class)
				v = "1".equals(c.getString(i)) || "true".equalsIgnoreCase(c.getString(i));
			else
				v = c.getString(i);
			field.set(o, v);
		}
	}
}
