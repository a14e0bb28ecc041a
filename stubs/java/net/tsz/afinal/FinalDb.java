// Stand-in for the afinal ORM's FinalDb: one table per class over android.database.sqlite.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FinalDb {

	private final Context context;
	private final String dbName;

	private FinalDb(Context context, String dbName) {
		this.context = context;
		this.dbName = dbName;
	}

	private SQLiteDatabase open() {
		return context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	/**
	 * The isDebug flag is ignored here, whereas afinal's FinalDb.create uses it to log each SQL
	 * statement it runs.
	 */
	public static FinalDb create(Context context, String dbName, boolean isDebug) {
		return new FinalDb(context, dbName);
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(clazz)) {
				// Only a field named id is the key here, and it is left out of the insert; afinal
				// also takes a field marked with its @Id annotation, and prefers a field named _id
				// over id.
				if (f.getName().equals("id")) {
					continue;
				}
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(f.getName());
				} else if (isInteger(f)) {
					values.put(f.getName(), ((Number) v).longValue());
				} else {
					values.put(f.getName(), v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		SQLiteDatabase db = open();
		db.insert(table(db, clazz), null, values);
		db.close();
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = open();
		Cursor c = db.rawQuery("select * from " + table(db, clazz) + " where " + strWhere, null);
		try {
			while (c.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					// Only int and long fields are converted on reading. Any other field is given
					// the column as a String, so a float, double, boolean or Date field fails in
					// Field.set and ends in a RuntimeException, whereas afinal converts those
					// types.
					if (f.getType() == int.class || f.getType() == Integer.class) {
						f.set(entity, c.getInt(i));
					} else if (f.getType() == long.class || f.getType() == Long.class) {
						f.set(entity, c.getLong(i));
					} else {
						f.set(entity, c.getString(i));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
			db.close();
		}
		return list;
	}

	/** The class's table name, creating the table from its fields on first use. */
	private static String table(SQLiteDatabase db, Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("create table if not exists " + name + " (");
		List<Field> fields = fields(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sql.append(i > 0 ? ", " : "").append(f.getName());
			if (f.getName().equals("id")) {
				sql.append(" integer primary key autoincrement");
			} else {
				sql.append(isInteger(f) ? " INTEGER" : " TEXT");
			}
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean isInteger(Field f) {
		Class<?> t = f.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}
}
