/*
 * Holds the app's configuration and shared mutable state as static members of a class that cannot
 * be instantiated. Backend endpoint URLs are built once, at class initialization, by joining
 * MAIN_CONTROLLER_URL, the controller name and an action path. Alongside sit database naming, tab
 * indexes, QR field positions, column-name strings, GPS readings, UI references and lookup maps.
 * The maps and UI references are declared without initializers, so they stay null until some code
 * assigns them.
 */
package ixvilor.mobile.simpregacontrol;

import android.location.LocationListener;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public final class Constants {
    // SYSTEM CONSTANTS
    // The system property simpregacontrol.url points the app at another backend (runs and tests use
    // the stand-in on 127.0.0.1).
    public static final String MAIN_CONTROLLER_URL = System.getProperty("simpregacontrol.url", "https://server.example/mobile.php/");
    /**
     * HOST is a literal and is not derived from MAIN_CONTROLLER_URL, so overriding the property
     * leaves HOST unchanged.
     */
    public static final String HOST = "server.example";

    public static final String SQLITE_DB_NAME = "db_CONTROL";
    public static final int SQLITE_DB_VERSION = 24;
    public static final String SYS_APP_NAME = "CONTROL";
    public static final String SYS_CONTROLLER_NAME = "control";
    /**
     * With the default base, this resolves to mobile.php/control/guarda_detalle on the server; the
     * other endpoints below follow the same pattern.
     */
    public static final String SYS_URL = MAIN_CONTROLLER_URL+SYS_CONTROLLER_NAME+"/guarda_detalle";
    public static final String SYS_URL_UF = MAIN_CONTROLLER_URL+SYS_CONTROLLER_NAME+"/upload_file";
    public static final String SYS_URL_UPDTABLE = MAIN_CONTROLLER_URL+SYS_CONTROLLER_NAME+"/update_table";
    public static final String SYS_URL_UPDTABLEUBIC = MAIN_CONTROLLER_URL+SYS_CONTROLLER_NAME+"/update_table_ubicaciones";
    public static final String SYS_URL_FOTO = MAIN_CONTROLLER_URL+SYS_CONTROLLER_NAME+"/guarda_foto";
    public static boolean hasGPS = false;
    public static final String GPSProv = LocationManager.GPS_PROVIDER;
    /**
     * Both location references are null until assigned elsewhere, and they are shared by
     * everything that reads Constants.
     */
    public static LocationListener mlocListener;
    public static LocationManager mlocManager;
    // array de catalogos que se presentan
    public static final int numeroDeCatalogos = 3;
    public static int numeroDeDiasAtras = 4,
        numeroDePlantas = 5,
        numeroDeEstaciones = 30,
        numeroDeLineas = 5,
        numeroDeRegistros = 60;
    /**
     * The array length comes from numeroDeCatalogos. The final modifier fixes only the array
     * reference, so its three slots start null and remain writable.
     */
    public static final String[] DB_CATALOGOS = new String[numeroDeCatalogos];
    public static String[] catalogos = new String[numeroDeCatalogos];

    public static final int numeroDeTablasTotales = 9;
    /**
     * Nine slots, all null until filled.
     */
    public static final String[] DB_TABLES = new String[numeroDeTablasTotales];
    public static String table1 = "bitacora_vuelo";
    public static String table2 = "rel_aterrizaje_bitacora";
    /**
     * These maps are null until assigned, so reading them first throws a NullPointerException.
     */
    public static Map<String,String> mapCatalogosID;
    public static Map<String,String> MAP_REG;
    public static Map<String,String> MAP_REG_DET;
    public static HashSet<String> MAP_IMAGES;
    public static Map<String,String> MAP_GPS;
    public static Map<String, String> MAP_CAMBIA_NOMBRE;
    public static String QR_Name = "";
    public static float QR_Lat, QR_Lon;
    // Constantes que definen el IMEI, URL y CAMPOS para asociar un usuario con
    // un dispositivo
    static final String SYS_URL_CHECK_IMEI = MAIN_CONTROLLER_URL
            + SYS_CONTROLLER_NAME + "/check_imei";
    static final String SYS_URL_ASSIGN_USER = MAIN_CONTROLLER_URL
            + SYS_CONTROLLER_NAME + "/associate_user";
    static final String param_qr_user_text = "qr_text";
    /**
     * The user-id, user-name and register fields all resolve to the same column name.
     */
    static final String sett_field_for_user_id = "REGISTERED_WITH_CODE"; // puede ser cualquier campo, pero requiere el schema de la tabla
    static final String sett_field_for_user_name = "REGISTERED_WITH_CODE";
    static final String sett_field_for_phone = "PHONE_CODE";
    static final String sett_field_for_register = "REGISTERED_WITH_CODE";
    /**
     * Request codes used to tell permission results apart from user-assignment results.
     */
    static final int permsRequestCode = 888, REQUEST_CODE_USER_ASSIGN = 700;
    static final int numDiasRegValido = 3; // maximos dias en que se puede registrar un punto

    public static TabHost mTab;
    public static final int tab_seleccion = 0, 
        tab_registro = 1, 
        tab_subir_datos = 2, 
        tab_seguimiento = 3,
        tab_revision = 4,
        tab_resumen = 5, 
        tab_formulario = 6, 
        tab_sync = 7;
    public static boolean isDebuggable = false,
          registrosObligados = true,
          cat_ubicaciones = true;
    public static String cat_ubicaciones_name = "ordenes";
    /**
     * Declared as a boxed Float rather than a primitive float.
     */
    public static final Float MIN_ACCURACY = 16.0f;
    /**
     * The -9999 values mark "no reading yet", and the 50000000 distances start far beyond any real
     * offset.
     */
    public static double distLat = 50000000, distLon = 50000000,
        lastLatitud = -9999, lastLongitud = -9999, lastAccuracy = -9999;
    public static int tab_count = 6, tab_active = 0, valMaxInput = 10000, wbFontSize = 12, table_id;
    /**
     * The -1 defaults mean no location or main record has been chosen yet.
     */
    public static long ubicacion_id = -1, mTimeInterval = 10000, main_id = -1;
    public static float ubicacion_lat = -1, ubicacion_lon = -1, valorReferencia = 23.0f;
    public static final double minSuperficie = 0.0001, maxSuperficie = 800.0;
    public static int method = 0;
    public static boolean hasAccuracy, hasFix;
/**
 * Several names repeat. fld_ubicacion_id and remote_fld_record_id are both "id", and
 * fld_orden_principal and col_orden_principal are both "orden_princ".
 */
public static final String fld_ubicacion_id = "id",
            fld_ubicacion_name = "folio", fld_ubicacion_lat = "latitud", 
            fld_ubicacion_lon = "longitud",
    fld_catalogo_name = "name",
    fld_orden_principal = "orden_princ",
    remote_fld_record_id = "id",
    campo_fecha = "fecha",
    col_orden_principal = "orden_princ", col_id_principal = "orden_id", col_id_principal_2 = "bitacora_id";
    /**
     * These names are not final, so they can be reassigned at run time. nomAccuracy and
     * nomPrecision both map to "acc".
     */
    public static String nomIdentif = "id",
    nomLatitud = "latitud", nomLongitud = "longitud",
    nomAccuracy = "acc", nomPrecision = "acc",
    nomDistancia = "distancia_qr",
    nomHoraSat = "fecha_hora_sat",
    nomFecha = "fecha", nomFechaHora = "fecha_cel",
    nomCreated = "created", nomUpdated = "modified", nomStatus ="status", nomIMEI = "imei";
    public static JSONObject json;

    /**
     * A placeholder value, distinct from the empty string MyIMEI starts with.
     */
    static final String IMEITBD = "IMEI-TO-BE-DEFINED";
    public static String MyIMEI = "";
    public static String ubic_name = "", ubic_caso_fecha = "", qrRawText = "",
        qrPilotoNombre = "", qrPilotoPaterno = "", qrPilotoMaterno = "",
        qrAvionName = "", qrOrdenPrincipal = "";
    public static int qrPilotoID = -1, qrAvionID = -1;

    // Posiciones de cada campo dentro del texto leido del QR
  public static final int qrIDPosition = 0,
                          qrNamePosition = 1,
                          qrPilotoIDPosition = 2,
                          qrPilotoPaternoPosition = 3,
                          qrPilotoMaternoPosition = 4,
                          qrPilotoNombrePosition = 5,
                          qrAvionIDPosition = 6,
                          qrAvionNamePosition = 7,
                          qrOrdenPrincipalPosition = 8
                          ;
 
    /**
     * Like the maps above, these start null.
     */
    public static HashSet<String> HASH_OMITIR_DETALLE;
    public static Map<String, Map<String, Map<String, String>>> MAP_APP;
    public static Map<String, Integer> MAP_APP_IDS;
    public static Map<String, HashSet<Integer>> MAP_APP_IDS_HASH;
    public static Map<Integer, Integer> MAP_CONTROLS_IDS, MAP_VERIFICACIONES;
    public static Map<String, Integer> MAP_TABLA_CUENTA;
    public static Map<Integer, Map<String, String>> MAP_SEGUIMIENTO;
    public static Map<Integer, String> MAP_ID, MAP_ID_OBSERVACIONES, MAP_OBSERVACIONES, MAP_ID_RECOMENDACIONES, MAP_RECOMENDACIONES;
    public static Map<Object, String> MAP_FR_TITLES;
    public static Map<Object, Fragment> MAP_FR;
    public static Map<Object, Integer> MAP_FR_NAV;
    public static FragmentManager appFM;

    /**
     * A static reference to the activity, shared with every reader of Constants.
     */
    public static AppCompatActivity app;

    // TOAST
    public static Toast mToast, lastMToast;
    public static boolean debug = false;


    /**
     * Permission and IMEI prompt flags start false and are package-private.
     */
    static boolean isAskingPermissions = false, hasAllPerms = false, isAskingIMEI = false;

    public static MenuItem selectedItem;
    static Menu mainMenu;

    /**
     * The private constructor blocks instantiation, so every member is used statically.
     */
    private Constants() {}

}
