/*
 * Turns location fixes into screen text, shared Constants flags and form state. Each fix updates
 * the text views, sets hasGPS, hasFix and hasAccuracy, and writes formatted latitude, longitude,
 * precision and satellite time into the caller's map; then it enables or disables the Registro
 * form by accuracy. When buscar is set, it also fills mList with nearby points from DBHelper. When
 * a reference location is set, it shows the distance and direction to it, reading back the map
 * values written just before, so that order must stay.
 */
package ixvilor.mobile.simpregacontrol;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MyLocationListener implements LocationListener {
    Location mLastLocation;
    long mLastLocationMillis;
    /**
     * Last reported accuracy in meters, compared with Constants.MIN_ACCURACY. Each fix overwrites
     * it, and noGPS resets it to 100000.
     */
    float accuracy = 10000;
    /**
     * The display formats use the device locale, so their decimal separator may be a comma; they
     * feed only the text views.
     */
    DecimalFormat format = new DecimalFormat("#.#####");
    SimpleDateFormat formatFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
    boolean buscar = false;
    DecimalFormat format3 = new DecimalFormat("#,###,###.##");

    /**
     * Map values use English symbols, so the decimal separator is always '.'. getDistance needs
     * this, because it parses them back with Double.valueOf; a comma would throw there, and the
     * distance would not update.
     */
    DecimalFormat formatter = new DecimalFormat("#.##############", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    DecimalFormat formatter2 = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    DecimalFormat formatter3 = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    Context cntxt;
    FuncionesGenerales func;
    DBHelper dbH;
    TextView txtLat, txtLon, txtPrec, txtDist, txtInfo;
    Map <String,String> map;
    Method fn;
    ListView mList;
    String [][] arr;
    String [][][] arr2;

    public MyLocationListener(
            Context context,
            TextView txtLat,
            TextView txtLon,
            TextView txtPrec,
            TextView txtDist,
            ListView mList,
            boolean buscar,
            Map <String,String> map,
            TextView txtInfo)
    {
        // Opens the database by name at SQLITE_DB_VERSION, the version every other DBHelper
        // opened on the same file uses.
        cntxt = context; func = new FuncionesGenerales(cntxt); dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        this.txtLat = txtLat; this.txtLon = txtLon; this.txtPrec = txtPrec; this.txtDist = txtDist; this.txtInfo = txtInfo; this.buscar = buscar; this.map = map; this.mList = mList;
        // Truncates instead of rounding: an accuracy of 12.34567 becomes "12.3456" in formatter2,
        // and a distance of 152.9879 becomes "152.987" in formatter3.
        formatter.setRoundingMode(RoundingMode.DOWN); formatter2.setRoundingMode(RoundingMode.DOWN); formatter3.setRoundingMode(RoundingMode.DOWN);
        noGPS(cntxt.getString(R.string.msg_esperando_posicion));
    }

    @Override
    public void onLocationChanged(Location loc) {
        if (loc == null) return;
        try {
            Constants.hasGPS = true; Constants.hasFix = true;
            // elapsedRealtime is monotonic, so onStatusChanged can measure how old this fix is
            // even if the wall clock changes.
            mLastLocationMillis = SystemClock.elapsedRealtime();
            mLastLocation = loc;
            txtLat.setText(String.valueOf(format.format(loc.getLatitude())));
            txtLon.setText(String.valueOf(format.format(loc.getLongitude())));
            txtPrec.setText(String.valueOf(format.format(loc.getAccuracy())));
            accuracy = loc.getAccuracy();
            checkAccuracy();
            //Info sat
            Date date = new Date(loc.getTime());
            // loc.getTime() is UTC milliseconds, and formatting in GMT keeps the stored hour in
            // UTC rather than device time.
            formatFecha.setTimeZone(TimeZone.getTimeZone("GMT"));
            map.put(Constants.nomLatitud, formatter.format(loc.getLatitude()));
            map.put(Constants.nomLongitud, formatter.format(loc.getLongitude()));
            map.put(Constants.nomPrecision, formatter2.format(loc.getAccuracy()));
            map.put(Constants.nomHoraSat, String.valueOf(formatFecha.format(date)));
            if (buscar && mList!=null) {
                try {
                    try (Cursor c = dbH.getNearlyPoints(loc.getLatitude(), loc.getLongitude())) {
                        if (c.moveToFirst()) {
                            arr = func.fillList(c, mList, loc.getLongitude(), loc.getLatitude());
                            // The listener is replaced on each fix and reads the arr field when
                            // clicked, so a position indexes the latest list. Column 0 of each row
                            // must hold a numeric id; otherwise Integer.valueOf throws and the
                            // selection stays unchanged.
                            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                    try {
                                        Constants.ubicacion_id = Integer.valueOf(arr[position][0]);
                                        Constants.method = 1;
                                        ((Seleccion) Constants.MAP_FR.get(Constants.tab_seleccion)).resetRegistro(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            mList.setAdapter(null);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //Actualizar distancia RF-GPS
            if(txtDist != null && Constants.ubicacion_id > 0 && Constants.ubicacion_lat != -1 && Constants.ubicacion_lon != -1) {
                getDistance(txtDist);
            }
        } catch (Exception ee) { ee.printStackTrace(); }
    }

    private void getDistance(View view) {
        try {
            Location rf = new Location("QR"); rf.setLongitude(Constants.ubicacion_lon); rf.setLatitude(Constants.ubicacion_lat);
            Location gps = new Location("GPS"); gps.setLongitude(Double.valueOf(map.get(Constants.nomLongitud))); gps.setLatitude(Double.valueOf(map.get(Constants.nomLatitud)));
            TextView et = ((TextView)view); float bearing = gps.bearingTo(rf); String direction = func.getOrien(bearing);
            // The text uses format3, while the map gets the truncated formatter3 value of the same
            // distance.
            et.setText(format3.format(gps.distanceTo(rf)) + " m. | Dir: "+direction); map.put(Constants.nomDistancia, formatter3.format(gps.distanceTo(rf)));
        } catch (Exception e){ e.printStackTrace(); }
    }

    private void habilitar(boolean hab){
        // Only acts while the form tab is active and the Registro fragment is visible. Otherwise
        // the accuracy state changes the flags but enables or disables nothing.
        if(Constants.tab_active == Constants.tab_formulario){
            final Registro registro = ((Registro)Constants.MAP_FR.get(Registro.class));
            if (registro!=null && registro.isVisible()) {
                registro.habilitar(hab);
            }
        }
    }

    private void noGPS(String msg) {
        try {
            Constants.hasGPS = false; Constants.hasAccuracy = false; Constants.hasFix = false; accuracy = 100000;
            txtLon.setText(""); txtLat.setText(""); txtPrec.setText("");
            if(txtDist != null)txtDist.setText("");
            if(mList!=null)mList.setAdapter(null);
            txtInfo.setText(msg);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void checkAccuracy() {
        try {
            // The limit is inclusive: an accuracy equal to MIN_ACCURACY counts as good enough.
            if(accuracy <= Constants.MIN_ACCURACY) {
                Constants.hasAccuracy = true;
                func.setMsg("",txtInfo);
                habilitar(true);
            } else {
                Constants.hasAccuracy = false;
                func.setMsg(cntxt.getString(R.string.msg_precision), txtInfo);
                habilitar(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // noGPS runs last, clearing the views and flags, and writes the same message to txtInfo
        // again.
        func.alert(cntxt.getString(R.string.msg_habilitar_GPS)); func.setMsg(cntxt.getString(R.string.msg_habilitar_GPS), txtInfo); habilitar(false); noGPS(cntxt.getString(R.string.msg_habilitar_GPS));
    }

    @Override
    public void onProviderEnabled(String provider) {
        // There is no fix yet, and habilitar is not called, so the form keeps its state until the
        // next fix checks accuracy.
        Constants.hasAccuracy = false;  Constants.hasFix = false; Constants.hasGPS = true;
        func.alert(cntxt.getString(R.string.msg_GPS_activado)); func.setMsg(cntxt.getString(R.string.msg_GPS_activado), txtInfo);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                // Keeps hasFix only while the last fix is under 3000 ms old: a fix at 10000 ms
                // checked at 12500 ms still counts, but at 13500 ms it does not. With no fix yet,
                // hasFix keeps its current value.
                if (mLastLocation != null) Constants.hasFix = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 3000;
                if (!Constants.hasFix) { func.setMsg(cntxt.getString(R.string.msg_esperando_posicion), txtInfo); }
                break;
            case LocationProvider.AVAILABLE:
                Constants.hasFix = true; Constants.hasGPS = true;
                break;
        }
    }

}
