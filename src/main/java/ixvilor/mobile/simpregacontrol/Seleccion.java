/*
 * Screen for choosing a location. It starts GPS updates that write latitude, longitude and
 * accuracy into labels, fills a spinner from the locations catalog and shows how many locations
 * exist. Picking any entry other than the first looks up its id by folio. It stores
 * Constants.method = 3 and Constants.ubicacion_id, then replaces this fragment with Registro. The
 * QR button starts a ZXing scan tied to the hosting activity. Location manager, listener, maps and
 * the selected location live in static Constants fields that other screens share.
 */
package ixvilor.mobile.simpregacontrol;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

public class Seleccion extends Fragment {

    View rootView;
    TextView tvLat, tvLon, tvAcc, lblInfoBottom;
    Context cntxt;
    DBHelper dbH;
    FuncionesGenerales func;
    Spinner cbo;
    ListView lv;
    boolean conListener = false;
    String fldTabla = "folio";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try {
            rootView = inflater.inflate(R.layout.seleccion, container, false);
            cntxt = getActivity();
            // Registers this fragment as the selection tab and marks it active.
            Constants.MAP_FR.put(Constants.tab_seleccion, this);
            Constants.tab_active = Constants.tab_seleccion;
            setDefaults();
            // resetMaps runs only after setDefaults has filled MAP_REG and MAP_REG_DET from their
            // tables.
            func.resetMaps();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return rootView;
    }

    public void setDefaults()
    {
        try {
            func = new FuncionesGenerales(cntxt);
            dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
            tvLat = rootView.findViewById(R.id.txtLat_sel);
            tvLon = rootView.findViewById(R.id.txtLon_sel);
            tvAcc = rootView.findViewById(R.id.txtAcc_sel);

            lblInfoBottom = rootView.findViewById(R.id.lblInfoBottom);
            lv = rootView.findViewById(R.id.listPoints);
            // tvLat serves only as the view whose window the keyboard is hidden from.
            func.hideSoftKeyboard( tvLat );
            //geolocalización de acuerdo con la actividad padre
            Constants.mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // The previous listener is removed first, so only one listener writes into the shared
            // labels and MAP_REG.
            if (Constants.mlocListener != null) Constants.mlocManager.removeUpdates(Constants.mlocListener);
            // Gets the three coordinate labels, the bottom info label and MAP_REG. The nulls and
            // false leave its other options unset.
            Constants.mlocListener = new MyLocationListener(cntxt, tvLat, tvLon, tvAcc, null, null, false, Constants.MAP_REG, lblInfoBottom);
            // Zero minimum time and distance ask for every GPS fix; the listener stays registered
            // through the shared Constants field until the next screen replaces it.
            Constants.mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, Constants.mlocListener);
            // Records whether GPS is enabled. Updates are requested above either way.
            Constants.hasGPS = Constants.mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER );

            cbo = rootView.findViewById(R.id.spin_list);
            // Loads the id and folio columns. Position 0 is skipped by the listener, so the first
            // entry never navigates.
            func.fillComboFromTable(dbH, Constants.cat_ubicaciones_name, cbo, Constants.fld_ubicacion_id + ",folio", true);
            // The listener is attached only after this call. Spinner still reports the initial
            // item once laid out, and it is position 0, so nothing happens.
            cbo.setSelection(0, false);
            listenerToSpinner(cbo);


            func.initializeMapFromTable(Constants.table1, Constants.MAP_REG);
            func.initializeMapFromTable(Constants.table2, Constants.MAP_REG_DET);
            // With false it does not navigate.
            resetRegistro(false);
            setButtonListeners();
            updateList();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * performClick opens the spinner's dropdown as if the user had tapped it.
     */
    public void fnListAll(View v){
        try{
            cbo = rootView.findViewById(R.id.spin_list);
            cbo.performClick();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * IntentIntegrator is built from the activity, so the scan result comes back to the activity's
     * onActivityResult, not to this fragment. ALL_CODE_TYPES accepts every barcode format, not
     * only QR.
     */
    public void fnLeerQr(View v){
        try{
            IntentIntegrator integrator = new IntentIntegrator((Activity)cntxt);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setBeepEnabled(true);
            integrator.setOrientationLocked(false);
            integrator.setBarcodeImageEnabled(true);
            integrator.initiateScan();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts catalog rows. A count above zero shows the list and title with the number. Zero hides
     * them and shows an error-coloured message. An empty cursor leaves the labels unchanged. On an
     * exception the label shows the exception message.
     */
    private void updateList() {
        TextView lblUbicInfo = rootView.findViewById(R.id.lblUbicInfo);
        TextView lblTitleUbic = rootView.findViewById(R.id.lblTitleUbic);
        try{
            Cursor total = dbH.getCountFromTable(Constants.cat_ubicaciones_name, true);
            //consultar las existencias en la BD
            if(total.moveToFirst()){
                int counter = total.getInt(0);
                if(counter > 0){
                    lv.setVisibility(View.VISIBLE);
                    lblTitleUbic.setVisibility(View.VISIBLE);
                    lblUbicInfo.setText(getString(R.string.lblUbicInfo, counter));
                    lblUbicInfo.setTextColor(getResources().getColor(R.color.info_text));
                }else{
                    lv.setVisibility(View.GONE);
                    lblTitleUbic.setVisibility(View.GONE);
                    lblUbicInfo.setText(getString(R.string.msg_no_ubicaciones));
                    lblUbicInfo.setTextColor(getResources().getColor(R.color.error_color));
                }
            }
            total.close();
        }catch (Exception e) {
            e.printStackTrace();
            lblUbicInfo.setText(e.getMessage());
            lblUbicInfo.setTextColor(getResources().getColor(R.color.error_color));
        }


    }

    /**
     * Only when redirect is true does it swap in a new Registro fragment. The Constants values set
     * beforehand carry the choice.
     */
    public void resetRegistro(boolean redirect){
        if(redirect) {
            Registro c = new Registro();
            func.changeFragment(cntxt, c);
        }
    }
    public void setButtonListeners(){
        Button btn = rootView.findViewById(R.id.btnLeerQR);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fnLeerQr(view);
            }
        });
    }
    public void listenerToSpinner( Spinner cbo ) {
        cbo.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if(position != 0){
                        // Matches case-insensitively: the item text is lowercased and compared to
                        // lower(folio). For example, "Ab-7" finds a folio stored as "AB-7". The
                        // value is bound through "?", not concatenated.
                        String verSQL = "SELECT " + Constants.fld_ubicacion_id + " FROM " + Constants.cat_ubicaciones_name + " WHERE lower(folio) = ?";
                        try (Cursor verReg = dbH.getWritableDatabase().rawQuery(verSQL, new String[]{(parent.getItemAtPosition(position).toString().toLowerCase())})) {
                           if (verReg.moveToFirst()) {
                               // The method and id are set before the Registro fragment is
                               // created, so they are in place when it starts.
                               Constants.method = 3;
                               // If the id column is absent, getColumnIndex gives -1 and getInt
                               // throws. That lands in the catch and no navigation happens.
                               Constants.ubicacion_id = verReg.getInt(verReg.getColumnIndex(Constants.fld_ubicacion_id));
                               resetRegistro(true);
                           }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { Constants.method = 0; Constants.ubicacion_id = -1; Constants.qrRawText = "";}
        } );
    }

}
