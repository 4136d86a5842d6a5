/*
 * Upload screen with two network actions. One sends each record of Constants.table1 that has
 * status 2 to the server in an AsyncTask with a progress dialog, and records a result status of 1
 * or 2 per id. The other uploads the whole SQLite database file on a plain thread, tagged with the
 * device IMEI and app name. NUM_REG holds the pending count shown in the legend and is recounted
 * after each batch. Both actions check func.isOnline first and show an alert when offline.
 */
package ixvilor.mobile.simpregacontrol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Subir_datos extends Fragment {
    View rootView;
    Context cntxt;
    FuncionesGenerales func;
    DBHelper dbH;
    TextView tv;
    private JSONObject res;
    /**
     * Successful sends in the current batch. Reset on each button press, incremented on the worker
     * thread and read in onPostExecute.
     */
    private int RegInsertados=0;
    /**
     * Number of table1 rows with status 2, as shown by updateLegend.
     */
    private int NUM_REG;
    int delay = 40;
    int maxBarValue = 200;
    int typeBar = 1;
    enum types {
        INTEGER,
        INT,
        TEXT,
        REAL,
        NULL
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.subir_datos, container, false);
        cntxt = getActivity();
        func = new FuncionesGenerales(cntxt);
        dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        Constants.MAP_FR.put(Constants.tab_subir_datos, this);
        Constants.tab_active = Constants.tab_subir_datos;
        setDefaults();
        return rootView;
    }
    public void setDefaults()
    {
        try{
            // Counts table1 rows with status 2 for the legend.
            NUM_REG = dbH.getNumRegistrosPorStatus(Constants.table1, 2);
            updateLegend();
            setButtonListeners();
            tv = rootView.findViewById( R.id.lblInfoSubirArchivo );
            tv.setText("");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the status-2 ids into a map keyed 0..n-1 in cursor order, then starts CargarDatos
     * with it. For example, three rows give keys 0, 1 and 2. Both an empty cursor and a failed
     * moveToFirst show the zero-records alert.
     */
    public void fnCargarDatos(View v){
        RegInsertados = 0;
        if(func.isOnline()){
            try{
                // A fresh helper replaces the fragment's one.
                dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
                Cursor c = dbH.selectClavesPorStatus(2);
                maxBarValue = NUM_REG;
                Map<Integer, String> _vals = new HashMap<>();
                if ( c.getCount() > 0 ) {
                    if (c.moveToFirst()) {
                            int i = 0;
                            do {
                                String value;
                                // getColumnIndex returns -1 when there is no "id" column. Such
                                // rows are skipped without advancing i, so the keys stay
                                // consecutive.
                                int indexCol = c.getColumnIndex("id");
                                if (indexCol >= 0){
                                    value = func.getStringValueFromCursor(c, indexCol);
                                    _vals.put(i, value);
                                    i++;
                                }
                            } while (c.moveToNext());
                        //INSTANCIA INNER CLASS DE SUBIR DATOS AL SERVIDOR
                        new CargarDatos().execute(_vals);
                        }else{
                        func.alert(getString(R.string.msg_error_cero_registros));
                        }
                }else{
                    func.alert(getString(R.string.msg_error_cero_registros));
                }
                // The ids were already copied into the map, so the cursor can be closed while the
                // task runs.
                c.close();
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else{
            func.alert(getString(R.string.msg_error_no_connection));
        }
    }
    public void updateLegend(){
        ((TextView ) rootView.findViewById(R.id.lblConteo)).setText(getString(R.string.msg_registros_pendientes, String.valueOf(NUM_REG)));
    }

    /**
     * Uploads the database file itself, not individual records. The waiting text stays in the
     * label until the thread reports back.
     */
    public void fnSubirArchivo(View v) {
        if(func.isOnline()){
            try{
                tv = rootView.findViewById( R.id.lblInfoSubirArchivo );
                tv.setText(getString(R.string.msg_esperando_subir_archivo));
                dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
                SQLiteDatabase db = dbH.getReadableDatabase();
                // Opening the readable database resolves the on-disk path that is sent as the
                // upload source.
                String source = db.getPath();
                Map<String, String> extras = new HashMap<>();
                extras.put("IMEI", Constants.MyIMEI);
                // For example, an app name of "My App" becomes "MY_APP".
                extras.put("APP", Constants.SYS_APP_NAME.toUpperCase().replace(" ", "_"));
                // The upload runs off the UI thread, so the waiting label shows meanwhile; its
                // result is shown back on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // source and extras are effectively final locals, so the thread can
                        // capture them.
                        final boolean res = func.subirArchivo(source, extras);
                        ((Activity) cntxt).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Read through cntxt: the screen may be left before the upload ends.
                                if(res){
                                    func.alert(cntxt.getString(R.string.msg_ok_file_upload));
                                    tv.setText("");
                                }else{
                                    func.alert(cntxt.getString(R.string.msg_error_file_upload));
                                    tv.setText(cntxt.getString(R.string.msg_error_file_upload));
                                }
                            }
                        });
                    }
                }).start();
            }catch (Exception ex) {
                // Only errors raised before the thread starts land here. Upload failures arrive as
                // res == false.
                ex.printStackTrace();
                if(Constants.isDebuggable){
                    func.alert( ex.getMessage() );
                }else{
                    func.alert(getString(R.string.msg_error_file_upload));
                    tv.setText(getString(R.string.msg_error_file_upload));
                }

            }
        }  else {
            func.alert(getString(R.string.msg_error_no_connection));
        }
    }

    //INNER CLASS IMPLEMENTANDO LA PROGRESBAR Y EL ESTATUS DE LA INFORMACION
    private class CargarDatos extends AsyncTask<Map<Integer, String>, Integer, String> {

        Cursor c ;
        ProgressDialog dialog;
        /**
         * Counted when the task is constructed on the UI thread. It sets the dialog maximum
         * independently of NUM_REG.
         */
        int MAX_VAL = dbH.getNumRegistrosPorStatus(Constants.table1, 2);

        @Override
        protected void onPreExecute() {
            //PROGRESSBAR
            dialog = new ProgressDialog(cntxt);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(MAX_VAL);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            //ACTUALIZA PROGRESBAR
            dialog.incrementProgressBy(progress[0]);
            super.onProgressUpdate(progress);
        }
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the loop. The alert shows RegInsertados, and the recount
            // refreshes the pending legend.
            func.alert(getString(R.string.msg_registros_insertados, String.valueOf(RegInsertados)));
            //CIERRA PROGRESBAR
            dialog.dismiss();
            //ACTUALIZA LABEL DE NUMERO DE REGISTROS PENDIENTES
            NUM_REG = dbH.getNumRegistrosPorStatus(Constants.table1, 2);
            updateLegend();

            super.onPostExecute(result);
        }
        //METODO QUE EJECUTA WEBSERVICE
        @Override
        protected String doInBackground(Map<Integer, String>... params) {
            try {

                Map<Integer, String> ids = params[0];
                //Numero total de registros a enviar
                int len = ids.size();
                if(len > 0){
                    for (int i = 0; i < len; i++) {
                            String _id = ids.get(i);
                        //--------ENVIARA FORMA DE REGISTRO AL SERVIDOR------------------------------
                        if(func.sendToServer(_id)){
                                func.insertUpdateRespuesta(dbH, String.valueOf(_id), 1);
                                publishProgress(1);
                                RegInsertados++;
                            }else{
                                func.insertUpdateRespuesta(dbH, String.valueOf(_id), 2);
                                // The alert and the dialog belong to the UI thread. The dialog is
                                // dismissed on the first failure, yet later records are still sent.
                                ((Activity) cntxt).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        func.alert(cntxt.getString(R.string.msg_error_insertar));
                                        dialog.dismiss();
                                    }
                                });
                            }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused. onPostExecute only reads RegInsertados and recounts.
            return null;
        }

    }//CLOSE INNER CLASS

    
    /**
     * Wires the records button to fnCargarDatos and the file button to fnSubirArchivo.
     */
    public void setButtonListeners(){
        Button btnC = rootView.findViewById(R.id.btnGlobal);
        btnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    fnCargarDatos(view);
            }
        });
        Button btnS = rootView.findViewById(R.id.btnSubirArchivo);
        btnS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fnSubirArchivo(view);
            }
        });
    }



}
