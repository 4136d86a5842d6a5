/*
 * Drives the upload screen (Subir_datos): sending logs left pending, and uploading the SQLite
 * database file to the backend stub. finishedOffline builds the pending case by finishing a log
 * while offline, so the send fails and the row keeps status 2. Results arrive asynchronously, so
 * the tests poll the latest toast with waitFor before asserting.
 */
package ixvilor.mobile.simpregacontrol;

import static ixvilor.mobile.simpregacontrol.AppHarness.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubirDatosTest {
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        reset();
        a = start();
        syncCatalogs(a);
    }

    /** A finished log whose sending failed: it stays with status 2. */
    private long finishedOffline() {
        Registro r = filledLog(a);
        fillLastBlock(r);
        online(false);
        click(r, R.id.btnGuardar);
        // Connectivity is restored before returning, so each test continues online unless it turns
        // it off again.
        online(true);
        return Constants.main_id;
    }

    @Test
    public void pendingLogsAreSentAndTheCountDrops() throws Exception {
        long id = finishedOffline();
        assertEquals("2;", query("SELECT status FROM bitacora_vuelo WHERE id = " + id));
        navigate(a, R.id.nav_subir_datos);
        Subir_datos s = (Subir_datos) screen(a);
        // lblConteo counts the logs still pending, one here.
        assertEquals(a.getString(R.string.msg_registros_pendientes, "1"), text(s, R.id.lblConteo));

        click(s, R.id.btnGlobal);
        String done = a.getString(R.string.msg_registros_insertados, "1");
        // Once the toast reports one insert, the count reads 0, the row has status 1 and the stub
        // holds it under its local id.
        waitFor(() -> ShadowToast.getLatestToast() != null && done.equals(lastAlert()));
        assertEquals(a.getString(R.string.msg_registros_pendientes, "0"), text(s, R.id.lblConteo));
        assertEquals("1;", query("SELECT status FROM bitacora_vuelo WHERE id = " + id));
        assertTrue(backend.received.get("bitacora_vuelo").containsKey(String.valueOf(id)));
    }

    @Test
    public void aLogTheBackendDoesNotTakeIsReportedAndStaysPending() throws Exception {
        long id = finishedOffline();
        reset();
        a = start(); // the app started again, with the log still pending
        navigate(a, R.id.nav_subir_datos);
        // With the backend down the send fails, so the final toast reports 0 inserted.
        backendDown();
        int shown = ShadowToast.shownToastCount();
        click(screen(a), R.id.btnGlobal);
        String done = a.getString(R.string.msg_registros_insertados, "0");
        waitFor(() -> ShadowToast.getLatestToast() != null && done.equals(lastAlert()));
        // msg_error_insertar for the log, then the count (the app reuses one Toast for both).
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        // The refused log keeps status 2, so it is still pending for a later attempt.
        assertEquals("2;", query("SELECT status FROM bitacora_vuelo WHERE id = " + id));
    }

    @Test
    public void offlineNothingIsSent() {
        long id = finishedOffline();
        navigate(a, R.id.nav_subir_datos);
        // Offline, the button shows msg_error_no_connection right after the click and sends
        // nothing; the stub never records bitacora_vuelo.
        online(false);
        click(screen(a), R.id.btnGlobal);
        assertEquals(a.getString(R.string.msg_error_no_connection), lastAlert());
        assertEquals("2;", query("SELECT status FROM bitacora_vuelo WHERE id = " + id));
        assertNull(backend.received.get("bitacora_vuelo"));
    }

    @Test
    public void theDatabaseFileIsUploaded() throws Exception {
        navigate(a, R.id.nav_subir_datos);
        // The file's path is resolved first so its bytes can be compared with the stub's stored
        // copy at the end.
        File db = a.getDatabasePath(Constants.SQLITE_DB_NAME);
        Subir_datos s = (Subir_datos) screen(a);
        int shown = ShadowToast.shownToastCount();
        s.getView().findViewById(R.id.btnSubirArchivo).performClick();
        // The click returns before the upload ends: the waiting label shows, no result yet.
        assertEquals(a.getString(R.string.msg_esperando_subir_archivo), text(s, R.id.lblInfoSubirArchivo));
        assertEquals(shown, ShadowToast.shownToastCount());
        // The first new toast is the result: msg_ok_file_upload, with the waiting label cleared.
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(a.getString(R.string.msg_ok_file_upload), lastAlert());
        assertEquals("", text(s, R.id.lblInfoSubirArchivo));
        assertTrue(Arrays.equals(Files.readAllBytes(db.toPath()), Files.readAllBytes(backend.uploads.get(Constants.SQLITE_DB_NAME).toPath())));
    }
}
