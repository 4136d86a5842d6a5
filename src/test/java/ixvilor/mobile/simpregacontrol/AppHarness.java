package ixvilor.mobile.simpregacontrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.net.URI;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as a user would, against the backend stand-in, and reads what it shows. */
final class AppHarness {
    static final String CODE = "358240051111110";
    static final String QR_ORDER = "101&OA-2026-101&1&PEREZ&LOPEZ&JUAN&1&AIR TRACTOR 502&900";
    static BackendStub backend;
    private static NetworkInfo network;
    private static boolean down;

    private AppHarness() {}

    /** Starts the stand-in once, before Constants reads its address, and clears the app's state. */
    static void reset() throws Exception {
        if (backend == null) {
            backend = new BackendStub(new File(System.getProperty("stub.data")));
            System.setProperty("simpregacontrol.url", backend.baseUrl());
        } else if (down) {
            backend = new BackendStub(new File(System.getProperty("stub.data")), URI.create(backend.baseUrl()).getPort());
            down = false;
        }
        backend.received.clear();
        backend.uploads.clear();
        backend.associations.clear();
        Constants.isAskingPermissions = false;
        Constants.isAskingIMEI = false;
        Constants.hasAllPerms = false;
        Constants.selectedItem = null;
        Constants.mToast = Constants.lastMToast = null;
        Constants.MyIMEI = "";
        Constants.qrOrdenPrincipal = "";
        Constants.main_id = Constants.ubicacion_id = -1;
        Constants.method = Constants.tab_active = 0;
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The launcher activity with its permissions granted and a device code stored. */
    static MainActivity start() {
        app().getSharedPreferences("CONTROL", Context.MODE_PRIVATE).edit().putString("PHONE_CODE", CODE).commit();
        grantPermissions();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment screen(MainActivity a) {
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String lastAlert() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToast)).getText().toString();
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    static void type(Fragment f, int id, String value) {
        ((TextView) f.getView().findViewById(id)).setText(value);
    }

    @SuppressWarnings("unchecked")
    static void choose(Fragment f, int spinnerId, String item) {
        Spinner s = f.getView().findViewById(spinnerId);
        int pos = ((ArrayAdapter<String>) s.getAdapter()).getPosition(item);
        if (pos < 0)
            throw new AssertionError(item + " not in spinner");
        s.setSelection(pos);
        idle();
    }

    /** Answers the scanner that the activity started, as zxing's CaptureActivity would. */
    static void answerScan(Activity a, String contents) {
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        sa.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        idle();
    }

    /** Seleccion's QR button, then the scan of an order. */
    static Registro scanOrder(MainActivity a, String qr) {
        click(screen(a), R.id.btnLeerQR);
        answerScan(a, qr);
        return (Registro) screen(a);
    }

    static void navigate(MainActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static void gpsFix(float accuracy) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(24.8069);
        loc.setLongitude(-107.3940);
        loc.setAccuracy(accuracy);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(loc);
        idle();
    }

    /** Every catalog refilled from the stand-in, as the sync screen does. */
    static void syncCatalogs(Context c) {
        FuncionesGenerales func = new FuncionesGenerales(c);
        for (String t : new DBCreation().getTables())
            if (!t.equals(Constants.table1) && !t.equals(Constants.table2) && !t.equals("responsables_local"))
                func.updateTable(t, true);
    }

    /** Registro of the scanned order, with a good GPS fix and the first block filled. */
    static Registro filledLog(MainActivity a) {
        Registro r = scanOrder(a, QR_ORDER);
        gpsFix(5);
        fillFirstBlock(r);
        return r;
    }

    /** Fills the first block of the flight log with valid values. */
    static void fillFirstBlock(Registro r) {
        type(r, R.id.txt_pista, "PISTA NORTE");
        type(r, R.id.txt_inspeccion_pista, "SIN OBSTACULOS");
        choose(r, R.id.cbo_equipos_navegacion, "GPS SATLOC");
        choose(r, R.id.cbo_deposito, "LIMPIO");
        choose(r, R.id.cbo_aguilones, "COMPLETOS");
        choose(r, R.id.cbo_tipo_boquilla, "CONO HUECO");
        choose(r, R.id.cbo_estado_boquilla, "BUENO");
        choose(r, R.id.cbo_filtro_boquilla, "MALLA 50");
        choose(r, R.id.cbo_estado_filtro_boquilla, "LIMPIOS");
        choose(r, R.id.cbo_fugas, "NO");
        choose(r, R.id.cbo_trabaja_bomba, "SI");
        type(r, R.id.txt_volumen_inicial_producto, "250");
        type(r, R.id.txt_volumen_muerto, "5");
        click(r, R.id.btn_hora_inicio);
    }

    /** Fills the closing block of the flight log, with a responsible typed as "OTRO". */
    static void fillLastBlock(Registro r) {
        click(r, R.id.btn_hora_aterri_final);
        click(r, R.id.btn_hora_final_app);
        type(r, R.id.txt_volumen_final_producto, "0");
        type(r, R.id.txt_volumen_muerto_final, "5");
        type(r, R.id.txt_eficiencia_aplicacion, "95");
        choose(r, R.id.cbo_responsable, "OTRO");
        type(r, R.id.txt_responsable, "LUIS RAMOS");
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on)
            network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Stops the stand-in; the next reset() starts it again at the same address. */
    static void backendDown() {
        backend.stop();
        down = true;
    }

    /** Waits for work the app runs off the UI thread (its AsyncTasks). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
            idle();
        }
    }

    static String query(String sql) {
        try (Cursor c = new DBHelper(app(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION).getReadableDatabase().rawQuery(sql, null)) {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++)
                    sb.append(i > 0 ? "|" : "").append(c.getString(i));
                sb.append(";");
            }
            return sb.toString();
        }
    }

    static boolean enabled(Fragment f, int id) {
        View v = f.getView().findViewById(id);
        return v.isEnabled();
    }
}
