package com.drarorex.fortune.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarorex.fortune.FortuneApplication;
import com.drarorex.fortune.models.Requestable;
import com.drarorex.fortune.models.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's local database: it keeps the signed-in user.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getSimpleName();

	private static final String DATABASE_NAME = "fortune.db";

	/**
	 * Raising this makes SQLite call onUpgrade on existing installs, which must then migrate the
	 * tables.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every stored model; each gets its own table.
	 */
	private static final Class<?>[] TABLES = { User.class };

	private static DatabaseHelper helper;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The helper of the running application. Needs no context, so it also works from models and
	 * while the application is still in onCreate (the application instance exists from its
	 * constructor on).
	 */
	public static synchronized DatabaseHelper getHelper() {
		// Built on the first call from the application instance, so FortuneApplication must exist
		// by then; later calls return the same helper.
		if (helper == null) {
			helper = new DatabaseHelper(FortuneApplication.instance());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				// IfNotExists, so a table already present keeps its rows.
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Could not create the tables", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// The database is at its first version: there is nothing to upgrade from.
	}

	/**
	 * Inserts a new object or updates the stored row with the same local id.
	 */
	@SuppressWarnings("unchecked")
	public void save(Requestable obj) {
		try {
			// The DAO is looked up by the object's runtime class, so that class needs a table,
			// i.e. must be listed in TABLES.
			Dao<Requestable, Integer> dao = getDao((Class<Requestable>) obj.getClass());
			dao.createOrUpdate(obj);
		} catch (SQLException e) {
			Log.e(TAG, "Could not save " + obj.getClass().getSimpleName(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Empties every table, which signs the user out locally.
	 */
	public void resetDatabase() {
		try {
			for (Class<?> table : TABLES) {
				// Rows are deleted but the tables stay, so no onCreate is needed afterwards.
				TableUtils.clearTable(getConnectionSource(), table);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Could not reset the database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The stored user, the last one saved, or null when nobody is signed in.
	 */
	public User currentUser() {
		try {
			Dao<User, Integer> dao = getDao(User.class);
			// Newest id first, so if several rows exist the last inserted user is returned.
			return dao.queryBuilder().orderBy("id", false).queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG, "Could not read the user", e);
			// A read error is logged and treated as nobody signed in, while save and reset throw.
			return null;
		}
	}
}
