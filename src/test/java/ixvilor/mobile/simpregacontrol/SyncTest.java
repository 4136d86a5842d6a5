/*
 * Checks catalog synchronization. The Sincronizar button refills the local catalog tables from the
 * backend stub, and updateTable keeps existing rows when the answer has no success.
 */
package ixvilor.mobile.simpregacontrol;

import static ixvilor.mobile.simpregacontrol.AppHarness.*;
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        reset();
        a = start();
    }

    @Test
    public void syncRefillsEveryCatalogFromTheBackend() throws Exception {
        navigate(a, R.id.nav_sync);
        click(screen(a), R.id.btnSincronizar);
        String done = a.getString(R.string.msg_sincronizacion_terminada);
        waitFor(() -> ShadowToast.getLatestToast() != null && done.equals(lastAlert()));

        // Orders arrive with their folio, pilot name and aircraft name. The pilot tables get two
        // rows and one row.
        assertEquals("101|OA-2026-101|JUAN|AIR TRACTOR 502;102|OA-2026-102|MARIA|THRUSH 510;103|OA-2026-103|JUAN|CESSNA 188;",
                query("SELECT id, folio, piloto_name, avion_name FROM ordenes ORDER BY id"));
        assertEquals("1|GPS SATLOC;2|GPS AG-NAV;3|OTRO;", query("SELECT id, name FROM catEquiposNav ORDER BY id"));
        assertEquals("2;", query("SELECT COUNT(*) FROM pilotos"));
        assertEquals("1;", query("SELECT COUNT(*) FROM rel_pilotos_datos"));
    }

    @Test
    public void anAnswerWithoutSuccessLeavesTheTableAsItWas() {
        Map<String, String> row = new HashMap<>();
        row.put("name", "ANA SOTO");
        // After updateTable runs, the row inserted here is still the table's only row.
        new DBHelper(a, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION).insertar("responsables_local", row);
        new FuncionesGenerales(a).updateTable("responsables_local", true);
        assertEquals("ANA SOTO;", query("SELECT name FROM responsables_local"));
    }
}
