/*
 * Checks the review screen (Revisar), which renders a chosen table as HTML in a WebView. setUp
 * starts and saves one log so bitacora_vuelo has a row, keeps that log's id and opens nav_revisar.
 * page reads the last HTML loaded into the WebView with the given id under the given root view.
 */
package ixvilor.mobile.simpregacontrol;

import static ixvilor.mobile.simpregacontrol.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RevisarTest {
    MainActivity a;
    long logId;

    @Before
    public void setUp() throws Exception {
        reset();
        a = start();
        syncCatalogs(a);
        click(filledLog(a), R.id.btn_guarda_1);
        logId = Constants.main_id;
        navigate(a, R.id.nav_revisar);
    }

    static String page(View root, int id) {
        return shadowOf((WebView) root.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aChosenTableIsShownAndARowOpensItsDetail() {
        // AVIONES is the table selected by default. Its rows carry ver(id, table) calls, and the
        // date filter stays hidden for it.
        Revisar rv = (Revisar) screen(a);
        Spinner tablas = rv.getView().findViewById(R.id.cboTablas);
        assertEquals("AVIONES", tablas.getSelectedItem());
        assertTrue(page(rv.getView(), R.id.wbv).contains("AIR TRACTOR 502"));
        assertTrue(page(rv.getView(), R.id.wbv).contains("ver(1, 'aviones')"));
        assertEquals(View.GONE, rv.getView().findViewById(R.id.divFechas).getVisibility());

        choose(rv, R.id.cboTablas, "BITACORA VUELO");
        String html = page(rv.getView(), R.id.wbv);
        assertTrue(html.contains("PISTA NORTE"));
        assertTrue(html.contains("ver(" + logId + ", 'bitacora_vuelo')"));

        // Calling ver through the Android JavaScript interface opens a dialog whose WebView lists
        // the row as header and value cells.
        WebView wv = rv.getView().findViewById(R.id.wbv);
        ((WebAppInterface) shadowOf(wv).getJavascriptInterface("Android")).ver((int) logId, Constants.table1);
        idle();
        // The dialog's own root view is passed so page finds wbv_detail inside the dialog rather
        // than in the activity.
        String detail = page(ShadowDialog.getLatestDialog().findViewById(R.id.wbv_detail).getRootView(), R.id.wbv_detail);
        assertTrue(detail.contains("<th>PISTA</th><td>PISTA NORTE</td>"));
    }

    @Test
    public void theDateFilterListsTheLogsBetweenTwoDates() {
        Revisar rv = (Revisar) screen(a);
        choose(rv, R.id.cboTablas, "BITACORA VUELO");
        // Choosing BITACORA VUELO shows the date filter, with start and end preset to the same
        // date.
        assertEquals(View.VISIBLE, rv.getView().findViewById(R.id.divFechas).getVisibility());
        String today = text(rv, R.id.txtFin);
        assertEquals(today, text(rv, R.id.txtInicio));

        // A range that excludes the log saved in setUp shows msg_no_records. Setting the end back
        // to the preset date lists the log again.
        type(rv, R.id.txtInicio, "2020-01-01");
        type(rv, R.id.txtFin, "2020-01-31");
        click(rv, R.id.btnGenerar);
        assertTrue(page(rv.getView(), R.id.wbv).contains(a.getString(R.string.msg_no_records)));

        type(rv, R.id.txtFin, today);
        click(rv, R.id.btnGenerar);
        assertTrue(page(rv.getView(), R.id.wbv).contains("PISTA NORTE"));
    }
}
