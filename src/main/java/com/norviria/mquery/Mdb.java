/*
 * Maps plain Java objects to SQLite rows through reflection. The savable fields of a class and its
 * superclasses become columns, the simple class name becomes the table, and an integer key column
 * is picked by a fixed rule. updataTable must run for a class before insert, updata or any query,
 * because it creates the table and adds columns for new fields. Writes go through values, which
 * leaves out the key so the database assigns it. Reads build each object with its no-argument
 * constructor and fill fields by column name. Open databases are shared per absolute file path.
 */
package com.norviria.mquery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: Mdb
 * @Description: 按字段保存对象的 SQLite 数据库: 每个类一张表 (表名为类名), 每个字段一列 (列名为字段名).
 * 主键是名为 _id 的字段, 没有时是名为 id 的字段, 都没有时表里另有一列 _id; 主键由数据库生成, insert 后写回对象.
 * 类声明了 long 型的 _addTime / _updateTime 时, insert 和 updata 会记下时间.
 * 参数 where 是原样使用的 SQL 条件 (不带 "where").
 */
public class Mdb {
	private static final String DEFAULT_NAME = "mquery.db";
	private static final String ADD_TIME = "_addTime";
	private static final String UPDATE_TIME = "_updateTime";
	/**
	 * Keyed by absolute path, so two Mdb objects on one file share one connection. Access is
	 * guarded by the synchronized open.
	 */
	private static final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private final SQLiteDatabase db;

	/**
	 * 应用自己的数据库
	 */
	public Mdb(Context context) {
		this(context.getDatabasePath(DEFAULT_NAME));
	}

	/**
	 * 目录 path 下名为 name 的数据库文件
	 */
	public Mdb(Context context, String path, String name) {
		this(new File(path, name));
	}

	private Mdb(File file) {
		db = open(file);
	}

	private static synchronized SQLiteDatabase open(File file) {
		String key = file.getAbsolutePath();
		SQLiteDatabase database = databases.get(key);
		// A cached database that has since been closed is reopened and replaces the old entry.
		if (database == null || !database.isOpen()) {
			file.getParentFile().mkdirs();
			database = SQLiteDatabase.openOrCreateDatabase(file, null);
			databases.put(key, database);
		}
		return database;
	}

	/**
	 * 建立 clazz 的表, 表已存在时补上新增字段的列
	 */
	public void updataTable(Class<?> clazz) {
		String key = keyColumn(clazz);
		// Declaring the key INTEGER PRIMARY KEY makes it SQLite's rowid, so the id that insert
		// returns is the key value.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(clazz)))
				.append(" (").append(quote(key)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		// The key field is skipped here because it is already declared as the primary key.
		for (Field f : fields(clazz)) {
			if (!f.getName().equals(key)) {
				sql.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
			}
		}
		db.execSQL(sql.append(')').toString());

		Set<String> existing = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + quote(tableName(clazz)) + ")", null);
		try {
			while (c.moveToNext()) {
				existing.add(c.getString(c.getColumnIndex("name")));
			}
		} finally {
			c.close();
		}
		for (Field f : fields(clazz)) {
			if (!existing.contains(f.getName())) {
				db.execSQL("ALTER TABLE " + quote(tableName(clazz)) + " ADD COLUMN " + quote(f.getName()) + " "
						+ sqlType(f.getType()));
			}
		}
	}

	/**
	 * 保存对象; 生成的主键写回对象
	 */
	public void insert(Object vo) {
		Class<?> clazz = vo.getClass();
		long now = System.currentTimeMillis();
		// Both timestamps get the same value on insert. setLong ignores names that are missing or
		// not of type long.
		setLong(vo, ADD_TIME, now);
		setLong(vo, UPDATE_TIME, now);
		// insertOrThrow throws SQLException on failure instead of returning -1, so rowid here is a
		// real row id.
		long rowid = db.insertOrThrow(quote(tableName(clazz)), null, values(vo));
		Field key = field(clazz, keyColumn(clazz));
		// When the class has no key field, the generated _id exists only in the table.
		if (key != null) {
			setNumber(vo, key, rowid);
		}
	}

	/**
	 * 按主键更新对象的行; 类没有 _id / id 字段时什么也不做
	 */
	public void updata(Object vo) {
		Class<?> clazz = vo.getClass();
		Field key = field(clazz, keyColumn(clazz));
		if (key == null) {
			return;
		}
		setLong(vo, UPDATE_TIME, System.currentTimeMillis());
		// The key goes in as a bound string: an int key of 7 becomes "7". SQLite's integer
		// affinity on the key column makes it compare equal to 7.
		db.update(quote(tableName(clazz)), values(vo), quote(key.getName()) + "=?",
				new String[] { String.valueOf(get(vo, key)) });
	}

	/**
	 * 删除满足 where 的行
	 */
	public void delete(Class<?> clazz, String where) {
		// where is used with no bind arguments, so any values must already be written into the
		// string. A null where deletes every row.
		db.delete(quote(tableName(clazz)), where, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllbyWhere(clazz, null);
	}

	public <T> List<T> findAllbyWhere(Class<T> clazz, String where) {
		// An empty tail adds nothing after the WHERE clause.
		return query(clazz, where, "", null);
	}

	/**
	 * 满足 where 的第一行, 没有时为 null
	 */
	public <T> T findOnebyWhere(Class<T> clazz, String where) {
		List<T> list = query(clazz, where, " LIMIT 1", null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 满足 where 的行从新到旧排列后的第 page 页 (从 1 开始, 每页 size 行), 页内也是从新到旧
	 */
	public <T> List<T> findAllbyWherePageDesc(Class<T> clazz, String where, int page, int size) {
		// Newest first means descending key, which follows insert order because keys are
		// AUTOINCREMENT. Page 3 with size 20 gives LIMIT 20 OFFSET 40, which is rows 41 to 60
		// counted from the newest.
		return query(clazz, where, " ORDER BY " + quote(keyColumn(clazz)) + " DESC LIMIT ? OFFSET ?",
				new String[] { String.valueOf(size), String.valueOf((page - 1) * size) });
	}

	/**
	 * 同 findAllbyWherePageDesc 取同一页, 但页内从旧到新排列 (便于接在已显示的行之前)
	 */
	public <T> List<T> findAll2byWherePageDesc(Class<T> clazz, String where, int page, int size) {
		List<T> list = findAllbyWherePageDesc(clazz, where, page, size);
		// Reverses in place the ArrayList that query returned.
		Collections.reverse(list);
		return list;
	}

	private <T> List<T> query(Class<T> clazz, String where, String tail, String[] args) {
		String sql = "SELECT * FROM " + quote(tableName(clazz));
		// A blank where is treated like null, so no WHERE clause is added.
		if (where != null && where.trim().length() > 0) {
			sql += " WHERE " + where;
		}
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql + tail, args);
		try {
			List<Field> fields = fields(clazz);
			// A no-argument constructor is required, and it may be private because of
			// setAccessible. Without one, the reflection exception is rethrown as
			// IllegalArgumentException.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (c.moveToNext()) {
				T vo = constructor.newInstance();
				for (Field f : fields) {
					// A field with no matching column in the result keeps its constructor default.
					int index = c.getColumnIndex(f.getName());
					if (index >= 0) {
						read(c, index, vo, f);
					}
				}
				list.add(vo);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
		} finally {
			c.close();
		}
		return list;
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/** 主键列名: 有整数型 _id 字段用 _id, 否则有整数型 id 字段用 id, 都没有时为 _id */
	private static String keyColumn(Class<?> clazz) {
		// A class with a long _id uses _id. One with only an int id uses id. One whose id is a
		// String falls back to _id, which then exists only in the table.
		if (!isIntegral(field(clazz, "_id")) && isIntegral(field(clazz, "id"))) {
			return "id";
		}
		return "_id";
	}

	private static boolean isIntegral(Field f) {
		return f != null && (f.getType() == int.class || f.getType() == Integer.class
				|| f.getType() == long.class || f.getType() == Long.class);
	}

	/** 保存的字段: 类及其父类中非 static / transient 且类型可存入数据库的字段 */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		// The walk stops before Object, so fields inherited from superclasses are saved too.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				// A field whose type has no SQL mapping, such as a list or a Date, is skipped
				// rather than rejected.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field field(Class<?> clazz, String name) {
		for (Field f : fields(clazz)) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == String.class) {
			return "TEXT";
		}
		return null;
	}

	/** 对象除主键外的字段值 */
	private static ContentValues values(Object vo) {
		Class<?> clazz = vo.getClass();
		String key = keyColumn(clazz);
		ContentValues values = new ContentValues();
		for (Field f : fields(clazz)) {
			if (f.getName().equals(key)) {
				continue;
			}
			Object v = get(vo, f);
			String name = f.getName();
			// A null value is stored as SQL NULL. When read back, NULL leaves a primitive field at
			// its default.
			if (v == null) {
				values.putNull(name);
			} else if (v instanceof Boolean) {
				// Booleans are stored as 1 or 0 and read back as true for any non-zero value.
				values.put(name, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof String) {
				values.put(name, (String) v);
			} else if (v instanceof Double || v instanceof Float) {
				values.put(name, ((Number) v).doubleValue());
			} else {
				// The remaining numbers (int, long, short, byte) are widened to long.
				values.put(name, ((Number) v).longValue());
			}
		}
		return values;
	}

	private static void read(Cursor c, int index, Object vo, Field f) throws IllegalAccessException {
		Class<?> type = f.getType();
		if (c.isNull(index)) {
			if (!type.isPrimitive()) {
				f.set(vo, null);
			}
			return;
		}
		if (type == String.class) {
			f.set(vo, c.getString(index));
		} else if (type == boolean.class || type == Boolean.class) {
			f.set(vo, c.getLong(index) != 0);
		} else if (type == int.class || type == Integer.class) {
			f.set(vo, c.getInt(index));
		} else if (type == long.class || type == Long.class) {
			f.set(vo, c.getLong(index));
		} else if (type == short.class || type == Short.class) {
			f.set(vo, c.getShort(index));
		} else if (type == byte.class || type == Byte.class) {
			// Byte columns are read as int and then narrowed, so a stored 300 comes back as 44.
			f.set(vo, (byte) c.getInt(index));
		} else if (type == float.class || type == Float.class) {
			f.set(vo, c.getFloat(index));
		} else if (type == double.class || type == Double.class) {
			f.set(vo, c.getDouble(index));
		}
	}

	private static Object get(Object vo, Field f) {
		try {
			return f.get(vo);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setLong(Object vo, String name, long value) {
		Field f = field(vo.getClass(), name);
		if (f != null && (f.getType() == long.class || f.getType() == Long.class)) {
			setNumber(vo, f, value);
		}
	}

	/** 把数值写入整数类型的字段 */
	private static void setNumber(Object vo, Field f, long value) {
		try {
			Class<?> type = f.getType();
			if (type == int.class || type == Integer.class) {
				// For an int key the rowid is narrowed with a plain cast.
				f.set(vo, (int) value);
			} else if (type == long.class || type == Long.class) {
				f.set(vo, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
