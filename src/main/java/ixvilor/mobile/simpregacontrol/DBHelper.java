/*
 * Wraps an Android SQLite database for the app: on first creation it runs each table's CREATE
 * statement from DBCreation and seeds that table from a pipe-delimited asset file, and on a
 * version increase it drops those tables and rebuilds them the same way. The remaining methods are
 * write helpers that turn NameValuePair lists or string maps into ContentValues or SQL text, and
 * read helpers that build SELECT text from their arguments and return a Cursor, a single string or
 * a count. The write helpers built on getWritableDatabase mostly close the database after their
 * call, while the Cursor-returning readers leave it open so the caller can read rows. Most SQLite
 * errors are caught, printed and turned into -1, false, "-1", 0 or null rather than thrown.
 */
package ixvilor.mobile.simpregacontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class DBHelper extends SQLiteOpenHelper {
	int counter = 0;
	/**
	 * Instance-level query buffer written by both selectDetalles overloads and two selectFromTable
	 * overloads just before their rawQuery; several other methods declare a local qry that shadows
	 * it.
	 */
	String qry = "";
	/**
	 * Table name to CREATE statement, reloaded from DBCreation in onCreate and onUpgrade; the keys
	 * double as the asset file names for seeding and as the tables to drop.
	 */
	Map<String, String> Declarations;
	/**
	 * Column name read from Constants.nomIdentif, used as the second filter column in the
	 * two-argument getIDFechaCampo.
	 */
	String fldId = Constants.nomIdentif;
	/**
	 * Kept so fillTable can open asset files while onCreate runs.
	 */
	Context context;

	/**
	 * SQLiteOpenHelper calls onCreate when the database file does not exist yet and onUpgrade when
	 * version is higher than the stored one, both lazily on the first get*Database call.
	 */
	public DBHelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
		context = contexto;
	}

	/**
	 * Each table is created and then seeded before the next one, in the map's iteration order. The
	 * catch sits outside the loop, so an exception from one CREATE stops every later table. A
	 * missing or unreadable asset only makes fillTable return false, which is ignored, so the loop
	 * continues.
	 */
	public void onCreate(SQLiteDatabase db) {
		try {
			DBCreation dbCreation = new DBCreation();
			Declarations = dbCreation.getDeclarations();

			for (Map.Entry<String, String> entry : Declarations.entrySet()) {
				db.execSQL(entry.getValue());
				fillTable(db, entry.getKey());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}



	/**
	 * Every table named in Declarations is dropped and then rebuilt and reseeded by onCreate, so
	 * rows written by the app to those tables are lost on a version change; tables not listed in
	 * Declarations are left as they are.
	 */
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		try {

			DBCreation dbCreation = new DBCreation();
			Declarations = dbCreation.getDeclarations();
			for (Map.Entry<String, String> entry : Declarations.entrySet()) {
				db.execSQL("drop table if exists " + entry.getKey() + ";");
			}

			onCreate(db);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Each pair becomes a string column value in Constants.table1, and a repeated name keeps only
	 * its last value because ContentValues.put replaces. SQLiteDatabase.insert reports failure as
	 * -1 rather than throwing, and any exception is mapped to -1 too, so callers only need to test
	 * for -1.
	 */
	public long insertar(List<NameValuePair> params) {
		long resp = -1;
		try {
			SQLiteDatabase bd = this.getWritableDatabase();

			ContentValues nuevoRegistro = new ContentValues();

			for (int i = 0; i < params.size(); i++) {
				nuevoRegistro.put(params.get(i).getName().toString(), params.get(i).getValue().toString());
			}

			resp = bd.insert(Constants.table1, null, nuevoRegistro);

			bd.close();
			return resp;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * Keys are copied to ContentValues except the exact key "id", so the table assigns its own row
	 * id; "ID" or "Id" would still be written. insertOrThrow raises on constraint errors, which
	 * the catch turns into -1.
	 */
	public long insertar(String tabla, Map<String, String> valores) {
		long resp = -1;
		try {
			SQLiteDatabase bd = this.getWritableDatabase();

			ContentValues nuevoRegistro = new ContentValues();

			Set<String> keys = valores.keySet();
			Iterator<String> it = keys.iterator();
			String key = "";

			while (it.hasNext()) {
				key = it.next();
				// compareTo is case-sensitive, so only the lowercase key is skipped.
				if (key.compareTo("id") != 0)
					nuevoRegistro.put(key, valores.get(key));
			}

			resp = bd.insertOrThrow(tabla, null, nuevoRegistro);

			bd.close();
			return resp;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * Same key filtering as insertar, but the row is written with REPLACE: if another unique
	 * column clashes with an existing row, that row is deleted and the new one inserted, and the
	 * new row id is returned; failures give -1.
	 */
	public long insertReplace(String tabla, Map<String, String> valores) {
		long resp = -1;
		try {
			SQLiteDatabase bd = this.getWritableDatabase();

			ContentValues nuevoRegistro = new ContentValues();

			Set<String> keys = valores.keySet();
			Iterator<String> it = keys.iterator();
			String key = "";

			while (it.hasNext()) {
				key = it.next();
				if (key.compareTo("id") != 0)
					nuevoRegistro.put(key, valores.get(key));
			}

			resp = bd.replaceOrThrow(tabla, null, nuevoRegistro);

			bd.close();
			return resp;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * Updates the Constants.table1 row whose id equals pk. The result is true only when exactly
	 * one row changed, so a missing pk gives false even though no exception occurred.
	 */
	public boolean modificar(int pk, List<NameValuePair> params) {
		int result = 0;
		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			ContentValues nuevoRegistro = new ContentValues();

			for (int i = 0; i < params.size(); i++) {
				nuevoRegistro.put(params.get(i).getName().toString(), params.get(i).getValue().toString());
			}
			result = bd.update(Constants.table1, nuevoRegistro, " id=" + pk, null);
			bd.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return (result == 1);
	}

	/**
	 * Unlike the insert helpers, every key is copied including "id", so passing an id entry
	 * rewrites the row's id column as well.
	 */
	public boolean modificar(int pk, Map<String, String> mapa) {
		int result = 0;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			ContentValues nuevoRegistro = new ContentValues();
			Set<String> keys = mapa.keySet();
			Iterator<String> it = keys.iterator();
			String key = "";

			while (it.hasNext()) {
				key = it.next();
				nuevoRegistro.put(key, mapa.get(key));
			}


			result = bd.update(Constants.table1, nuevoRegistro, " id=" + pk, null);
			bd.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return (result == 1);
	}

	/**
	 * Same as modificar with a map, but on the named table; true only when exactly one row with
	 * that id was changed.
	 */
	public boolean updateWithMap(String tabla, int pk, Map<String, String> mapa) {
		int result = 0;
		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			ContentValues nuevoRegistro = new ContentValues();
			Set<String> keys = mapa.keySet();
			Iterator<String> it = keys.iterator();
			String key = "";

			while (it.hasNext()) {
				key = it.next();
				nuevoRegistro.put(key, mapa.get(key));
			}
			result = bd.update(tabla, nuevoRegistro, " id=" + pk, null);
			bd.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return (result == 1);
	}

	/**
	 * The where text is used verbatim with no bound arguments. The update runs on every matching
	 * row, but the return is true only when exactly one row matched; two matches are updated and
	 * still report false.
	 */
	public boolean updateWithMap(String tabla, String where, Map<String, String> mapa) {
		int result = 0;
		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			ContentValues nuevoRegistro = new ContentValues();
			Set<String> keys = mapa.keySet();
			Iterator<String> it = keys.iterator();
			String key = "";

			while (it.hasNext()) {
				key = it.next();
				nuevoRegistro.put(key, mapa.get(key));
			}
			result = bd.update(tabla, nuevoRegistro, where, null);
			bd.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return (result == 1);
	}

	/**
	 * Sets status 2 on every row of Constants.table1; the set holds one table, so the loop runs
	 * once. Status 2 is the value selectDetalles labels 'Por Enviar'.
	 */
	public boolean regresarTodos() {

		try {
			HashSet<String> tablesToChange = new HashSet<String>();
			tablesToChange.add(Constants.table1);
			String statusSelected = "2";
			SQLiteDatabase bd = this.getWritableDatabase();
			for (String tableToChange : tablesToChange) {
				bd.execSQL("update " + tableToChange + " SET status = " + statusSelected);
			}
			bd.close();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	// Loads db/<table>.txt from assets: the first line lists the columns,
	// every following line is a row; rows are inserted in batches of 200.
	public boolean fillTable(SQLiteDatabase db, String table) {
		try {


			// Uses the database handed in by onCreate; calling getWritableDatabase from inside
			// onCreate would re-enter the open helper, which SQLiteOpenHelper rejects.
			SQLiteDatabase bdSQ = db;

			// Finished INSERT statements keyed 1, 2, 3 in the order they were built.
			Map<Integer, String> dict = new HashMap<Integer, String>();
			// try-with-resources closes the asset stream; a missing file raises an IOException
			// subclass, handled below by returning false.
			try (InputStream is = context.getAssets().open("db/" + table + ".txt")) {

				int size = is.available();

				// An empty asset leaves dict empty, so nothing is executed and the method still
				// returns true.
				if (size > 0) {

					BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

					String line = "";
					String qryBase = "";
					String qry = "";
					String classFilas = "(";
					// 1 while the header line is still expected; set to 0 after it, so every later
					// line is treated as a data row.
					int flag = 1;
					String[] campos = null;
					int cont = 0;
					while ((line = br.readLine()) != null) {
						if (flag == 1) {
							qry = "INSERT INTO " + table + " ( ";
							// The pipe is escaped because split takes a regular expression.
							campos = line.split("\\|");
							for (int i = 0; i < campos.length; i++)
								qry += campos[i] + ",";

							// Drops the trailing comma; a header "id|name" gives "INSERT INTO t (
							// id,name)  VALUES ".
							qryBase = qry.substring(0, qry.length() - 1) + ")  VALUES ";

							flag = 0;
							qry = qryBase;
						} else {
							classFilas = "(";
							// String.split discards trailing empty fields, so a row ending in "|"
							// yields fewer values than the header has columns.
							campos = line.split("\\|");
							for (int i = 0; i < campos.length; i++) {
								// Every value is written as a quoted text literal; the
								// three-character sequence backslash, asterisk, n becomes a real
								// newline (String.replace is literal, not regex), and double
								// quotes are removed. Row "1|Trampa" becomes "('1','Trampa'),".
								classFilas += "'" + campos[i].replace("\\*n", "\n").replace("\"", "") + "',";
							}
							classFilas = classFilas.substring(0, classFilas.length() - 1) + "),";
							qry += classFilas;
							cont += 1;

							// Rows are grouped 200 per INSERT; 450 data rows give statements 1, 2
							// and 3 holding 200, 200 and 50 rows.
							if (cont == 200) {
								// Replaces the trailing comma of the last row with the statement
								// terminator.
								qry = qry.substring(0, qry.length() - 1) + ";";
								dict.put(dict.size() + 1, qry);
								qry = qryBase;
								cont = 0;
							}
						}

					}

					// Flushes the final partial batch; when the row count is an exact multiple of
					// 200 the batch was already stored and this is skipped.
					if (cont > 0) {
						qry = qry.substring(0, qry.length() - 1) + ";";
						dict.put(dict.size() + 1, qry);
					}

				}

				// Each stored statement runs as a separate execSQL; if one fails with
				// SQLiteException, statements already run keep their rows and the method returns
				// false.
				for (Integer key : dict.keySet()) {
					bdSQ.execSQL(dict.get(key));
				}

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

		} catch (SQLiteException ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Deletes by id from Constants.table1 and reports true only when exactly one row was removed.
	 */
	public boolean eliminar(int pk) {
		int result = 0;
		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			result = bd.delete(Constants.table1, " id=" + pk, null);
			bd.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}



		return result == 1;
	}

	/**
	 * The argument is a table name; returns its id and name columns sorted by name (column 2). The
	 * database is left open because the Cursor reads from it.
	 */
	public Cursor selectFromTabla(String campos) {
		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery("SELECT id, name" + " from " + campos + " order by 2", null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	/**
	 * INNER JOIN on cultivos drops cycles whose cultivo_id has no crop row; results are sorted by
	 * ciclo_id (column 2).
	 */
	public Cursor SelectCiclos(String seleccionId) {
		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery("SELECT d.id, d.ciclo_id as 'Ciclo', d.ano_produccion as 'Año', cult.name as Cultivo" +
					" FROM seleccion_terreno_ciclo d INNER JOIN cultivos cult ON d.cultivo_id = cult.id" +
					" WHERE d.seleccion_terreno_id = " + seleccionId + " order by 2 ", null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	/**
	 * Location rows are matched on both id and table_id, since the same id can occur under
	 * different table_id values.
	 */
	public Cursor selectRecordFromUbicaciones(String ubicacion_id, String table_id) {

		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			cursor =
					db.rawQuery("SELECT * FROM " + Constants.cat_ubicaciones_name + " WHERE id = " + ubicacion_id + " AND table_id = " + table_id, null);


		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Filters on the Constants.fld_ubicacion_id column rather than id, without table_id.
	 */
	public Cursor selectRecordFromUbicaciones(String ubicacion_id) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor c =
					db.rawQuery("SELECT * FROM  " + Constants.cat_ubicaciones_name + "   WHERE " + Constants.fld_ubicacion_id + " = " + ubicacion_id, null);

			return c;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Clave is passed as a bound argument, so quotes in it need no escaping.
	 */
	public Cursor selectRecordFromClave(String Clave) {
		Cursor c = null;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			c = db.rawQuery("SELECT * FROM " + Constants.table1 + " WHERE clave = ?", new String[]{String.valueOf(Clave)});

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return c;
	}

	/**
	 * ID is inserted as SQL text, so it must be a numeric literal or a valid expression.
	 */
	public Cursor selectRecordFromID(String ID) {
		Cursor c = null;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			c = db.rawQuery("SELECT * FROM " + Constants.table1 + " WHERE id = " + ID, null);

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return c;
	}

	public Cursor selectRecordFromID(String tableName, String ID) {
		Cursor c = null;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			c = db.rawQuery("SELECT * FROM " + tableName + " WHERE id = " + ID, null);

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return c;
	}

	/**
	 * The type is upper-cased before matching, so "records" and "Records" pick the same branch;
	 * the default branch uses tipoTabla unchanged as a table name.
	 */
	public Cursor selectDetalles(String tipoTabla, String id) {
		Cursor c = null;
		try {


			SQLiteDatabase db = this.getWritableDatabase();

			switch (tipoTabla.toUpperCase()) {
				case "RECORDS":
					// LEFT JOIN keeps records whose location is absent and shows "(id) " plus the
					// location id instead of the folio; the INNER JOINs drop records whose
					// action_id or phenology_id has no catalogue row. Status 1, 2, 3 map to labels
					// and anything else to 'Otro'.
					qry = "SELECT t.datetime_cel as Fecha_Hora, " +
							"t.datetime_satellite as Hora_Sat, " +
							"CASE WHEN u. folio IS NOT NULL THEN u. folio ELSE '(id) ' || t." + Constants.fld_ubicacion_id + "  END as Ubicacion, " +
							" t.longitude as Longitud, t.latitude as Latitud, t.accuracy as Precisión, " +
							"t.distance_location as Distancia_a_Trampa, " +
							"CASE WHEN t.status = 1 THEN 'Enviado' WHEN t.status = 2 THEN 'Por Enviar' WHEN t.status = 3 THEN 'Pendiente' ELSE 'Otro' END as Status, act.description as Actividad, fen.description as Fenologia, " +
							"t.table_id, t.capture as Captura " +
							"FROM " + Constants.table1 + " as t " +
							"LEFT JOIN " + Constants.cat_ubicaciones_name + " as u ON t." + Constants.fld_ubicacion_id + " = u.id AND t.table_id = u.table_id " +
							"INNER JOIN actions as act on act.action_id = t.action_id " +
							"INNER JOIN phenology as fen on fen.phenology_id = t.phenology_id " +
							"WHERE t.id = " + id;
					break;
				case "LOCATIONS":
					qry = "SELECT " +
							" id, " +
							" name as 'Código', " +
							" program_id as 'Programa ID', " +
							" program_name as 'Programa', " +
							" fld_city_name as 'Campo/Comunidad', " +
							" trap_type_id as 'Tipo Trampa ID', " +
							" trap_type_name as 'Tipo Trampa', " +
							" lure_id as 'Atrayente ID', " +
							" lure_name as 'Atrayente', " +
							" problem_id as 'Problema ID', " +
							" problem_name as 'Problema', " +
							" latitude as 'Latitud', " +
							" longitude as 'Longitud', " +
							" table_id as 'Tabla ID', " +
							" status " +
							" FROM locations " +
							" WHERE id = " + id;
					break;
				default:
					qry = " SELECT * FROM " + tipoTabla + " as t WHERE id = " + id + " ";
					break;
			}


			c = db.rawQuery(qry, null);


		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return c;
	}

	/**
	 * Same as the two-argument version except that RECORDS omits the t.table_id column and
	 * LOCATIONS also requires table_id to match; the default branch ignores table_id.
	 */
	public Cursor selectDetalles(String tipoTabla, String id, String table_id) {
		Cursor c = null;
		try {


			SQLiteDatabase db = this.getWritableDatabase();

			switch (tipoTabla.toUpperCase()) {
				case "RECORDS":
					qry = "SELECT t.datetime_cel as Fecha_Hora, " +
							"t.datetime_satellite as Hora_Sat, " +
							"CASE WHEN u. folio IS NOT NULL THEN u. folio ELSE '(id) ' || t." + Constants.fld_ubicacion_id + "  END as Ubicacion, " +
							" t.longitude as Longitud, t.latitude as Latitud, t.accuracy as Precisión, " +
							"t.distance_location as Distancia_a_Trampa, " +
							"CASE WHEN t.status = 1 THEN 'Enviado' WHEN t.status = 2 THEN 'Por Enviar' WHEN t.status = 3 THEN 'Pendiente' ELSE 'Otro' END as Status, act.description as Actividad, fen.description as Fenologia, " +
							"t.capture as Captura " +
							"FROM " + Constants.table1 + " as t " +
							"LEFT JOIN " + Constants.cat_ubicaciones_name + " as u ON t." + Constants.fld_ubicacion_id + " = u.id AND t.table_id = u.table_id " +
							"INNER JOIN actions as act on act.action_id = t.action_id " +
							"INNER JOIN phenology as fen on fen.phenology_id = t.phenology_id " +
							"WHERE t.id = " + id;
					break;
				case "LOCATIONS":
					qry = "SELECT " +
							" id, " +
							" name as 'Código', " +
							" program_id as 'Programa ID', " +
							" program_name as 'Programa', " +
							" fld_city_name as 'Campo/Comunidad', " +
							" trap_type_id as 'Tipo Trampa ID', " +
							" trap_type_name as 'Tipo Trampa', " +
							" lure_id as 'Atrayente ID', " +
							" lure_name as 'Atrayente', " +
							" problem_id as 'Problema ID', " +
							" problem_name as 'Problema', " +
							" latitude as 'Latitud', " +
							" longitude as 'Longitud', " +
							" table_id as 'Tabla ID', " +
							" status " +
							" FROM locations " +
							" WHERE id = " + id + " AND table_id = " + table_id;
					break;
				default:
					qry = " SELECT * FROM " + tipoTabla + " as t WHERE id = " + id + " ";
					break;
			}


			c = db.rawQuery(qry, null);


		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return c;
	}

	/**
	 * Columns come out in HashSet iteration order, so callers should read them by name. An empty
	 * set leaves " SELECT" with no column list, which SQLite rejects, so the method prints the
	 * error and returns null.
	 */
	public Cursor selectRecordFromID(HashSet<String> campos, String tablename, String id) {


		try {

			SQLiteDatabase db = this.getWritableDatabase();
			String qry = " SELECT ";
			Iterator itr = campos.iterator();

			while (itr.hasNext())
				qry += itr.next() + ",";


			// substring drops the comma after the last column.
			return db.rawQuery(qry.substring(0, qry.length() - 1) + " FROM " + tablename + " WHERE id = " + id, null);

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns all columns of Constants.table1 rows with the given status.
	 */
	public Cursor selectClavesPorStatus(int status) {
		Cursor c = null;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			c = db.rawQuery("SELECT t.* " +
					" FROM " + Constants.table1 + " t " +
					" WHERE t.status = " + status, null);

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return c;
	}

	/**
	 * fecha is bound as an argument while id_campo is compared unquoted against the column named
	 * by fldId.
	 */
	public Cursor getIDFechaCampo(String fecha, String id_campo) {
		Cursor c = null;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			c = db.rawQuery("SELECT id from " + Constants.table1 + " WHERE fecha = ? AND " + fldId + " = " + id_campo, new String[]{String.valueOf(fecha)});

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return c;
	}

	/**
	 * Returns at most one id: the highest-id row of Constants.table1 for that date, orden_id and
	 * status.
	 */
	public Cursor getIDFechaCampo(String fecha, String id_campo, String status) {
		Cursor c = null;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			c = db.rawQuery("SELECT id from " + Constants.table1 + " WHERE fecha = ? AND orden_id = " + id_campo + " AND status = " + status + " ORDER BY 1 DESC LIMIT 1 ", new String[]{String.valueOf(fecha)});

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return c;
	}

	/**
	 * Same lookup as the three-argument version against the table named by tableTemp.
	 */
	public Cursor getIDFechaCampo(String tableTemp, String fecha, String id_campo, String status) {
		Cursor c = null;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			c = db.rawQuery("SELECT id from " + tableTemp + " WHERE fecha = ? AND orden_id = " + id_campo + " AND status = " + status + " ORDER BY 1 DESC LIMIT 1 ", new String[]{String.valueOf(fecha)});

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return c;
	}

	/**
	 * Keeps rows whose fecha falls between Constants.numeroDeDiasAtras days ago and today, by
	 * SQLite's UTC DATE('now'); with 7, today and the seven days before qualify. fecha must be in
	 * a form DATE() parses, such as yyyy-MM-dd, or DATE returns NULL and the row is excluded. Only
	 * the newest matching id is returned.
	 */
	public Cursor getLastRecordForUbicacionId(String ubicacion_id, String status) {
		Cursor c = null;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			c = db.rawQuery(
					" SELECT id " +
							"FROM " + Constants.table1 + "  " +
							"WHERE orden_id = " + ubicacion_id + "  " +
							"AND DATE(fecha) >= DATE('now', '-" + Constants.numeroDeDiasAtras + " day') " +
							" AND " + Constants.nomStatus + " = " + status + " " +
							" ORDER BY 1 DESC LIMIT 1 ", null);

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return c;
	}

	public Cursor getIDDetalleVerif(String id_campo, Map<String, String> additionalParams) {
		String qry = "";
		Cursor c = null;
		try {
			// bitacora_id is the only bound placeholder, filled from id_campo.
			qry = " SELECT id from " + Constants.table2 + " WHERE bitacora_id = ? ";

			SQLiteDatabase db = this.getWritableDatabase();

			// The extra filters are appended after the bound bitacora_id placeholder. Their values
			// are escaped literals, so the single bound argument still lines up.
			qry = qry + getFiltrosFromMap(additionalParams);

			c = db.rawQuery(qry, new String[]{String.valueOf(id_campo)});

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return c;
	}

	/**
	 * Takes the key column for the table from Constants.mapCatalogosID, using "id" when the map
	 * has no entry. Name matching ignores case and surrounding spaces on both sides. No match
	 * gives "" and an SQLite error gives "-1"; a null valor throws NullPointerException out of the
	 * method because only SQLiteException is caught.
	 */
	public String getIDPorValor(String tabla, String valor) {
		String resp = "";
		try {

			String pkField = "id";

			SQLiteDatabase db = this.getWritableDatabase();
			try {
				pkField = Constants.mapCatalogosID.get(tabla);
			} catch (Exception e) {

			}

			if (pkField == null)
				pkField = "id";

			// LIMIT 1 makes the do-while below read at most one row.
			Cursor c = db.rawQuery("SELECT " + pkField + " FROM " + tabla + " WHERE lower(trim(name)) = ? LIMIT 1 ", new String[]{valor.toLowerCase().trim()});
			if (c.moveToFirst()) {
				do {
					resp = c.getString(0);
				} while (c.moveToNext());
			} else {
				resp = "";
			}
			c.close();
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			resp = "-1";
		}
		return resp;
	}

	/**
	 * Same matching as the two-argument form but on the column named by campo_nombre, and the key
	 * column is always id.
	 */
	public String getIDPorValor(String tabla, String valor, String campo_nombre) {
		String resp = "";
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT id from " + tabla
					+ " WHERE lower(trim(" + campo_nombre + ")) = lower(trim(?))"
					+ " LIMIT 1 ", new String[]{valor.toLowerCase().trim()});
			if (c.moveToFirst()) {
				do {
					resp = c.getString(0);
				} while (c.moveToNext());
			} else {
				resp = "";
			}
			c.close();
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			resp = "-1";
		}
		return resp;
	}

	/**
	 * Exact, case-sensitive name comparison; the returned Cursor sits before its first row and the
	 * database stays open for it.
	 */
	public Cursor getCursorByName(String tabla, String valor, String valorPregunta) {

		try {

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT " + valorPregunta + " from " + tabla
					+ " WHERE name = ? "
					+ " LIMIT 1 ", new String[]{String.valueOf(valor)});

			return c;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the name of the row with that id, "" when there is none and "-1" on an SQLite error;
	 * both the cursor and the database are closed.
	 */
	public String getValorPorID(String tabla, String id) {
		String resp = "";
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT name from " + tabla
					+ " WHERE id = " + id + " "
					+ " LIMIT 1 ", null);
			if (c.moveToFirst()) {
				do {
					resp = c.getString(0);
				} while (c.moveToNext());
			} else {
				resp = "";
			}
			c.close();
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			resp = "-1";
		}
		return resp;
	}

	/**
	 * Same lookup returning the column named by campo_nombre instead of name.
	 */
	public String getValorPorID(String tabla, String id, String campo_nombre) {
		String resp = "";
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT " + campo_nombre + " from " + tabla
					+ " WHERE id = " + id + " "
					+ " LIMIT 1 ", null);
			if (c.moveToFirst()) {
				do {
					resp = c.getString(0);
				} while (c.moveToNext());
			} else {
				resp = "";
			}
			c.close();
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			resp = "-1";
		}
		return resp;
	}

	/**
	 * Follows the production unit's empresa_id to cat_empresas and returns that company's name,
	 * with the same "" and "-1" results as getValorPorID.
	 */
	public String getEmpresaFromUP(String unidad_productiva_id) {
		String resp = "";
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT cat_empresas.name FROM cat_empresas " +
					" INNER JOIN cat_unidad_produccion ON cat_unidad_produccion.empresa_id = cat_empresas.id " +
					" WHERE cat_unidad_produccion.id = " + unidad_productiva_id
					+ " LIMIT 1 ", null);
			if (c.moveToFirst()) {
				do {
					resp = c.getString(0);
				} while (c.moveToNext());
			} else {
				resp = "";
			}
			c.close();
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			resp = "-1";
		}
		return resp;
	}

	/**
	 * Runs any single statement through execSQL, which returns no rows, so this is for writes and
	 * DDL; true means no SQLiteException was raised.
	 */
	public boolean execute(String query) {

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			bd.execSQL(query);
			bd.close();
			return true;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			return false;
		}

	}

	/**
	 * Same query as selectFromTabla: id and name of the named table sorted by name.
	 */
	public Cursor selectFromTable(String campos) {
		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery("SELECT id, name" + " from " + campos + " order by 2", null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	/**
	 * The argument is a cultivo id, not a column list; returns that crop's varieties sorted by
	 * name.
	 */
	public Cursor getVariedades(String campos) {
		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery("SELECT id, name" + " from variedades WHERE cultivo_id = " + campos + " order by 2", null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	/**
	 * tipo is used as the table name to list.
	 */
	public Cursor getQuimicos(String tipo) {
		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery("SELECT id,name from " + tipo + " order by 2", null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	/**
	 * CAT_MODULOS_NUEVA (matched after upper-casing) gets a label built as "punto - name", ordered
	 * by punto and then the label, plus status; any other table returns id and name, skipping rows
	 * with a null name.
	 */
	public Cursor selectFromTable(String tabla, boolean conPunto) {
		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			switch (tabla.toUpperCase()) {
				case "CAT_MODULOS_NUEVA":
					qry = "SELECT id, punto || ' - ' || name as name, status FROM " + tabla + " ORDER BY punto,2 ";
					break;
				default:
					qry = "SELECT id, name from " + tabla + " WHERE name IS NOT NULL order by 2";
					break;
			}

			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	/**
	 * actions and phenology key their rows on action_id and phenology_id (see
	 * getCreateQryCatalogos), so those columns are aliased to id for uniform reading;
	 * "description" on actions gives "SELECT action_id as id, description FROM actions".
	 */
	public Cursor selectFromTable(String tabla, String campos) {
		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			switch (tabla.toUpperCase()) {
				case "ACTIONS":
					qry = "SELECT action_id as id, " + campos + " FROM " + tabla;
					break;
				case "PHENOLOGY":
					qry = "SELECT phenology_id as id, " + campos + " FROM " + tabla;
					break;
				default:
					qry = "SELECT " + campos + " FROM " + tabla;
					break;
			}

			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	/**
	 * WHERE 1 = 1 lets the optional status filter start with AND. The result is a one-row Cursor
	 * with a Cuenta column.
	 */
	public Cursor getCountFromTable(String campos, boolean only_active) {

		String qryAux = "";

		if (only_active) {
			qryAux = " AND status = 1 ";
		}
		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery("SELECT COUNT(1) AS Cuenta FROM " + campos + " WHERE 1 = 1 " + qryAux, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	/**
	 * Builds a rectangle around the point by turning a distance in meters into degrees with 111000
	 * meters per degree; a 111 m distance gives 0.001 degrees, so latitude 20.5 matches 20.499 to
	 * 20.501. The same divisor is used for longitude, whose degrees cover fewer meters away from
	 * the equator.
	 */
	public Cursor getNearlyPoints(Double latitud, Double longitud) {

		Double metersToDegree = 111000.0;

		Double latitudRange = Constants.distLat / metersToDegree;
		Double longitudRange = Constants.distLon / metersToDegree;

		String tabla = Constants.cat_ubicaciones_name;

		Cursor c = null;
		try {
			SQLiteDatabase bd = this.getWritableDatabase();


			c = bd.rawQuery(
					"SELECT " + Constants.fld_ubicacion_id + ", folio, longitud, latitud FROM " + tabla + " "
							+ "WHERE  longitud BETWEEN (" + longitud + " - " + longitudRange + " ) AND (" + longitud + " + " + longitudRange + " )  "
							+ "AND  latitud BETWEEN (" + latitud + " - " + latitudRange + " ) AND (" + latitud + " + " + latitudRange + " ) "

					, null);

		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	/**
	 * Same bounding box, but returns id and table_id and leaves out locations that already have a
	 * Constants.table1 row with status 1 or 2 dated today. Today is the device's local date as
	 * yyyy-MM-dd, compared as exact text with fecha, and locations are matched on the combined
	 * "id-table_id" string.
	 */
	public Cursor getNearlyPoints(Double latitud, Double longitud, boolean orden) {

		Double metersToDegree = 111000.0;

		Double latitudRange = Constants.distLat / metersToDegree;
		Double longitudRange = Constants.distLon / metersToDegree;

		String tabla = Constants.cat_ubicaciones_name;

		Cursor c = null;
		try {
			SQLiteDatabase bd = this.getWritableDatabase();

			c = bd.rawQuery(
					"SELECT " + "id, folio, longitud, latitud, table_id FROM " + tabla + " "
							+ "WHERE  longitud BETWEEN (" + longitud + " - " + longitudRange + " ) AND (" + longitud + " + " + longitudRange + " )  "
							+ "AND  latitud BETWEEN (" + latitud + " - " + latitudRange + " ) AND (" + latitud + " + " + latitudRange + " ) "
							+ " AND id || '-' || table_id NOT IN ( SELECT DISTINCT location_id || '-' || table_id FROM  " + Constants.table1 + " WHERE  fecha = '" + DateFormat.format("yyyy-MM-dd", new Date()).toString() + "'  AND status BETWEEN 1 AND 2) "
					, null);

		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	/**
	 * null or empty campos select every column. filtro is appended after WHERE 1 = 1, so it must
	 * be empty or begin with AND or OR; a null filtro becomes the text "null", SQLite rejects it
	 * and the Cursor is null.
	 */
	public Cursor SelectFromTabla(String tabla, String campos, String filtro) {
		String qry = "";

		Cursor c = null;

		if (campos == null || campos.compareTo("") == 0)
			campos = "*";

		qry = "SELECT " + campos + " FROM " + tabla + " WHERE 1 = 1 " + filtro;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	/**
	 * Same as the three-argument version; orden is appended as an ORDER BY only when it is not
	 * null.
	 */
	public Cursor SelectFromTabla(String tabla, String campos, String filtro, String orden) {
		String qry = "";

		Cursor c = null;

		if (campos == null || campos.compareTo("") == 0)
			campos = "*";

		qry = "SELECT " + campos + " FROM " + tabla + " WHERE 1 = 1 " + filtro;

		if (orden != null) {
			qry += " ORDER BY  " + orden;
		}

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return (c);
	}

	public Cursor getColumns() {
		Cursor c = null;
		String qry = " PRAGMA table_info('" + Constants.table1 + "')";

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return c;
	}

	public Cursor getCountDetalle(String id_campo, Map<String, String> additionalParams) {
		// id_campo is inserted unquoted, while the extra filters are quoted by getFiltrosFromMap.
		String qry = "SELECT count(1) FROM " + Constants.table2 + " WHERE bitacora_id = " + id_campo;
		Cursor c = null;
		int numAdditional = additionalParams.size();
		// An empty map adds no filter, so only bitacora_id restricts the count.
		if (numAdditional > 0) {
			qry += getFiltrosFromMap(additionalParams);
		}

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return c;
	}


	public Cursor getColumns(String tabla) {
		Cursor c = null;
		String qry = " PRAGMA table_info('" + tabla + "')";

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Joins the column names as " name," pieces and then removes the last comma; columns id and
	 * name give " id, name". A table with no columns, or an unknown one, gives "".
	 */
	public String getColumns(String tabla, boolean asString) {
		String columnNames = "";
		Cursor c = null;
		String qry = " PRAGMA table_info('" + tabla + "')";

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);
			if (c.moveToFirst()) {
				do {
					columnNames += " " + c.getString(c.getColumnIndex("name")) + ",";
				} while (c.moveToNext());

				columnNames = columnNames.substring(0, columnNames.length() - 1);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return columnNames;
	}

	/**
	 * Runs the caller's SELECT text unchanged.
	 */
	public Cursor getCursorFromQuery(String qry) {
		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Lists user tables from sqlite_master, leaving out the table Android adds for locale metadata
	 * and the one SQLite uses for AUTOINCREMENT counters; the constant 1 is just a first column.
	 */
	public Cursor getTablesFromDatabase() {
		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery("SELECT 1, name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * Each requested name becomes a substring LIKE test and the tests are ORed, so {"visitas"}
	 * matches every table whose name contains "visitas". An empty set adds no filter and lists all
	 * user tables.
	 */
	public Cursor getTablesFromDatabase(HashSet<String> nombreTablas) {
		Cursor c = null;

		try {
			String filtroTablas = "(";
			SQLiteDatabase bd = this.getWritableDatabase();
			String qry = "SELECT 1, name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata', 'sqlite_sequence') ";
			Iterator itrTablas = nombreTablas.iterator();
			while (itrTablas.hasNext()) {
				filtroTablas += "name LIKE '%" + itrTablas.next() + "%' OR ";
			}

			if (!(nombreTablas.isEmpty())) {
				// Cutting three characters removes "OR " and leaves the space before the closing
				// parenthesis.
				filtroTablas = filtroTablas.substring(0, filtroTablas.length() - 3) + ")";
				qry += " AND " + filtroTablas;
			}

			qry += "ORDER BY name";
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return c;
	}


	/**
	 * Checkpoints for one production unit type, sorted by name.
	 */
	public Cursor getPuntosVerificacion(String tipo_up_id) {
		String qry = "SELECT id, name as Nombre FROM cat_puntos_verif WHERE tipo_up_id = " + tipo_up_id + " ORDER BY name ";

		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Verifications belonging to one checkpoint, sorted by name.
	 */
	public Cursor getVerificaciones(String punto_verif_id) {
		String qry = "SELECT id, name FROM cat_verificaciones WHERE punto_verif_id = " + punto_verif_id + " ORDER BY name ";

		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Labels each verification "punto - name" and sorts by punto, then label.
	 */
	public Cursor getVerificacionesPorModuloYTipo(String modulo_id, String tipo_cuestion_id) {
		String qry = "SELECT id, punto || ' - ' || name  as name FROM cat_verificaciones_nueva WHERE modulo_id = " + modulo_id + " AND tipo_cuestion_id = " + tipo_cuestion_id + " ORDER BY punto ASC, 2";

		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Observations for one verification, with the observacion text exposed as Nombre.
	 */
	public Cursor getObservaciones(String verificacion_id) {
		String qry = "SELECT id, observacion as Nombre FROM cat_observaciones WHERE verificacion_id = " + verificacion_id + " ORDER BY name ";

		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Every row of a catalogue table, unsorted, with name exposed as Nombre.
	 */
	public Cursor getCursorCatalogo(String nombreTabla) {
		String qry = "SELECT id, name as Nombre FROM " + nombreTabla;

		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * opcion is the aggregate to apply to fecha, such as MIN or MAX. An aggregate without GROUP BY
	 * always returns one row, so an empty table gives a null value from getString(0). The do-while
	 * returns on the first row.
	 */
	public String getDateLimit(String opcion) {
		String qry = "SELECT " + opcion + "(fecha) as Fecha FROM " + Constants.table1;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			Cursor c = bd.rawQuery(qry, null);
			if (c.moveToFirst()) {
				do {
					return c.getString(0);
				} while (c.moveToNext());
			} else {
				return new SimpleDateFormat("yyyy-MM-dd")
						.format(java.text.DateFormat.getDateTimeInstance()
								.format(Calendar.getInstance().getTime())).toString();
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}


	}


	/**
	 * Turns each entry into " AND column = 'value' ": values are quoted by sqlEscapeString, which
	 * doubles inner single quotes, while column names are inserted as written. {"status": "1"}
	 * gives " AND status = '1' ", a null value becomes 'null', and an empty map gives "".
	 */
	public String getFiltrosFromMap(Map<String, String> mapa) {
		String filtrosQry = "";

		int numFilters = mapa.size();
		if (numFilters > 0) {
			Set<String> columns = mapa.keySet();
			for (String column : columns) {
				filtrosQry += " AND " + column + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(mapa.get(column))) + " ";
			}
		}

		return filtrosQry;
	}

	/**
	 * Lists the details of one visit with tipo_observacion_id 2, with module and verification
	 * names; each INNER JOIN, including the one on the visit's production unit, drops rows whose
	 * reference has no match.
	 */
	public Cursor getDetallesFromVisita(String id) {
		String qry = "SELECT VD.fechaHora as Fecha," +
				"CM.name as 'Módulo'," +
				"CV.name as 'Verificación'," +
				"CASE WHEN VD.tipo_observacion_id = 1 THEN 'OK' ELSE VD.observacion END as 'Observación', " +
				"CASE WHEN VD.tipo_observacion_id = 1 THEN 'N/A' ELSE VD.recomendacion END as 'Recomendación'  " +
				"FROM " + Constants.table1 + " AS V " +
				"INNER JOIN " + Constants.table2 + " AS VD ON VD.orden_id = V.id " +
				"INNER JOIN cat_verificaciones_nueva AS CV ON VD.verificacion_id = CV.id " +
				"INNER JOIN cat_unidad_produccion AS CUP ON V.unidad_produccion_id = CUP.id " +
				"INNER JOIN cat_modulos_nueva AS CM ON VD.modulo_id = CM.id " +
				"WHERE V.id = " + id + " AND VD.tipo_observacion_id = 2 ";

		Cursor c = null;

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * There is no try block here, so an SQLiteException reaches the caller; cursor and database
	 * are closed after reading the single count.
	 */
	public int getNumRegistrosPorStatus(String tabla, int status) {
		int numero = 0;
		SQLiteDatabase db;
		Cursor c = null;

		String qry = "SELECT COUNT(1) FROM " + tabla +
				" AS t " +
				" Where t.status = " + String.valueOf(status);

		db = getReadableDatabase();
		c = db.rawQuery(qry, null);
		if (c.moveToFirst()) {
			numero = c.getInt(0);
		}
		c.close();
		db.close();

		return numero;
	}

	/**
	 * Builds a catalogue CREATE statement; PHENOLOGY and ACTIONS get their own key and text
	 * columns, and every other table gets id and name. IF NOT EXISTS makes repeated calls
	 * harmless.
	 */
	public String getCreateQryCatalogos(String tabla) {
		String q = " CREATE TABLE IF NOT EXISTS " + tabla + " ( ";

		switch (tabla.toUpperCase()) {
			case "PHENOLOGY":
				q += "phenology_id integer primary key, description text,order_by int,status int";
				break;
			case "ACTIONS":
				q += "action_id integer primary key, description text,order_by int,status int";
				break;
			default:
				q += "id integer primary key, name text,order_by int,status int";
				break;
		}

		q += ")";

		return q;
	}

	/**
	 * All detail rows in Constants.table2 belonging to one bitacora_id.
	 */
	public Cursor getAllDetallesWithMainId(String id_main) {
		Cursor c = null;
		String qry = " SELECT * FROM " + Constants.table2 + " WHERE bitacora_id = " + id_main;

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * Counts rows whose fld_main equals mainId, optionally also matching status; the result stays
	 * -1 when the query fails.
	 */
	public int getCountDetallesWithMainId(String table, String fld_main, String mainId, String status) {
		int cuenta = -1;
		Cursor c = null;
		String qry = " SELECT count(1) as cuenta FROM " + table + " WHERE " + fld_main + " = " + mainId;

		if (status != null) {
			qry += " AND status = " + status;
		}

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);
			if (c.moveToFirst()) {
				cuenta = c.getInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return cuenta;
	}

	/**
	 * When status is true only rows with status 1 are returned; false returns every row for the
	 * parent.
	 */
	public Cursor getAllDetallesWithMainId(String table, String id_main, String fld_main, boolean status) {
		Cursor c = null;
		String qry = " SELECT * FROM " + table + " WHERE " + fld_main + " = " + id_main;

		if (status) {
			qry += " AND status = 1 ";
		}

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * The status text is always appended; a null status produces "status = null", which matches no
	 * rows in SQL.
	 */
	public Cursor getAllDetallesWithMainId(String table, String id_main, String fld_main, String status) {
		Cursor c = null;
		String qry = " SELECT * FROM " + table + " WHERE " + fld_main + " = " + id_main;

		qry += " AND status = " + status;


		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * Every column of the row with the given id in any table.
	 */
	public Cursor getWithId(String table, String id_main) {
		Cursor c = null;
		String qry = " SELECT * FROM " + table + " WHERE id = " + id_main;

		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * Reads the count by its cuenta alias; an SQLite error leaves the result at 0.
	 */
	public int getCuentaDetallesFromMain(String id_main) {
		int numero = 0;

		String qry = "SELECT count(1) as cuenta FROM " + Constants.table2 +
				" WHERE bitacora_id = " + id_main;

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			Cursor c = bd.rawQuery(qry, null);
			if (c.moveToFirst())
				numero = c.getInt(c.getColumnIndex("cuenta"));
			c.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return numero;
	}

	/**
	 * Builds "UPDATE t SET a = 'x', b = 'y' WHERE 1 = 1 AND k = 'v'" with every value quoted by
	 * sqlEscapeString. An empty whereFilters updates every row, and an empty camposToSet leaves
	 * "SET" with nothing after it, which fails and returns false. true only means execSQL did not
	 * throw, even if no row matched.
	 */
	public boolean updateFromMap(String table, Map<String, String> camposToSet, Map<String, String> whereFilters) {
		boolean okSucess = true;
		try {
			SQLiteDatabase bd = this.getWritableDatabase();
			String qry = "UPDATE " + table + " SET ";
			Set<String> columns = camposToSet.keySet();

			for (String column : columns) {
				qry += " " + column + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(camposToSet.get(column))) + ",";
			}
			// Removes the comma after the last assignment.
			qry = qry.substring(0, qry.length() - 1);
			qry += " WHERE 1 = 1 ";

			columns = whereFilters.keySet();
			for (String column : columns) {
				qry += " AND " + column + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(whereFilters.get(column))) + " ";
			}
			bd.execSQL(qry);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return okSucess;
	}


	/**
	 * Same query as getWithId, opened through the readable database.
	 */
	public Cursor getAllWithId(String tabla, String id) {
		Cursor c = null;

		String qry = "SELECT * FROM " + tabla + " WHERE id = " + id;

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Returns the named column from the first row matching all filters, or "" when none match.
	 * Filter values are quoted with sqlEscapeString. No exception is caught here.
	 */
	public String getColumnValueFromTable(String table, String column, Map<String, String> filters) {
		String resp = "";
		Cursor c = null;

		String qry = " SELECT " + column + " FROM " + table + " WHERE 1 = 1 ";
		Set<String> keys = filters.keySet();

		for (String key : keys) {
			qry += " AND " + key + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(filters.get(key)));
		}
		SQLiteDatabase bd = this.getReadableDatabase();
		c = bd.rawQuery(qry, null);

		if (c.moveToFirst()) {
			resp = c.getString(c.getColumnIndex(column));
		}
		c.close();
		return resp;
	}

	/**
	 * A follow-up is open when its fecha_final is NULL or empty. The Cursor is returned already
	 * positioned on its first row; when there are no rows it is closed and null is returned.
	 */
	public Cursor checkSeguimiento(String up_id) {
		Cursor c;

		try {

			String qry = " SELECT vdh.id, vdh.fecha_inicio as 'Fecha Inicio', cm.name as 'Módulo', cv.punto as 'Punto', vdh.observacion as 'Observación', vdh.recomendacion as 'Recomendación' FROM visitas_detalle_historial vdh INNER JOIN cat_verificaciones_nueva cv ON vdh.verificacion_id = cv.id INNER JOIN cat_modulos_nueva cm ON cv.modulo_id = cm.id " +
					"WHERE vdh.up_id = " + up_id + " AND (vdh.fecha_final IS NULL OR vdh.fecha_final = '' OR vdh.fecha_final = null) ";

			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);

			if (c.moveToFirst())
				return c;
			c.close();


		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	/**
	 * Same open-follow-up filter as checkSeguimiento, returning only verification id, observation
	 * and recommendation, positioned on the first row, or null when empty.
	 */
	public Cursor getSeguimiento(String up_id) {
		Cursor c;

		try {

			String qry = " SELECT vdh.verificacion_id, vdh.observacion, vdh.recomendacion FROM visitas_detalle_historial vdh WHERE vdh.up_id = " + up_id + " AND (vdh.fecha_final IS NULL OR vdh.fecha_final = '' OR vdh.fecha_final = null) ";

			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);

			if (c.moveToFirst())
				return c;
			c.close();


		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}


	/**
	 * Reads estatus_caso_id of the location whose Constants.fld_ubicacion_id equals id; 0 when
	 * there is no row or the query fails.
	 */
	public int getStatusForCaso(String id) {
		int status = 0;
		String qry = "SELECT " +
				"estatus_caso_id AS estatus " +
				"FROM " + Constants.cat_ubicaciones_name + " " +
				"WHERE " + Constants.fld_ubicacion_id + " = " + id;

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			Cursor c = bd.rawQuery(qry, null);
			if (c.moveToFirst()) {
				status = c.getInt(c.getColumnIndex("estatus"));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return 0;
		}

		return status;
	}

	/**
	 * Matches the row by id and only when its status is above 1; the Cursor is on its first row,
	 * or null when nothing qualifies.
	 */
	public Cursor getInfoCasoFromTable(String id, String table) {
		String qry;
		Cursor c;

		qry = "SELECT * FROM " + table + " WHERE id = " + id + " AND status > 1 ";

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);

			if (c.moveToFirst())
				return c;
			c.close();


		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	/**
	 * Same as getInfoCasoFromTable but matches on bitacora_id, so several rows can come back.
	 */
	public Cursor getInfoCasoFromTable2(String id, String table) {
		String qry;
		Cursor c;

		qry = "SELECT * FROM " + table + " WHERE bitacora_id = " + id + " AND status > 1 ";

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);

			if (c.moveToFirst())
				return c;
			c.close();


		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	/**
	 * Returns detail rows whose foreign key points to the given main row and whose status is at
	 * least 1, on the first row, or null when there are none.
	 */
	public Cursor getInfoCasoFromDetallesTable(String id, String mainTable, String detailTable, String mainTableFk) {
		String qry;
		Cursor c;

		qry = "SELECT " + detailTable + ".* FROM " + detailTable + " INNER JOIN " + mainTable + " on " + detailTable + "." + mainTableFk + " = " + mainTable + ".id  WHERE " + mainTable + ".id = " + id + " AND " + detailTable + ".status >= 1 ";

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);

			if (c.moveToFirst())
				return c;
			c.close();


		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	/**
	 * The table name is matched exactly and case-sensitively. resumen_estacion scales the mean
	 * plant count by 10000 for plantas_ha, so 3.5 gives 35000. For resumen_estacion_cosecha,
	 * area_cosechar multiplies that per-hectare figure by mean healthy organs and mean seeds: 2
	 * plants, 4 organs and 10 seeds give 20000 × 4 × 10 = 800000.
	 */
	public Cursor getResumenFromDetalles(String tabla, String key, String id) {
		String qry;
		Cursor c;

		switch (tabla) {
			case "detalles_evaluacion_tecnica":
				qry = "SELECT " +
						" AVG(altura) as prom_altura," +
						" AVG(nudos) as prom_nudos," +
						" AVG(hojas) as prom_hojas," +
						" AVG(ramas) as prom_ramas" +
						" FROM  " + tabla + " WHERE  " + key + " = " + id;
				break;
			case "detalles_estimacion_cosecha":
				qry = "SELECT " +
						" AVG(altura_planta) as prom_altura, " +
						" AVG(altura_insercion) as prom_altura_insercion, " +
						" AVG(num_nudos) as prom_nudos, " +
						" AVG(num_ramas) as prom_ramas, " +
						" AVG(num_of_sanos) as prom_or_frutales_sanos, " +
						" AVG(num_of_danados) as prom_or_frutales_danados, " +
						" AVG(num_of_totales) as prom_or_frutales, " +
						" AVG(num_of_semilla) as prom_organos_semilla " +
						" FROM " +
						tabla + " WHERE " + key + " = " + id;
				break;
			case "resumen_estacion":
				qry = "SELECT " +
						" AVG(re.num_plantas) AS prom_plantas," +
						" (AVG(re.num_plantas) * 10000) as plantas_ha," +
						" AVG(re.prom_altura) AS prom_altura," +
						" AVG(re.prom_nudos) AS prom_nudos," +
						" AVG(re.prom_hojas) AS prom_hojas," +
						" AVG(re.prom_ramas) AS prom_ramas," +
						" AVG(re.prom_atipicas) AS prom_atipicas," +
						" AVG(re.prom_enfermas) AS prom_enfermas," +
						" AVG(re.prom_arvenses) AS prom_arvenses," +
						" AVG(re.prom_hembras_lp) AS prom_hembras_lp," +
						" AVG(re.prom_hembras_er) AS prom_hembras_er," +
						" AVG(re.prom_machos_lp) AS prom_machos_lp," +
						" AVG(re.prom_polinizadas) AS prom_polinizadas " +
						"  FROM         evaluacion_tecnica et    " +
						"INNER JOIN        resumen_estacion re ON et.id = re.evaluacion_tecnica_id    " +
						"WHERE re.evaluacion_tecnica_id = " + id + " GROUP BY  re.evaluacion_tecnica_id";
				break;
			case "resumen_estacion_cosecha":
				qry = "SELECT " +
						" AVG(rec.num_plantas) as prom_plantas, " +
						" AVG(rec.num_plantas_productivas) as prom_p_productivas, " +
						" AVG(rec.num_plantas_improductivas) as prom_p_improductivas, " +
						" AVG(rec.num_plantas_acamadas) as prom_acamadas, " +
						" AVG(dec.altura_planta) as prom_altura, " +
						" AVG(dec.altura_insercion) as prom_altura_insercion, " +
						" AVG(dec.num_ramas) as prom_ramas, " +
						" AVG(dec.num_nudos) as prom_nudos, " +
						" AVG(dec.num_of_sanos) as prom_or_frutales_sanos, " +
						" AVG(dec.num_of_danados) as prom_or_frutales_danados, " +
						" AVG(dec.num_of_totales) as prom_or_frutales, " +
						" AVG(dec.num_of_semilla) as prom_organos_semilla, " +
						" (AVG(rec.num_plantas_productivas) * 10000) as plantas_ha, " +
						" (AVG(rec.num_plantas_productivas) * 10000) *  AVG(dec.num_of_sanos) * AVG(dec.num_of_semilla) as area_cosechar " +
						"  FROM         resumen_estacion_cosecha rec    " +
						"INNER JOIN        detalles_estimacion_cosecha dec ON rec.id = dec.resumen_estacion_cosecha_id    " +
						"WHERE rec.estimacion_cosecha_id = " + id + " GROUP BY  dec.estimacion_cosecha_id";
				break;

			default:
				// Any other table name leaves an empty query string.
				qry = "";
				break;
		}

		try {
			SQLiteDatabase bd = this.getReadableDatabase();
			c = bd.rawQuery(qry, null);

			if (c.moveToFirst())
				return c;
			c.close();


		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	/**
	 * ids is a comma-separated list placed inside IN (...), such as "3,7,9". true when at least
	 * one row changed.
	 */
	public boolean updateStatusWithIds(String table, String status, String ids) {
		boolean result = false;

		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues campos = new ContentValues();
			campos.put("status", status);

			String qWhere = " id IN (" + ids + ")";
			int ok = db.update(table, campos, qWhere, null);
			db.close();
			result = (ok >= 1);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Only options linked through a relation row with status 1 are returned; the Cursor sits on
	 * its first row, or null is returned when there are none.
	 */
	public Cursor getOpcionesPorPregunta(String pregunta_id) {
		Cursor cursor;
		String qry =
				"SELECT " +
						" opciones.id, " +
						" opciones.name " +
						" FROM opciones " +
						"INNER JOIN rel_preguntas_opciones ON " +
						" rel_preguntas_opciones.opcion_id = opciones.id " +
						"AND " +
						" rel_preguntas_opciones.status = 1 " +
						" WHERE " +
						" rel_preguntas_opciones.pregunta_id = " + pregunta_id;

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(qry, null);

			if (cursor.moveToFirst())
				return cursor;

		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}


	/**
	 * Counts this survey's rows with status 1 or 2 and adds one, giving the next sequence number:
	 * 4 existing rows give 5. An SQLite error returns -1.
	 */
	public int getCuentaPorEncuesta(String survey_id) {
		int cuenta = 0;

		String qry = "SELECT COUNT(*) AS numero FROM " + Constants.table1 + " WHERE orden_id = " + survey_id + " AND status IN (1,2) ";

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(qry, null);

			if (cursor.moveToFirst()) {
				cuenta = cursor.getInt(cursor.getColumnIndex("numero"));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return -1;
		}


		cuenta++;
		return cuenta;
	}

	/**
	 * Takes the highest secuencial among this log's details with status above 0 and adds one, so a
	 * highest value of 6 gives 7. try-with-resources closes the cursor, while getReadableDatabase
	 * sits outside the try.
	 */
	public int getCuentaPorBitacora(String id) {
		int cuenta = 0;

		String qry = "SELECT MAX(secuencial) AS numero FROM " + Constants.table2 + " WHERE bitacora_id = " + id + " AND status > 0 ";

		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		try (Cursor cursor = sqLiteDatabase.rawQuery(qry, null)) {
			if (cursor.moveToFirst()) {
				cuenta = cursor.getInt(cursor.getColumnIndex("numero"));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return -1;
		}


		cuenta++;
		return cuenta;
	}


	/**
	 * Returns true without touching the database.
	 */
	public boolean updateMainWithDetail(String table) {
		return true;
	}

}
