/*
 * Helper bound to one Context that links local SQLite data to a web server and to WebView screens.
 * Network calls go through getJSONFromUrl, which POSTs form fields and parses the JSON reply. Form
 * fields named in MAP_IMAGES are sent as Base64 images. updateTable uses it to refill a table from
 * the server, and sendToServer uploads what populatingMap and addCursorToMap gathered for a
 * location, then marks the uploaded rows. Cursor-to-HTML builders prepend getAllTableHeaders
 * output and are shown through setHTMLValue or showRpt, whose pages call native code through an
 * "Android" JavaScript interface. Session state lives in shared static maps and flags that
 * restartApp and resetMaps recreate, and the device id flow runs getIMEI, show_imei_setter, then
 * continuarEjecucion.
 */
package ixvilor.mobile.simpregacontrol;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static ixvilor.mobile.simpregacontrol.Constants.*;

/**
 * Several methods cast cntxt to Activity or AppCompatActivity (dialogs, runOnUiThread, layout
 * inflation, fragment changes), so an instance built with a non-activity context makes those calls
 * throw ClassCastException.
 */
public class FuncionesGenerales {
    private int colorID;
    private Drawable color;
    private String m_Text = "";
    /**
     * Views switched on or off together by habilitar; stays null until setControles supplies a
     * map.
     */
    Map<Integer,View> mapControles;
    /**
     * Context used for system services, string and color resources, preferences and dialogs.
     */
    Context cntxt;
    /**
     * Reassigned to a new DBHelper on each validarSpin call; the other methods that open the
     * database create their own local DBHelper instead.
     */
    DBHelper dbH;
    /**
     * Static, so getJSONFromUrl's last response stream, body text and parsed object are shared by
     * every instance and stay visible after the call.
     */
    static InputStream is;
    static JSONObject jObj;
    static String json = "";
    Toast toast;

    /**
     * Only stores the context; no database or network work happens until a method is called.
     */
    public FuncionesGenerales(Context context) {
        cntxt = context;
    }

    /**
     * Sends params as a UTF-8 form-encoded POST to url and returns the reply parsed as one
     * JSONObject, or null when the body can't be read or isn't a JSON object. The request runs
     * synchronously on the calling thread. Parameters whose name is in MAP_IMAGES carry a file
     * path, and their entries in the caller's own list are replaced by the Base64 PNG of that
     * file, so the list passed in is changed by this call.
     */
    public JSONObject getJSONFromUrl(String url,
                                     List<NameValuePair> params) {
        try {
            // Making HTTP request
            // Construct the POST object and packs headers and parameters
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            // Replace image paths by their encoded values...
            if (MAP_IMAGES.size() > 0)
                for (NameValuePair n : params) {
                    String key = n.getName();
                    String val = n.getValue();
                    if (MAP_IMAGES.contains(key)) {
                        // The position is looked up by the pair itself, so the first equal pair in
                        // the list is the one replaced.
                        int _index = params.indexOf(n);

                        // convertBitmapToString decodes the file at path val and re-encodes it as
                        // PNG text; a path that doesn't decode throws, and the IOException-only
                        // catches below don't stop that exception.
                        String encodedImage = convertBitmapToString(val);
                        NameValuePair tempP = new BasicNameValuePair(key, encodedImage);
                        // Replacing by index with set keeps the list size unchanged, so the
                        // for-each iterator over params sees no structural change and doesn't
                        // throw ConcurrentModificationException.
                        params.set(_index, tempP);
                    }
                }

            // UrlEncodedFormEntity percent-encodes names and values as UTF-8, so Base64 '+' and
            // '/' characters survive the form encoding.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            // Executes the request.
            HttpResponse response = httpClient.execute(httpPost);
            is = response.getEntity().getContent();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Read the response stream
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                is, "iso-8859-1"), 8)) {
            // If the request above failed, is still holds null or an earlier stream, so reading
            // fails and the catch sets json to null, which makes the method return null. The body
            // is decoded as ISO-8859-1 and each line gets a trailing newline, which JSONObject
            // treats as whitespace.
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();
            Log.e("JSON", json);

        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
            json = null;
        }

        // try parse the string to a JSON object
        try {
            // A null json short-circuits to a null result without a parse attempt.
            jObj = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            jObj = null;
        }

        // return JSON object
        return jObj;
    }

    /**
     * Turns each map entry into a name/value pair in the map's iteration order, e.g. {app=X,
     * tabla=t} gives two pairs; any failure, such as a null map, returns null rather than a
     * partial list.
     */
    public List<NameValuePair> getListFromMap(Map<String, String> datos) {
        List<NameValuePair> res = new ArrayList<>();
        try {
            Iterator<String> iter;
            iter = datos.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                res.add(new BasicNameValuePair(key, datos.get(key)));
            }

        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    /**
     * Serializes each top-level entry (for example a table name mapped to record id → column →
     * value) as one JSON object string under that key, e.g. key t with {"4":{"id":"4"}}; the
     * boolean only distinguishes this overload from the flat one. A failure returns null.
     */
    public List<NameValuePair> getListFromMap(Map<String, Map<String, Map<String, String>>> datos, boolean singleMap) {
        List<NameValuePair> res = new ArrayList<>();
        try {
            Iterator<String> iter;
            iter = datos.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject _jObj = new JSONObject(datos.get(key));
                res.add(new BasicNameValuePair(key, _jObj.toString()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    /**
     * Picks the DataTables page length from screen height: below 800 px gives 10 rows, below 1000
     * gives 15, otherwise 20, so a 900 px screen gets 15. A height of 0 or getHeight's failure
     * value -1 leaves numeroDeLineas as it was. setValorReferencia runs first whatever the height.
     */
    public void setNumeroDeLineas() {
        int hh = getHeight();
        setValorReferencia();

        if (hh > 0)
            if (hh < 800)
                numeroDeLineas = 10;
            else if (hh < 1000)
                numeroDeLineas = 15;
            else
                numeroDeLineas = 20;
    }

    /**
     * Width under 500 sets valorReferencia 22.0 and font size 10; 500–799 sets only wbFontSize 11
     * and keeps the previous valorReferencia; 800 and up sets 23.0 and 12. A width of 0 or less
     * changes nothing.
     */
    public void setValorReferencia() {
        int ww = getWidth();

        if (ww > 0)
            if (ww < 500) {
                valorReferencia = 22.0f;
                wbFontSize = 10;
            } else if (ww < 800)
                wbFontSize = 11;
            else {
                valorReferencia = 23.0f;
                wbFontSize = 12;
            }
    }

    /**
     * Builds INSERT INTO t (c1,c2) VALUES (v1,v2) in the map's key order. Values that pass
     * isNumeric go in bare and everything else is quoted by sqlEscapeString, so {a=5, b=O'x}
     * becomes (a,b) VALUES (5,'O''x'). Table and column names are used as given. The map must be
     * non-empty, because the trailing-comma removal would otherwise cut the opening parenthesis,
     * and a null value makes isNumeric throw.
     */
    public String getInsertQry(String tablaSql, Map<String, String> mapActualizar) {
        String nomCols = "(", valsCols = "(", qry = "";
        Iterator<String> _iter;

        // Recorremos el mapa para obtener el listado de columnas y sus respectivos valores...
        qry = "INSERT INTO " + tablaSql + " ";
        _iter = mapActualizar.keySet().iterator();
        while (_iter.hasNext()) {
            // Obtenemos la llave y verificamos qúe clase de valores contiene...
            String _key = _iter.next();
            nomCols += _key + ",";
            if (isNumeric(mapActualizar.get(_key)))
                valsCols += mapActualizar.get(_key) + ",";
            else
                valsCols += DatabaseUtils.sqlEscapeString(mapActualizar.get(_key)) + ",";
        }

        // Quitamos la última coma...
        nomCols = nomCols.substring(0, nomCols.length() - 1);
        valsCols = valsCols.substring(0, valsCols.length() - 1);
        nomCols += ")";
        valsCols += ")";

        // Configuramos la clave...
        qry += nomCols + " VALUES " + valsCols;

        return qry;
    }

    /**
     * Produces UPDATE t SET a = 5,b = 'x' WHERE id = 7 for {a=5, b=x} and id 7, with the same
     * bare-or-escaped rule as getInsertQry. At least one entry is needed, since the final
     * substring removes one character assuming it is the last comma.
     */
    public String getUpdateQry(String tablaSql, int id, Map<String, String> mapActualizar) {
        String qry = "", _key = "";
        Iterator<String> _iter;

        qry = "UPDATE " + tablaSql + " SET ";
        _iter = mapActualizar.keySet().iterator();
        while (_iter.hasNext()) {
            // Obtenemos la llave y verificamos qúe clase de valores contiene...
            _key = _iter.next();

            qry += _key + " = ";
            if (isNumeric(mapActualizar.get(_key)))
                qry += mapActualizar.get(_key) + ",";
            else
                qry += DatabaseUtils.sqlEscapeString(mapActualizar.get(_key)) + ",";
        }
        // Strips the comma after the last assignment before the WHERE clause is appended.
        qry = qry.substring(0, qry.length() - 1);
        qry += " WHERE id = " + id;

        return qry;
    }

    /**
     * Removes only the row whose id equals the given value; the table name is concatenated as
     * given.
     */
    public String getDeleteQry(String tablaSql, int id) {
        String qry = "DELETE FROM " + tablaSql;
        qry += " WHERE id = " + id;
        return qry;
    }

    /**
     * Accepts an optional sign, then either plain digits or an optional integer part, a point and
     * at least one digit: "12", "-3.5" and ".5" pass, while "5.", "1e3", "" and " 7" fail. The
     * whole string must match, and null throws NullPointerException.
     */
    public boolean isNumeric(String str) {
        return str.matches("[+-]?(\\d+|\\d*\\.\\d+)");
        //match a number with optional sign and decimal.
    }

    /**
     * Non-lenient yyyy-MM-dd parsing rejects an out-of-range month or day instead of rolling it
     * into the next one; any ParseException means false.
     */
    public boolean isDate(String d) {

        try {

            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

            f.setLenient(false);

            f.parse(d);

            return true;

        } catch (ParseException e) {

            return false;

        }

    }

    /**
     * True when an active network exists and is connected or still connecting, so a link that is
     * only coming up already counts as online; no request is sent to test reachability.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) cntxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Shows msg in the custom toast_layout view, vertically centred with long duration, and
     * swallows any error. One Toast object is reused through mToast, and lastMToast is cancelled
     * first while its view is still visible, so a burst of alerts replaces the current message
     * instead of queuing behind it.
     */
    public void alert(String msg) {
        try {
            LayoutInflater inflater = (LayoutInflater) cntxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.toast_layout, null);
            TextView txt = view.findViewById(R.id.txtToast);
            txt.setText(msg);

            // instanceof doubles as the null check, so the very first call skips cancel.
            if (lastMToast instanceof Toast && lastMToast.getView().getWindowVisibility() == View.VISIBLE)
                lastMToast.cancel();

            // The Toast is created once and then only gets a new view and settings on later calls.
            if (!(mToast instanceof Toast))
                mToast = new Toast(cntxt);

            mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setView(view);
            mToast.show();
            lastMToast = mToast;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same custom toast as alert, but it creates a new Toast each time and cancels nothing, so
     * successive messages wait for one another.
     */
    public void alert2(String msg) {
        try {
            LayoutInflater inflater = (LayoutInflater) cntxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.toast_layout, null);
            TextView txt = view.findViewById(R.id.txtToast);
            txt.setText(msg);
            Toast toast = new Toast(cntxt);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable yes/no dialog built from the lbl_si and lbl_no strings. The listeners
     * write into res[0], a one-element array because anonymous classes can only capture
     * effectively final locals; show() doesn't wait for a click.
     */
    public boolean confirm(String titulo, String msg) {
        final boolean[] res = new boolean[1];
        new AlertDialog.Builder(cntxt)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(titulo)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(cntxt.getString(R.string.lbl_si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        res[0] = true;
                    }
                })
                .setNegativeButton(cntxt.getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        res[0] = false;
                    }
                })
                .show();
        return res[0];
    }

    /**
     * Uploads the single file at _preURL, with _mapRegs as extra fields, to SYS_URL_UF and returns
     * doStart's result; any exception gives false.
     */
    public boolean subirArchivo(String _preURL, Map<String, String> _mapRegs) {
        try {
            String FILE_UPLOAD_URL = SYS_URL_UF;
            HttpFileUploader htfu = new HttpFileUploader(FILE_UPLOAD_URL, _mapRegs, new String[]{_preURL});
            return htfu.doStart();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public JSONObject subirArchivo(String _preURL, Map<String, String> _mapRegs, boolean checkStatus) {
        try {
            String FILE_UPLOAD_URL = SYS_URL_FOTO;
            HttpFileUploader htfu = new HttpFileUploader(FILE_UPLOAD_URL, _mapRegs, new String[]{_preURL});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces a local table with the server's copy. It posts the app name, table, device id,
     * response type and the table's column list, and accepts only a reply with success 1 and msg
     * OK. It then deletes every row, vacuums and runs each statement from the reply's qry field.
     * Offline, or on any other reply, the table is left as it was; results go only to the debug
     * log.
     */
    public void updateTable(String _table, boolean clear) {
        String qry = "";
        try {
            List<NameValuePair> lst = new ArrayList<>();
            DBHelper dbH = new DBHelper(cntxt, SQLITE_DB_NAME, null, SQLITE_DB_VERSION);

            lst.add(new BasicNameValuePair("app", SYS_APP_NAME));
            lst.add(new BasicNameValuePair("tabla", _table));
            lst.add(new BasicNameValuePair("imei",getIMEI()));
            lst.add(new BasicNameValuePair("response", "JSON"));

            String cols = dbH.getColumns(_table, true);
            lst.add(new BasicNameValuePair("columns", cols));
            lst.add(new BasicNameValuePair("tabla", _table));


            // The location catalog table has its own endpoint; every other table uses
            // SYS_URL_UPDTABLE.
            String URL_UPDATE = (_table.compareTo(cat_ubicaciones_name) == 0) ?
                    SYS_URL_UPDTABLEUBIC :
                    SYS_URL_UPDTABLE;

            boolean ok;
            try {

                // Solo actualizamos información si hay conexión a internet...
                if (isOnline()) {
                    JSONObject j = getJSONFromUrl(URL_UPDATE, lst);

                    if (j != null && j.has("success") && !j.isNull("success") && j.getInt("success") == 1
                            && j.has("msg") && !j.isNull("success") && j.getString("msg").compareTo("OK") == 0) {
                        qry = j.getString("qry");

                        try {
                            ok = false;
                            // Delete and VACUUM go in one execute call before any insert; if it
                            // returns false no statement from the reply is run and the old rows
                            // remain.
                            if (dbH.execute("DELETE FROM " + _table + "; VACUUM;")) {
                                ok = true;

                                // qry holds URL-encoded statements joined by "||"; each piece is
                                // decoded as UTF-8 and run on its own. A failed statement sets ok
                                // to false but later ones still run, and ok only picks which log
                                // line is written.
                                String qry_array[] = qry.split("\\|\\|");
                                for (int j1 = 0; j1 < (qry_array.length); j1++) {
                                    String q = URLDecoder.decode(qry_array[j1], "UTF-8");
                                    if (!dbH.execute(q))
                                        ok = false;
                                }

                                if (ok) {
                                    // The location catalog is named in the log with a resource
                                    // string, other tables by their raw name.
                                    String tabla =
                                            _table.compareTo(cat_ubicaciones_name) == 0 ?
                                                    cntxt.getString(R.string.tbl_main_name_alert)
                                                    : _table;

                                    Log.d("ContentValues", "updateTable: " + String.format(cntxt.getString(R.string.msg_tabla_actualizada), tabla));
                                } else {
                                    Log.d("ContentValues", "updateTable: err->" + String.format(cntxt.getString(R.string.msg_error_update_table), _table));
                                }
                            } else {
                                Log.d("ContentValues", "updateTable: err->" + String.format(cntxt.getString(R.string.msg_error_update_table), _table));
                            }
                        } catch (SQLiteException sqlex) {
                            Log.d("ContentValues", "updateTable: err->" + sqlex.getMessage());
                        }
                    } else {
                        Log.d("ContentValues", "updateTable: err->" + cntxt.getString(R.string.msg_error_obtener_datos));
                    }
                } else {
                    Log.d("ContentValues", "updateTable: err->" + cntxt.getString(R.string.msg_error_no_connection));
                }
            } catch (JSONException jex) {
                Log.d("ContentValues", "JSON: err->" + jex.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds items to the spinner with the platform's simple spinner layouts in array order; a null
     * array is caught before setAdapter, so the spinner keeps its old adapter.
     */
    public void fillComboWithArray(Spinner cbo, String items[]) {
        try {

            List<String> _list = new ArrayList<String>();

            for (int i = 0; i < items.length; i++) {
                _list.add(items[i]);
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt, android.R.layout.simple_spinner_item, _list);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cbo.setAdapter(dataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same binding with the msg_seleccione_cbo prompt as item 0, so real values start at position
     * 1; the boolean only selects this overload.
     */
    public void fillComboWithArray(Spinner cbo, String items[], boolean isFirstElement) {
        try {

            List<String> _list = new ArrayList<>();
            _list.add(cntxt.getString(R.string.msg_seleccione_cbo));

            for (int i = 0; i < items.length; i++) {
                _list.add(items[i]);
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(cntxt, android.R.layout.simple_spinner_item, _list);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cbo.setAdapter(dataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses column 1 of each row as the label, with underscores turned into spaces and upper case
     * by changeSpaces. A row whose label equals the _otro string is held back, and one upper-cased
     * _otro entry is added at the end, so that option always sits last however many rows carry it.
     */
    public void fillCombo(Spinner cbo, Cursor crs) {
        try {
            List<String> _list;
            _list = new ArrayList<>();
            int id = 0;
            String va = "";
            boolean esOtro = false;
            if (crs.moveToFirst()) {
                do {
                    id = crs.getInt(0);
                    va = crs.getString(1);

                    va = changeSpaces(va, true);
                    // The label is upper-cased but the resource string is not, so the match only
                    // happens when the _otro resource is itself upper case.
                    if (va.trim().toUpperCase().equals(cntxt.getString(R.string._otro)))
                        esOtro = true;
                    else
                        _list.add(va);

                } while (crs.moveToNext());
            }

            if (esOtro) _list.add(cntxt.getString(R.string._otro).toUpperCase());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt, android.R.layout.simple_spinner_item, _list);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cbo.setAdapter(dataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like fillCombo(cbo, crs), plus an optional prompt first. Passing lastOTRO true appends the
     * _otro entry even when no row has it, and a matching row also turns it on. Exceptions are not
     * caught here; the fillComboFromTable wrappers catch them.
     */
    public void fillCombo(Spinner cbo, Cursor crs, boolean firstSEL, boolean lastOTRO) {
        List<String> _list;
        // Reseteamos el combo...
        _list = new ArrayList<String>();
        if (firstSEL) _list.add(cntxt.getString(R.string.msg_seleccione_cbo));

        int id = 0;
        String va = "";
        if (crs.moveToFirst()) {
            do {
                id = crs.getInt(0);
                va = crs.getString(1);

                va = changeSpaces(va, true);
                if (va.trim().toUpperCase().equals(cntxt.getString(R.string._otro)))
                    lastOTRO = true;
                else
                    _list.add(va);

            } while (crs.moveToNext());
        }

        if (lastOTRO) _list.add(cntxt.getString(R.string._otro).toUpperCase());

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt, android.R.layout.simple_spinner_item, _list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbo.setAdapter(dataAdapter);
    }

    /**
     * Leaves the spinner with exactly one entry, valorPorDefecto, typically a prompt shown before
     * real data is loaded.
     */
    public void resetCombo(Spinner cbo, String valorPorDefecto) {
        List<String> _list;
        // Reseteamos el combo...
        _list = new ArrayList<String>();
        _list.add(valorPorDefecto);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt, android.R.layout.simple_spinner_item, _list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbo.setAdapter(dataAdapter);
    }

    /**
     * Keeps array order; the prompt goes first only when insertarSELECCIONE is true.
     */
    public void fillComboWithList(Spinner cbo, String lst[], boolean insertarSELECCIONE) {
        List<String> _list = new ArrayList<>();
        if (insertarSELECCIONE)
            _list.add(cntxt.getString(R.string.msg_seleccione_cbo));

        for (int i = 0; i < lst.length; i++) {
            _list.add(lst[i]);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(cntxt, android.R.layout.simple_spinner_item, _list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbo.setAdapter(dataAdapter);
    }

    /**
     * Lists column 1 of each location row in cursor order, without a prompt entry.
     */
    public void fillComboUbicaciones(Spinner cbo, float Latitud, float Longitud, Cursor c_ub) {
        List<String> _list;
        _list = new ArrayList<>();
        List<Float> _listDistances = new ArrayList<>();
        int id = 0;
        String va = "";

        if (c_ub.moveToFirst()) {
            do {
                id = c_ub.getInt(0);
                va = c_ub.getString(1);

                float _c_Lat = c_ub.getFloat(2);
                float _c_Lng = c_ub.getFloat(3);

                _list.add(va);
            } while (c_ub.moveToNext());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt, android.R.layout.simple_spinner_item, _list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbo.setAdapter(dataAdapter);
    }

    /**
     * Same binding as fillComboWithArray but without a try, so a null array throws to the caller.
     */
    public void fillCombo(Spinner cbo, String items[]) {
        List<String> _list;
        // Reseteamos el combo...
        _list = new ArrayList<String>();

        for (int i = 0; i < items.length; i++) {
            _list.add(String.valueOf(items[i]));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt, android.R.layout.simple_spinner_item, _list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbo.setAdapter(dataAdapter);
    }

    /**
     * Scratch arrays that fillList fills for one cursor pass; they keep the last call's values
     * afterwards.
     */
    String texto[], orient[];
    int ids[], status[], table_ids[];
    String datos[][];
    float dists[][];

    /**
     * Lists cursor rows (id in column 0, name in 1, longitude in 2, latitude in 3) nearest first
     * from the point (iLon, iLat), labelling each as "name ( 1,234.5 m | Dir: NE )". It returns
     * [id, label] pairs in that same sorted order. An empty cursor or any exception returns null
     * and leaves the ListView unchanged.
     */
    public String[][] fillList(Cursor c, ListView lst, double iLon, double iLat){
        try {
            DecimalFormatSymbols currencySymbol = new DecimalFormatSymbols(Locale.getDefault());
            currencySymbol.setDecimalSeparator('.');
            currencySymbol.setGroupingSeparator(',');
            // Uses '.' as the decimal separator and ',' for grouping whatever the device locale,
            // with at most one fraction digit, so 1234.56 becomes "1,234.6".
            DecimalFormat dd = new DecimalFormat("###,###,###.#", currencySymbol);
            List<String> _list = new ArrayList<>();
            // The provider strings are only labels; the two Location objects exist to use
            // distanceTo and bearingTo.
            Location lM = new Location("QR");
            Location lG = new Location("GPS");

            lG.setLongitude(iLon);
            lG.setLatitude(iLat);

            if (c.moveToFirst()) {
                texto = new String[c.getCount()];
                orient = new String[c.getCount()];
                ids = new int[c.getCount()];
                datos = new String[c.getCount()][2];
                dists = new float[c.getCount()][2];
                int i = 0;

                do {
                    texto[i] = c.getString(1);
                    ids[i] = c.getInt(0);
                    lM.setLongitude(c.getDouble(2));
                    lM.setLatitude(c.getDouble(3));

                    // Column 0 keeps the row's original index as a float so it can be traced back
                    // after sorting; indices stay exact in a float up to 2^24.
                    dists[i][0] = i;
                    dists[i][1] = lG.distanceTo(lM);

                    // bearingTo returns degrees from lG towards lM in the range -180..180, which
                    // getOrien turns into a compass label.
                    orient[i] = getOrien(lG.bearingTo(lM));
                    i++;
                }
                while (c.moveToNext());


                // Sorts ascending by distance; Arrays.sort on objects is stable, so rows at equal
                // distance keep their cursor order.
                Arrays.sort(dists, new Comparator<float[]>() {
                    @Override
                    public int compare(float[] e1, float[] e2) {
                        return (e1[1] > e2[1]) ? 1 : (e1[1] < e2[1]) ? -1 : 0;
                    }
                });

                int[] ids2 = new int[dists.length];
                String[] texto2 = new String[dists.length];
                String[][] datos2 = new String[dists.length][3];

                // Each sorted position j maps back to the original row through dists[j][0]; e.g.
                // ids {7, 9} at 50 m and 10 m give ids2 {9, 7}.
                for (int j = 0; j < dists.length; j++) {
                    ids2[j] = ids[(int) (dists[j][0])];
                    texto2[j] = texto[(int) (dists[j][0])] + " ( " + dd.format(dists[j][1]) + " m | Dir: " + orient[(int) (dists[j][0])] + " )";

                    datos2[j][0] = String.valueOf(ids[(int) (dists[j][0])]);
                    datos2[j][1] = texto2[j];
                }

                // Rows use the app's spinner_item layout rather than a platform list layout.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt, R.layout.spinner_item, texto2);
                lst.setAdapter(dataAdapter);

                return datos2;
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Appends every item to v in order and returns true; a null array or vector is caught and
     * returns false.
     */
    public boolean arrayToVector(String items[], Vector v) {
        try {
            for (int i = 0; i < items.length; i++) {
                v.add(items[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Joins each element's toString with commas, e.g. [1, 2, 3] → "1,2,3". An empty vector makes
     * substring(0, -1) throw StringIndexOutOfBoundsException.
     */
    public String getStringFromVector(Vector vec) {
        String res = "";

        for (int i = 0; i < vec.size(); i++) {
            res += vec.elementAt(i).toString();
            res += ",";
        }

        return res.substring(0, res.length() - 1);
    }

    /**
     * Same join with any separator; the final substring drops exactly separador.length()
     * characters, so an empty vector throws unless the separator is also empty.
     */
    public String getStringFromVector(Vector vec, String separador) {
        String res = "";

        for (int i = 0; i < vec.size(); i++) {
            res += vec.elementAt(i).toString();
            res += separador;
        }

        return res.substring(0, res.length() - separador.length());
    }

    /**
     * Clears _vec and then splits on commas; a blank or whitespace-only string leaves it empty.
     * split drops trailing empty pieces, so "a,b," gives [a, b] while ",a" gives ["", a].
     */
    public void getVectorFromString(Vector _vec, String _cadena) {
        _vec.clear();
        if (_cadena.trim().length() > 0)
            _vec.addAll(Arrays.asList(_cadena.split(",")));
    }

    /**
     * Pattern.quote makes the separator literal, so "|" or "." split on that character instead of
     * acting as regex syntax.
     */
    public void getVectorFromString(Vector _vec, String _cadena, String separator) {
        _vec.clear();
        if (_cadena.trim().length() > 0)
            _vec.addAll(Arrays.asList(_cadena.split(Pattern.quote(separator))));
    }

    /**
     * Inclusive range check, so 5 passes for [0, 5]. On failure it alerts with error plus
     * msg_error_fuera_rango filled with min and max, then returns false.
     */
    public boolean validaRango(float dato, String error, float min, float max) {
        if (dato >= min && dato <= max) {
            return true;
        } else {
            alert(error + "\n" + cntxt.getString(R.string.msg_error_fuera_rango, String.valueOf(min), String.valueOf(max)));
            return false;
        }
    }

    /**
     * Returns the largest element plus one, with max starting at 1: [3, 7] → 8, [0, -4] → 2, and
     * an empty vector returns 1. Elements are parsed from toString with Integer.valueOf, so a
     * decimal such as "2.5" throws NumberFormatException.
     */
    public int getMaxValueOfVector(Vector vec) {
        int max = 1;
        Object [] xx = vec.toArray();
        if (vec.size() > 0) {
            for (int i = 0; i < xx.length; i++) {
                if(Integer.valueOf(xx[i].toString()) >= max)
                    max = Integer.valueOf(xx[i].toString());
            }
            max+=1;
        }

        return max;
    }

    /**
     * Sum of the elements parsed as floats divided by the size: [1, 2] → 1.5. An empty vector
     * gives 0f/0, which is NaN.
     */
    public float getAvgValueOfVector(Vector vec) {
        float total = 0;
        Object [] xx = vec.toArray();
        if (vec.size() > 0) {
            for (int i = 0; i < xx.length; i++) {
                total += Float.valueOf(xx[i].toString());
            }
        }

        return total / vec.size();
    }

    /**
     * Counts elements strictly above zero, e.g. [0, 2, -1, 3] → 2; an element that doesn't parse
     * as a float makes the result -1.
     */
    public int getPositivosFromVector(Vector vec) {
        int _suma = 0;

        try {
            for (int i = 0; i < vec.size(); i++) {
                if (Float.valueOf(vec.get(i).toString()) > 0)
                    _suma++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            _suma = -1;
        }

        return _suma;
    }

    /**
     * Counts positions where either vector holds a value above zero: [0, 1] with [2, 0] → 2.
     * Vectors of different sizes, or an unparsable element, give -1.
     */
    public int getPositivosFromVectors(Vector vec1, Vector vec2) {
        int _suma = 0;

        try {
            if (vec1.size() != vec2.size())
                throw new Exception("Los vectores no tienen la misma medida: [" + String.valueOf(vec1.size()) + " <> " + String.valueOf(vec2.size()));

            for (int i = 0; i < vec1.size(); i++) {
                if (Float.valueOf(vec1.get(i).toString()) > 0 || Float.valueOf(vec2.get(i).toString()) > 0)
                    _suma++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            _suma = -1;
        }

        return _suma;
    }

    /**
     * Counts elements strictly greater than the reference: [22, 23, 24] with 22.0 → 2. The
     * parameter shadows the shared valorReferencia field.
     */
    public int getPositivosFromVector(Vector vec, float valorReferencia) {
        int _suma = 0;

        try {
            for (int i = 0; i < vec.size(); i++) {
                if (Float.valueOf(vec.get(i).toString()) > valorReferencia)
                    _suma++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            _suma = -1;
        }

        return _suma;
    }

    /**
     * Compares with float equality after parsing, so "2", "2.0" and "2.00" all match 2.0; -1
     * signals a parse failure.
     */
    public int getCuentaFromVector(Vector vec, float valorReferencia) {
        int _suma = 0;

        try {
            for (int i = 0; i < vec.size(); i++) {
                if (Float.valueOf(vec.get(i).toString()) == valorReferencia)
                    _suma++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            _suma = -1;
        }

        return _suma;
    }

    /**
     * Adds every element parsed as a float; any element that fails to parse makes the result -1.0.
     */
    public float getSumaFromVector(Vector vec) {
        float _suma = 0.0f;

        try {
            for (int i = 0; i < vec.size(); i++) {
                _suma += Float.valueOf(vec.get(i).toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            _suma = -1.0f;
        }

        return _suma;
    }

    /**
     * Adds only elements that are zero or above, so [3, -2, 4] → 7.0; the boolean only selects
     * this overload.
     */
    public float getSumaFromVector(Vector vec, boolean quitarNegativos) {
        float _suma = 0.0f;

        try {
            for (int i = 0; i < vec.size(); i++) {
                if (Float.valueOf(vec.get(i).toString()) >= 0)
                    _suma += Float.valueOf(vec.get(i).toString());
                else
                    _suma += 0.0f;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            _suma = -1.0f;
        }

        return _suma;
    }

    /**
     * Counts each value's occurrences with a nested loop (O(n²)). Ties need a strictly higher
     * count, so the earliest value wins: [2, 3, 3, 2] → 2.0. An empty vector returns -1.0.
     */
    public float getModaFromVector(Vector vec) {
        int maxCount = 0;
        float mode = -1.0f;
        for (int i = 0; i < vec.size(); ++i) {
            int count = 0;
            for (int j = 0; j < vec.size(); ++j) {
                if (Float.parseFloat(vec.get(j).toString()) == Float.parseFloat(vec.get(i).toString()))
                    ++count;
            }
            if (count > maxCount) {
                maxCount = count;
                mode = (Float.valueOf(vec.get(i).toString()));
            }
        }

        return mode;
    }

    /**
     * Strict upper bound: dato equal to max fails and shows error.
     */
    public boolean validaMax(float dato, String error, float max) {
        if (dato < max) {
            return true;
        } else {
            alert(error);
            return false;
        }
    }

    /**
     * Inclusive variant: dato equal to max passes; incluir only selects this overload.
     */
    public boolean validaMax(float dato, String error, float max, boolean incluir) {
        if (dato <= max) {
            return true;
        } else {
            alert(error);
            return false;
        }
    }

    /**
     * Strict lower bound: dato equal to min fails and shows error.
     */
    public boolean validaMin(float dato, String error, float min) {
        if (dato > min) {
            return true;
        } else {
            alert(error);
            return false;
        }
    }

    /**
     * Inclusive variant: dato equal to min passes; incluir only selects this overload.
     */
    public boolean validaMin(float dato, String error, float min, boolean incluir) {
        if (dato >= min) {
            return true;
        } else {
            alert(error);
            return false;
        }
    }

    /**
     * Only the exact empty string fails, so a string of spaces passes; null throws
     * NullPointerException.
     */
    public boolean isNotEmpty(String dato, String error) {
        if (dato.compareTo("") != 0) {
            return true;
        } else {
            alert(error);
            return false;
        }
    }

    /**
     * Puts the same text on every view given; each must be a TextView or subclass, such as Button
     * or EditText, or the cast throws.
     */
    public void setMsg(String mensaje, View... vistas) {
        for (int i = 0; i < vistas.length; i++) {
            ((TextView) vistas[i]).setText(mensaje);
        }
    }

    /**
     * The try-with-resources closes the cursor once fillCombo returns; the adapter holds its own
     * String list, not the cursor.
     */
    public void fillComboFromTable(DBHelper db, String table, Spinner cbo) {
        try (Cursor cr = db.selectFromTable(table)) {
            fillCombo(cbo, cr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fillComboFromTable(DBHelper db, String table, Spinner cbo, boolean addSeleccione) {
        // selectFromTable(table, true) feeds the four-argument fillCombo, so _otro is added at the
        // end only when some row carries it.
        try (Cursor cr = db.selectFromTable(table,true)) { fillCombo(cbo, cr, addSeleccione, false); }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * addOtro true forces the _otro entry at the end even when the table has no such row.
     */
    public void fillComboFromTable(DBHelper db, String table, Spinner cbo, boolean addSeleccione, boolean addOtro) {
        try (Cursor cr = db.selectFromTable(table, true)){ fillCombo(cbo, cr, addSeleccione, addOtro); }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * orden goes to selectFromTable, so the query's order becomes the spinner's order.
     */
    public void fillComboFromTable(DBHelper db, String table, Spinner cbo, String orden) {
        try (Cursor cr = db.selectFromTable(table, orden)){ fillCombo(cbo, cr); }
        catch (Exception e) { e.printStackTrace(); }
    }

    public void fillComboFromTable(DBHelper db, String table, Spinner cbo, String orden, boolean addSeleccione) {
        try (Cursor cr = db.selectFromTable(table, orden)){ fillCombo(cbo, cr, addSeleccione, false); }
        catch (Exception e) { e.printStackTrace(); }
    }

    public void fillComboFromTable(DBHelper db, String table, Spinner cbo, String orden, boolean addSeleccione, boolean addOtro) {
        try (Cursor cr = db.selectFromTable(table, orden)) { fillCombo(cbo, cr, addSeleccione, addOtro); }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns column 0 of the last row from getIDFechaCampo, so with several matches the last one
     * wins; no match or a failed query gives -1.
     */
    public int checkIfExists(DBHelper db, String tableName, String Fecha, String Identif) {
        int id = -1;

        try (Cursor c_id = db.getIDFechaCampo(tableName, Fecha, Identif)) {
            if (c_id.moveToFirst()) {
                do {
                    id = c_id.getInt(0);
                } while (c_id.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Same last-row rule as checkIfExists, using getLastRecordForUbicacionId; -1 when nothing is
     * found.
     */
    public int getLastRecordForUbicacionID(DBHelper db, String tableName, String idUbic) {
        int res = -1;

        try (Cursor c_id = db.getLastRecordForUbicacionId(tableName, idUbic)) {
            if (c_id.moveToFirst()) {
                do {
                    res = c_id.getInt(0);
                } while (c_id.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Like checkIfExists but with the date column's name passed explicitly.
     */
    public int checkIfExistsOnTable(DBHelper db, String tableName, String FechaName, String Fecha, String Identif) {
        int id = -1;

        try (Cursor c_id = db.getIDFechaCampo(tableName, FechaName, Fecha, Identif)) {
            if (c_id.moveToFirst()) {
                do {
                    id = c_id.getInt(0);
                } while (c_id.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Returns the id of the last row getIDDetalleVerif matches for mapSave, or -1.
     */
    public int checkIfExistsDetalle(DBHelper db, String tableName, Map<String, String> mapSave) {
        int id = -1;

        try (Cursor c_id = db.getIDDetalleVerif(tableName, mapSave)) {
            if (c_id.moveToFirst()) {
                do {
                    id = c_id.getInt(0);
                } while (c_id.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public boolean hasFullRecords() {
        int numeroDeRegistros = Constants.numeroDeRegistros;
        return true;
    }

    /**
     * Decides whether another child record may be added under main_id. For the four listed tables
     * it counts rows matching the "3" filter (usedTries) and all rows (totalTries), and stores
     * totalTries in MAP_TABLA_CUENTA. It allows the insert while usedTries is below the table's
     * limit and otherwise alerts with that limit. Unlisted tables pass, and main_id 0 or less
     * passes after resetting the stored count to 0.
     */
    public boolean puedeInsertar(DBHelper dbH, String tableName, int main_id) {
        boolean res = false;

        try {
            if (main_id > 0) {
                int maxTries = 1, usedTries = 1;
                String fld_main = "";

                switch (tableName) {
                    case "resumen_estacion":
                        // The starting 3 is overwritten by getNumEstacionesPorCaso: 30 when the
                        // location's tipo_siembra_id is 2, otherwise 10, and 10 again if the
                        // lookup returns -1.
                        maxTries = 3;
                        fld_main = "evaluacion_tecnica_id";
                        usedTries = dbH.getCountDetallesWithMainId(tableName, fld_main, String.valueOf(main_id), "3"); // Solo registros completos...
                        int totalTries = dbH.getCountDetallesWithMainId(tableName, fld_main, String.valueOf(main_id), null); // Todos los registros disponibles...
                        maxTries = getNumEstacionesPorCaso(dbH, String.valueOf(Constants.ubicacion_id));
                        if (maxTries < 0) maxTries = 10;
                        // A negative total counts as an empty table; usedTries is zeroed too, so
                        // the limit check passes.
                        if (totalTries < 0) {
                            totalTries = 0;
                            usedTries = 0;
                        }
                        Constants.MAP_TABLA_CUENTA.put(tableName, totalTries);
                        if (usedTries < maxTries)
                            return true;
                        else {
                            alert(cntxt.getString(R.string.msg_error_completo, String.valueOf(maxTries)));
                            return false;
                        }

                    case "resumen_estacion_cosecha":
                        maxTries = 3;
                        fld_main = "estimacion_cosecha_id";
                        usedTries = dbH.getCountDetallesWithMainId(tableName, fld_main, String.valueOf(main_id), "3"); // Solo registros completos...
                        totalTries = dbH.getCountDetallesWithMainId(tableName, fld_main, String.valueOf(main_id), null); // Todos los registros disponibles...
                        maxTries = getNumEstacionesPorCaso(dbH,String.valueOf(Constants.ubicacion_id));
                        if (maxTries < 0) maxTries = 10;
                        if (totalTries < 0) {
                            totalTries = 0;
                            usedTries = 0;
                        }
                        Constants.MAP_TABLA_CUENTA.put(tableName, totalTries);
                        if (usedTries < maxTries)
                            return true;
                        else {
                            alert(cntxt.getString(R.string.msg_error_completo, String.valueOf(maxTries)));
                            return false;
                        }

                    // This table has a fixed limit of 3 and no location lookup.
                    case "seleccion_terreno_ciclo":
                        maxTries = 3;
                        fld_main = "seleccion_terreno_id";
                        usedTries = dbH.getCountDetallesWithMainId(tableName, fld_main, String.valueOf(main_id), "3"); // Solo registros completos...
                        totalTries = dbH.getCountDetallesWithMainId(tableName, fld_main, String.valueOf(main_id), null); // Todos los registros disponibles...
                        if (totalTries < 0) {
                            totalTries = 0;
                            usedTries = 0;
                        }

                        Constants.MAP_TABLA_CUENTA.put(tableName, totalTries);

                        if (usedTries < maxTries)
                            return true;
                        else {
                            alert(cntxt.getString(R.string.msg_error_completo, String.valueOf(maxTries)));
                            return false;
                        }

                    // Fixed limit of 5 per parent record.
                    case "detalles_estimacion_cosecha":
                        maxTries = 5;
                        fld_main = "resumen_estacion_cosecha_id";
                        usedTries = dbH.getCountDetallesWithMainId(tableName, fld_main, String.valueOf(main_id), "3"); // Solo registros completos...
                        totalTries = dbH.getCountDetallesWithMainId(tableName, fld_main, String.valueOf(main_id), null); // Todos los registros disponibles...
                        if (totalTries < 0) {
                            totalTries = 0;
                            usedTries = 0;
                        }
                        Constants.MAP_TABLA_CUENTA.put(tableName, totalTries);
                        if (usedTries < maxTries)
                            return true;
                        else {
                            alert(cntxt.getString(R.string.msg_error_completo, String.valueOf(maxTries)));
                            return false;
                        }

                    default:
                        res = true;
                }
            } else {
                Constants.MAP_TABLA_CUENTA.put(tableName, 0);
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * Shows alerts by default.
     */
    public boolean hasFullRecords(DBHelper db, String tableName, int receivedID) {
        return hasFullRecords(db, tableName, receivedID, true);
    }

    /**
     * Checks that a parent has enough complete child rows. The two mandatory tables need exactly
     * the location's station count (10 or 30, default 10), and seleccion_terreno_ciclo needs at
     * least one. Zero complete rows always fail. An unlisted table keeps cuenta -1, which becomes
     * 0, so it fails with the zero-records alert. receivedID of 0 or less passes without any
     * check.
     */
    public boolean hasFullRecords(DBHelper db, String tableName, int receivedID, boolean showAlert) {
        if (receivedID > 0) {
            try {
                String fld_main = "";

                int cuenta = -1, maxTries = -1;
                boolean mandatory = false;

                switch (tableName) {
                    case "resumen_estacion":
                        mandatory = true;
                        fld_main = "evaluacion_tecnica_id";
                        cuenta = db.getCountDetallesWithMainId(tableName, fld_main, String.valueOf(receivedID), "3"); // Solo registros completos...
                        maxTries = getNumEstacionesPorCaso(db, String.valueOf(Constants.ubicacion_id));
                        break;

                    case "seleccion_terreno_ciclo":
                        mandatory = false;
                        fld_main = "seleccion_terreno_id";
                        cuenta = db.getCountDetallesWithMainId(tableName, fld_main, String.valueOf(receivedID), "3");
                        maxTries = 3;

                        break;

                    case "resumen_estacion_cosecha":
                        mandatory = true;
                        fld_main = "estimacion_cosecha_id";
                        cuenta = db.getCountDetallesWithMainId(tableName, fld_main, String.valueOf(receivedID), "3");
                        maxTries = getNumEstacionesPorCaso(db, String.valueOf(Constants.ubicacion_id));
                        break;
                }
                if (maxTries < 0) maxTries = 10;
                if (cuenta < 0) cuenta = 0;
                Constants.MAP_TABLA_CUENTA.put(tableName, cuenta);

                if (cuenta == 0) {
                    if (showAlert) alert(cntxt.getString(R.string.msg_error_zero_muestreos));
                    return false;
                } else if (cuenta > 0 && !mandatory) {
                    return true;
                } else if (mandatory && (cuenta == maxTries)) {
                    return true;
                } else {
                    if (showAlert) {
                        alert(cntxt.getString(R.string.msg_error_not_enough, String.valueOf(maxTries)));
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else
            return true;
    }

    /**
     * Clears m, then maps every column name of tableName, read from the name column of getColumns'
     * cursor, to "". Returns false, leaving m empty, when the table has no columns or the lookup
     * throws.
     */
    public boolean initializeMapFromTable(String tableName, Map<String, String> m) {
        DBHelper db = new DBHelper(cntxt, SQLITE_DB_NAME, null, SQLITE_DB_VERSION);
        m.clear();
        String reg = "";
        try {
            try ( Cursor c = db.getColumns(tableName)){
                if (c.moveToFirst()) {
                    do {
                        reg = c.getString(c.getColumnIndex("name"));

                        m.put(reg, "");

                    } while (c.moveToNext());
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Wraps src in a full page: paging headers from getAllTableHeaders(true), with the page length
     * taken from numeroDeLineas, then the viewport meta, the bootstrap link and the body. Returns
     * null only if building the headers throws.
     */
    public String getHTMLBodyFromString(String src) {
        try {
            String _html = "<!DOCTYPE HTML><html><head>";
            _html += getAllTableHeaders(true);
            _html += "<meta name=\"viewport\" content=\"width=device-width\"><link href=\"bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" />";
            _html += "<body>";
            _html += src;
            _html += "</body>";
            _html += "</html>";
            return _html;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same page, but the DataTables page length is numReg; linkI is passed to the header builder.
     */
    public String getHTMLBodyFromString(String src, String linkI, int numReg) {
        try {
            String _html = "<!DOCTYPE HTML><html><head>";
            _html += getAllTableHeaders(true, numReg, linkI);
            _html += "<meta name=\"viewport\" content=\"width=device-width\"><link href=\"bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" />";
            _html += "<body>";
            _html += src;
            _html += "</body>";
            _html += "</html>";
            return _html;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads an empty styled page so the previous table disappears.
     */
    public void resetWebView(WebView wbv) {
        String html = getHTMLBodyFromString("");
        setHTMLValue(wbv, html);
    }

    /**
     * Renders every column and row as a striped table with id main_table, which the header script
     * turns into a DataTable. Headers are upper-cased with underscores as spaces (fecha_alta →
     * FECHA ALTA). A SQL NULL prints as the text null, since getString returns null and
     * concatenation writes it.
     */
    public String getHTMLFromCursor(Cursor c) {
        String _html = "<!DOCTYPE HTML><html><head>";
        _html += getAllTableHeaders(true);
        _html += "<meta name=\"viewport\" content=\"width=device-width\"><link href=\"bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" />";
        _html += "<body>";

        if (c.moveToFirst()) {
            String[] nomColumnas = c.getColumnNames();
            _html += "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'>";
            _html += "<thead class='thead-inverse'>";
            _html += "<tr>";

            int i = 0;

            for (i = 0; i < nomColumnas.length; i++) {
                _html += "<th>" + nomColumnas[i].toUpperCase().replace("_", " ") + "</th>";
            }
            _html += "</tr>";
            _html += "<tbody>";
            do {
                _html += "<tr>";
                for (i = 0; i < nomColumnas.length; i++) {
                    _html += "<td>" + c.getString(i) + "</td>";
                }
                _html += "</tr>";
            } while (c.moveToNext());

            _html += "</tbody>";
            _html += "</table>";
        } else
            _html += "<center> " + cntxt.getString(R.string.msg_no_records) + " </center>";

        _html += "</body>";
        _html += "</html>";
        return _html;
    }

    /**
     * id_Field acts only as a switch: when it is "" every column shows, otherwise a column named
     * id (any case) is hidden. A status column also gets the class c_<value>, lower-cased with
     * spaces as underscores ("Por enviar" → c_por_enviar), matching the coloured cell styles in
     * the headers.
     */
    public String getHTMLTableFromCursor(Cursor c, String linkI, String id_Field) {
        String _html = "<!DOCTYPE HTML><html><head>";
        _html += getAllTableHeaders(true);
        _html += linkI;
        _html += "</head>";
        _html += "<body>";

        if (c.moveToFirst()) {
            String[] nomColumnas = c.getColumnNames();
            _html += "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'>";
            _html += "<thead class='thead-inverse'>";
            _html += "<tr>";

            int i = 0;

            for (i = 0; i < nomColumnas.length; i++) {
                if (nomColumnas[i].toLowerCase().compareTo("id") != 0 || id_Field.compareTo("") == 0)
                    _html += "<th>" + nomColumnas[i].toUpperCase().replace("_", " ") + "</th>";
            }
            _html += "</tr></thead>";
            _html += "<tbody>";
            do {
                _html += "<tr >";
                for (i = 0; i < nomColumnas.length; i++) {
                    if (nomColumnas[i].toLowerCase().compareTo("id") != 0 || id_Field.compareTo("") == 0) {
                        // A NULL status makes getString return null and replace throw, so status
                        // cells must hold text.
                        String colExtra = (nomColumnas[i].toLowerCase().compareTo("status") == 0) ? "c_" + c.getString(i).replace(" ", "_").toLowerCase() : "";
                        _html += "<td class='" + colExtra + "'>" + c.getString(i) + "</td>";
                    }
                }
                _html += "</tr>";
            } while (c.moveToNext());

            _html += "</tbody>";
            _html += "</table>";
        } else
            _html += "<center> " + cntxt.getString(R.string.msg_no_records) + " </center>";

        _html += "</body>";
        _html += "</html>";
        return _html;
    }

    /**
     * Table fragment without a page wrapper: linkI first, then rows with alternating classes,
     * "non" for the first row (k = 1) and "par" for the second.
     */
    public String getHTMLTableFromCursor(Cursor c, String linkI, boolean alternaColor) {
        String _html = "";

        _html += linkI;

        if (c.moveToFirst()) {
            String[] nomColumnas = c.getColumnNames();
            _html += "<table class='table table-striped table-sm table-bordered' width = '100%'>";
            _html += "<tr>";

            int i = 0;
            int k = 1;

            for (i = 0; i < nomColumnas.length; i++) {
                _html += "<th>" + nomColumnas[i].toUpperCase().replace("_", " ") + "</th>";
            }
            _html += "</tr>";
            _html += "<tbody>";
            do {
                String _clase = (k % 2 == 0) ? "par" : "non";
                _html += "<tr class='" + _clase + "'>";
                for (i = 0; i < nomColumnas.length; i++) {
                    _html += "<td>" + c.getString(i) + "</td>";
                }
                _html += "</tr>";
                k++;
            } while (c.moveToNext());

            _html += "</tbody>";
            _html += "</table>";
        } else
            _html += "<center> " + cntxt.getString(R.string.msg_no_records) + " </center>";

        return _html;
    }

    /**
     * Grid page with zoom turned off. The id and table_id columns are hidden, and each row ends
     * with a delete button calling eliminar(id, tabla), which the page script forwards to
     * Android.eliminar on the interface setHTMLValue installs. Rows without an id column get an
     * empty last cell.
     */
    public String getGridHTMLFromCursor(Cursor c, String tabla) {
        String _html = "<!DOCTYPE HTML><html><head>";
        _html += getAllTableHeadersNoZoom(true, true);
        _html += "<script>function ver(ind, tbl){Android.ver(ind, tbl);}</script>";
        _html += "<script>function eliminar(ind, tbl){Android.eliminar(ind, tbl);}</script>";
        _html += "</head>";
        _html += "<body>";

        if (c.moveToFirst()) {
            String[] nomColumnas = c.getColumnNames();
            _html += "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'>";
            _html += "<thead class='thead-inverse'>";
            _html += "<tr>";

            int i = 0;

            for (i = 0; i < nomColumnas.length; i++) {
                if (nomColumnas[i].toLowerCase().compareTo("id") == 0 || nomColumnas[i].toLowerCase().compareTo("table_id") == 0)
                    continue;

                _html += "<th><div class\"rotate\">" + nomColumnas[i].toUpperCase().replace("_", " ") + "</div></th>";
            }
            _html += "<th></th>";
            _html += "</tr></thead>";
            _html += "<tbody>";
            do {
                _html += "<tr >";
                for (i = 0; i < nomColumnas.length; i++) {
                    if (nomColumnas[i].toLowerCase().compareTo("id") == 0 || nomColumnas[i].toLowerCase().compareTo("table_id") == 0) {
                        continue;
                    } else {
                        String colExtra = (nomColumnas[i].toLowerCase().compareTo("status") == 0) ? "c_" + c.getString(i).replace(" ", "_").toLowerCase() : "";
                        // getStringValueFromCursor formats by column type, so integers print
                        // without a decimal part.
                        _html += "<td class='" + colExtra + "'>" + getStringValueFromCursor(c, i) + "</td>";
                    }
                }
                _html += "<th>";
                if (c.getColumnIndex("id") >= 0) {
                    _html += "<div class=\"btn-group\">";
                    _html += "<button type=\"button\" onclick=\"eliminar(" + String.valueOf(c.getInt(c.getColumnIndex("id"))) + ", '" + tabla + "');\" class='btn  btn-sm btn-danger'><b>&#x2718;</b></button>";
                    _html += "</div>";
                }
                _html += "</th>";
                _html += "</tr>";
            } while (c.moveToNext());

            _html += "</tbody>";
            _html += "</table>";
        } else
            _html += "<center> " + cntxt.getString(R.string.msg_no_records) + " </center>";

        _html += "</body>";
        _html += "</html>";
        return _html;
    }

    /**
     * Like the grid page, but each row's button calls the JavaScript function named by act, e.g.
     * act "ver" gives onclick ver(12, 'tabla'). act should name one of the functions the page
     * defines (ver, ver2, ver_ubic, eliminar, marcar_envio). id and table_id columns are hidden.
     */
    public String getHTMLTableFromCursor(Cursor c, String linkI, String id_Field, String act, String tabla) {
        String _html = "<!DOCTYPE HTML><html><head>";
        _html += getAllTableHeaders(true);
        _html += linkI;
        _html += "<script>function ver(ind, tbl){Android.ver(ind, tbl);}</script><script>function ver2(ind){Android.ver2(ind);}</script><script>function ver_ubic(ind, tbl, tbl_id){Android.ver_ubic(ind, tbl, tbl_id);}</script>";
        _html += "</head>";
        _html += "<body>";

        if (c.moveToFirst()) {
            String[] nomColumnas = c.getColumnNames();
            _html += "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'>";
            _html += "<thead class='thead-inverse'>";
            _html += "<tr>";

            int i = 0;

            for (i = 0; i < nomColumnas.length; i++) {
                if (nomColumnas[i].toLowerCase().compareTo("id") == 0 || nomColumnas[i].toLowerCase().compareTo("table_id") == 0)
                    continue;

                _html += "<th>" + nomColumnas[i].toUpperCase().replace("_", " ") + "</th>";
            }
            _html += "<th></th>";
            _html += "</tr></thead>";
            _html += "<tbody>";
            do {
                _html += "<tr >";
                for (i = 0; i < nomColumnas.length; i++) {
                    if (nomColumnas[i].toLowerCase().compareTo("id") == 0 || nomColumnas[i].toLowerCase().compareTo("table_id") == 0) {
                        continue;
                    } else {
                        String colExtra = (nomColumnas[i].toLowerCase().compareTo("status") == 0) ? "c_" + c.getString(i).replace(" ", "_").toLowerCase() : "";
                        _html += "<td class='" + colExtra + "'>" + getStringValueFromCursor(c, i) + "</td>";
                    }
                }
                _html += "<th>";
                if (c.getColumnIndex("id") >= 0) {
                    _html += "<button type=\"button\" onclick=\"" + act + "(" + String.valueOf(c.getInt(c.getColumnIndex("id"))) + ", '" + tabla + "');\" class='btn btn-info'>&nbsp;...&nbsp;</button>";
                }
                _html += "</th>";
                _html += "</tr>";
            } while (c.moveToNext());

            _html += "</tbody>";
            _html += "</table>";
        } else
            _html += "<center> " + cntxt.getString(R.string.msg_no_records) + " </center>";

        _html += "</body>";
        _html += "</html>";
        return _html;
    }

    /**
     * Zoomable headers whose page length comes from numeroDeLineas.
     */
    public String getAllTableHeaders(boolean pagineo) {
        return getAllTableHeadersNoZoom(pagineo, false);
    }

    /**
     * Zoomable headers with a page length of numReg.
     */
    public String getAllTableHeaders(boolean pagineo, int numReg, String linkI) {
        return getAllTableHeadersNoZoom(pagineo, false, numReg, linkI);
    }

    public String getAllTableHeadersNoZoom(boolean pagineo, boolean noZoom, int numReg, String linkI) {
        String _html = (noZoom) ? "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1 , maximum-scale=1, user-scalable=no  \">" :
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1 , user-scalable=yes  \">";

        _html += "<link href=\"bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" /><link href=\"datatables.min.css\" rel=\"stylesheet\" type=\"text/css\" />";
        // Each colour resource is masked with 0x00ffffff to drop alpha, then left-padded to six
        // hex digits: 0xFF00A0B0 → "a0b0" → "  a0b0" → "00a0b0".
        _html += "<style type='text/css'>*{text-align:center !important;}html, body{background-color: #"+String.format("%1$6s", Integer.toHexString(ContextCompat.getColor(cntxt, R.color.app_background)& 0x00ffffff)).replace(' ', '0')+" !important;}table thead tr th{text-align: center !important; font: bold 15px tahoma; text-transform:capitalize; background-color: #" + String.format("%1$6s", Integer.toHexString(ContextCompat.getColor(cntxt, R.color.table_header_background) & 0x00ffffff)).replace(' ', '0') + " !important; color: #" + String.format("%1$6s", Integer.toHexString(ContextCompat.getColor(cntxt, R.color.table_header_font_color) & 0x00ffffff).replace(' ', '0')) +" !important;}td.c_enviado{background-color:rgba(0,200,0,.4);font-weight:bold; color: #" + String.format("%1$6s", Integer.toHexString(ContextCompat.getColor(cntxt, R.color.tab_active_background) & 0x00ffffff)).replace(' ', '0')+" !important;}td.c_eliminado{background-color:rgba(255,0,0,.4);font-weight:bold; color: : #" + String.format("%1$6s", Integer.toHexString(ContextCompat.getColor(cntxt, R.color.tab_active_background) & 0x00ffffff)).replace(' ', '0')+" !important;}td.c_pendiente{background-color:rgba(20,169,255,.4);font-weight:bold; color: : #" + String.format("%1$6s", Integer.toHexString(ContextCompat.getColor(cntxt, R.color.tab_active_background) & 0x00ffffff)).replace(' ', '0')+" !important;}td.c_por_enviar{background-color:rgba(218,228,68, .4);color:: #" + String.format("%1$6s", Integer.toHexString(ContextCompat.getColor(cntxt, R.color.tab_active_background) & 0x00ffffff)).replace(' ', '0')+" !important;font-weight:bold;}.rotate90 {    -webkit-transform: rotate(90deg);    -moz-transform: rotate(90deg);    -o-transform: rotate(90deg);    -ms-transform: rotate(90deg);    transform: rotate(90deg);}th.rotate {height: 150px;padding: 0px;/*width: 20px !important;*/font-weight: normal;}.rotate {             filter:  progid:DXImageTransform.Microsoft.BasicImage(rotation=0.083);  /* IE6,IE7 */         -ms-filter: \"progid:DXImageTransform.Microsoft.BasicImage(rotation=0.083)\"; /* IE8 */     -moz-transform: rotate(-90.0deg);  /* FF3.5+ */      -ms-transform: rotate(-90.0deg);  /* IE9+ */       -o-transform: rotate(-90.0deg);  /* Opera 10.5 */  -webkit-transform: rotate(-90.0deg);  /* Safari 3.1+, Chrome */          transform: rotate(-90.0deg);  /* Standard */}</style>";
        _html += "<script type=\"text/javascript\" src=\"datatables.min.js\"></script>";
        _html += "<script>function ver(ind, tbl){Android.ver(ind, tbl);}</script>";
        _html += "<script>function eliminar(ind, tbl){Android.eliminar(ind, tbl);}</script>";
        _html += "<script>function marcar_envio(ind, tbl){Android.marcar_envio(ind, tbl);}</script>";
        _html += "<script>function ver2(ind){Android.ver2(ind);}</script>";
        _html += "<script>function ver_ubic(ind, tbl, tbl_id){Android.ver_ubic(ind, tbl, tbl_id);}</script>";
        _html += "<script type=\"text/javascript\">" +
                "$(document).ready(function() {" +
                "$('#main_table').DataTable({" +
                "\"bFilter\": false," +
                "\"bSort\": false,";

        // Paginado de numReg elementos...
        if (pagineo)
            _html += "\"bPaginate\": true," +
                    "\"pageLength\": " + String.valueOf(numReg) + ",\n";
        else {
            _html += "\"bPaginate\": false,\n";
            _html += "\"bInfo\": false,\n";
        }

        // The DataTables labels come from string resources and sit inside JavaScript double
        // quotes, so those strings must not contain a double quote.
        _html += "\"bLengthChange\": false," +
                "\"language\": {" +
                "            \"lengthMenu\": \"" + cntxt.getString(R.string.dt_length_menu) + "\"," +
                "            \"zeroRecords\": \"" + cntxt.getString(R.string.dt_zero_records) + "\"," +
                "            \"info\": \"" + cntxt.getString(R.string.dt_info) + "\"," +
                "            \"sInfo\": \"" + cntxt.getString(R.string.dt_s_info) + "\"," +
                "            \"infoFiltered\": \"" + cntxt.getString(R.string.dt_info_filtered) + "\"," +
                "           \"infoEmpty\": \"" + cntxt.getString(R.string.dt_info_empty) + "\"," +
                "            \"paginate\": {" +
                "            \"next\": \"" + cntxt.getString(R.string.dt_next) + "\"," +
                "            \"previous\": \"" + cntxt.getString(R.string.dt_previous) + "\"," +
                "            \"first\": \"" + cntxt.getString(R.string.dt_first) + "\"," +
                "            \"last\": \"" + cntxt.getString(R.string.dt_last) + "\"" +
                "            }" +
                "        }});});</script>";

        return _html;
    }

    /**
     * Same head content as the four-argument version, but the page length comes from the shared
     * numeroDeLineas, which setNumeroDeLineas derives from screen height.
     */
    public String getAllTableHeadersNoZoom(boolean pagineo, boolean noZoom) {
        String _html = (noZoom)?"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no  \">" :
        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=yes  \">";
        _html += "<link href=\"bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" /><link href=\"datatables.min.css\" rel=\"stylesheet\" type=\"text/css\" />";
        _html += "<style type='text/css'>*{text-align:center !important; color: #\"+ Integer.toHexString(cntxt.getResources().getColor(R.color.secondary_text) & 0x00ffffff) +\" !important;}table thead tr th{font: bold 15px tahoma; text-transform:capitalize; background-color: #" + Integer.toHexString(cntxt.getResources().getColor(R.color.tab_active_background) & 0x00ffffff) + "; color: white;}td.c_enviado{background-color:rgba(0,200,0,.4);font-weight:bold; color: #" + Integer.toHexString(cntxt.getResources().getColor(R.color.tab_active_background) & 0x00ffffff)+" !important;}td.c_eliminado{background-color:rgba(255,0,0,.4);font-weight:bold; color: : #" + Integer.toHexString(cntxt.getResources().getColor(R.color.tab_active_background) & 0x00ffffff)+" !important;}td.c_pendiente{background-color:rgba(20,169,255,.4);font-weight:bold; color: : #" + Integer.toHexString(cntxt.getResources().getColor(R.color.tab_active_background) & 0x00ffffff)+" !important;}td.c_por_enviar{background-color:rgba(218,228,68, .4);color:: #" + Integer.toHexString(cntxt.getResources().getColor(R.color.tab_active_background) & 0x00ffffff)+" !important;font-weight:bold;}.rotate90 {    -webkit-transform: rotate(90deg);    -moz-transform: rotate(90deg);    -o-transform: rotate(90deg);    -ms-transform: rotate(90deg);    transform: rotate(90deg);}th.rotate {height: 150px;padding: 0px;/*width: 20px !important;*/font-weight: normal;}.rotate {             filter:  progid:DXImageTransform.Microsoft.BasicImage(rotation=0.083);  /* IE6,IE7 */         -ms-filter: \"progid:DXImageTransform.Microsoft.BasicImage(rotation=0.083)\"; /* IE8 */     -moz-transform: rotate(-90.0deg);  /* FF3.5+ */      -ms-transform: rotate(-90.0deg);  /* IE9+ */       -o-transform: rotate(-90.0deg);  /* Opera 10.5 */  -webkit-transform: rotate(-90.0deg);  /* Safari 3.1+, Chrome */          transform: rotate(-90.0deg);  /* Standard */}</style>";
        _html += (pagineo)?"<script type=\"text/javascript\" src=\"datatables.min.js\"></script><script type=\"text/javascript\">" +
        "$(document).ready(function() {" +
                "$('#main_table').DataTable({" +
                "\"bFilter\": false," +
                "\"bSort\": false,"+
                "\"bPaginate\": true,"+
                "\"pageLength\": "+String.valueOf(numeroDeLineas)+",\n" :
                "<script type=\"text/javascript\" src=\"datatables.min.js\"></script><script type=\"text/javascript\">" +
                        "$(document).ready(function() {" +
                        "$('#main_table').DataTable({" +
                        "\"bFilter\": false," +
                        "\"bSort\": false,"+
                        "\"bPaginate\": false,\n"+
                        "\"bInfo\": false,\n";
        _html+="\"bLengthChange\": false," +
                "\"language\": {" +
                "            \"lengthMenu\": \"" + cntxt.getString(R.string.dt_length_menu) + "\"," +
                "            \"zeroRecords\": \"" + cntxt.getString(R.string.dt_zero_records) + "\"," +
                "            \"info\": \"" + cntxt.getString(R.string.dt_info) + "\"," +
                "            \"sInfo\": \"" + cntxt.getString(R.string.dt_s_info) + "\"," +
                "            \"infoFiltered\": \"" + cntxt.getString(R.string.dt_info_filtered) + "\"," +
                "           \"infoEmpty\": \"" + cntxt.getString(R.string.dt_info_empty) + "\"," +
                "            \"paginate\": {" +
                "            \"next\": \"" + cntxt.getString(R.string.dt_next) + "\"," +
                "            \"previous\": \"" + cntxt.getString(R.string.dt_previous) + "\"," +
                "            \"first\": \"" + cntxt.getString(R.string.dt_first) + "\"," +
                "            \"last\": \"" + cntxt.getString(R.string.dt_last) + "\"" +
                "            }" +
                "        }});});</script>";

        return _html;
    }

    /**
     * Reads the legacy ALLOW_MOCK_LOCATION secure setting and treats any value other than "0" as
     * on; when the setting is absent getString returns null and the equals call throws.
     */
    public static boolean isMockLocationOn(Context context) {
        boolean isMockLocation = false;
        isMockLocation = !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");

        return isMockLocation;
    }

    public void setHTMLValue(WebView wb, String html) {
        try {
            wb.loadUrl("about:blank");
            wb.setWebViewClient(new WebViewClient());
            wb.setWebChromeClient(new WebChromeClient());

            if (getAPIVersion() >= Build.VERSION_CODES.HONEYCOMB)
                wb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            wb.getSettings().setJavaScriptEnabled(true);
            // Adding again under the name "Android" replaces the interface installed by an earlier
            // call on the same WebView.
            wb.addJavascriptInterface(new WebAppInterface(cntxt, wb), "Android");

            wb.getSettings().setLoadWithOverviewMode(true);
            wb.getSettings().setUseWideViewPort(true);
            wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            wb.setBackgroundColor(cntxt.getResources().getColor(android.R.color.transparent));
            wb.setVerticalScrollBarEnabled(true);

            wb.getSettings().setSupportZoom(true);
            wb.getSettings().setBuiltInZoomControls(true);
            wb.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            wb.refreshDrawableState();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * True only when both yyyy-MM-dd dates are today or earlier and t1 is not after t2. Both
     * parsed dates keep the current time of day, so the checks work by calendar day and today
     * counts as allowed. Unparsable input returns false.
     */
    public boolean validaFecha(String t1, String t2) {
        boolean res = false;

        Calendar mCurrentDate = Calendar.getInstance();
        Date dt_actual = mCurrentDate.getTime();

        try {
            //t1 yyyy-MM-dd
            String[] dia = t1.split("-");
            // Calendar months are 0-based, hence the -1; the same Calendar is reused, so dt1 has
            // to be read before the second set.
            mCurrentDate.set(Integer.valueOf(dia[0]), Integer.valueOf(dia[1]) - 1, Integer.valueOf(dia[2]));

            Date dt1 = mCurrentDate.getTime();

            dia = t2.split("-");
            mCurrentDate.set(Integer.valueOf(dia[0]), Integer.valueOf(dia[1]) - 1, Integer.valueOf(dia[2]));

            Date dt2 = mCurrentDate.getTime();

            if (dt1.getTime() <= dt_actual.getTime() && dt2.getTime() <= dt_actual.getTime())
                if (dt1.getTime() <= dt2.getTime())
                    return true;

        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * Only checks t1 ≤ t2 by calendar day, with no limit against today; unparsable input gives
     * false.
     */
    public boolean validaFechaMenor(String t1, String t2) {
        boolean res = false;

        Calendar mCurrentDate = Calendar.getInstance();
        Date dt_actual = mCurrentDate.getTime();

        try {
            //t1 yyyy-MM-dd
            String[] dia = t1.split("-");
            mCurrentDate.set(Integer.valueOf(dia[0]), Integer.valueOf(dia[1]) - 1, Integer.valueOf(dia[2]));

            Date dt1 = mCurrentDate.getTime();

            dia = t2.split("-");
            mCurrentDate.set(Integer.valueOf(dia[0]), Integer.valueOf(dia[1]) - 1, Integer.valueOf(dia[2]));

            Date dt2 = mCurrentDate.getTime();

            if (dt1.getTime() <= dt2.getTime())
                return true;

        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * Maps a bearing in -180..180 degrees to one of eight 45° sectors centred on each direction:
     * 10 → N, 30 → NE, -100 → W, 170 → S. A boundary goes to the sector whose interval closes on
     * it, so 22.5 → N and -22.5 → NW. NaN or values outside the range give "".
     */
    public String getOrien(float hea) {
        String res = "";
        if ((hea > -22.5 && hea <= 0) || (hea > 0 && hea <= 22.5)) res = "N";
        else if (hea > 22.5 && hea <= 67.5) res = "NE";
        else if (hea > 67.5 && hea <= 112.5) res = "E";
        else if (hea > 112.5 && hea <= 157.5) res = "SE";
        else if ((hea > 157.5 && hea <= 180) || (hea < -157.5 && hea >= -180)) res = "S";
        else if (hea > -157.5 && hea <= -112.5) res = "SW";
        else if (hea > -112.5 && hea <= -67.5) res = "W";
        else if (hea > -67.5 && hea <= -22.5) res = "NW";

        return res;
    }

    /**
     * Parses the deprecated Build.VERSION.SDK string, which holds the same number as SDK_INT.
     */
    public int getAPIVersion() {
        return Integer.valueOf(Build.VERSION.SDK);
    }

    /**
     * Raw default-display width in pixels from the deprecated Display API; setValorReferencia uses
     * it.
     */
    @SuppressWarnings("deprecation")
    public int getWidth() {
        WindowManager wm = (WindowManager) cntxt.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        return display.getWidth();
    }

    /**
     * Returns -1 when the window service lookup fails; setNumeroDeLineas ignores that value.
     */
    @SuppressWarnings("deprecation")
    public int getHeight() {
        int res = -1;

        try {
            WindowManager wm = (WindowManager) cntxt.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            res = display.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Shows the about layout in a dialog. findAbout fills the description and credits, and the
     * credits include versionName from the package manager. Any failure, such as a missing
     * package, is printed and no dialog appears.
     */
    protected void showAbout(Context ctx) {
        try {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View otherView = inflater.inflate(R.layout.about, null, false);

            TextView creds = otherView.findViewById(R.id.about_credits);
            creds.setTextColor(creds.getTextColors().getDefaultColor());
            String version;

            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            new AlertDialog.Builder(ctx).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name)
                    .setView(
                            findAbout(otherView, ctx, version))
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog whose WebView shows one record of _tableName as a vertical table, built by
     * findDetail.
     */
    protected void viewDetail(Context ctx, String _tableName, String _idReg) {
        try {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View otherView = inflater.inflate(R.layout.detalle, null, false);

            new AlertDialog.Builder(ctx).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name)
                    .setView(
                            findDetail(otherView, ctx, _tableName, _idReg))
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog, with the location id also passed to the row query.
     */
    protected void viewDetail_ubic(Context ctx, String _tableName, String _idReg, String _idUbic) {
        try {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View otherView = inflater.inflate(R.layout.detalle, null, false);

            new AlertDialog.Builder(ctx).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name)
                    .setView(
                            findDetail_ubic(otherView, ctx, _tableName, _idReg, _idUbic))
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id from db.insertar, or -1 if it throws.
     */
    public long insertFromMap(DBHelper db, String table, Map<String, String> mapSave) {
        long id = -1;

        try {
            id = db.insertar(table, mapSave);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Fills the about text with app_name, and the credits with app_name and the version string as
     * format arguments.
     */
    private View findAbout(View otherView, Context ctx, String version) {
        TextView tv = otherView.findViewById(R.id.about_text);
        tv.setText(ctx.getString(R.string.app_descrip, ctx.getString(R.string.app_name)));

        TextView credits = otherView.findViewById(R.id.about_credits);
        credits.setText(ctx.getString(R.string.app_credits,
                ctx.getString(R.string.app_name), version));

        return otherView;
    }

    /**
     * Puts the non-paging headers in front of the row table from getHTMLFromRow and loads both
     * into the detail WebView.
     */
    private View findDetail(View otherView, Context ctx, String _tableName, String _idReg) {
        WebView tv = otherView.findViewById(R.id.wbv_detail);

        String _htmlHeaders = getAllTableHeaders(false);
        String _htmlBody = getHTMLFromRow(_tableName, _idReg);
        setHTMLValue(tv, _htmlHeaders + _htmlBody);

        return otherView;
    }

    private View findDetail_ubic(View otherView, Context ctx, String _tableName, String _idReg, String _idR) {
        WebView tv = otherView.findViewById(R.id.wbv_detail);

        String _htmlHeaders = getAllTableHeaders(false);
        String _htmlBody = getHTMLFromRow(_tableName, _idReg, _idR);
        setHTMLValue(tv, _htmlHeaders + _htmlBody);

        return otherView;
    }

    /**
     * Hands the WebView's current content to the system print dialog as "<app name> Document" with
     * default print attributes; the parameter cntxt shadows the field.
     */
    public void createWebPrintJob(Context cntxt, WebView mWebView) {
        // Get the PrintManager instance
        PrintManager printManager = (PrintManager) cntxt
                .getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = mWebView
                .createPrintDocumentAdapter();

        // Create a print job with name and adapter instance
        String jobName = cntxt.getString(R.string.app_name)
                + " Document";
        printManager.print(jobName,
                printAdapter, new PrintAttributes.Builder()
                        .build());
    }

    /**
     * Reads the rows of table matching id and whereClause into one column → value map stored under
     * key 0. With several rows the same map is refilled, so later rows win column by column. No
     * rows or an error give an empty map. whereClause must be a SQL condition, since it follows
     * AND.
     */
    public Map<Integer, Map<String, String>> getMapFromTable(DBHelper db, String table, String id, String whereClause) {
        Map<String, String> mMap = new HashMap<String, String>();
        Map<Integer, Map<String, String>> mapRet = new HashMap<>();

        try (Cursor c = db.getCursorFromQuery("SELECT * FROM " + table + " WHERE id = " + id + " AND " + whereClause)) {
            if (c.moveToFirst()) {
                String nomColumnas[] = c.getColumnNames();

                do {
                    for (String s : nomColumnas) {
                        mMap.put(s, getStringValueFromCursor(c, c.getColumnIndex(s)));
                    }
                    mapRet.put(0, mMap);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mapRet;
    }

    /**
     * Formats a cell by its SQLite type. Blobs become platform-charset text, reals go through
     * getFloat (so doubles keep only float precision), integers come from getLong without
     * decimals, and text is returned as stored. A NULL becomes "null", since "" + null writes that
     * word.
     */
    public String getStringValueFromCursor(Cursor c, int idxCol) {
        String _ret = "";

        switch (c.getType(idxCol)) {
            case Cursor.FIELD_TYPE_BLOB:
                _ret = _ret + new String(c.getBlob(idxCol));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                _ret = String.valueOf(c.getFloat(idxCol));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                _ret = _ret + c.getLong(idxCol);
                break;
            case Cursor.FIELD_TYPE_NULL:
            case Cursor.FIELD_TYPE_STRING:
            default:
                _ret = _ret + c.getString(idxCol);
                break;
        }
        return _ret;
    }

    /**
     * Turns every row into a JSONObject of column → string value, skipping names in
     * HASH_OMITIR_DETALLE and renaming those found in MAP_CAMBIA_NOMBRE. The cursor is closed at
     * the end, so callers can't reuse it. An exception on one column drops the rest of that row,
     * but the partial row is still added.
     */
    public JSONArray cur2Json(Cursor cursor) {

        JSONArray resultSet = new JSONArray();

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                try {
                    String nomColumna = cursor.getColumnName(i);
                    if (cursor.getColumnName(i) != null) {
                        if (HASH_OMITIR_DETALLE.contains(nomColumna))
                            continue;

                        if (MAP_CAMBIA_NOMBRE.containsKey(nomColumna))
                            nomColumna = MAP_CAMBIA_NOMBRE.get(nomColumna);
                        rowObject.put(nomColumna, cursor.getString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        cursor.close();
        return resultSet;
    }

    /**
     * Same conversion, plus campoGeom set to "POINT(lon,lat)" from the nomLongitud and nomLatitud
     * columns read as floats. If either column is missing, getColumnIndex gives -1, the read
     * throws, and the row keeps only the columns written before that point.
     */
    public JSONArray cur2Json(Cursor cursor, String campoGeom) {

        JSONArray resultSet = new JSONArray();

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                try {
                    String nomColumna = cursor.getColumnName(i);
                    if (cursor.getColumnName(i) != null && !HASH_OMITIR_DETALLE.contains(nomColumna)) {
                        if (MAP_CAMBIA_NOMBRE.containsKey(nomColumna))
                            nomColumna = MAP_CAMBIA_NOMBRE.get(nomColumna);
                        rowObject.put(nomColumna, cursor.getString(i));
                    }
                    rowObject.put(campoGeom, "POINT(" + String.valueOf(cursor.getFloat(cursor.getColumnIndex(nomLongitud))) + "," + String.valueOf(cursor.getFloat(cursor.getColumnIndex(nomLatitud))) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        cursor.close();
        return resultSet;
    }

    /**
     * True when latitude, longitude and precision in MAP_REG are each neither "" nor "0"; a value
     * such as "0.0" counts as present. A key missing from MAP_REG throws NullPointerException at
     * toString.
     */
    public boolean hasAllGPSValues() {
        return (MAP_REG.get(nomLatitud).toString().compareTo("") != 0
                && MAP_REG.get(nomLatitud).toString().compareTo("0") != 0
                && MAP_REG.get(nomLongitud).toString().compareTo("") != 0
                && MAP_REG.get(nomLongitud).toString().compareTo("0") != 0
                && MAP_REG.get(nomPrecision).toString().compareTo("") != 0
                && MAP_REG.get(nomPrecision).toString().compareTo("0") != 0);
    }

    /**
     * Stores the caller's map itself, so views added to it later are also switched by habilitar.
     */
    public void setControles(Map<Integer, View> _controles) {
        mapControles = _controles;
    }

    /**
     * Sets enabled and clickable on every registered view; does nothing until setControles has
     * supplied a non-empty map.
     */
    public void habilitar(boolean hab) {
        try {
            if (mapControles != null && mapControles.size() > 0) {
                for (Integer key : mapControles.keySet()) {
                    View v = mapControles.get(key);
                    v.setEnabled(hab);
                    v.setClickable(hab);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alerts by default.
     */
    public boolean isValidSelection(String value, String msg) {
        return isValidSelection(value, msg, true);
    }

    /**
     * Rejects the two prompt strings used as first spinner entries, msg_seleccione_cbo and
     * msg_seleccione, by exact comparison.
     */
    public boolean isValidSelection(String value, String msg, boolean showMsg) {
        if (value.compareTo(cntxt.getString(R.string.msg_seleccione_cbo)) == 0 || value.compareTo(cntxt.getString(R.string.msg_seleccione)) == 0) {
            if (showMsg) alert(msg);
            return false;
        } else
            return true;
    }

    /**
     * Renders one record from selectDetalles as a vertical table of column-name/value rows. A
     * column listed in colsFull with a non-empty path would instead add a 256×192 image after the
     * table. That image gets the rotate90 class when its EXIF orientation is 90 or 270 degrees. On
     * error the exception message itself is returned in place of the HTML.
     */
    private String getHTMLFromRow(String _table, String _id_reg) {
        DBHelper dbh = new DBHelper(cntxt, SQLITE_DB_NAME, null, SQLITE_DB_VERSION);
        String _html = "", _html_annex = "";
        Set<String> colsFull = new HashSet<>(), colsInt = new HashSet<>();

        try (Cursor c_row = dbh.selectDetalles(_table, _id_reg)) {
            if (c_row.moveToFirst()) {
                String[] nomColumnas = c_row.getColumnNames();
                _html = "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'>";

                // Creamos las filas de la tabla...
                for (int i = 0; i < nomColumnas.length; i++) {
                    _html += "<tr>";

                    if (!colsFull.contains(nomColumnas[i])) {
                        // Columnas normales...
                        _html += "<th>" + nomColumnas[i].toUpperCase().replace("_", " ") + "</th>";
                        _html += "<td>" + c_row.getString(i) + "</td>";
                    } else if (c_row.getString(i).compareTo("") != 0) {
                        // Validación de las columnas con fotografias...
                        try {
                            ExifInterface exif = new ExifInterface(c_row.getString(i));
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            String ccss = "";

                            // rotate90 is the CSS class from the header styles that turns the
                            // image by 90 degrees.
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)
                                ccss = "rotate90";

                            _html_annex += "<div><img width='" + String.valueOf(256) + "px' height='" + String.valueOf(192) + "px' src='" + c_row.getString(i) + "' class='" + ccss + "' /></div>";
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                        }
                    }
                    _html += "</tr>";
                }
                _html += "</table>";

                _html += _html_annex;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The message is returned as the page body, so the error text shows where the table
            // would be.
            return e.getMessage();
        }

        return _html;
    }

    /**
     * Same rendering, with the location id passed to selectDetalles.
     */
    private String getHTMLFromRow(String _table, String _id_reg, String _ubic_id) {
        DBHelper dbh = new DBHelper(cntxt, SQLITE_DB_NAME, null, SQLITE_DB_VERSION);
        String _html = "", _html_annex = "";
        Set<String> colsFull = new HashSet<>(), colsInt = new HashSet<>();

        try (Cursor c_row = dbh.selectDetalles(_table, _id_reg, _ubic_id)) {
            if (c_row.moveToFirst()) {
                String[] nomColumnas = c_row.getColumnNames();
                _html = "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'>";

                // Creamos las filas de la tabla...
                for (int i = 0; i < nomColumnas.length; i++) {
                    _html += "<tr>";

                    if (!colsFull.contains(nomColumnas[i])) {
                        // Columnas normales...
                        _html += "<th>" + nomColumnas[i].toUpperCase().replace("_", " ") + "</th>";
                        _html += "<td>" + c_row.getString(i) + "</td>";
                    } else if (c_row.getString(i).compareTo("") != 0) {
                        // Validación de las columnas con fotografias...
                        try {
                            ExifInterface exif = new ExifInterface(c_row.getString(i));
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            String ccss = "";

                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)
                                ccss = "rotate90";

                            _html_annex += "<div><img width='" + String.valueOf(256) + "px' height='" + String.valueOf(192) + "px' src='" + c_row.getString(i) + "' class='" + ccss + "' /></div>";
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                        }
                    }
                    _html += "</tr>";
                }
                _html += "</table>";

                _html += _html_annex;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }

        return _html;
    }

    /**
     * Crops the centred square of the shorter side, then resizes it to scale × scale without
     * filtering; e.g. a 400×300 bitmap is cropped at x = 50, y = 0 to 300×300.
     */
    public static Bitmap cropAndScale(Bitmap bitmap, int scale) {
        int factor = bitmap.getHeight() <= bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth();
        int longer = bitmap.getHeight() >= bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth();
        int x = bitmap.getHeight() >= bitmap.getWidth() ? 0 : (longer - factor) / 2;
        int y = bitmap.getHeight() <= bitmap.getWidth() ? 0 : (longer - factor) / 2;
        bitmap = Bitmap.createBitmap(bitmap, x, y, factor, factor);
        bitmap = Bitmap.createScaledBitmap(bitmap, scale, scale, false);
        return bitmap;
    }

    /**
     * Get the current date and time
     */
    public String ahora() {
        // Formats with the device's default time zone, giving the timestamp string used elsewhere
        // for updated columns.
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
    }

    /**
     * Get the current year
     */
    public int getCurrentYear() {
        return Integer.valueOf(DateFormat.format("yyyy", new Date()).toString());
    }

    /**
     * Get the current date and time without separators
     */
    public String ahora(boolean esNombreArchivo) {
        // Digits only, so the stamp can go straight into a file name; the boolean only selects
        // this overload.
        return DateFormat.format("yyyyMMddkkmmss", new Date()).toString();
    }

    /**
     * Get the current time
     */
    public String getHora() {
        return DateFormat.format("kk:mm:ss", new Date()).toString();
    }

    /**
     * Get the current date
     */
    public String hoy() {
        return DateFormat.format("yyyy-MM-dd", new Date()).toString();
    }

    /**
     * Hides the keyboard attached to v's window; v must be attached, or its window token is null
     * and nothing is hidden.
     */
    public void hideSoftKeyboard(View v) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) cntxt.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Walks the whole view tree recursively. Every non-EditText view gets a touch listener that
     * hides the keyboard and returns false, so the touch still reaches the view's normal handling.
     * Any OnTouchListener those views already had is replaced.
     */
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(view);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Replaces m's contents with integer key → integer value from the named columns. An empty
     * cursor leaves m untouched, because clear runs only after moveToFirst succeeds. Duplicate
     * keys keep the last row.
     */
    public void cursorToMap(Cursor c, Map<Integer, Integer> m, String _keyFieldName, String _valFieldName) {
        try {

            if (c.moveToFirst()) {
                m.clear();

                do {
                    m.put(c.getInt(c.getColumnIndex(_keyFieldName)),
                            c.getInt(c.getColumnIndex(_valFieldName)));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String-valued version with the same clear and duplicate rules; selectSecond only selects
     * this overload.
     */
    public void cursorToMap(Cursor c, Map<Integer, String> m, String _keyFieldName, String _valFieldName, boolean selectSecond) {
        try {

            if (c.moveToFirst()) {
                m.clear();

                do {
                    m.put(c.getInt(c.getColumnIndex(_keyFieldName)),
                            c.getString(c.getColumnIndex(_valFieldName)));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows _htmlCode in a WebView dialog on the UI thread with Print and Share buttons. Print
     * hands the WebView to createWebPrintJob. Share opens a chooser for ACTION_SEND with the app
     * name and today's date as subject and the HTML turned into styled text as body. ctx must be
     * an Activity.
     */
    protected void showRpt(Context ctx, String _htmlCode) {
        Activity activity = (Activity) ctx;

        try {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View otherView = inflater.inflate(R.layout.webview, null, false);
                    WebView _wb = otherView.findViewById(R.id.rpt);
                    AlertDialog.Builder _dlg = new AlertDialog.Builder(ctx).setIcon(R.mipmap.ic_launcher).setTitle(R.string.title_activity_mostrar)
                    .setPositiveButton(R.string.lbl_print, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            createWebPrintJob(ctx, _wb);
                        }
                    })
                    .setNegativeButton(R.string.lbl_share, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // setType clears the data URI set just before, so only the text/html
                            // type decides which apps are offered.
                            intent.setData(Uri.parse("mailto:"));
                            intent.setType("text/html");
                            intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name) + " [" + hoy() + "] ");
                            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p><b>&nbsp;</b></p>" + _htmlCode));

                            ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.app_name)));
                        }
                    });
                    _wb.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                        }
                    });

                    _wb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    _wb.getSettings().setJavaScriptEnabled(true);
                    _wb.getSettings().setLoadWithOverviewMode(true);
                    _wb.getSettings().setUseWideViewPort(true);
                    _wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    _wb.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
                    _wb.setVerticalScrollBarEnabled(true);

                    _wb.getSettings().setSupportZoom(true);
                    _wb.getSettings().setBuiltInZoomControls(true);

                    _wb.loadDataWithBaseURL("file:///android_asset/", _htmlCode, "text/html", "utf-8", null);
                    _wb.refreshDrawableState();

                    _dlg.setView(otherView);
                    _dlg.create();
                    _dlg.show();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog, but Share builds its body from getTextRpt(id_reg), which queries the database
     * when the button is tapped; _sendAll only selects this overload.
     */
    protected void showRpt(Context ctx, String _htmlCode, String id_reg, boolean _sendAll) {
        Activity activity = (Activity) ctx;

        try {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View otherView = inflater.inflate(R.layout.webview, null, false);
                    WebView _wb = otherView.findViewById(R.id.rpt);
                    AlertDialog.Builder _dlg = new AlertDialog.Builder(ctx).setIcon(R.mipmap.ic_launcher).setTitle(R.string.title_activity_mostrar)
                    .setPositiveButton(R.string.lbl_print, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            createWebPrintJob(ctx, _wb);
                        }
                    })
                    .setNegativeButton(R.string.lbl_share, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            String textBody = getTextRpt(id_reg);
                            intent.setData(Uri.parse("mailto:"));
                            intent.setType("text/html");
                            intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name) + " [" + hoy() + "] ");
                            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("" + textBody));

                            ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.app_name)));
                        }
                    });
                    _wb.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                        }
                    });

                    _wb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    _wb.getSettings().setJavaScriptEnabled(true);
                    _wb.getSettings().setLoadWithOverviewMode(true);
                    _wb.getSettings().setUseWideViewPort(true);
                    _wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    _wb.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
                    _wb.setVerticalScrollBarEnabled(true);

                    _wb.getSettings().setSupportZoom(true);
                    _wb.getSettings().setBuiltInZoomControls(true);

                    _wb.loadDataWithBaseURL("file:///android_asset/", _htmlCode, "text/html", "utf-8", null);
                    _wb.refreshDrawableState();

                    _dlg.setView(otherView);
                    _dlg.create();
                    _dlg.show();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Display-only variant with the given title and no buttons.
     */
    protected void showRpt(Context ctx, String _htmlCode, String _title) {
        Activity activity = (Activity) ctx;

        try {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View otherView = inflater.inflate(R.layout.webview, null, false);
                    WebView _wb = otherView.findViewById(R.id.rpt);
                    AlertDialog.Builder _dlg = new AlertDialog.Builder(ctx).setIcon(R.mipmap.ic_launcher).setTitle(_title);
                    _wb.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                        }
                    });

                    _wb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    _wb.getSettings().setJavaScriptEnabled(true);
                    _wb.getSettings().setLoadWithOverviewMode(true);
                    _wb.getSettings().setUseWideViewPort(true);
                    _wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    _wb.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
                    _wb.setVerticalScrollBarEnabled(true);

                    _wb.getSettings().setSupportZoom(true);
                    _wb.getSettings().setBuiltInZoomControls(true);

                    _wb.loadDataWithBaseURL("file:///android_asset/", _htmlCode, "text/html", "utf-8", null);
                    _wb.refreshDrawableState();

                    _dlg.setView(otherView);
                    _dlg.create();
                    _dlg.show();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an HTML report for record _id_orden: headings from string resources, then the company
     * and location name for the record's location id, then each detail row as bold column names
     * and indented values. With no detail rows it returns a short no-records page, and an earlier
     * database failure returns null.
     */
    public String getTextRpt(String _id_orden) {
        try {
            DBHelper dbH = new DBHelper(cntxt, SQLITE_DB_NAME, null, SQLITE_DB_VERSION);
            Map<String, String> m = new HashMap<>();
            m.put("id", String.valueOf(_id_orden));
            String ubic_id = dbH.getColumnValueFromTable(table1, nomIdentif, m);
            try (Cursor c_det = dbH.getDetallesFromVisita(String.valueOf(_id_orden))) {
                if (c_det.moveToFirst()) {
                    String _html = getHTMLTextFromCursor(c_det);
                    try {
                        _html = "<center><h1>" + cntxt.getString(R.string.lbl_comite) + "</h1>" + "<h2>" + cntxt.getString(R.string.lbl_programa) + "</h2><h3>" + cntxt.getString(R.string.lbl_tit_reporte) + "</h3><h4><b>" + cntxt.getString(R.string.empresa_fld) + "</b>&nbsp;" + dbH.getEmpresaFromUP(ubic_id) + "</h4><h4><b>" + cntxt.getString(R.string.up_fld) + "</b>&nbsp;" + dbH.getValorPorID(Constants.cat_ubicaciones_name, ubic_id) + "</h4></center><br><br>-------------------------------<br><br>" + _html + "<br>";

                        dbH.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        alert("<!DOCTYPE HTML><html><body>Hubo un error al tratar de mostrar los datos.</body></html>");
                        dbH.close();
                        return "<!DOCTYPE HTML><html><body>Hubo un error al tratar de mostrar los datos.</body></html>";
                    }

                    return _html;
                } else {
                    dbH.close();
                    return "<!DOCTYPE HTML><meta name=\"viewport\" content=\"width=device-width\"><html><body>No se encontraron registros.</body></html>";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lists every row's columns as name, then value on the next line, with a dashed line between
     * rows; an empty cursor gives "" and an error gives null.
     */
    public String getHTMLTextFromCursor(Cursor c) {
        try {
            String _html = "";

            if (c.moveToFirst()) {
                String[] nomColumnas = c.getColumnNames();
                do {
                    for (int i = 0; i < nomColumnas.length; i++) {
                        _html += "<b>" + nomColumnas[i] + "</b>:<br>";
                        _html += "&nbsp;&nbsp;&nbsp;&nbsp;" + c.getString(c.getColumnIndex(nomColumnas[i])) + "<br><br>";
                    }
                    _html += "-------------------------------<br><br>";
                } while (c.moveToNext());
            }

            return _html;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces R.id.content_frame in the shared activity app with fg and records fg in MAP_FR by
     * class. It titles the action bar "<app name> - <MAP_FR_TITLES entry>" and closes the drawer.
     * commit is asynchronous, so the new fragment appears after this returns. With a null fg and
     * an action bar present, getClass throws and the method returns false.
     */
    public boolean changeFragment(Context _cntx, Fragment fg) {
        try {
            String mTitle = _cntx.getString(R.string.app_name);

            if (fg != null) {
                FragmentManager fragmentManager = Constants.app.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Replace the content of the frame layout
                fragmentTransaction.replace(R.id.content_frame, fg);
                fragmentTransaction.commit();
                Constants.MAP_FR.put(fg.getClass(), fg);
            }

            if (Constants.app.getSupportActionBar() != null)
                Constants.app.getSupportActionBar().setTitle(((mTitle + " - ") + Constants.MAP_FR_TITLES.get(fg.getClass())));

            // Close the navigation drawer
            DrawerLayout drawer = Constants.app.findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Stores observacion and recomendacion for each verificacion_id in MAP_SEGUIMIENTO. Ids
     * present in the result are overwritten and other entries are kept. The map is cleared only
     * when the query returns no rows.
     */
    public boolean fillSeguimiento(DBHelper dbH, String qry) {
        try {
            Map<String, String> mapS;

            try (Cursor c_seg = dbH.getSeguimiento(qry)) {
                if (c_seg.moveToFirst()) {
                    do {
                        mapS = new HashMap<>();
                        mapS.put("observacion", c_seg.getString(c_seg.getColumnIndex("observacion")));
                        mapS.put("recomendacion", c_seg.getString(c_seg.getColumnIndex("recomendacion")));

                        MAP_SEGUIMIENTO.put(c_seg.getInt(c_seg.getColumnIndex("verificacion_id")), mapS);
                    } while (c_seg.moveToNext());
                } else
                    MAP_SEGUIMIENTO.clear();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Crops the border of pixels whose ARGB value is 0 (fully transparent black) by scanning the
     * left, top, right and bottom edges in that order, each scan starting inside the bounds
     * already found. Content only at x 2–5 and y 3–7 of a 10×10 image gives a 4×5 result. An image
     * with no such content keeps its full size, since no bound moves.
     */
    public static Bitmap trimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int[] pixels = new int[imgWidth * imgHeight];
        bmp.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        //TRIM WIDTH - LEFT
        int startWidth = 0;
        leftLoop:
        for (int x = 0; x < imgWidth; x++) {
            for (int y = 0; y < imgHeight; y++) {
                // Pixels are stored row by row, so (x, y) sits at y * imgWidth + x.
                if (pixels[(y * imgWidth) + x] != 0) {
                    startWidth = x;
                    break leftLoop;
                }
            }
        }

        //TRIM HEIGHT - TOP
        int startHeight = 0;
        topLoop:
        for (int y = 0; y < imgHeight; y++) {
            for (int x = startWidth; x < imgWidth; x++) {
                if (pixels[(y * imgWidth) + x] != 0) {
                    startHeight = y;
                    break topLoop;
                }
            }
        }

        //TRIM WIDTH - RIGHT
        int endWidth = imgWidth;
        rightLoop:
        for (int x = imgWidth - 1; x >= startWidth; x--) {
            for (int y = imgHeight - 1; y >= startHeight; y--) {
                if (pixels[(y * imgWidth) + x] != 0) {
                    endWidth = x + 1;
                    break rightLoop;
                }
            }
        }

        //TRIM HEIGHT - BOTTOM
        int endHeight = imgHeight;
        bottomLoop:
        for (int y = imgHeight - 1; y >= startHeight; y--) {
            for (int x = imgWidth - 1; x >= startWidth; x--) {
                if (pixels[(y * imgWidth) + x] != 0) {
                    endHeight = y + 1;
                    break bottomLoop;
                }
            }
        }

        return Bitmap.createBitmap(
                bmp,
                startWidth,
                startHeight,
                endWidth - startWidth,
                endHeight - startHeight
        );
    }

    /**
     * Decodes the image file and returns it re-encoded as PNG in Base64 with line breaks
     * (Base64.DEFAULT); PNG is lossless, so the quality value 90 has no effect. A file that fails
     * to decode gives a null bitmap, and compress then throws NullPointerException.
     */
    public String convertBitmapToString(String filename) {
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream); //compress to which format you want.
        byte[] byte_arr = stream.toByteArray();
        String encodedImage = Base64.encodeToString(byte_arr, Base64.DEFAULT);

        return encodedImage;
    }

    public boolean writePDF(WebView wv, String filename) {
        try {
            PdfDocument doc = new PdfDocument();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Logs each MAP_APP table as JSON under the tag ---<table>---.
     */
    public void debug() {
        for(String s : Constants.MAP_APP.keySet()){
            JSONObject json = new JSONObject(Constants.MAP_APP.get(s));
            Log.d("---" + s + "---", json.toString());
        }
    }

    /**
     * Logs m as one JSON object.
     */
    public void printMap(Map<String,String> m) {
        JSONObject json = new JSONObject(m);
        Log.d("CONTROL ------>", json.toString());
    }

    /**
     * Loads all rows of c into the given map as id → (column → string value) under tableName. It
     * records ids in two places: MAP_APP_IDS gets tableName for the first row and tableName|2,
     * tableName|3 and so on for later rows, and MAP_APP_IDS_HASH[tableName] gets the set of all
     * ids. The id set is reset even for an empty cursor, which returns false and leaves any
     * earlier entry for the table in the map. An id column is required.
     */
    public boolean addCursorToMap(Map<String,Map<String, Map<String, String>>> MAP_APP, Cursor c, String tableName) {
        try {
            Map<String, Map<String, String>> mapReg = new HashMap<>();
            Map<String, String> mapRow;

            Constants.MAP_APP_IDS_HASH.put(tableName, new HashSet<Integer>());
            if (c.moveToFirst()) {
                int i = 1;

                do {
                    mapRow = new HashMap<>();
                    for (String s : c.getColumnNames()) {
                        mapRow.put(s, c.getString(c.getColumnIndex(s)));
                    }

                    int id = c.getInt(c.getColumnIndex("id"));
                    String mapIdRef = tableName;

                    // Example: rows with ids 4, 9 and 12 give keys t → 4, t|2 → 9 and t|3 → 12.
                    if (i > 1) {
                        mapIdRef += "|" + String.valueOf(i);
                        Constants.MAP_APP_IDS.put(mapIdRef, c.getInt(c.getColumnIndex("id")));
                    }
                    else
                        Constants.MAP_APP_IDS.put(mapIdRef, c.getInt(c.getColumnIndex("id")));
                    Constants.MAP_APP_IDS_HASH.get(tableName).add(c.getInt(c.getColumnIndex("id")));
                    mapReg.put(String.valueOf(id), mapRow);
                    i++;
                } while (c.moveToNext());

                MAP_APP.put(tableName, mapReg);
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Fills m with the table1 record(s) for the location and their table2 detail rows linked
     * through bitacora_id. Null cursors are skipped, and true only means neither query threw;
     * empty results still give true.
     */
    public boolean populatingMap(Map<String,Map<String, Map<String, String>>> m, String ubic_id) {
        try {
            DBHelper dbh = new DBHelper(cntxt, SQLITE_DB_NAME, null, SQLITE_DB_VERSION);
            String _table = table1, _tableDet = table2;

            try (Cursor c_table = dbh.getInfoCasoFromTable(ubic_id, _table)) {
                if (c_table != null) {
                    addCursorToMap(m, c_table, _table);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            try (Cursor c_tableDet = dbh.getInfoCasoFromDetallesTable(ubic_id, _table, _tableDet, "bitacora_id")) {
                if (c_tableDet != null) {
                    addCursorToMap(m, c_tableDet, _tableDet);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Fills the shared MAP_APP for the location and logs its contents.
     */
    public boolean createMapApp(String ubicacion_id) {
        try {
            boolean ok = populatingMap(MAP_APP, ubicacion_id);
            debug();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the currently selected ubicacion_id.
     */
    public boolean sendToServer() {
        return sendToServer(String.valueOf(Constants.ubicacion_id));
    }

    /**
     * Uploads all local data for a location. It posts one JSON field per table plus the device id,
     * app name, start time and orden_id to SYS_URL. When success is above 0, every row listed by
     * local_id under a table-name key is updated to status 1. If the selection tab is active,
     * Seleccion is then reloaded. Offline or a failure reply shows a message and returns false.
     */
    public boolean sendToServer(String ubicacion_id) {
        try {
            DBHelper dbH = new DBHelper(cntxt, SQLITE_DB_NAME, null, SQLITE_DB_VERSION);
            // MAP_APP_IDS_HASH is replaced before populatingMap so that addCursorToMap starts from
            // empty id sets; the local MAP_APP shadows the shared one, which is left unchanged.
            MAP_APP_IDS_HASH = new HashMap<>();
            Map<String,Map<String, Map<String, String>>> MAP_APP = new HashMap<>();
            populatingMap(MAP_APP, ubicacion_id);

            if (!isOnline()) {
                this.alert(cntxt.getString(R.string.msg_error_no_linea));
                return false;
            } else {
                List<NameValuePair> lst = getListFromMap(MAP_APP, true);
                lst.add(new BasicNameValuePair("IMEI", getIMEI()));
                lst.add(new BasicNameValuePair("APP", cntxt.getString(R.string.app_name)));
                lst.add(new BasicNameValuePair("STARTED", ahora()));
                lst.add(new BasicNameValuePair("orden_id", ubicacion_id));

                // A null reply makes data.getInt throw, and the outer catch turns that into false.
                JSONObject data = getJSONFromUrl(SYS_URL, lst);
                Map<String, String> mapUpd = new HashMap<>();
                mapUpd.put("status", "1");

                if (data.getInt("success") > 0) {
                    Iterator<String> iter = data.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Log.d(key, data.get(key).toString());
                        Log.d("clase", data.get(key).getClass().toString());
                        // Reply keys name tables, and scalar values such as success or msg are
                        // skipped by the instanceof checks. An array marks each listed row; the
                        // first failed update alerts and returns false, leaving earlier rows
                        // already marked.
                        if (data.get(key) instanceof JSONArray) {
                            for (int i = 0; i < ((JSONArray) data.get(key)).length(); i++) {
                                if (!dbH.updateWithMap(key, ((JSONArray) data.get(key)).getJSONObject(i).getInt("local_id"), mapUpd)) {
                                    alert(cntxt.getString(R.string.msg_error_act_status));
                                    return false;
                                }
                            }
                        } else if (data.get(key) instanceof JSONObject) {

                            if (!dbH.updateWithMap(key, ((JSONObject) data.get(key)).getInt("local_id"), mapUpd)) {
                                alert(cntxt.getString(R.string.msg_error_act_status));
                                return false;
                            }
                        }
                    }

                    try {
                        if (tab_active == tab_seleccion) {
                            Seleccion seleccion = new Seleccion();
                            changeFragment(cntxt, seleccion);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                } else {
                    if (data.has("msg"))
                        confirmDialog(cntxt.getString(R.string.msg_error_no_linea), data.getString("msg"));
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uniform integer from 0 to 100 inclusive as text, since nextInt(101) never returns 101.
     */
    String randomNumber() {
        return String.valueOf(new Random().nextInt(100+1));
    }

    /**
     * Sets status and the nomUpdated timestamp on the table1 row with id _id; returns
     * updateFromMap's result, or false if it throws.
     */
    boolean insertUpdateRespuesta(DBHelper dbH, String _id, int _status) {
        try {
            Map<String, String> mapSave = new HashMap<>(), mapWhere = new HashMap<>();
            mapSave.put("status", String.valueOf(_status));
            mapSave.put(nomUpdated, this.ahora());
            mapWhere.put("id", _id);

            return dbH.updateFromMap(table1, mapSave, mapWhere);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps the location's tipo_siembra_id to a station count: 2 → 30, any other value → 10. No row
     * or an error gives -1, and with several rows the last one decides.
     */
    int getNumEstacionesPorCaso(DBHelper db, String idUbic) {
        int i = -1;

        try {

            try (Cursor c_id = db.SelectFromTabla(cat_ubicaciones_name, "tipo_siembra_id", "AND caso_id = " + idUbic)) {
                if (c_id.moveToFirst()) {
                    do {
                        i = (c_id.getInt(c_id.getColumnIndex("tipo_siembra_id")) != 2) ? 10 : 30;
                    } while (c_id.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * Same lookup, returning the raw tipo_siembra_id, or -1.
     */
    int getTipoSiembraIdPorCaso(DBHelper db, String idUbic) {
        int i = -1;

        try {
            try (Cursor c_id = db.SelectFromTabla(cat_ubicaciones_name, "tipo_siembra_id", "AND caso_id = " + idUbic)) {
                if (c_id.moveToFirst()) {
                    do {
                        i = c_id.getInt(c_id.getColumnIndex("tipo_siembra_id"));
                    } while (c_id.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * Recursively converts nested JSON to plain Java: objects become Maps, arrays become Lists,
     * and scalars including JSONObject.NULL are kept as they are. {"a":[1,{"b":2}]} → {a=[1,
     * {b=2}]}.
     */
    public static Map<String, Object> JSONToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = JSONToList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = JSONToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Array counterpart of JSONToMap that keeps element order.
     */
    public static List<Object> JSONToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = JSONToList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = JSONToMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Shows a non-cancelable message with one OK button on the UI thread; it neither blocks nor
     * reports the click. cntxt must be an Activity, otherwise the cast exception is only printed.
     */
    public void confirmDialog(final String title, final String msg) {
        try {
            ((Activity) cntxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(cntxt)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(title)
                            .setMessage(msg)
                            .setCancelable(false)
                            .setPositiveButton(cntxt.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With true, underscores become spaces and the text is upper-cased (fecha_alta → FECHA ALTA);
     * with false, spaces become underscores and the text is lower-cased. The default locale
     * governs case mapping, and null throws.
     */
    public String changeSpaces(String str, boolean change_by_underscore) {
        if (change_by_underscore)
            str = str.replace("_", " ").toUpperCase();
        else
            str = str.replace(" ", "_").toLowerCase();

        return str;
    }

    /**
     * Opens a TimePicker dialog whose Save button writes today's date plus the chosen time, with
     * seconds fixed at 00, into txt; 9:05 gives "<hoy()> 09:05:00". Returns true once the dialog
     * is shown, before any choice is made.
     */
    public boolean showTimeSel(final EditText txt, final String recibida, final String nuevoVal ) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(cntxt);

            builder.setTitle(cntxt.getString(R.string.title_dialog_time));

            final TimePicker tp = new TimePicker(cntxt);
            builder.setView(tp);

            builder.setPositiveButton(cntxt.getString(R.string.lbl_guardar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Values below 10 get a leading "0" through concatenation; each ternary yields
                    // either a String or an Integer, and both print the same way.
                    txt.setText(hoy() + " " +
                            ((tp.getCurrentHour() < 10) ? "0" + tp.getCurrentHour() : tp.getCurrentHour()) + ":" +
                            ((tp.getCurrentMinute() < 10) ? "0" + tp.getCurrentMinute() : tp.getCurrentMinute()) + ":00");
                }
            });

            builder.setNegativeButton(cntxt.getString(R.string.lbl_cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Checks that the spinner's selection is neither empty nor a prompt, focusing the spinner and
     * alerting when it is. On success it stores, under fld_real, the id that getIDPorValor finds
     * in _tabla for the shown label. With nothing selected, getSelectedItem returns null and the
     * method returns false.
     */
    boolean validarSpin(Spinner cbo, String msg_error, String _tabla, String fld_real,
                        Map<String, String> m) {

        try {
            dbH = new DBHelper(cntxt, SQLITE_DB_NAME, null, SQLITE_DB_VERSION);
            boolean flag = false;
            String val = cbo.getSelectedItem().toString();

            flag = isNotEmpty(val, msg_error);
            if (!flag) {
                cbo.requestFocus();
                return flag;
            }

            flag = isValidSelection(val, msg_error);
            if (!flag) {
                cbo.requestFocus();
                return flag;
            }

            m.put(fld_real, dbH.getIDPorValor(_tabla, cbo.getSelectedItem().toString()));
            return flag;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same check, with identificador also passed to the id lookup.
     */
    boolean validarSpin(Spinner cbo, String msg_error, String _tabla, String identificador, String fld_real,
                        Map<String, String> m) {

        try {
            dbH = new DBHelper(cntxt, SQLITE_DB_NAME, null, SQLITE_DB_VERSION);

            boolean flag = false;
            String val = cbo.getSelectedItem().toString();

            flag = isNotEmpty(val, msg_error);
            if (!flag) {
                cbo.requestFocus();
                return flag;
            }

            flag = isValidSelection(val, msg_error);
            if (!flag) {
                cbo.requestFocus();
                return flag;
            }

            m.put(fld_real, dbH.getIDPorValor(_tabla, cbo.getSelectedItem().toString(), identificador));
            return flag;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Requires more than two characters after trimming, so "ab" and "  ab  " fail and "abc"
     * passes; the untrimmed text is stored under fld_real.
     */
    boolean validaEditText(EditText txt, String msg_error, Map<String, String> m,
                           String fld_real) {

        try {

            boolean flag = false;
            String val = txt.getText().toString();

            flag = isNotEmpty(val, msg_error);
            if (!flag) {
                txt.requestFocus();
                return flag;
            }

            flag = (val.trim().length() > 2);
            if (!flag) {
                txt.requestFocus();
                this.alert(msg_error);

                return flag;
            }

            m.put(fld_real, val);
            return flag;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The text must be non-empty, numeric by isNumeric and strictly greater than almenos; with
     * almenos 0, "0" is rejected and "0.1" accepted. Only accepted text reaches m.
     */
    boolean validaEditTextMin(EditText txt, String msg_error, float almenos, Map<String, String> m,
                              String fld_real) {

        try {

            boolean flag = false;
            String val = txt.getText().toString();

            flag = isNotEmpty(val, msg_error);
            if (!flag) {
                txt.requestFocus();
                return flag;
            }

            flag = isNumeric(val);
            if (!flag) {
                txt.requestFocus();
                this.alert(msg_error);

                return flag;
            }

            flag = this.validaMin(Float.valueOf(val), msg_error, almenos);
            if (!flag) {
                txt.requestFocus();
                return flag;
            }

            m.put(fld_real, val);
            return flag;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The text must be non-empty, numeric and within [minimo, maximo] inclusive; the text itself,
     * not the parsed float, is stored.
     */
    boolean validaTextRango(EditText txt, String msg_error, float minimo, float maximo, Map<String, String> m,
                            String fld_real) {

        try {

            boolean flag = false;
            String val = txt.getText().toString();

            flag = isNotEmpty(val, msg_error);
            if (!flag) {
                txt.requestFocus();
                return flag;
            }

            flag = isNumeric(val);
            if (!flag) {
                txt.requestFocus();
                this.alert(msg_error);

                return flag;
            }

            flag = this.validaRango(Float.valueOf(val), msg_error, minimo, maximo);
            if (!flag) {
                txt.requestFocus();
                return flag;
            }

            m.put(fld_real, val);
            return flag;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Inclusive minimum, so almenos itself passes; inclusive only selects validaMin's overload.
     */
    boolean validaEditTextMin(EditText txt, String msg_error, float almenos, boolean inclusive, Map<String, String> m,
                              String fld_real) {

        try {

            boolean flag = false;
            String val = txt.getText().toString();

            flag = isNotEmpty(val, msg_error);
            if (!flag) {
                txt.requestFocus();
                return flag;
            }

            flag = isNumeric(val);
            if (!flag) {
                txt.requestFocus();
                this.alert(msg_error);

                return flag;
            }

            flag = this.validaMin(Float.valueOf(val), msg_error, almenos, inclusive);
            if (!flag) {
                txt.requestFocus();
                return flag;
            }

            m.put(fld_real, val);
            return flag;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Recreates the shared fragment, title, navigation, renaming, follow-up and catalog maps. It
     * sets app to the current activity, seeds HASH_OMITIR_DETALLE with nomUpdated so cur2Json
     * skips that column, clears the selected menu item and calls resetMaps. When MyIMEI has no
     * value the activity is asked to finish, but the resets below still run.
     */
    public void restartApp() {
        if(MyIMEI==null || MyIMEI=="")
            ((Activity)cntxt).finish();

        MAP_FR = new HashMap<>();
        MAP_FR_TITLES = new HashMap<>();
        MAP_FR_NAV = new HashMap<>();
        MAP_CAMBIA_NOMBRE = new HashMap<>();
        MAP_SEGUIMIENTO = new HashMap<>();
        mapCatalogosID = new HashMap<>();
        // cntxt must be an AppCompatActivity here, because changeFragment uses app for fragment
        // transactions and the action bar.
        app = (AppCompatActivity) cntxt;
        HASH_OMITIR_DETALLE = new HashSet<>();
        HASH_OMITIR_DETALLE.add(nomUpdated);
        selectedItem = null;
        resetMaps();
    }

    /**
     * Starts a fresh session. It creates new empty shared maps, sets the location and main ids to
     * -1, and clears the QR fields. It registers fragment titles and drawer ids, and seeds MAP_REG
     * and MAP_REG_DET with the table1 and table2 column names mapped to "".
     */
    public void resetMaps() {

        MAP_APP = new HashMap<>();
        MAP_FR = new HashMap<>();
        MAP_APP_IDS = new HashMap<>();
        MAP_APP_IDS_HASH = new HashMap<>();
        MAP_REG = new HashMap<>();
        MAP_REG_DET = new HashMap<>();
        MAP_IMAGES = new HashSet<>();
        MAP_GPS = new HashMap<>();
        mapCatalogosID = new HashMap<>();

        ubicacion_id = -1;
        main_id = -1;
        method = 0;
        qrRawText  = "";
        MAP_OBSERVACIONES = new HashMap<>();
        MAP_VERIFICACIONES = new HashMap<>();
        MAP_RECOMENDACIONES = new HashMap<>();

        // changeFragment builds the action bar title from these entries, so each fragment class
        // shown needs one.
        MAP_FR_TITLES.put(Seleccion.class, cntxt.getString(R.string.title_seleccion));
        MAP_FR_TITLES.put(Subir_datos.class, cntxt.getString(R.string.title_sincronizar));
        MAP_FR_TITLES.put(Revisar.class, cntxt.getString(R.string.title_revision));
        MAP_FR_TITLES.put(Registro.class, cntxt.getString(R.string.title_activity_registro));
        MAP_FR_TITLES.put(sync_cat.class, cntxt.getString(R.string.title_sincronizar));

        MAP_FR_NAV.put(Seleccion.class, R.id.nav_seleccion);
        MAP_FR_NAV.put(Subir_datos.class, R.id.nav_subir_datos);
        MAP_FR_NAV.put(Revisar.class, R.id.nav_revisar);
        MAP_FR_NAV.put(sync_cat.class, R.id.nav_sync);

        // Needs the database tables to exist; if the column lookup fails the maps stay empty, and
        // hasAllGPSValues then throws on the missing keys.
        this.initializeMapFromTable(table1, MAP_REG);
        this.initializeMapFromTable(table2, MAP_REG_DET);


        QR_Lat = 0;
        QR_Lon = 0;
        QR_Name = "";

        qrPilotoID = -1;
        qrPilotoPaterno="";
        qrPilotoMaterno="";
        qrPilotoNombre="";
        qrAvionID = -1;
        qrAvionName = "";
    }

    /**
     * Shows the table2 rows of the current main_id with status above 0, newest id first, as the
     * deletable grid. The aliases become column headers, and the id column drives the delete
     * button.
     */
    public void updateWebView(WebView wb) {
        DBHelper dbH = new DBHelper(cntxt, SQLITE_DB_NAME, null, SQLITE_DB_VERSION);
        String qry = "";
        qry = " AND bitacora_id =  " + String.valueOf(main_id) + " AND status > 0 ";

        try (Cursor c = dbH.SelectFromTabla(table2,
                "id, secuencial as '#', hora_aterrizaje as 'Hora Aterrizaje', hora_despegue as 'Hora Despegue', recarga as 'Recarga' ", qry, "ID DESC")) {
            setHTMLValue(wb, getGridHTMLFromCursor(c, table2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When online, explains in a dialog and on OK starts a scan limited to QR codes; the result
     * returns to the activity's onActivityResult with REQUEST_CODE_USER_ASSIGN. Offline, it only
     * shows the no-connection alert.
     */
    public void leerQRAsignarUsuario() {
        try {
            if(this.isOnline()) {
                // Lets network calls run on this thread from now on; the policy stays in place
                // after the method returns.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                new AlertDialog.Builder(cntxt).setIcon(R.mipmap.ic_launcher)
                        .setTitle(cntxt.getString(R.string.msg_error_no_imei))
                        .setMessage(cntxt.getString(R.string.msg_no_imei_dialog))
                        .setCancelable(false)
                        .setPositiveButton(cntxt.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Start the QR code scanner
                                IntentIntegrator qrScan = new IntentIntegrator((Activity) cntxt);
                                qrScan.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                                qrScan.setBeepEnabled(true);
                                qrScan.setOrientationLocked(false);
                                Intent mQR = qrScan.createScanIntent();

                                ((Activity) cntxt).startActivityForResult(mQR, REQUEST_CODE_USER_ASSIGN);
                            }
                        })
                        .show();
            }else{
                this.alert(cntxt.getString(R.string.msg_error_no_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a UUID from the hash of a digit string made of Build field lengths and, when
     * reflection finds Build.SERIAL, the hash of that serial, upper-casing the result in that
     * case. When the reflection fails it falls back to a fixed second half and leaves the text in
     * lower case. The value stays the same while those Build fields do.
     */
    public String getUniquePhoneIdentity() {
        String m_szDevIDShort = "88" +
                Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10 +
                Build.PRODUCT.length()%10;
        String serial = null;
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().toUpperCase();
        } catch (Exception e) {
            serial = null;
        }
        return new UUID(m_szDevIDShort.hashCode(), -905839116).toString();
    }

    /**
     * Lists every SharedPreferences entry of SYS_APP_NAME as a key/value row in a page with 10-row
     * paging.
     */
    public String getHTMLForPreferences() {
        SharedPreferences prefs = this.cntxt.getSharedPreferences(
                SYS_APP_NAME, Context.MODE_PRIVATE);
        String _html = "";
        String _buf = "<table width = '100%' class='table table-condensed table-striped'>";

        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            _buf += "<tr>";
            _buf += "<th>" + entry.getKey() + "</th>";
            _buf += "<td>" + entry.getValue().toString() + "</td>";
            _buf += "</tr>";
        }

        _buf += "</table>";
        _html = getHTMLBodyFromString(_buf, "", 10);

        return _html;
    }

    /**
     * Posts the device id, app name and time to SYS_URL_CHECK_IMEI and shows the raw JSON reply in
     * a report dialog; always returns true.
     */
    public boolean isPhoneAssignedToUser() {
        // 1.- Recibir el número del IMEI.
        String imei = this.getIMEI();
        List<NameValuePair> lst = new ArrayList<>();
        lst.add(new BasicNameValuePair("IMEI", this.getIMEI()));
        lst.add(new BasicNameValuePair("APP", cntxt.getString(R.string.app_name)));
        lst.add(new BasicNameValuePair("STARTED", ahora()));

        // 2.- Consultar el IMEI en el servidor y mostrar el resultado.
        this.makeRequestAndShowResult(SYS_URL_CHECK_IMEI, lst);

        return true;
    }

    /**
     * A null reply makes toString throw, and the catch then shows the exception's message instead
     * of the reply.
     */
    public void makeRequestAndShowResult(String URL, List<NameValuePair> lst) {
        JSONObject x = this.getJSONFromUrl(URL, lst);

        try {
            this.showRpt(cntxt, x.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            this.showRpt(cntxt, ex.getMessage());
        }
    }

    /**
     * Refreshes hasAllPerms first. Once permissions are granted, it refuses to run when no device
     * id is available and the id dialog isn't open, or when mock locations are allowed. While
     * permissions are still missing both checks are skipped and it returns true.
     */
    public boolean puedeEjecutar(Context cntxt) {
        this.hasAllPermissions();
        if(Constants.hasAllPerms && this.getIMEI()==null && !Constants.isAskingIMEI ) {
            alert(cntxt.getString(R.string.msg_error_no_imei));
            return false;
        }

        if(Constants.hasAllPerms && FuncionesGenerales.isMockLocationOn(cntxt)) {
            alert(cntxt.getString(R.string.msg_error_mock_gps));
            return false;
        }
        return true;
    }

    /**
     * Below Android 10 it reads the telephony IMEI (getImei from Android 8, getDeviceId before)
     * and accepts only values of 15 or more characters. From Android 10 it returns the number
     * saved in SharedPreferences under sett_field_for_phone, opening show_imei_setter when none is
     * saved. Null means no value is available yet.
     */
    public String getIMEI() {
        try {
            if (this.getAPIVersion() < Build.VERSION_CODES.Q) {
                TelephonyManager telephonyManager = (TelephonyManager) cntxt.getSystemService(Context.TELEPHONY_SERVICE);
                boolean readPhoneStateGranted = ActivityCompat.checkSelfPermission(cntxt, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                // With the permission missing and a request pending, it returns null at once.
                // Otherwise it starts the request and still tries to read, which without the
                // permission throws SecurityException into the catch and its alert.
                if (!readPhoneStateGranted) {
                    // ask for permission
                    if (Constants.isAskingPermissions)
                        return null;
                    this.hasAllPermissions();
                }
                String imei = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)? telephonyManager.getImei() : telephonyManager.getDeviceId();


                if (imei != null && imei.length() >= 15)
                    return imei;
            } else {
                if (!Constants.isAskingIMEI) {
                    SharedPreferences prefs = this.cntxt.getSharedPreferences(
                            SYS_APP_NAME, Context.MODE_PRIVATE);

                    if (prefs.contains(sett_field_for_phone))
                        return prefs.getString(sett_field_for_phone, null);
                    else
                        show_imei_setter();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.alert("Este dispositivo no cuenta con un IMEI");
        }

        return null;
    }

    /**
     * Dialog for entering the device number on Android 10 and later. A saved number is shown
     * read-only; otherwise the field is editable. isAskingIMEI stops a second dialog from opening
     * and is cleared on dismiss, which also refreshes MyIMEI. Saving happens later in the button
     * listener, not through this method's return.
     */
    public String show_imei_setter() {
        String res[] = new String[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(cntxt);

        // Get the layout inflater
        LayoutInflater inflater = ((Activity) cntxt).getLayoutInflater();
        SharedPreferences prefs = this.cntxt.getSharedPreferences(
                SYS_APP_NAME, Context.MODE_PRIVATE);
        String preImei = null;

        if (prefs.contains(sett_field_for_phone))
            preImei = prefs.getString(sett_field_for_phone, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View otherView = inflater.inflate(R.layout.registro_imei, null);
        final EditText et_imei = otherView.findViewById(R.id.txt_imei);
        boolean is_editable = false;

        if (preImei == null)
            is_editable = true;
        else
            et_imei.setText(preImei);

        et_imei.setClickable(is_editable);
        et_imei.setEnabled(is_editable);

        if(!Constants.isAskingIMEI) {
            Constants.isAskingIMEI = true;

            // A final copy so the anonymous click listener can read it.
            final boolean is_editable2 = is_editable;
            final AlertDialog dialog = new AlertDialog.Builder(cntxt)
                    .setView(otherView)
                    .setPositiveButton(R.string.lbl_guardar_imei, null)
                    .create();


            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Constants.isAskingIMEI = false;
                    Constants.MyIMEI = getIMEI();
                }
            });

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogI) {

                    // Replacing the positive button's listener after the dialog is shown stops
                    // AlertDialog from dismissing automatically, so invalid input can keep the
                    // dialog open.
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // For a read-only saved number the dialog closes, and the code below
                            // saves the displayed text again.
                            if (!is_editable2) {
                                dialog.dismiss();
                            }

                            try {
                                SharedPreferences prefs = cntxt.getSharedPreferences(
                                        SYS_APP_NAME, Context.MODE_PRIVATE);
                                String _imei = et_imei.getText().toString();

                                // Needs 14 or more characters, all digits: "12345678901234"
                                // passes, while "1234567890123a" or 13 digits alert and keep the
                                // dialog open.
                                if (!_imei.isEmpty() && _imei.length()>=14 && _imei.matches("^[0-9]*$")) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString(sett_field_for_phone, _imei);
                                    editor.apply();
                                    editor.commit();

                                    alert(cntxt.getString(R.string.msg_actualizado));
                                    res[0] = _imei;
                                    Constants.isAskingIMEI = false;

                                    dialog.dismiss();

                                    continuarEjecucion();
                                } else {
                                    alert(cntxt.getString(R.string.msg_verifique_imei));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            });

            dialog.show();
        }

        return res[0];
    }

    /**
     * Runs once the device id is known. It attaches the drawer listener, stores MyIMEI, resets
     * shared state through restartApp, shows Seleccion and marks its menu item checked as the new
     * selectedItem.
     */
    public void continuarEjecucion(final NavigationView.OnNavigationItemSelectedListener nvListener) {
        final NavigationView navigationView = ((Activity) cntxt).findViewById(R.id.nav_view);
        // Seteamos el listener al NavigationView...
        navigationView.setNavigationItemSelectedListener(nvListener);

        Constants.MyIMEI = this.getIMEI();
        this.restartApp();

        Seleccion seleccion = new Seleccion();
        this.changeFragment(cntxt, seleccion);

        if (selectedItem != null)
            selectedItem.setChecked(false);

        Constants.mainMenu = navigationView.getMenu();
        MenuItem m = Constants.mainMenu.findItem(R.id.nav_seleccion);
        m.setChecked(true);

        selectedItem = m;
    }

    /**
     * Shorter path used after the id dialog; it neither attaches a listener nor touches the menu.
     */
    public void continuarEjecucion() {
        Constants.MyIMEI = this.getIMEI();
        this.restartApp();

        Seleccion seleccion = new Seleccion();
        this.changeFragment(cntxt, seleccion);
    }

    /**
     * Takes the manifest's requested permissions and drops the ones not asked for at this API
     * level: the two external-storage permissions from API 32 on, and the media audio and video
     * ones below it.
     */
    String [] retrievePermissions(Context context){
        try {
            String[] res1 = retrievePermissions2(context);
            String[] res2;

            if (this.getAPIVersion() >= Build.VERSION_CODES.S_V2)
                res2 = Arrays.stream(res1)
                        .filter(s-> !s.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        .filter(s-> !s.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                        .collect(Collectors.toList()).toArray(new String[]{});
            else
                res2 = Arrays.stream(res1)
                        .filter(s-> !s.equals(Manifest.permission.READ_MEDIA_AUDIO))
                        .filter(s-> !s.equals(Manifest.permission.READ_MEDIA_VIDEO))
                        .collect(Collectors.toList()).toArray(new String[]{});

            return res2;
        } catch (Exception e) {
            throw new RuntimeException("This should have never happened.", e);
        }
    }

    /**
     * Returns the manifest's requested permission names for the app's own package.
     */
    String [] retrievePermissions2(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_PERMISSIONS);
            return packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("This should have never happened.", e);
        }
    }

    /**
     * Verifies all permissions are granted. Request if not.
     */
    private void hasAllPermissions() {
        try {
            if(!Constants.isAskingPermissions){
                String [] permsArray = retrievePermissions(cntxt);
                ArrayList<String> askAgain = new ArrayList();

                for(int i=0; i<permsArray.length; i++){
                    // Only names containing "permission", ignoring case, are checked; the standard
                    // android.permission prefix satisfies this.
                    if (permsArray[i].toLowerCase().contains("permission") && ContextCompat.checkSelfPermission(cntxt, permsArray[i]) != PackageManager.PERMISSION_GRANTED)
                        askAgain.add(permsArray[i]);
                }

                Constants.hasAllPerms = true;

                if(askAgain.size() > 0){
                    Constants.hasAllPerms = false;
                    Constants.isAskingPermissions = true;
                    ActivityCompat.requestPermissions((AppCompatActivity) cntxt, askAgain.toArray(new String[askAgain.size()]), permsRequestCode);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean puedeInsertar() {
        return true;
    }

    public boolean showResumenCaso(int _caso_id, boolean forEdition) {
        boolean res = true;

        return res;
    }
}
