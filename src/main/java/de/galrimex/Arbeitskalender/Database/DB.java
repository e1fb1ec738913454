package de.galrimex.Arbeitskalender.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.galrimex.Arbeitskalender.Utils.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper for work_calendar.db. onCreate builds the full current schema. onUpgrade ignores the
 * version span except in one step, and adds each table or column only if a probe finds it missing,
 * so it can run repeatedly and on any older file.
 */
public class DB extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "work_calendar.db";
	/**
	 * Raising this number makes the helper call onUpgrade on existing installs. It is also the
	 * target version copyDB passes to onUpgrade.
	 */
	private static final int DATABASE_VERSION = 29;

	// Datenbankobjekt
	private SQLiteDatabase db;
	/**
	 * Kept for AppPreferences in onUpgrade.
	 */
	private Context mCtx = null;

	public DB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mCtx = context;
	}
	
	@Override
	synchronized public void close(){
		// Closes the handle cached in onCreate, if any, before the helper closes its own.
		if(db != null){
			db.close();
		}
		super.close();
	}

	/**
	 * Every statement uses IF NOT EXISTS, so calling this on a database that already holds some
	 * tables creates only the missing ones and leaves existing tables and columns unchanged.
	 */
	@Override
	public void onCreate(SQLiteDatabase mDb) {

		// --- kategorien - Tabelle ---------------------------------------------------------

		String sql = "CREATE TABLE IF NOT EXISTS categories (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"name TEXT NOT NULL," +
				"short_name TEXT," +
				"allday INTEGER DEFAULT 0," +
				"dayplus INTEGER DEFAULT 0," +
				"start LONG," +
				"ende LONG," +
				"geteilt INTEGER DEFAULT 0," +
				"start_get LONG DEFAULT -1," +
				"ende_get LONG DEFAULT -1," +
				"alarm_1 INTEGER DEFAULT -1," +
				"alarm_2 INTEGER DEFAULT -1," +
				"ort TEXT, " +
				"beschreibung TEXT, " +
				"sort INTEGER DEFAULT 1000," +
				"show INTEGER DEFAULT 1," +
				"buchen INTEGER DEFAULT 1," +
				"kat_kalender TEXT," +
				"kat_kalender_konto TEXT," +
				"farbe INTEGER DEFAULT 16777215, " +
				"kat_archiv INTEGER DEFAULT 0," +
				"kat_kalender_synctyp TEXT, " +
				"delete_state INTEGER DEFAULT 0, " +
				"allday_days INTEGER DEFAULT 0, " +
				"weekend_counter INTEGER DEFAULT 0);";

		mDb.execSQL(sql);

		// --- accounts  - Tabelle ---------------------------------------------------------

		sql = "CREATE TABLE IF NOT EXISTS accounts (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"name TEXT NOT NULL," + // printable name
				"account TEXT," + // name des accounts zur zuordnung für sync
				"account_type TEXT," + // typ des accounts
				"calid INTEGER," + // calendar id des calendar provider
				"holiday INTEGER DEFAULT 0," + // wenn > 0 dann wenn aktiv, dann überstunden zeitausgleich
				"selected INTEGER DEFAULT 0," + // wenn aktiv dann 1
				"sync_type TEXT);"; // wie gesynct wird

		mDb.execSQL(sql);

		// --- hours - Tabelle ----------------------------------------------------------

		sql = "CREATE TABLE IF NOT EXISTS hours (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"kategorie_id INTEGER DEFAULT -1, " + // id der durchführenden Kategorie
				"kategorie_name TEXT, " + // name der durchführenden Kategorie
				"aktiv_type INTEGER DEFAULT 0, " + // mode aktive methode (0=normal, 1=zuschlag, 2=extern)
				"normal_aktiv INTEGER DEFAULT 0, " + // checkbox ueberstunden normal aktiv
				"normal_pause_akt INTEGER DEFAULT 0, " + //checkbox pause normal aktiv
				"normal_pause_time INTEGER DEFAULT 0, " + // minuten pause bei normal
				"normal_money_aktiv INTEGER DEFAULT 0, " + // checkbox geld normal aktiv
				"nomral_money_n DOUBLE DEFAULT 0, " + //  minuten normal *60 = in sekunden
				"nomral_money_u DOUBLE DEFAULT 0, " + // minuten überstunden *60 = in sekunden
				"normal_ueber_minute INTEGER DEFAULT 0, " + // wann anfangen tag überstunden bei normal
				"hour INTEGER DEFAULT 0, " + // stunde ak überstunden
				"minute INTEGER DEFAULT 0, " + // minute ak überstunden
				"ext_ueber_wann DOUBLE DEFAULT 0, " + // extern minuten wann überstunden
				"ext_pause_time1 INTEGER DEFAULT 0, " + // extern minuten erste pause
				"ext_pause_time2 INTEGER DEFAULT 0, " + // extern minuten zweite pause
				"ext_pause_wann1 DOUBLE DEFAULT 0, " + // sekunden pause 1 minute
				"ext_pause_wann2 DOUBLE DEFAULT 0, " + // sekunden pause 2 minute
				"ext_pause_wann3 DOUBLE DEFAULT 0, " + // sekunden zusätzliche pause minute
				"standard INTEGER DEFAULT 1, " +	// zähler für standard
				"zuschlag INTEGER DEFAULT 0, " +	// zähler für zuschläge
				"zusatz_zeit INTEGER DEFAULT 0," +
				"delete_state INTEGER DEFAULT 0)";			// markierung zum löschen

		// kategorie_id defaults to -1 until set. On upgrade it is filled by
		// updateZaehlerKategorieIDs.
		mDb.execSQL(sql);

		// --- soll - Tabelle -----------------------------------------------------------

		sql = "CREATE TABLE IF NOT EXISTS soll (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"hours_id INTEGER DEFAULT -1, " + // unique id vom kategorienzähler
				"mode INTEGER DEFAULT -1, " + // 0 = normal, 1 = zeitausgleich
				"soll_1 INTEGER DEFAULT 0, " + 	// soll Januar
				"soll_2 INTEGER DEFAULT 0, " + 	// soll Februar
				"soll_3 INTEGER DEFAULT 0, " + 	// soll März
				"soll_4 INTEGER DEFAULT 0, " + 	// soll April
				"soll_5 INTEGER DEFAULT 0, " + 	// soll Mai
				"soll_6 INTEGER DEFAULT 0, " + 	// soll Juni
				"soll_7 INTEGER DEFAULT 0, " + 	// soll Juli
				"soll_8 INTEGER DEFAULT 0, " + 	// soll August
				"soll_9 INTEGER DEFAULT 0, " + 	// soll September
				"soll_10 INTEGER DEFAULT 0, " + 	// soll Oktober
				"soll_11 INTEGER DEFAULT 0, " + 	// soll November
				"soll_12 INTEGER DEFAULT 0, " + 	// soll Dezember
				"soll_min_1 INTEGER DEFAULT 0, " + 	// soll minuten Januar
				"soll_min_2 INTEGER DEFAULT 0, " + 	// soll minuten Februar
				"soll_min_3 INTEGER DEFAULT 0, " + 	// soll minuten März
				"soll_min_4 INTEGER DEFAULT 0, " + 	// soll minuten April
				"soll_min_5 INTEGER DEFAULT 0, " + 	// soll minuten Mai
				"soll_min_6 INTEGER DEFAULT 0, " + 	// soll minuten Juni
				"soll_min_7 INTEGER DEFAULT 0, " + 	// soll minuten Juli
				"soll_min_8 INTEGER DEFAULT 0, " + 	// soll minuten August
				"soll_min_9 INTEGER DEFAULT 0, " + 	// soll minuten September
				"soll_min_10 INTEGER DEFAULT 0, " + 	// soll minuten Oktober
				"soll_min_11 INTEGER DEFAULT 0, " + 	// soll minuten November
				"soll_min_12 INTEGER DEFAULT 0, " + 	// soll minuten Dezember
				"soll_jahr INTEGER DEFAULT 2015)"; 	// jahr des soll

		mDb.execSQL(sql);

		// --- intervall - Tabelle ---------------------------------------------------------

		sql = "CREATE TABLE IF NOT EXISTS intervall (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"category_id TEXT, " +
				"title TEXT, " +
				"days INTEGER DEFAULT 0, " +
				"delete_state INTEGER DEFAULT 0);";

		mDb.execSQL(sql);

		// --- notes - Tabelle ---------------------------------------------------------

		// tabelle zum verbinden von notizen zu event
		sql = "CREATE TABLE IF NOT EXISTS notes (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"eventid LONG NOT NULL," + // kalender eventid
				"dateadd LONG," + // datum der Hinzuguefügung
				"text TEXT);"; // das ist unsere notiz die verknpft wird

		// The notes key column is named id, not _id as in the other tables.
		mDb.execSQL(sql);

		// --- uebertrag - Tabelle -------------------------------------------------------

		// tabelle für die übertragenen zeiten
		sql = "CREATE TABLE IF NOT EXISTS uebertrag (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"date LONG DEFAULT -1, " + // übertragungsdatum
				"mode INTEGER DEFAULT -1, " + // 0 = überstunden, 1 = zeitausgleich
				"time_std INTEGER DEFAULT 0, " + // übertragungsstunden
				"time_min INTEGER DEFAULT 0)"; // übertragungsminuten

		mDb.execSQL(sql);

		// --- alarm - Tabelle -------------------------------------------------------

		// tabelle für die standard alarm zeiten von Kategorien
		sql = "CREATE TABLE IF NOT EXISTS alarm ( _id INTEGER PRIMARY KEY AUTOINCREMENT, kategorie_id LONG DEFAULT -1, alarm_1 LONG DEFAULT -1, alarm_2 LONG DEFAULT -1)";

		mDb.execSQL(sql);

		// ---- suggest - Tabelle -----------------------------------------------------

		// tabelle für vorschläge
		sql = "CREATE TABLE IF NOT EXISTS suggest (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"zaehler_id INTEGER DEFAULT -1, " + // id des durchführenden zähler
				"mode INETGER DEFAULT -1, " + // modus für welche art von suggestion, normal(0), zuschlag(1) oder feiertag (2)
				"allday INTEGER DEFAULT 0, " + // zeigt an ob ganztägig diese suggestion
				"time_start LONG DEFAULT -1, " + // zeitpunkt start
				"time_ende LONG DEFAULT -1, " + // zeitpunkt ende
				"data1 DOUBLE DEFAULT 0, " + // erstes Datenfeld Normal = normalstd, Zuschlag = start1, Feiertag = afterstd
				"data2 DOUBLE DEFAULT 0, " + // zweites Datenfeld Normal = normalmin, Zuschlag = ende1, Feiertag = afterhalfyear
				"data3 DOUBLE DEFAULT 0, " + // drittes Datenfeld Normal = nix, Zuschlag = start2, Feiertag = nix
				"holi_type INTEGER DEFAULT 0, " + // interner cursor type, wird für sync richtung gebraucht
				"holi_cal TEXT, " + // interne feiertage calendar name
				"holi_acc TEXT, " + // interne feiertage account name
				"holi_sync TEXT, " + // syncadapter string
				"overtime INTEGER DEFAULT 0, " + // überstunden
				"standard INTEGER DEFAULT 0)"; // standard feiertage

		mDb.execSQL(sql);

		// Keeps the handle handed to onCreate so close() can close it. It is set nowhere else, so
		// it stays null when the database already existed at open.
		db = mDb;
	}

	/**
	 * Liefert die Version der Datenbank unter dem angegebenen Pfad,
	 * -1 wenn sie nicht geöffnet werden kann
	 * 
	 * @param backupDB
	 */
	public int checkDataBaseExistence(String backupDB) {

		// Opens read-write without the create flag, so a missing or unopenable file throws and the
		// method returns -1. An opened file yields its stored user version, 0 if none was ever
		// set. The handle is closed whether or not getVersion succeeded.
		SQLiteDatabase checkDB = null;
		int version = -1;

		try {
			checkDB = SQLiteDatabase.openDatabase(backupDB, null,
					SQLiteDatabase.OPEN_READWRITE);
			version = checkDB.getVersion();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return version;
	}

	/**
	 * Kopiert die Datenbankdatei von einer anderen Datenbank
	 * 
	 * @param ctx
	 * @param backupDB
	 * @param oldVersion
	 * @return false, wenn Kopieren, Schliessen oder Upgrade fehlschlug
	 */
	public boolean copyDB(Context ctx, String backupDB, int oldVersion) {

		// Closes the cached handle and the helper's own, so no connection from this helper holds
		// the file while it is deleted and rewritten below.
		this.close();

		try {
			this.finalize();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		int bufferSize = 1024;
		InputStream in = null;
		OutputStream out = null;

		try {

			in = new FileInputStream(backupDB);

			// The path under which the helper keeps DATABASE_NAME, for this user or profile.
			File outFileName = ctx.getDatabasePath(DATABASE_NAME);

			/*
			 * Delete the existing file before copying
			 */

			outFileName.delete();

			out = new FileOutputStream(outFileName.getAbsolutePath());

			// transfer bytes from the inputfile to the outputfile

			byte[] buffer = new byte[bufferSize];
			int length;

			// read returns -1 at end of stream. The loop also stops on 0, which FileInputStream
			// returns only for a zero-length buffer.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}

		} catch (IOException e) {

			e.printStackTrace();
			return false;

		} finally {

			// getWritableDatabase reopens the copied file. If its stored version is below
			// DATABASE_VERSION, the helper runs onUpgrade itself and the explicit call below
			// repeats it. The repeat only adds what is still missing, since every step probes
			// first and the preference step only sets true.
			try {
				in.close();
				out.flush();
				out.close();

				// upgrade anschmeissen
				onUpgrade(this.getWritableDatabase(), oldVersion,
						DATABASE_VERSION);

			} catch (Exception e2) {
				return false;
			}

		}
		return true;
	}

	/**
	 * Löscht alle bisherigen Tabellen und erzeugt alle neu
	 */
	public void deleteAllData() {
		// Each DROP is guarded because DROP TABLE without IF EXISTS fails on a missing table.
		// Dropping must come before onCreate, whose IF NOT EXISTS would otherwise keep the old
		// tables and their rows.
		SQLiteDatabase mDb = this.getWritableDatabase();

		// lösche alle tabellen
		if(isTableExists(mDb, "categories")){
			mDb.execSQL("DROP TABLE categories");		}
		if(isTableExists(mDb, "accounts")){
			mDb.execSQL("DROP TABLE accounts");		}
		if(isTableExists(mDb, "hours")){
			mDb.execSQL("DROP TABLE hours");		}
		if(isTableExists(mDb, "soll")){
			mDb.execSQL("DROP TABLE soll");		}
		if(isTableExists(mDb, "intervall")){
			mDb.execSQL("DROP TABLE intervall");		}
		if(isTableExists(mDb, "notes")){
			mDb.execSQL("DROP TABLE notes");		}
		if(isTableExists(mDb, "uebertrag")){
			mDb.execSQL("DROP TABLE uebertrag");		}
		if(isTableExists(mDb, "alarm")){
			mDb.execSQL("DROP TABLE alarm");		}
		if(isTableExists(mDb, "suggest")){
			mDb.execSQL("DROP TABLE suggest");		}
		// erzeuge alles neu
		
		this.onCreate(mDb);
	}

	@Override
	public void onUpgrade(SQLiteDatabase mDb, int oldV, int newV) {

		Log.v("AK DB OLD: ", String.valueOf(oldV));
		Log.v("AK DB NEW: ", String.valueOf(newV));

		// upgrades
		// externe überstunden- und pausenspalten
		if (!existsColumnInTable(mDb, "hours", "ext_ueber_wann")) {
			// Only ext_ueber_wann is probed. The five ext_pause columns are added in the same pass
			// and never checked on their own, so if ext_ueber_wann already exists none of them is
			// tried. Each ALTER has its own try so one failure does not skip the rest.
			try {
				mDb.execSQL("ALTER TABLE hours ADD COLUMN ext_ueber_wann DOUBLE DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			try {
				mDb.execSQL("ALTER TABLE hours ADD COLUMN ext_pause_time1 INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			try {
				mDb.execSQL("ALTER TABLE hours ADD COLUMN ext_pause_time2 INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			try {
				mDb.execSQL("ALTER TABLE hours ADD COLUMN ext_pause_wann1 DOUBLE DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			try {
				mDb.execSQL("ALTER TABLE hours ADD COLUMN ext_pause_wann2 DOUBLE DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			try {
				mDb.execSQL("ALTER TABLE hours ADD COLUMN ext_pause_wann3 DOUBLE DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		

		// für die verbindung zum gegerät kalender um links zu speichern
		if (!existsColumnInTable(mDb, "categories", "kat_kalender")) {
			try {
				mDb.execSQL("ALTER TABLE categories ADD COLUMN kat_kalender TEXT");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			try {
				mDb.execSQL("ALTER TABLE categories ADD COLUMN kat_kalender_konto TEXT");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			try {
				mDb.execSQL("ALTER TABLE categories ADD COLUMN kat_kalender_synctyp TEXT");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		


		// kategorien archivieren
		if (!existsColumnInTable(mDb, "categories", "kat_archiv")) {
			try {
				mDb.execSQL("ALTER TABLE categories ADD COLUMN kat_archiv INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		


		// soll tabelle für das abspeichern der soll stunden
		if (!isTableExists(mDb, "soll")) {
			try {
				mDb.execSQL("CREATE TABLE IF NOT EXISTS soll (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"hours_id INTEGER DEFAULT -1, " + // unique id vom kategorienzähler
						"mode INTEGER DEFAULT -1, " + // 0 = normal, 1 = zeitausgleich
						"soll_1 INTEGER DEFAULT 0, " + 	// soll Januar
						"soll_2 INTEGER DEFAULT 0, " + 	// soll Februar
						"soll_3 INTEGER DEFAULT 0, " + 	// soll März
						"soll_4 INTEGER DEFAULT 0, " + 	// soll April
						"soll_5 INTEGER DEFAULT 0, " + 	// soll Mai
						"soll_6 INTEGER DEFAULT 0, " + 	// soll Juni
						"soll_7 INTEGER DEFAULT 0, " + 	// soll Juli
						"soll_8 INTEGER DEFAULT 0, " + 	// soll August
						"soll_9 INTEGER DEFAULT 0, " + 	// soll September
						"soll_10 INTEGER DEFAULT 0, " + 	// soll Oktober
						"soll_11 INTEGER DEFAULT 0, " + 	// soll November
						"soll_12 INTEGER DEFAULT 0, " + 	// soll Dezember
						"soll_min_1 INTEGER DEFAULT 0, " + 	// soll minuten Januar
						"soll_min_2 INTEGER DEFAULT 0, " + 	// soll minuten Februar
						"soll_min_3 INTEGER DEFAULT 0, " + 	// soll minuten März
						"soll_min_4 INTEGER DEFAULT 0, " + 	// soll minuten April
						"soll_min_5 INTEGER DEFAULT 0, " + 	// soll minuten Mai
						"soll_min_6 INTEGER DEFAULT 0, " + 	// soll minuten Juni
						"soll_min_7 INTEGER DEFAULT 0, " + 	// soll minuten Juli
						"soll_min_8 INTEGER DEFAULT 0, " + 	// soll minuten August
						"soll_min_9 INTEGER DEFAULT 0, " + 	// soll minuten September
						"soll_min_10 INTEGER DEFAULT 0, " + 	// soll minuten Oktober
						"soll_min_11 INTEGER DEFAULT 0, " + 	// soll minuten November
						"soll_min_12 INTEGER DEFAULT 0, " + 	// soll minuten Dezember
						"soll_jahr INTEGER DEFAULT 2015)"); 	// jahr des soll
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		


		// tabelle für die übertragenen zeiten
		if (!isTableExists(mDb, "uebertrag")) {
			try {
				mDb.execSQL("CREATE TABLE IF NOT EXISTS uebertrag (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"date LONG DEFAULT -1, " + // übertragungsdatum
						"mode INTEGER DEFAULT -1, " + // 0 = überstunden, 1 = zeitausgleich
						"time_std INTEGER DEFAULT 0, " + // übertragungsstunden
						"time_min INTEGER DEFAULT 0)"); // übertragungsminuten
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// For a uebertrag table just created above, these checks find the columns and do nothing.
		// They matter for an older uebertrag table that exists without them.
		if (!existsColumnInTable(mDb, "uebertrag", "time_std")) {
			try {
				mDb.execSQL("ALTER TABLE uebertrag ADD COLUMN time_std INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		if (!existsColumnInTable(mDb, "uebertrag", "time_min")) {
			try {
				mDb.execSQL("ALTER TABLE uebertrag ADD COLUMN time_min INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		


		// neue spalte für die löschmarkierung von kategorien
		if (!existsColumnInTable(mDb, "categories", "delete_state")) {
			try {
				mDb.execSQL("ALTER TABLE categories ADD COLUMN delete_state INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		


		// neue spalte für standard
		if (!existsColumnInTable(mDb, "hours", "standard")) {
			try {
				mDb.execSQL("ALTER TABLE hours ADD COLUMN standard INTEGER DEFAULT 1");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		


		// neue spalte für löschen von zählern
		if (!existsColumnInTable(mDb, "hours", "delete_state")) {
			try {
				mDb.execSQL("ALTER TABLE hours ADD COLUMN delete_state INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		


		// neue spalte für normalem zuschlag
		if (!existsColumnInTable(mDb, "hours", "zuschlag")) {
			try {
				mDb.execSQL("ALTER TABLE hours ADD COLUMN zuschlag INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		


		// spalten für account-type und sync-type
		if (!existsColumnInTable(mDb, "accounts", "account_type")) {
			try {
				mDb.execSQL("ALTER TABLE accounts ADD COLUMN account_type TEXT");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			try {
				mDb.execSQL("ALTER TABLE accounts ADD COLUMN sync_type TEXT");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		


		// löschmarkierung für tabelle intervall
		if (!existsColumnInTable(mDb, "intervall", "delete_state")) {
			try {
				mDb.execSQL("ALTER TABLE intervall ADD COLUMN delete_state INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		


		// neue spalte für den vergleich von zähler - categorie
		if (!existsColumnInTable(mDb, "hours", "kategorie_id")) {
			try {
				mDb.execSQL("ALTER TABLE hours ADD COLUMN kategorie_id INTEGER DEFAULT -1");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			// jetzt müssen wir updaten
			this.updateZaehlerKategorieIDs(mDb);
		}


		// tabelle für die alarm-daten der kategorien
		if (!isTableExists(mDb, "alarm")) {
			try {
				mDb.execSQL("CREATE TABLE IF NOT EXISTS alarm ( _id INTEGER PRIMARY KEY AUTOINCREMENT, kategorie_id LONG DEFAULT -1, alarm_1 LONG DEFAULT -1, alarm_2 LONG DEFAULT -1)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// tabelle für die daten der suggestion mode
		if (!isTableExists(mDb, "suggest")) {
			try {
				mDb.execSQL("CREATE TABLE IF NOT EXISTS suggest (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"zaehler_id INTEGER DEFAULT -1, " + // id des durchführenden zähler
						"mode INETGER DEFAULT -1, " + // modus für welche art von suggestion, normal(0), zuschlag(1) oder feiertag (2)
						"allday INTEGER DEFAULT 0, " + // zeigt an ob ganztägig diese suggestion
						"time_start LONG DEFAULT -1, " + // zeitpunkt start
						"time_ende LONG DEFAULT -1, " + // zeitpunkt ende
						"data1 DOUBLE DEFAULT 0, " + // erstes Datenfeld Normal = normalstd, Zuschlag = start1, Feiertag = afterstd
						"data2 DOUBLE DEFAULT 0, " + // zweites Datenfeld Normal = normalmin, Zuschlag = ende1, Feiertag = afterhalfyear
						"data3 DOUBLE DEFAULT 0, " + // drittes Datenfeld Normal = nix, Zuschlag = start2, Feiertag = nix
						"holi_type INTEGER DEFAULT 0, " + // interner cursor type, wird für sync richtung gebraucht
						"holi_cal TEXT, " +
						"holi_acc TEXT, " + // account name für interne globale feiertage
						"holi_sync TEXT, " + // syncadapterstring für interne globale feiertage
						"overtime INTEGER DEFAULT 0, " + // überstunden
						"standard INTEGER DEFAULT 0)");  // standard feiertage
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		//  möglichkeit mehrere tage eingege ganz-tägige termine zu machen
		if (!existsColumnInTable(mDb, "categories", "allday_days")) {
			try {
				mDb.execSQL("ALTER TABLE categories ADD COLUMN allday_days INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// möglichkeit wochenende mit in den normalen termin pausen zu buchen

		if (!existsColumnInTable(mDb, "categories", "weekend_counter")) {
			try {
				mDb.execSQL("ALTER TABLE categories ADD COLUMN weekend_counter INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// möglichkeit zusätzliche zeiten zwischen events anzugeben als pausenzeit

		if (!existsColumnInTable(mDb, "hours", "zusatz_zeit")) {
			try {
				mDb.execSQL("ALTER TABLE hours ADD COLUMN zusatz_zeit INTEGER DEFAULT 0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// notiz anzeigen von mehrtägigen buchungen
		if(oldV < 27) {
			try {
				AppPreferences appPrefs = new AppPreferences(mCtx);
				// vorgabe, mehrtägige einträge anzeigen
				if (!appPrefs.getShowMehrtaegig()) {
					appPrefs.setShowMehrtaegig(true);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fügt alle Kategorie-ids in die Zählertabelle ein dazu benötigt es alle Zähler mit Name und ID
	 */
	private void updateZaehlerKategorieIDs(SQLiteDatabase db) {
		// zuerst suche alle zähler mit kategorienamen
		try (Cursor cursor = db.query(
				"hours",
				new String[] { "_id", "kategorie_name" },
				null,
				null,
				null,
				null,
				null)){

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// The loop counts rows against getCount instead of testing moveToNext, so it
					// walks each hours row once. If several categories share a name, the first row
					// the query returns is used. Any exception ends the whole pass through the
					// outer catch; rows already updated keep their ids.
					int cursor_int = 0;

					do {
						// hole den namen der kategorie
						String kat_name = cursor.getString(1);

						// suche nach der kategorie id
						try (Cursor catCursor = db.query(
								"categories",
								new String[]{"_id"},
								"name=?",
								new String[]{kat_name},
								null,
								null,
								null)) {
							int kat_id = -1;

							// catCursor hat was
							if (catCursor != null) {
								if (catCursor.moveToFirst()) {
									kat_id = catCursor.getInt(0);
								}
							}

							// jetzt ändere die zählerdaten
							ContentValues values = new ContentValues();
							// -1 marks a counter whose stored name matched no category, the same
							// value as the column default.
							values.put("kategorie_id", kat_id);
							db.update("hours", values,
									"_id=?",
									new String[]{
											String.valueOf(cursor.getInt(0))});

							// schiebe den cursor weiter
							cursor_int++;
							cursor.moveToNext();

						}
					} while (cursor_int < cursor.getCount());
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prüft ob eine bestimmte Tabelle in der Datenbank existiert.
	 *
	 * @param tableName Name der Tabelle, die geprüft werden soll.
	 * @return True wenn die Tabelle existiert, andernfalls false.
	 */
	private boolean isTableExists(SQLiteDatabase mDb, String tableName) {
		// COUNT(*) always yields one row, so the moveToFirst branch is only a guard. The type
		// filter keeps indexes and views with the same name from counting.
		String[] args = {"table", tableName};
		try (Cursor cursor = mDb.rawQuery(
				"SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
				args)) {
			if (!cursor.moveToFirst()) {
				return false;
			}

			int count = cursor.getInt(0);
			cursor.close();
			return count > 0;
		}
	}

	/**
	 * Prüft ob eine bestimmte Spaltte in der Datenbank existiert.
	 *
	 * @param mDb SQLiteDatabase
	 * @param tableName Tabellen-Name
	 * @param columnName Spalten-Name der Tabelle
	 * @return bool ob gefunden
	 */
	private boolean existsColumnInTable(SQLiteDatabase mDb, String tableName, String columnName) {
		boolean result = false;
		// LIMIT 0 returns no rows, but the cursor still carries the column names, which is all
		// getColumnIndex needs. A missing table makes the query throw and the method returns
		// false. tableName is concatenated into the SQL, so pass only fixed table names.
		try (Cursor cursor = mDb.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null)) {
			result = cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
