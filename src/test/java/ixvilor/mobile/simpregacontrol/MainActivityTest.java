package ixvilor.mobile.simpregacontrol;

import static ixvilor.mobile.simpregacontrol.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void firstStartAsksPermissionsThenADeviceCodeOfAtLeast14Digits() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Constants.permsRequestCode, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(screen(a));

        grantPermissions();
        a.onRequestPermissionsResult(Constants.permsRequestCode, new String[0], new int[0]);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.txt_imei);
        Button save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        code.setText("1234567890123");
        save.performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.msg_verifique_imei), lastAlert());

        code.setText("12345678901234");
        save.performClick();
        assertTrue(screen(a) instanceof Seleccion);
        assertEquals("12345678901234", a.getSharedPreferences("CONTROL", Context.MODE_PRIVATE).getString("PHONE_CODE", null));
    }

    @Test
    public void aStoredCodeGoesStraightToSeleccion() {
        MainActivity a = start();
        assertTrue(screen(a) instanceof Seleccion);
        assertEquals(CODE, Constants.MyIMEI);
        assertEquals("CONTROL - " + a.getString(R.string.title_seleccion), a.getSupportActionBar().getTitle());
    }

    @Test
    public void mockLocationStopsTheStart() {
        android.provider.Settings.Secure.putString(app().getContentResolver(),
                android.provider.Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        MainActivity a = start();
        assertNull(screen(a));
        assertEquals(a.getString(R.string.msg_error_mock_gps), lastAlert());
    }

    @Test
    public void drawerOpensEachScreenWithItsTitle() {
        MainActivity a = start();
        NavigationView nav = a.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_subir_datos, R.id.nav_revisar, R.id.nav_sync, R.id.nav_seleccion};
        Class<?>[] screens = {Subir_datos.class, Revisar.class, sync_cat.class, Seleccion.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i], screen(a).getClass());
            assertEquals("CONTROL - " + Constants.MAP_FR_TITLES.get(screens[i]), a.getSupportActionBar().getTitle());
            assertTrue(nav.getMenu().findItem(items[i]).isChecked());
        }
    }

    @Test
    public void scanningAnOrderOpensRegistroWithItsHeader() {
        MainActivity a = start();
        Registro r = scanOrder(a, QR_ORDER);
        assertEquals(2, Constants.method);
        assertEquals(QR_ORDER, Constants.qrRawText);
        assertEquals(101, Constants.ubicacion_id);
        assertEquals("OA-2026-101", text(r, R.id.txtVal1));
        assertEquals("AIR TRACTOR 502", text(r, R.id.txtVal3));
        assertEquals("JUAN PEREZ LOPEZ", text(r, R.id.txtVal4));
        assertEquals("900", Constants.MAP_REG.get("orden_princ"));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.action_about);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("CONTROL versión 1.0", ((TextView) d.findViewById(R.id.about_credits)).getText().toString());
    }

    @Test
    public void assigningTheDeviceToAUserIsStoredAndThenChecked() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.action_check_imei);
        idle();
        assertTrue(shownReport().contains("\"assigned\":false"));

        shadowOf(a).clickMenuItem(R.id.action_assign_user);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Constants.REQUEST_CODE_USER_ASSIGN, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        answerScan(a, "USUARIO-42");

        assertEquals("USUARIO-42", backend.associations.get(CODE));
        assertEquals("USUARIO-42", a.getSharedPreferences("CONTROL", Context.MODE_PRIVATE).getString(Constants.sett_field_for_register, null));
        shadowOf(a).clickMenuItem(R.id.action_check_imei);
        idle();
        assertTrue(shownReport().contains("\"assigned\":true"));
    }

    @Test
    public void checkingTheDeviceWithTheBackendDownShowsAReportInsteadOfCrashing() {
        MainActivity a = start();
        backendDown();
        shadowOf(a).clickMenuItem(R.id.action_check_imei);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shownReport().contains("assigned"));
    }

    private static String shownReport() {
        WebView wv = ShadowDialog.getLatestDialog().findViewById(R.id.rpt);
        return shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }
}
