/*
 * Drives the flight-log screen (Registro) through the harness, then checks the form, the
 * bitacora_vuelo and rel_aterrizaje_bitacora tables and the HTML grid in the detail WebView.
 * Before each test, setUp resets state, starts MainActivity and syncs the catalogs. As the
 * expected strings show, query joins each row's columns with | and ends every row with ;, so an
 * empty string means no rows. The helpers press the screen's buttons in the order it requires: a
 * log must be started with btn_guarda_1 before any landing is accepted.
 */
package ixvilor.mobile.simpregacontrol;

import static ixvilor.mobile.simpregacontrol.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistroTest {
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        reset();
        a = start();
        syncCatalogs(a);
    }

    /**
     * Reads the HTML last passed to loadDataWithBaseURL on wbv_detail, which is the latest
     * rendering of the landing grid; if nothing was loaded that way yet, the .data access throws.
     */
    static String grid(Registro r) {
        WebView wv = r.getView().findViewById(R.id.wbv_detail);
        return shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Fills the form and saves its first block, which creates the log row and sets
     * Constants.main_id to its id.
     */
    private Registro startedLog() {
        Registro r = filledLog(a);
        click(r, R.id.btn_guarda_1);
        return r;
    }

    /**
     * The clicks follow the screen's own flow: landing time, refill volume, restart time, then
     * save.
     */
    private void landing(Registro r, String recarga) {
        click(r, R.id.btn_hora_aterri);
        type(r, R.id.txt_volumen_recarga, recarga);
        click(r, R.id.btn_hora_reinicio);
        click(r, R.id.btn_guarda_aterrizaje);
    }

    @Test
    public void gpsFixFillsTheFieldsAndAccuracyGatesTheSaveButtons() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        navigate(a, R.id.nav_seleccion);
        Registro r = scanOrder(a, QR_ORDER);
        // Opening a scanned order registers exactly one GPS listener.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        int[] buttons = {R.id.btn_guarda_1, R.id.btn_guarda_aterrizaje, R.id.btnGuardar};
        // A fix with accuracy 30 fills the coordinate fields but leaves all three save buttons
        // disabled. Only a fix at MIN_ACCURACY enables them, and a later worse fix disables them
        // again and clears Constants.hasAccuracy.
        gpsFix(30);
        assertEquals("24.8069", text(r, R.id.txtLat_reg));
        assertEquals("-107.394", text(r, R.id.txtLon_reg));
        assertEquals("30", text(r, R.id.txtAcc_reg));
        for (int b : buttons) assertFalse(enabled(r, b));

        gpsFix(Constants.MIN_ACCURACY);
        for (int b : buttons) assertTrue(enabled(r, b));
        gpsFix(30);
        assertFalse(Constants.hasAccuracy);
        for (int b : buttons) assertFalse(enabled(r, b));

        // idle lets the provider-disabled callback run before the label and buttons are checked.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(a.getString(R.string.msg_habilitar_GPS), text(r, R.id.lblInfoGPS));
        for (int b : buttons) assertFalse(enabled(r, b));
    }

    @Test
    public void startingALogNeedsTheRunwayThenStoresStatus3AndUpdatesIt() {
        Registro r = filledLog(a);
        // An empty runway blocks the save with msg_valida_1 and writes no row.
        type(r, R.id.txt_pista, "");
        click(r, R.id.btn_guarda_1);
        assertEquals(a.getString(R.string.msg_valida_1), lastAlert());
        assertEquals("", query("SELECT id FROM bitacora_vuelo"));

        type(r, R.id.txt_pista, "PISTA NORTE");
        click(r, R.id.btn_guarda_1);
        // The first save inserts the log with status 3, carrying the order, pilot, equipment and
        // leak ids that filledLog chose.
        assertEquals(Constants.main_id + "|3|101|900|PISTA NORTE|1|1|2;",
                query("SELECT id, status, orden_id, orden_princ, pista, piloto_id, equiponav_id, fugas_id FROM bitacora_vuelo"));

        // A second save with another runway updates the same row: there is still one row, with the
        // same id and still status 3.
        type(r, R.id.txt_pista, "PISTA SUR");
        click(r, R.id.btn_guarda_1);
        assertEquals(Constants.main_id + "|3|PISTA SUR;", query("SELECT id, status, pista FROM bitacora_vuelo"));
    }

    @Test
    public void landingsNeedAStartedLogAndGetTheNextSequence() {
        Registro r = filledLog(a);
        // A landing saved before the log is started is refused with msg_guardado_previo.
        landing(r, "100");
        assertEquals(a.getString(R.string.msg_guardado_previo), lastAlert());

        click(r, R.id.btn_guarda_1);
        landing(r, "100");
        // Landings take sequence numbers 1 and 2 in save order. The grid prints each refill as a
        // float (100 shows as 100.0), and the refill field is cleared after each save.
        landing(r, "120.5");
        assertEquals("1|100|3;2|120.5|3;", query("SELECT secuencial, recarga, status FROM rel_aterrizaje_bitacora WHERE bitacora_id = "
                + Constants.main_id + " ORDER BY secuencial"));
        assertTrue(grid(r).contains("<td class=''>100.0</td>"));
        assertTrue(grid(r).contains("<td class=''>120.5</td>"));
        assertEquals("", text(r, R.id.txt_volumen_recarga));
    }

    @Test
    public void deletingALandingFromTheGridMarksItStatus0() {
        Registro r = startedLog();
        landing(r, "100");
        landing(r, "77");
        // query ends the single id with ;, which is stripped to leave the bare number.
        String id = query("SELECT id FROM rel_aterrizaje_bitacora WHERE recarga = 77").replace(";", "");
        WebView wv = r.getView().findViewById(R.id.wbv_detail);
        // Each grid row carries an eliminar(id, table) call bound to the JavaScript interface
        // named Android. The test invokes it directly and then confirms the dialog's positive
        // button. Deletion keeps the row with status 0 and drops it from the grid.
        assertTrue(grid(r).contains("eliminar(" + id + ", 'rel_aterrizaje_bitacora')"));

        ((WebAppInterface) shadowOf(wv).getJavascriptInterface("Android")).eliminar(Integer.parseInt(id), Constants.table2);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0;", query("SELECT status FROM rel_aterrizaje_bitacora WHERE id = " + id));
        assertFalse(grid(r).contains("77.0"));
        assertTrue(grid(r).contains("100.0"));
    }

    @Test
    public void reopeningTheOrderLoadsTheUnfinishedLog() {
        startedLog();
        // The id is kept before rescanning to show that reopening the same order reuses the
        // unfinished log instead of creating one. Its fields, including the spinner selection,
        // come back from the stored row.
        long id = Constants.main_id;
        navigate(a, R.id.nav_seleccion);
        Registro r = scanOrder(a, QR_ORDER);
        assertEquals(id, Constants.main_id);
        assertEquals("PISTA NORTE", text(r, R.id.txt_pista));
        assertEquals("250", text(r, R.id.txt_volumen_inicial_producto));
        assertEquals("GPS SATLOC", ((android.widget.Spinner) r.getView().findViewById(R.id.cbo_equipos_navegacion)).getSelectedItem());
    }

    @Test
    public void finishingALogSendsItAndTheServerAcknowledgedRowsGetStatus1() {
        Registro r = startedLog();
        landing(r, "100");
        long id = Constants.main_id;
        // fillLastBlock completes the closing section so btnGuardar can finish the log. With the
        // backend up, the log and its landing end with status 1 and the screen returns to
        // Seleccion. The stub stores each row under its local id, tagged with the IMEI it was sent
        // under, which equals CODE.
        fillLastBlock(r);
        click(r, R.id.btnGuardar);

        assertEquals("1;", query("SELECT status FROM bitacora_vuelo WHERE id = " + id));
        assertEquals("1;", query("SELECT status FROM rel_aterrizaje_bitacora WHERE bitacora_id = " + id));
        assertEquals("LUIS RAMOS", backend.received.get("bitacora_vuelo").get(String.valueOf(id)).optString("nombre_captura"));
        assertEquals(CODE, backend.received.get("bitacora_vuelo").get(String.valueOf(id)).optString("imei"));
        assertEquals(1, backend.received.get("rel_aterrizaje_bitacora").size());
        assertTrue(screen(a) instanceof Seleccion);
    }
}
