/*
 * Checks FuncionesGenerales helpers (range and minimum checks on EditText input, insert building,
 * string splitting and date-pair checks), plus the OTRO free-text rule on the Registro form. The
 * validators write the accepted text into the given map under the given key only when the value
 * passes.
 */
package ixvilor.mobile.simpregacontrol;

import static ixvilor.mobile.simpregacontrol.AppHarness.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        reset();
        a = start();
    }

    @Test
    public void validaTextRangoAcceptsOnlyNumbersWithinTheRange() {
        FuncionesGenerales func = new FuncionesGenerales(a);
        EditText txt = new EditText(a);
        Map<String, String> m = new HashMap<>();
        // These cover an empty value, non-numeric text, a value below the 0.001 minimum, a value
        // above the 100000 maximum and a negative one. None of them puts the key in the map.
        String[] rejected = {"", "abc", "0", "100000.5", "-3"};
        for (String v : rejected) {
            txt.setText(v);
            assertFalse(v, func.validaTextRango(txt, "Volumen", 0.001f, 100000f, m, "recarga"));
            assertFalse(m.containsKey("recarga"));
        }
        // The alert names the field, then msg_error_fuera_rango with the bounds formatted as
        // floats, so 100000f shows as 100000.0.
        assertEquals("Volumen\n" + a.getString(R.string.msg_error_fuera_rango, "0.001", "100000.0"), lastAlert());

        // Both bounds pass, so the range is inclusive, and the map keeps the text exactly as
        // typed.
        for (String v : new String[]{"0.001", "100000"}) {
            txt.setText(v);
            assertTrue(v, func.validaTextRango(txt, "Volumen", 0.001f, 100000f, m, "recarga"));
            assertEquals(v, m.get("recarga"));
        }
    }

    @Test
    public void theInclusiveMinimumKeepsTheValueItAccepts() {
        FuncionesGenerales func = new FuncionesGenerales(a);
        EditText txt = new EditText(a);
        Map<String, String> m = new HashMap<>();
        txt.setText("5");
        // With the inclusive flag set, a value equal to the minimum of 5 passes and is stored.
        assertTrue(func.validaEditTextMin(txt, "Volumen", 5, true, m, "volumen_muerto"));
        assertEquals("5", m.get("volumen_muerto"));
    }

    @Test
    public void generatedInsertsQuoteEmptyAndSignOnlyValues() {
        FuncionesGenerales func = new FuncionesGenerales(a);
        Map<String, String> row = new LinkedHashMap<>();
        // The empty and sign-only values must still be quoted for the insert to succeed; they read
        // back as an empty field and a -.
        row.put("pista", "");
        row.put("deposito_insect", "-");
        row.put("fugas_id", "2");
        assertTrue(new DBHelper(a, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION).execute(func.getInsertQry(Constants.table1, row)));
        assertEquals("|-|2;", query("SELECT pista, deposito_insect, fugas_id FROM bitacora_vuelo"));
    }

    @Test
    public void aStringIsSplitOnTheSeparatorGiven() {
        Vector<String> v = new Vector<>();
        // Although | is a regex metacharacter, the result has two parts, so the separator is taken
        // as plain text.
        new FuncionesGenerales(a).getVectorFromString(v, "GPS|SATLOC", "|");
        assertEquals(Arrays.asList("GPS", "SATLOC"), v);
    }

    @Test
    public void choosingOtroRequiresItsFreeText() {
        syncCatalogs(a);
        Registro r = filledLog(a);
        // OTRO shows the free-text field. An empty or two-letter entry is refused with
        // msg_valida_13 and nothing is saved, while accepted text goes to deposito_insect beside
        // deposito_id 3.
        choose(r, R.id.cbo_deposito, "OTRO");
        assertEquals(View.VISIBLE, r.getView().findViewById(R.id.div_otro_deposito).getVisibility());

        for (String v : new String[]{"", "ab"}) {
            type(r, R.id.txt_otro_deposito, v);
            click(r, R.id.btn_guarda_1);
            assertEquals(a.getString(R.string.msg_valida_13), lastAlert());
            assertEquals("", query("SELECT id FROM bitacora_vuelo"));
        }
        type(r, R.id.txt_otro_deposito, "TAMBO ABIERTO");
        click(r, R.id.btn_guarda_1);
        assertEquals("3|TAMBO ABIERTO;", query("SELECT deposito_id, deposito_insect FROM bitacora_vuelo"));

        // Choosing another option hides the field and clears its text.
        choose(r, R.id.cbo_deposito, "LIMPIO");
        assertEquals(View.GONE, r.getView().findViewById(R.id.div_otro_deposito).getVisibility());
        assertEquals("", text(r, R.id.txt_otro_deposito));
    }

    @Test
    public void validaFechaWantsTwoPastDatesInOrder() {
        FuncionesGenerales func = new FuncionesGenerales(a);
        String today = func.hoy();
        // validaFecha needs a start no later than the end and an end not in the future. Equal
        // dates pass, and an empty start fails.
        assertTrue(func.validaFecha("2026-01-01", "2026-01-02"));
        assertTrue(func.validaFecha(today, today));
        assertFalse(func.validaFecha("2026-01-02", "2026-01-01"));
        assertFalse(func.validaFecha(today, "2999-01-01"));
        assertFalse(func.validaFecha("", today));
    }
}
