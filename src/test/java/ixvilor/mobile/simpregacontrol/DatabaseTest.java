package ixvilor.mobile.simpregacontrol;

import static ixvilor.mobile.simpregacontrol.AppHarness.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void aNewDatabaseHoldsEveryTableWithCatGenericosSeeded() {
        DBHelper db = new DBHelper(app(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        for (String t : new DBCreation().getTables())
            assertEquals(t, "1;", query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = '" + t + "'"));
        assertEquals("1|SI;2|NO;", query("SELECT id, name FROM catGenericos ORDER BY id"));
        db.close();
    }

    @Test
    public void lookupsReadTheColumnsAndTableTheyAreGiven() {
        DBHelper db = new DBHelper(app(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        try (Cursor c = db.selectRecordFromID(new HashSet<>(Arrays.asList("name")), "catGenericos", "2")) {
            assertTrue(c.moveToFirst());
            assertEquals("NO", c.getString(0));
        }
        assertEquals(2, db.getNumRegistrosPorStatus("catGenericos", 1));
        assertEquals(0, db.getNumRegistrosPorStatus(Constants.table1, 1));
        db.execute("INSERT INTO rel_aterrizaje_bitacora (bitacora_id, secuencial, status) VALUES (7, 1, 3)");
        assertEquals(1, db.getCuentaDetallesFromMain("7"));
    }

    @Test
    public void onUpgradeRebuildsTheTables() {
        DBHelper db = new DBHelper(app(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        Map<String, String> row = new HashMap<>();
        row.put("pista", "PISTA NORTE");
        db.insertar(Constants.table1, row);
        db.execute("DELETE FROM catGenericos");

        SQLiteDatabase w = db.getWritableDatabase();
        db.onUpgrade(w, 24, 25);
        assertEquals("0;", query("SELECT COUNT(*) FROM bitacora_vuelo"));
        assertEquals("1|SI;2|NO;", query("SELECT id, name FROM catGenericos ORDER BY id"));
    }
}
