/*
 * Runs the capture form for one spray-application log tied to a location, where the location comes
 * either from a scanned QR text or from the local ubicaciones table. setDefaults builds the screen
 * in a fixed order: it starts GPS updates, loads the location into static fields of Constants,
 * shows or hides the capture sections, fills the combos, attaches listeners, and finally reloads a
 * stored log with status "3" for the same location. Field values are gathered in MAP_LOCAL, the
 * map shared through Constants.MAP_REG. The validate methods copy widget values into that map, and
 * insertUpdateMain writes it to table1. Landings go through a separate map into table2, linked by
 * bitacora_id. Constants.main_id holds the current row id, and a value of zero or less means the
 * log has not been saved yet.
 */
package ixvilor.mobile.simpregacontrol;

import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

/**
 * Fragment whose widgets are all reached through rootView, so every method below assumes
 * onCreateView has already inflated the layout; calling them earlier fails inside their own try
 * blocks or with a NullPointerException.
 */
public class Registro extends Fragment {

    View rootView;
    Context cntxt;
    EditText edit;
    Button btnGlobal;
    DBHelper dbH;
    String _htmlval;
    FuncionesGenerales func;
    /**
     * Set only together with Constants.main_id when a new log row is inserted; the rest of the
     * class reads and writes the static Constants.main_id instead.
     */
    long main_id;
    RelativeLayout RL;

    TextView lblInfoGPS, lblInfoBottom;

    TextView tvLat, tvLon, tvAcc, tvDist, txtVal1, txtVal2, txtVal3, txtVal4, txtVal5, txtVal6, txtVal7, txtVal8;
    Spinner cbo;
    WebView wbv;
    float accuracy = 10000;
    boolean hasAccuracy = false;
    /**
     * Up to five decimals with HALF_EVEN rounding, so 19.4326077 formats as "19.43261"; format2
     * keeps two decimals, and format3 adds grouping, so 1234567.891 becomes "1,234,567.89".
     */
    DecimalFormat format = new DecimalFormat("#.#####");
    DecimalFormat format2 = new DecimalFormat("#.##");
    DecimalFormat format3 = new DecimalFormat("#,###,###.##");
    /**
     * 24-hour pattern with seconds; SimpleDateFormat is not thread-safe, so this instance should
     * only be used from the UI thread.
     */
    SimpleDateFormat formatFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * mapSpinDiv is rebuilt by setHashes and maps each spinner id to the id of the layout that
     * holds its free-text "other" fields.
     */
    Map<Integer,Integer> c, mapSpinDiv;
    /**
     * Maps each time button id to the EditText that the button fills with the current time or a
     * picked time.
     */
    Map<Integer,Integer> mapBtnEd;
    HashSet<Integer> hashBotonTiempo;
    /**
     * Replaced with a new empty set at the start of each validation run, so details never carry
     * over between saves.
     */
    Collection<Map<String,String>> Detalles = new HashSet();


    /* Mapas que ocupo para tener los datos locales */
    Map<String,String> MAP_LOCAL;
    /**
     * Created fresh by validateAndSetValuesAterrizaje on every landing save and read by
     * insertAterrizaje, so it stays null until the first landing validation gets past its gate
     * checks.
     */
    Map<String,String> MAP_ATERRIZAJE;

    LocationManager mlocManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception here is printed and the method returns null, which leaves the fragment
        // without a view.
        try
        {
            rootView = inflater.inflate(R.layout.registro, container, false);
            cntxt = this.getActivity();

            func = new FuncionesGenerales(cntxt);
            // A new DBHelper is opened each time the view is created, using the database name and
            // version held in Constants.
            dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

            // MAP_LOCAL is the same map object as Constants.MAP_REG, so every put here also
            // changes the shared map and other screens see it.
            MAP_LOCAL = Constants.MAP_REG;
            // Prepares the shared map for table1; setDefaults must run after this, because
            // setTopInfo and getOldInfo add the location id, orden_princ and stored column values
            // to the map prepared here.
            func.initializeMapFromTable(Constants.table1,MAP_LOCAL);

            // tipo de formulario que se abre (ver si es necesario aqui?)
            Constants.tab_active = Constants.tab_formulario;

            /* AQUI SE LLAMARA AL SETDEFAULTS */
            setDefaults();

            return rootView;
        }
        catch (Exception er)
        {
            er.printStackTrace();
        }
        return null;
    }


    /**
     * Runs the gate checks first and then copies the widgets into MAP_LOCAL one field at a time,
     * stopping at the first field that fails and returning false. Each func helper receives the
     * message text to show for its own field. lvl chooses how much of the form is checked: 1 or 2
     * covers only the opening block, and 3 or more adds the closing block. btn_guarda_1 reaches
     * this with 1 through fnSave2, and fnSave passes 3. Values stored before a failure remain in
     * MAP_LOCAL.
     */
    private boolean validateAndSetValues(boolean nuevo, int lvl)
    {
        try
        {

            if (!Constants.hasGPS)
            {
                func.alert(getString(R.string.msg_habilitar_GPS));
                // This branch runs only when the flag is false, so the method returns false.
                return Constants.hasGPS;
            }
            else if (!func.hasAllGPSValues())
            {
                func.alert(getString(R.string.msg_esperando_posicion));
                return false;
            }
            else if (!(MAP_LOCAL.get(Constants.fld_ubicacion_id) != null && !MAP_LOCAL.get(Constants.fld_ubicacion_id).isEmpty()))
            {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.method = 0;
                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
                return false;
            }
            else if (!(Integer.valueOf(MAP_LOCAL.get(Constants.fld_ubicacion_id)) > 0))
            {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.method = 0;
                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
                return false;
            }
            else if (!(MAP_LOCAL.get("orden_princ") != null && !MAP_LOCAL.get("orden_princ").isEmpty()))
            {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.method = 0;
                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
                return false;
            }
            else if (!(Constants.hasAccuracy))
            {
                func.alert(getString(R.string.msg_precision));
                return Constants.hasAccuracy;
            }
            else
            {
                String msgTxt = "";

                // All the "other" checks below compare upper-cased text against R.string._otro, so
                // the match ignores case; picking any other item blanks the matching free-text key
                // so an earlier typed value is not saved with the log.
                Detalles = new HashSet();

                // Opening block: aircraft, pilot, runway, equipment combos, starting volumes and
                // start time.
                if(lvl >= 1) // PRIMER NIVEL - PRIMEROS CAMPOS
                {

                    // CBO TIPO AVION
                    Spinner cboTipoAvion = rootView.findViewById(R.id.cbo_tipo_avion);
                    msgTxt = getString(R.string.msg_valida_3);
                    // On success validarSpin stores the selection under tipo_avion_id; a false
                    // return means it has already shown msgTxt.
                    if (!func.validarSpin(cboTipoAvion, msgTxt, "aviones", "tipo_avion_id", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        if (cboTipoAvion.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            EditText txtOtroTipoAvion = rootView.findViewById(R.id.txt_tipo_avion);
                            msgTxt = getString(R.string.msg_valida_4);
                            if (!func.validaEditText(txtOtroTipoAvion, msgTxt, MAP_LOCAL, "tipo_avion"))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("tipo_avion", "");
                        }
                    }

                    // CBO PILOTO
                    Spinner cboPiloto = rootView.findViewById(R.id.cbo_piloto);
                    msgTxt = getString(R.string.msg_valida_6);
                    // The display expression must match the one resetForm passes to
                    // fillComboFromTable for the pilot combo, or the selected text will not line
                    // up with a stored row.
                    if (!func.validarSpin(cboPiloto, msgTxt, "pilotos", "nombre || \" \" || apellido_paterno  || \" \" || apellido_materno", "piloto_id", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        if (cboPiloto.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            // The three name parts share one message, and each is checked in turn,
                            // so the first empty one stops validation.
                            EditText txtOtroPilotoPaterno = rootView.findViewById(R.id.txt_piloto_paterno);
                            msgTxt = getString(R.string.msg_valida_7);
                            if (!func.validaEditText(txtOtroPilotoPaterno, msgTxt, MAP_LOCAL, "apellidop_piloto"))
                            {
                                return false;
                            }
                            EditText txtOtroPilotoMaterno = rootView.findViewById(R.id.txt_piloto_materno);
                            if (!func.validaEditText(txtOtroPilotoMaterno, msgTxt, MAP_LOCAL, "apellidom_piloto"))
                            {
                                return false;
                            }
                            EditText txtOtroPilotoNombre = rootView.findViewById(R.id.txt_piloto_nombre);
                            if (!func.validaEditText(txtOtroPilotoNombre, msgTxt, MAP_LOCAL, "nombre_piloto"))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("apellidop_piloto", "");
                            MAP_LOCAL.put("apellidom_piloto", "");
                            MAP_LOCAL.put("nombre_piloto", "");
                        }
                    }

                    // TXT PISTA
                    EditText txtPista = rootView.findViewById(R.id.txt_pista);
                    msgTxt = getString(R.string.msg_valida_1);
                    // Plain text fields only need to pass validaEditText; its result is stored in
                    // MAP_LOCAL under the key given as the last argument.
                    if (!func.validaEditText(txtPista, msgTxt, MAP_LOCAL, "pista"))
                    {
                        return false;
                    }

                    // TXT INSPECION DE PISTA
                    EditText txtInspeccionPista = rootView.findViewById(R.id.txt_inspeccion_pista);
                    msgTxt = getString(R.string.msg_valida_2);
                    if (!func.validaEditText(txtInspeccionPista, msgTxt, MAP_LOCAL, "insp_de_pista")) {
                        return false;
                    }

                    // CBO ENVOLVE EQUIPO DE NAVEGACION
                    Spinner cboEquiposNavegacion = rootView.findViewById(R.id.cbo_equipos_navegacion);
                    msgTxt = getString(R.string.msg_valida_10);
                    if (!func.validarSpin(cboEquiposNavegacion, msgTxt, "catEquiposNav", "equiponav_id", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        if (cboEquiposNavegacion.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            EditText txtOtroEquipoNavegacion = rootView.findViewById(R.id.txt_equipo_navegacion);
                            msgTxt = getString(R.string.msg_valida_11);
                            if (!func.validaEditText(txtOtroEquipoNavegacion, msgTxt, MAP_LOCAL, "equiponavegacion"))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("equiponavegacion", "");
                        }
                    }

                    // CBO ENVOLVE DEPOSITO
                    Spinner cboDeposito = rootView.findViewById(R.id.cbo_deposito);
                    msgTxt = getString(R.string.msg_valida_12);
                    if (!func.validarSpin(cboDeposito, msgTxt, "catDepositos", "deposito_id", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        if (cboDeposito.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            EditText txtOtroDeposito = rootView.findViewById(R.id.txt_otro_deposito);
                            msgTxt = getString(R.string.msg_valida_13);
                            if (!func.validaEditText(txtOtroDeposito, msgTxt, MAP_LOCAL, "deposito_insect"))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("deposito_insect", "");
                        }
                    }

                    // CBO ENVOLVE AGUILONES
                    Spinner cboAguilones = rootView.findViewById(R.id.cbo_aguilones);
                    msgTxt = getString(R.string.msg_valida_14);
                    if (!func.validarSpin(cboAguilones, msgTxt, "catAguilones", "aguilones_id", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        if (cboAguilones.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            EditText txtOtroAguilones = rootView.findViewById(R.id.txt_aguilones);
                            msgTxt = getString(R.string.msg_valida_15);
                            if (!func.validaEditText(txtOtroAguilones, msgTxt, MAP_LOCAL, "booms_aguilones"))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("booms_aguilones", "");
                        }
                    }

                    // CBO ENVOLVE TIPO BOQUILLAS
                    Spinner cboTipoBoquillas = rootView.findViewById(R.id.cbo_tipo_boquilla);
                    msgTxt = getString(R.string.msg_valida_16);
                    if (!func.validarSpin(cboTipoBoquillas, msgTxt, "catTipoBoquillas", "tipo_boquilla_id", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        if (cboTipoBoquillas.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            EditText txtOtroTipoBoquillas = rootView.findViewById(R.id.txt_tipo_boquilla);
                            msgTxt = getString(R.string.msg_valida_17);
                            if (!func.validaEditText(txtOtroTipoBoquillas, msgTxt, MAP_LOCAL, "tipo_boquilla"))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("tipo_boquilla", "");
                        }
                    }

                    // CBO ENVOLVE ESTADO BOQUILLAS
                    Spinner cboEstadoBoquillas = rootView.findViewById(R.id.cbo_estado_boquilla);
                    msgTxt = getString(R.string.msg_valida_18);
                    if (!func.validarSpin(cboEstadoBoquillas, msgTxt, "catEstadoBoquillas", "estado_boquillas_id", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        if (cboEstadoBoquillas.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            EditText txtOtroEstadoBoquillas = rootView.findViewById(R.id.txt_estado_boquilla);
                            msgTxt = getString(R.string.msg_valida_19);
                            if (!func.validaEditText(txtOtroEstadoBoquillas, msgTxt, MAP_LOCAL, "estado_boquillas"))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("estado_boquillas", "");
                        }
                    }


                    // CBO ENVOLVE FILTROS BOQUILLAS
                    Spinner cboFiltrosBoquillas = rootView.findViewById(R.id.cbo_filtro_boquilla);
                    msgTxt = getString(R.string.msg_valida_20);
                    if (!func.validarSpin(cboFiltrosBoquillas, msgTxt, "catFiltrosBoquillas", "filtro_boquilla_id", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        if (cboFiltrosBoquillas.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            EditText txtOtrofiltrosBoquillas = rootView.findViewById(R.id.txt_filtro_boquilla);
                            msgTxt = getString(R.string.msg_valida_21);
                            if (!func.validaEditText(txtOtrofiltrosBoquillas, msgTxt, MAP_LOCAL, "filtro_boquillas"))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("filtro_boquillas", "");
                        }
                    }

                    // CBO ENVOLVE ESTADO DE FILTROS DE LAS BOQUILLAS
                    Spinner cboEstadoFiltros = rootView.findViewById(R.id.cbo_estado_filtro_boquilla);
                    msgTxt = getString(R.string.msg_valida_22);
                    if (!func.validarSpin(cboEstadoFiltros, msgTxt, "catEstadoFiltrosBoquilla", "estado_filtro_boquilla_id", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        if (cboEstadoFiltros.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            EditText txtOtroEstadoFiltros = rootView.findViewById(R.id.txt_estado_filtro_boquilla);
                            msgTxt = getString(R.string.msg_valida_23);
                            if (!func.validaEditText(txtOtroEstadoFiltros, msgTxt, MAP_LOCAL, "estado_filtro_boquilla"))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("estado_filtro_boquilla", "");
                        }
                    }

                    // CBO ENVOLVE TANQUES TINE FUGAS
                    Spinner cboTanqueFugas = rootView.findViewById(R.id.cbo_fugas);
                    msgTxt = getString(R.string.msg_valida_24);
                    // The leak combo and the pump combo both read catGenericos, so they offer the
                    // same choices but store them under separate id keys.
                    if (!func.validarSpin(cboTanqueFugas, msgTxt, "catGenericos", "fugas_id", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        if (cboTanqueFugas.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            EditText txtOtroTanqueFugas = rootView.findViewById(R.id.txt_fugas);
                            msgTxt = getString(R.string.msg_valida_25);
                            if (!func.validaEditText(txtOtroTanqueFugas, msgTxt, MAP_LOCAL, "fugas"))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("fugas", "");
                        }
                    }


                    // CBO ENVOLVE FUNCIONAMIENTO BOMBA
                    Spinner cboFuncionamientoBomba = rootView.findViewById(R.id.cbo_trabaja_bomba);
                    msgTxt = getString(R.string.msg_valida_26);
                    if (!func.validarSpin(cboFuncionamientoBomba, msgTxt, "catGenericos", "trabaja_bomba_id", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        if (cboFuncionamientoBomba.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            EditText txtOtroFuncionamientoBomba = rootView.findViewById(R.id.txt_trabaja_bomba);
                            msgTxt = getString(R.string.msg_valida_27);
                            if (!func.validaEditText(txtOtroFuncionamientoBomba, msgTxt, MAP_LOCAL, "trabaja_bomba"))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("trabaja_bomba", "");
                        }
                    }

                    // TXT VOLUMEN INICIAL DE PRODUCTO
                    EditText txtVolumenInicialProducto = rootView.findViewById(R.id.txt_volumen_inicial_producto);
                    msgTxt = getString(R.string.msg_valida_28);
                    // The allowed range starts at 0.001, which rejects zero here, while the
                    // closing volumes below accept 0.
                    if (!func.validaTextRango(txtVolumenInicialProducto, msgTxt, 0.001f, 100000f, MAP_LOCAL, "volumen_inicial_producto"))
                    {
                        return false;
                    }

                    // TXT VOLUMEN MUERTO
                    EditText txtVolumenMuerto = rootView.findViewById(R.id.txt_volumen_muerto);
                    msgTxt = getString(R.string.msg_valida_29);
                    if (!func.validaTextRango(txtVolumenMuerto, msgTxt, 0.001f, 100000f, MAP_LOCAL, "volumen_muerto"))
                    {
                        return false;
                    }

                    // HORA INICIO DE APLICACIONES
                    EditText txtHoraInicio = rootView.findViewById(R.id.txt_hora_inicio);
                    msgTxt = getString(R.string.msg_valida_30);
                    if (!func.validaEditText(txtHoraInicio, msgTxt, MAP_LOCAL, "hora_inicio_aplicaciones"))
                    {
                        return false;
                    }
                }


                // Closing block, checked only by fnSave: end times, final volumes, efficiency and
                // the responsible person.
                if(lvl >= 3) // tercer NIVEL - ULTIMOS CAMPOS
                {

                    // HORA TERMINO DE APLICACIONES (segundo aterrizaje)
                    EditText txtHoraAterrizajeFinal= rootView.findViewById(R.id.txt_hora_aterri_final);
                    msgTxt = getString(R.string.msg_valida_33);
                    if (!func.validaEditText(txtHoraAterrizajeFinal, msgTxt, MAP_LOCAL, "hora_segundo_aterrizaje"))
                    {
                        return false;
                    }

                    // HORA FINAL DE APLICACIONES
                    EditText txtHoraFinalAplic= rootView.findViewById(R.id.txt_hora_final_aplicaciones);
                    msgTxt = getString(R.string.msg_valida_34);
                    if (!func.validaEditText(txtHoraFinalAplic, msgTxt, MAP_LOCAL, "hora_final_aplicaciones"))
                    {
                        return false;
                    }

                    // TXT VOLUMEN FINAL DE PRODUCTO
                    EditText txtVolumenFinalProducto = rootView.findViewById(R.id.txt_volumen_final_producto);
                    msgTxt = getString(R.string.msg_valida_35);
                    // A final volume of 0 is allowed, since the tank may be empty at the end.
                    if (!func.validaTextRango(txtVolumenFinalProducto, msgTxt, 0f, 100000f, MAP_LOCAL, "volumen_final_producto"))
                    {
                        return false;
                    }
                    // TXT VOLUMEN MUERTO
                    EditText txtVolumenMuertoFinal= rootView.findViewById(R.id.txt_volumen_muerto_final);
                    msgTxt = getString(R.string.msg_valida_36);
                    if (!func.validaTextRango(txtVolumenMuertoFinal, msgTxt, 0f, 100000f, MAP_LOCAL, "volumen_muerto_final"))
                    {
                        return false;
                    }

                    EditText txtEficienciaAplic = rootView.findViewById(R.id.txt_eficiencia_aplicacion);
                    msgTxt = getString(R.string.msg_valida_39);
                    // Efficiency is accepted only between 0.001 and 100.
                    if (!func.validaTextRango(txtEficienciaAplic, msgTxt, 0.001f, 100f, MAP_LOCAL, "eficiencia_aplicacion"))
                    {
                        return false;
                    }

                    // CBO RESPONSABLE
                    Spinner cboResponsable = rootView.findViewById(R.id.cbo_responsable);
                    msgTxt = getString(R.string.msg_valida_40);
                    // The key given here is nombre_captura; the else branch below replaces
                    // whatever validarSpin stored there with the upper-cased item text, and
                    // resetForm later matches that text directly against the combo items.
                    if (!func.validarSpin(cboResponsable, msgTxt, "responsables_local", "nombre_captura", MAP_LOCAL))
                    {
                        return false;
                    }
                    else
                    {
                        // A responsible person typed as "other" is also stored in
                        // responsables_local so it appears in the combo next time, unless that
                        // name is already stored.
                        if (cboResponsable.getSelectedItem().toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                        {
                            EditText txtOtroResponsable = rootView.findViewById(R.id.txt_responsable);
                            msgTxt = getString(R.string.msg_valida_41);
                            if (!func.validaEditText(txtOtroResponsable, msgTxt, MAP_LOCAL, "nombre_captura"))
                            {
                                return false;
                            }
                            else if (dbH.getIDPorValor("responsables_local", MAP_LOCAL.get("nombre_captura")).isEmpty()) {
                                Map<String,String> mapRecord = new HashMap<>();
                                mapRecord.put("name", MAP_LOCAL.get("nombre_captura"));
                                dbH.insertar("responsables_local",mapRecord);
                            }
                        }
                        else
                        {
                            MAP_LOCAL.put("nombre_captura", cboResponsable.getSelectedItem().toString().toUpperCase());
                        }
                    }

                }


            }
        } catch (Exception er) {
            // Any unexpected exception, such as a null widget or a failed number parse, ends
            // validation with this generic alert.
            func.alert("Hay un error en las validaciones");
            er.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Validates one landing entry. It uses the same gate checks as the main form, except that the
     * orden_princ check comes before the numeric id check. It also requires the log to exist
     * already (Constants.main_id > 0), because each landing row refers to it. The values go into a
     * new MAP_ATERRIZAJE and do not touch MAP_LOCAL.
     */
    private boolean validateAndSetValuesAterrizaje()
    {
        try
        {

            if (!Constants.hasGPS)
            {
                func.alert(getString(R.string.msg_habilitar_GPS));
                return Constants.hasGPS;
            }
            else if (!func.hasAllGPSValues())
            {
                func.alert(getString(R.string.msg_esperando_posicion));
                return false;
            }
            else if (!(MAP_LOCAL.get(Constants.fld_ubicacion_id) != null && !MAP_LOCAL.get(Constants.fld_ubicacion_id).isEmpty()))
            {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.method = 0;
                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
                return false;
            }
            else if (!(MAP_LOCAL.get("orden_princ") != null && !MAP_LOCAL.get("orden_princ").isEmpty()))
            {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.method = 0;
                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
                return false;
            }
            else if (!(Integer.valueOf(MAP_LOCAL.get(Constants.fld_ubicacion_id)) > 0))
            {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.method = 0;
                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
                return false;
            }
            else if (!(Constants.hasAccuracy))
            {
                func.alert(getString(R.string.msg_precision));
                return Constants.hasAccuracy;
            }
            else if (!(Constants.main_id>0))
            {
                func.alert(getString(R.string.msg_guardado_previo));
                return (Constants.main_id>0);
            }
            else
            {
                String msgTxt = "";

                Detalles = new HashSet();
                // A new map per landing means fields left over from the previous landing can never
                // reach the next insert.
                MAP_ATERRIZAJE = new HashMap();

                // HORA ATERRIZAJE
                EditText txtHoraAterrizaje = rootView.findViewById(R.id.txt_hora_aterrizaje);
                msgTxt = getString(R.string.msg_valida_31);
                // Same helpers as the main form, but they write into MAP_ATERRIZAJE, so landing
                // times and recharge volume are kept apart from the log row.
                if (!func.validaEditText(txtHoraAterrizaje, msgTxt, MAP_ATERRIZAJE, "hora_aterrizaje"))
                {
                    return false;
                }
                // VOLUMEN RECARGA
                EditText txtVolumenRecarga = rootView.findViewById(R.id.txt_volumen_recarga);
                msgTxt = getString(R.string.msg_valida_42);
                if (!func.validaTextRango(txtVolumenRecarga, msgTxt, 0.001f, 100000f, MAP_ATERRIZAJE, "recarga"))
                {
                    return false;
                }

                // HORA REINICIO DE APLICACIONES (despegue)
                EditText txtHoraReinicio= rootView.findViewById(R.id.txt_hora_reinicio);
                msgTxt = getString(R.string.msg_valida_32);
                if (!func.validaEditText(txtHoraReinicio, msgTxt, MAP_ATERRIZAJE, "hora_despegue"))
                {
                    return false;
                }

                // The sequence number is one above the highest secuencial of this log's landings
                // that are not deleted, so with 1 and 2 stored the new row gets 3.
                long ctaSecuencial = dbH.getCuentaPorBitacora(String.valueOf(Constants.main_id));
                MAP_ATERRIZAJE.put("secuencial", String.valueOf(ctaSecuencial));
                // Landing rows are stored with status "3", the same value used for the partially
                // saved log.
                MAP_ATERRIZAJE.put("status", "3");
            }

        }
        catch (Exception er)
        {
            func.alert("Hay un error en las validaciones");
            er.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Stamps MAP_LOCAL and writes it to table1, updating the row when Constants.main_id is
     * positive and inserting otherwise. statusNuevo is "3" for the partial save from fnSave2 and
     * "2" for the final save from fnSave. Returns false after an alert if anything throws.
     */
    public boolean insertUpdateMain(String statusNuevo)
    {
        try
        {

            // Date and date-time are refreshed on every save, so they always reflect the latest
            // write.
            MAP_LOCAL.put(Constants.nomFecha,func.hoy());
            MAP_LOCAL.put(Constants.nomFechaHora,func.ahora());
            // created is stamped on insert only; an update keeps the stored one.
            if (Constants.main_id <= 0)
                MAP_LOCAL.put(Constants.nomCreated,func.ahora());
            MAP_LOCAL.put(Constants.nomUpdated,func.ahora());
            MAP_LOCAL.put(Constants.nomStatus,statusNuevo);
            MAP_LOCAL.put(Constants.nomIMEI,func.getIMEI());

            // The location id is stored as orden_id, and orden_princ comes from the QR field held
            // in Constants.
            MAP_LOCAL.put("orden_id",String.valueOf(Constants.ubicacion_id));
            MAP_LOCAL.put("orden_princ",String.valueOf(Constants.qrOrdenPrincipal));

            if (Constants.main_id > 0)
            {
                Map<String,String> map_where = new HashMap();
                map_where.put("id",String.valueOf(Constants.main_id));

                // id is removed so updateFromMap does not write the key column, and is then put
                // back so MAP_LOCAL still carries the row id; after an update the map holds "id"
                // whether or not it held it before.
                MAP_LOCAL.remove("id");
                dbH.updateFromMap(Constants.table1,MAP_LOCAL,map_where);

                MAP_LOCAL.put("id",String.valueOf(Constants.main_id));

                func.alert(getString(R.string.msg_actualizado));
            }
            else
            {
                // The id returned by the insert becomes the current log id; later saves then take
                // the update branch, and landings can refer to it.
                Constants.main_id = main_id = func.insertFromMap(dbH, Constants.table1, MAP_LOCAL);
                func.alert(getString(R.string.msg_insertado));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            func.alert(getString(R.string.msg_error_insertar));
            return false;
        }
        return true;
    }

    /**
     * Must follow a successful validateAndSetValuesAterrizaje, because it adds bitacora_id to the
     * MAP_ATERRIZAJE that method built and inserts that map into table2.
     */
    public boolean insertAterrizaje()
    {
        try
        {
            if (Constants.main_id > 0)
            {

                MAP_ATERRIZAJE.put("bitacora_id",String.valueOf(Constants.main_id));

                long insertedATT = func.insertFromMap(dbH, Constants.table2, MAP_ATERRIZAJE);
                // Only a positive row id counts as success; the landing inputs are then cleared so
                // the next landing starts from empty fields.
                if (insertedATT > 0)
                {
                    clearTextInsideDiv(R.id.div_aterrizajes);
                    return true;
                }
                else
                {
                    func.alert(getString(R.string.msg_error_insertar));
                    return false;
                }

            }
            else
            {
                func.alert(getString(R.string.msg_guardado_previo));
                return false;
            }
        }
        catch (Exception er)
        {
            er.printStackTrace();
            func.alert(getString(R.string.msg_error_insertar));
            return false;
        }
    }

    /**
     * Final save: a full validation (level 3), a write with status "2", then sendToServer. The
     * success alert and finished(), which resets the form and leaves for the selection screen, run
     * only when sending succeeds; otherwise the row stays saved locally and the form stays open.
     */
    public void fnSave(View v)
    {
        try
        {
            if (validateAndSetValues(false, 3))
            {
                if (insertUpdateMain("2"))
                {
                    if(func.sendToServer(String.valueOf(Constants.main_id)))
                    {
                        func.alert2(getString(R.string.msg_insertado_linea));
                        finished();
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Partial save with status "3", the value getOldInfo passes when looking for a log to resume,
     * so a log saved here is reloaded the next time the same location is opened.
     */
    public void fnSave2(View v,int mode)
    {
        try
        {
            if (validateAndSetValues(false, mode))
            {
                if (insertUpdateMain("3"))
                {
                    func.alert(getString(R.string.msg_insertado));
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The detail web view is refreshed after the insert attempt whatever insertAterrizaje
     * returned, so a new landing appears in the list as soon as it is stored.
     */
    public void fnSaveAterrizaje(View v)
    {
        try
        {
            if (validateAndSetValuesAterrizaje())
            {
                insertAterrizaje();
                // update webview
                WebView wb = rootView.findViewById(R.id.wbv_detail);
                func.updateWebView(wb);
            }
        } catch (Exception er)
        {
            er.printStackTrace();
        }

    }

    /**
     * Loads the current log row into MAP_LOCAL; only keys already present in the map, as
     * initialised from the table, are copied from the cursor.
     */
    private void fillFormFromDB() {
        // Fill From SQlite
        try (Cursor cTemp = dbH.getWithId(Constants.table1, String.valueOf(Constants.MAP_APP_IDS.get(Constants.table1)))) {

            if (cTemp.moveToFirst()) {
                func.initializeMapFromTable(Constants.table1, MAP_LOCAL);

                for (String key : MAP_LOCAL.keySet()) // column names
                {
                    // getColumnIndex returns -1 for a key that is not a column of the cursor, so
                    // such keys keep their initialised value; each copied value is read as a
                    // string.
                    if (cTemp.getColumnIndex(key) >= 0) {
                        MAP_LOCAL.put(key, cTemp.getString(cTemp.getColumnIndex(key)));
                    }
                }
            }

        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Sets both clickable and enabled on the three save buttons together; resetForm ends by
     * calling this with false.
     */
    public void habilitar(boolean val)
    {
        try
        {
            Button btnSave = rootView.findViewById(R.id.btnGuardar);
            btnSave.setClickable(val);
            btnSave.setEnabled(val);

            Button btnSave2 = rootView.findViewById(R.id.btn_guarda_1);
            btnSave2.setClickable(val);
            btnSave2.setEnabled(val);

            Button btnSaveAterrizaje = rootView.findViewById(R.id.btn_guarda_aterrizaje);
            btnSaveAterrizaje.setClickable(val);
            btnSaveAterrizaje.setEnabled(val);

        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Order matters here: the GPS labels are looked up before the location listener that receives
     * them is created; getValues sets ubicacion_id before checkUbicacion reads it; resetForm
     * builds the maps that setButtonListeners walks; and getOldInfo runs last because it
     * overwrites the form with a stored log. If an early step throws, for example
     * requestLocationUpdates without location permission, the catch skips all later steps.
     */
    public void setDefaults()
    {
        try
        {
            tvLat = rootView.findViewById(R.id.txtLat_reg);
            tvLon = rootView.findViewById(R.id.txtLon_reg);
            tvAcc = rootView.findViewById(R.id.txtAcc_reg);

            lblInfoBottom = rootView.findViewById(R.id.lblInfoBottom);
            lblInfoGPS = rootView.findViewById(R.id.lblInfoGPS);

            // The previous listener is removed before a new one is registered, so only one
            // GPS listener is active however often setDefaults runs.
            Constants.mlocManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (Constants.mlocListener != null) Constants.mlocManager.removeUpdates(Constants.mlocListener);
            Constants.mlocListener = new MyLocationListener(cntxt, tvLat, tvLon, tvAcc, null, null, false, MAP_LOCAL, lblInfoGPS);

            // A minimum time and distance of 0 request every GPS fix the provider delivers.
            Constants.mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0, 0, Constants.mlocListener);
            // hasGPS is read once per setDefaults call, and the validate methods rely on this
            // value.
            Constants.hasGPS = Constants.mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Starts each screen setup with an empty control-id map in Constants.
            Constants.MAP_CONTROLS_IDS = new HashMap<>();

            getValues();

            checkUbicacion();

            resetForm(false);

            setButtonListeners();

            setTopInfo();

            // Runs after resetForm(false), so when a stored log is found the second
            // resetForm(true) fills the combos and text fields from that log.
            getOldInfo();

        } catch (Exception er) {
            er.printStackTrace();
        }

    }

    /**
     * Looks up the latest table1 row for the current location with status "3". If one is found, it
     * becomes the current log and is loaded into the form. If none is found, both id holders are
     * set to -1, so the next save inserts a new row.
     */
    private void getOldInfo()
    {
        try
        {
            int intOldID = func.getLastRecordForUbicacionID(dbH, String.valueOf(Constants.ubicacion_id),"3");
            if(intOldID > 0)
            {
                // The id has to be in MAP_APP_IDS before fillFormFromDB, which reads the row id
                // from there.
                Constants.MAP_APP_IDS.put(Constants.table1,intOldID);
                Constants.main_id = intOldID;
                fillFormFromDB();
                resetForm(true);
            }
            else
            {
                Constants.MAP_APP_IDS.put(Constants.table1,-1);
                Constants.main_id = -1;
            }

        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Fills the location and QR fields in Constants according to Constants.method: 0 means no
     * location; 1 and 3 read the ubicaciones table by ubicacion_id; 2 parses the raw QR text. Only
     * the QR path sets qrOrdenPrincipal, so with 1 or 3 it keeps its previous value. An exception
     * part way through leaves the fields assigned before it in place.
     */
    public void getValues()
    {
        try
        {

            switch (Constants.method)
            {
                case 0:
                    Constants.ubicacion_id = -1;
                    break;
                case 1:
                case 3:
                    // get corresponding info according to current table:
                    Cursor cRecordAct = null;
                    try {
                        cRecordAct = dbH.selectRecordFromUbicaciones(String.valueOf(Constants.ubicacion_id));
                        // An empty cursor means the id is not stored locally, so the location is
                        // dropped and the sections are hidden at once.
                        if (cRecordAct.moveToFirst()) {
                            // Get Values for each field for:
                            Constants.ubic_name = cRecordAct.getString(cRecordAct.getColumnIndex("folio"));
                            Constants.qrPilotoID = cRecordAct.getInt(cRecordAct.getColumnIndex("piloto_id"));
                            Constants.qrPilotoPaterno = cRecordAct.getString(cRecordAct.getColumnIndex("piloto_paterno"));
                            Constants.qrPilotoMaterno = cRecordAct.getString(cRecordAct.getColumnIndex("piloto_materno"));
                            Constants.qrPilotoNombre = cRecordAct.getString(cRecordAct.getColumnIndex("piloto_name"));
                            Constants.qrAvionID = cRecordAct.getInt(cRecordAct.getColumnIndex("avion_id"));
                            Constants.qrAvionName = cRecordAct.getString(cRecordAct.getColumnIndex("avion_name"));

                        } else {
                            func.alert(getString(R.string.edo_no_ubicacion));
                            Constants.ubicacion_id = -1;
                            checkUbicacion();
                        }
                    }
                    finally {
                        if (cRecordAct != null)
                            cRecordAct.close();
                    }
                    break;
                case 2:
                    // values read from QR
                    if (Constants.qrRawText.compareTo("") != 0) {
                        String[] qrData = Constants.qrRawText.split("&");

                        Constants.ubicacion_id = Integer.valueOf(qrData[Constants.qrIDPosition]);
                        Constants.ubic_name = qrData[Constants.qrNamePosition];
                        Constants.qrPilotoID = Integer.valueOf(qrData[Constants.qrPilotoIDPosition]);
                        Constants.qrPilotoPaterno = qrData[Constants.qrPilotoPaternoPosition];
                        Constants.qrPilotoMaterno = qrData[Constants.qrPilotoMaternoPosition];
                        Constants.qrPilotoNombre = qrData[Constants.qrPilotoNombrePosition];
                        Constants.qrAvionID = Integer.valueOf(qrData[Constants.qrAvionIDPosition]);
                        Constants.qrAvionName = qrData[Constants.qrAvionNamePosition];
                        Constants.qrOrdenPrincipal = qrData[Constants.qrOrdenPrincipalPosition];
                    }
                    break;
            }


        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Shows the GPS, general info, capture and button sections when a location is set
     * (ubicacion_id > 0), and hides all four otherwise. In that second case the bottom label shows
     * the no-location message, and otherwise the label is cleared. The local _htmlval and
     * lblInfoBottom hide the fields of the same name.
     */
    private void checkUbicacion()
    {
        try
        {

            int visBool = View.VISIBLE;
            String _htmlval = "";

            if (Constants.ubicacion_id <= 0)
            {
                visBool = View.GONE;
                _htmlval = getString(R.string.edo_no_ubicacion);
            }

            LinearLayout divGPS = rootView.findViewById(R.id.divGPS);
            divGPS.setVisibility(visBool);

            LinearLayout divInfoGral = rootView.findViewById(R.id.divInfoGral);
            divInfoGral.setVisibility(visBool);

            LinearLayout divCaptura = rootView.findViewById(R.id.divCaptura);
            divCaptura.setVisibility(visBool);

            LinearLayout divBotones = rootView.findViewById(R.id.divBotones);
            divBotones.setVisibility(visBool);

            TextView lblInfoBottom = rootView.findViewById(R.id.lblInfoBottom);
            lblInfoBottom.setText(_htmlval);

        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Copies the location id and orden_princ into MAP_LOCAL and shows the location, today's date,
     * aircraft and pilot in the header. With no valid location it clears the QR state and returns
     * false. setDefaults ignores the return value.
     */
    private boolean setTopInfo()
    {
        try
        {
            // A latitude or longitude of exactly 0 counts as no position; the throw jumps to the
            // catch, which returns false before any header value or map entry is written.
            if(Constants.ubicacion_lat == 0 || Constants.ubicacion_lon == 0)
            {
                func.alert(getString(R.string.msg_error_no_QRPosicion));
                throw new EmptyStackException();
            }

            if (Constants.ubicacion_id > 0)
            {
                // Prepare Global Variables when QR is readed

                MAP_LOCAL.put(Constants.fld_ubicacion_id, String.valueOf(Constants.ubicacion_id));
                MAP_LOCAL.put("orden_princ", String.valueOf(Constants.qrOrdenPrincipal));
                // While MAP_LOCAL still refers to Constants.MAP_REG, as set in onCreateView, this
                // repeats the first put.
                Constants.MAP_REG.put(Constants.fld_ubicacion_id, String.valueOf(Constants.ubicacion_id));


                txtVal1 = rootView.findViewById(R.id.txtVal1);
                txtVal2 = rootView.findViewById(R.id.txtVal2);
                txtVal3 = rootView.findViewById(R.id.txtVal3);
                txtVal4 = rootView.findViewById(R.id.txtVal4);
                txtVal1.setText(Constants.ubic_name);
                txtVal2.setText(func.hoy());
                txtVal3.setText(Constants.qrAvionName);
                txtVal4.setText(Constants.qrPilotoNombre + " " + Constants.qrPilotoPaterno + " " + Constants.qrPilotoMaterno);

            }
            else
            {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                // The -1 id is also written into the shared map, so the validate methods later
                // find a non-positive id and refuse to save.
                Constants.MAP_REG.put(Constants.fld_ubicacion_id, String.valueOf(Constants.ubicacion_id));
                Constants.method = 0;
                return false;
            }

        } catch (Exception er) {
            er.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Rebuilds the combo contents and selections. With fill false, it marks table1 as having no
     * current row. With fill true, it also restores the combos and text fields from MAP_LOCAL. It
     * always ends with the save buttons disabled.
     */
    private void resetForm(boolean fill) {
        try {
            if (!fill)
                Constants.MAP_APP_IDS.put(Constants.table1, -1);


            // Setteo de Hashes
            setHashes();
            hideOtros();

            EditText otroval;

            ArrayAdapter arAdpt;
            String spinTxt;
            int idPosition;

            // Spinners


            // CBO TIPO AVION
            Spinner spinAvion = rootView.findViewById(R.id.cbo_tipo_avion);
            func.fillComboFromTable(dbH,"aviones",spinAvion,true,true);
            if (Constants.qrAvionName != null && !Constants.qrAvionName.toString().trim().equals(""))
            {
                spinTxt = Constants.qrAvionName.toString().trim();
                arAdpt = (ArrayAdapter) spinAvion.getAdapter();
                // Combo items are compared in upper case, and ArrayAdapter.getPosition returns -1
                // when no item is equal; an aircraft name from the QR that is not in the list
                // therefore selects the "other" item instead, with the name copied into its
                // free-text field.
                idPosition = arAdpt.getPosition(spinTxt.toUpperCase().trim());
                spinAvion.setSelection(idPosition);
                if(idPosition < 0)
                {
                    spinAvion.setSelection(arAdpt.getPosition(getString(R.string._otro).toUpperCase()));
                    EditText txtOtroAvion= rootView.findViewById(R.id.txt_tipo_avion);
                    txtOtroAvion.setText(Constants.qrAvionName);
                }
            }


            // CBO PILOTO
            Spinner spinPiloto = rootView.findViewById(R.id.cbo_piloto);
            func.fillComboFromTable(dbH,"pilotos",spinPiloto,"id,nombre || \" \" || apellido_paterno  || \" \" || apellido_materno",true,true);
            if (Constants.qrPilotoNombre != null && Constants.qrPilotoPaterno != null && Constants.qrPilotoMaterno != null)
            {
                // The search text is "nombre paterno materno" joined by single spaces, the same
                // layout the combo's SQL expression builds, so a pilot stored locally matches by
                // full name.
                spinTxt = Constants.qrPilotoNombre + " " + Constants.qrPilotoPaterno + " " + Constants.qrPilotoMaterno;
                if(!spinTxt.toString().trim().equals(""))
                {
                    spinTxt = spinTxt.toString().trim();
                    arAdpt = (ArrayAdapter) spinPiloto.getAdapter();
                    idPosition = arAdpt.getPosition(spinTxt.toUpperCase().trim());
                    spinPiloto.setSelection(idPosition);
                    if(idPosition < 0)
                    {
                        spinPiloto.setSelection(arAdpt.getPosition(getString(R.string._otro).toUpperCase()));
                        EditText txtOtroPiloto2= rootView.findViewById(R.id.txt_piloto_paterno);
                        txtOtroPiloto2.setText(Constants.qrPilotoPaterno);
                        EditText txtOtroPiloto3= rootView.findViewById(R.id.txt_piloto_materno);
                        txtOtroPiloto3.setText(Constants.qrPilotoMaterno);
                        EditText txtOtroPiloto4= rootView.findViewById(R.id.txt_piloto_nombre);
                        txtOtroPiloto4.setText(Constants.qrPilotoNombre);
                    }
                }
            }

            // CBO ENVOLVE EQUIPO DE NAVEGACION
            Spinner spinEquiposNav = rootView.findViewById(R.id.cbo_equipos_navegacion);
            func.fillComboFromTable(dbH,"catEquiposNav",spinEquiposNav,true,true);
            if (Constants.debug)
            {
                arAdpt = (ArrayAdapter) spinEquiposNav.getAdapter();
                // Debug mode picks a random item other than the first: with 5 items, nextInt(4)
                // returns 0 to 3, and adding 1 gives positions 1 to 4.
                idPosition = (new Random().nextInt(arAdpt.getCount() - 1) + 1);
                spinEquiposNav.setSelection(idPosition);
            }
            if(fill && MAP_LOCAL.containsKey("equiponav_id") && MAP_LOCAL.get("equiponav_id").compareTo("") != 0)
            {
                String strEqNav = MAP_LOCAL.get("equiponav_id");
                arAdpt = (ArrayAdapter) spinEquiposNav.getAdapter();
                // The stored value is a catalog id, so it is turned back into its display text
                // with getValorPorID and upper-cased before the position lookup.
                idPosition = arAdpt.getPosition(dbH.getValorPorID("catEquiposNav",strEqNav).toUpperCase());
                spinEquiposNav.setSelection(idPosition);
            }


            // CBO ENVOLVE DEPOSITO
            Spinner spinDeposito = rootView.findViewById(R.id.cbo_deposito);
            func.fillComboFromTable(dbH,"catDepositos",spinDeposito,true,true);
            if (Constants.debug)
            {
                arAdpt = (ArrayAdapter) spinDeposito.getAdapter();
                idPosition = (new Random().nextInt(arAdpt.getCount() - 1) + 1);
                spinDeposito.setSelection(idPosition);
            }
            if(fill && MAP_LOCAL.containsKey("deposito_id") && MAP_LOCAL.get("deposito_id").compareTo("") != 0)
            {
                String strField = MAP_LOCAL.get("deposito_id");
                arAdpt = (ArrayAdapter) spinDeposito.getAdapter();
                idPosition = arAdpt.getPosition(dbH.getValorPorID("catDepositos",strField).toUpperCase());
                spinDeposito.setSelection(idPosition);
            }

            // CBO ENVOLVE AGUILONES
            Spinner spinAguilones = rootView.findViewById(R.id.cbo_aguilones);
            func.fillComboFromTable(dbH,"catAguilones",spinAguilones,true,true);
            if (Constants.debug)
            {
                arAdpt = (ArrayAdapter) spinAguilones.getAdapter();
                idPosition = (new Random().nextInt(arAdpt.getCount() - 1) + 1);
                spinAguilones.setSelection(idPosition);
            }
            if(fill && MAP_LOCAL.containsKey("aguilones_id") && MAP_LOCAL.get("aguilones_id").compareTo("") != 0)
            {
                String strField = MAP_LOCAL.get("aguilones_id");
                arAdpt = (ArrayAdapter) spinAguilones.getAdapter();
                idPosition = arAdpt.getPosition(dbH.getValorPorID("catAguilones",strField).toUpperCase());
                spinAguilones.setSelection(idPosition);
            }

            // CBO ENVOLVE TIPO BOQUILLAS
            Spinner spinTipoBoq = rootView.findViewById(R.id.cbo_tipo_boquilla);
            func.fillComboFromTable(dbH,"catTipoBoquillas",spinTipoBoq,true,true);
            if (Constants.debug)
            {
                arAdpt = (ArrayAdapter) spinTipoBoq.getAdapter();
                idPosition = (new Random().nextInt(arAdpt.getCount() - 1) + 1);
                spinTipoBoq.setSelection(idPosition);
            }
            if(fill && MAP_LOCAL.containsKey("tipo_boquilla_id") && MAP_LOCAL.get("tipo_boquilla_id").compareTo("") != 0)
            {
                String strField = MAP_LOCAL.get("tipo_boquilla_id");
                arAdpt = (ArrayAdapter) spinTipoBoq.getAdapter();
                idPosition = arAdpt.getPosition(dbH.getValorPorID("catTipoBoquillas",strField).toUpperCase());
                spinTipoBoq.setSelection(idPosition);
            }

            // CBO ENVOLVE ESTADO BOQUILLAS

            Spinner spinEdoBoq = rootView.findViewById(R.id.cbo_estado_boquilla);
            func.fillComboFromTable(dbH,"catEstadoBoquillas",spinEdoBoq,true,true);
            if (Constants.debug)
            {
                arAdpt = (ArrayAdapter) spinEdoBoq.getAdapter();
                idPosition = (new Random().nextInt(arAdpt.getCount() - 1) + 1);
                spinEdoBoq.setSelection(idPosition);
            }
            if(fill && MAP_LOCAL.containsKey("estado_boquillas_id") && MAP_LOCAL.get("estado_boquillas_id").compareTo("") != 0)
            {
                String strField = MAP_LOCAL.get("estado_boquillas_id");
                arAdpt = (ArrayAdapter) spinEdoBoq.getAdapter();
                idPosition = arAdpt.getPosition(dbH.getValorPorID("catEstadoBoquillas",strField).toUpperCase());
                spinEdoBoq.setSelection(idPosition);
            }

            // CBO ENVOLVE FILTROS BOQUILLAS

            Spinner spinFltsBoq = rootView.findViewById(R.id.cbo_filtro_boquilla);
            func.fillComboFromTable(dbH,"catFiltrosBoquillas",spinFltsBoq,true,true);
            if (Constants.debug)
            {
                arAdpt = (ArrayAdapter) spinFltsBoq.getAdapter();
                idPosition = (new Random().nextInt(arAdpt.getCount() - 1) + 1);
                spinFltsBoq.setSelection(idPosition);
            }
            if(fill && MAP_LOCAL.containsKey("filtro_boquilla_id") && MAP_LOCAL.get("filtro_boquilla_id").compareTo("") != 0)
            {
                String strField = MAP_LOCAL.get("filtro_boquilla_id");
                arAdpt = (ArrayAdapter) spinFltsBoq.getAdapter();
                idPosition = arAdpt.getPosition(dbH.getValorPorID("catFiltrosBoquillas",strField).toUpperCase());
                spinFltsBoq.setSelection(idPosition);
            }

            // CBO ENVOLVE ESTADO DE FILTROS DE LAS BOQUILLAS

            Spinner spinEdoFiltBoq = rootView.findViewById(R.id.cbo_estado_filtro_boquilla);
            func.fillComboFromTable(dbH,"catEstadoFiltrosBoquilla",spinEdoFiltBoq,true,true);
            if (Constants.debug)
            {
                arAdpt = (ArrayAdapter) spinEdoFiltBoq.getAdapter();
                idPosition = (new Random().nextInt(arAdpt.getCount() - 1) + 1);
                spinEdoFiltBoq.setSelection(idPosition);
            }
            if(fill && MAP_LOCAL.containsKey("estado_filtro_boquilla_id") && MAP_LOCAL.get("estado_filtro_boquilla_id").compareTo("") != 0)
            {
                String strField = MAP_LOCAL.get("estado_filtro_boquilla_id");
                arAdpt = (ArrayAdapter) spinEdoFiltBoq.getAdapter();
                idPosition = arAdpt.getPosition(dbH.getValorPorID("catEstadoFiltrosBoquilla",strField).toUpperCase());
                spinEdoFiltBoq.setSelection(idPosition);
            }

            // CBO ENVOLVE TANQUES TINE FUGAS

            Spinner spinFugas = rootView.findViewById(R.id.cbo_fugas);
            func.fillComboFromTable(dbH,"catGenericos",spinFugas,true,true);
            if (Constants.debug)
            {
                arAdpt = (ArrayAdapter) spinFugas.getAdapter();
                idPosition = (new Random().nextInt(arAdpt.getCount() - 1) + 1);
                spinFugas.setSelection(idPosition);
            }
            if(fill && MAP_LOCAL.containsKey("fugas_id") && MAP_LOCAL.get("fugas_id").compareTo("") != 0)
            {
                String strField = MAP_LOCAL.get("fugas_id");
                arAdpt = (ArrayAdapter) spinFugas.getAdapter();
                idPosition = arAdpt.getPosition(dbH.getValorPorID("catGenericos",strField).toUpperCase());
                spinFugas.setSelection(idPosition);
            }

            // CBO ENVOLVE FUNCIONAMIENTO BOMBA

            Spinner spinBomba = rootView.findViewById(R.id.cbo_trabaja_bomba);
            func.fillComboFromTable(dbH,"catGenericos",spinBomba,true,true);
            if (Constants.debug)
            {
                arAdpt = (ArrayAdapter) spinBomba.getAdapter();
                idPosition = (new Random().nextInt(arAdpt.getCount() - 1) + 1);
                spinBomba.setSelection(idPosition);
            }
            // Unlike the other combos, this one also checks the stored value for null before
            // comparing it.
            if(fill && MAP_LOCAL.containsKey("trabaja_bomba_id") && MAP_LOCAL.get("trabaja_bomba_id") != null && MAP_LOCAL.get("trabaja_bomba_id").compareTo("") != 0)
            {
                String strField = MAP_LOCAL.get("trabaja_bomba_id");
                arAdpt = (ArrayAdapter) spinBomba.getAdapter();
                idPosition = arAdpt.getPosition(dbH.getValorPorID("catGenericos",strField).toUpperCase());
                spinBomba.setSelection(idPosition);
            }

            // CBO ENVOLVE RESPONSABLE

            Spinner spinResp = rootView.findViewById(R.id.cbo_responsable);
            func.fillComboFromTable(dbH,"responsables_local",spinResp,true,true);
            if (Constants.debug)
            {
                arAdpt = (ArrayAdapter) spinResp.getAdapter();
                idPosition = (new Random().nextInt(arAdpt.getCount() - 1) + 1);
                spinResp.setSelection(idPosition);
            }
            if(fill && MAP_LOCAL.containsKey("nombre_captura") && MAP_LOCAL.get("nombre_captura").compareTo("") != 0)
            {
                String strField = MAP_LOCAL.get("nombre_captura");
                arAdpt = (ArrayAdapter) spinResp.getAdapter();
                // The responsible person is stored as upper-cased text rather than as an id, so
                // the lookup uses the stored value directly.
                idPosition = arAdpt.getPosition(strField);
                spinResp.setSelection(idPosition);
            }



            WebView wb = rootView.findViewById(R.id.wbv_detail);
            // With a saved log the web view shows its details; otherwise it is reset to empty.
            if(Constants.main_id > 0)
                func.updateWebView(wb);
            else
                func.resetWebView(wb);

            // fill or reset edits:
            if (fill)
            {

                if(MAP_LOCAL.containsKey("pista") && !MAP_LOCAL.get("pista").toString().equals("") && MAP_LOCAL.get("pista") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_pista);
                    otroval.setText(MAP_LOCAL.get("pista").toString());
                }
                if(MAP_LOCAL.containsKey("insp_de_pista") && !MAP_LOCAL.get("insp_de_pista").toString().equals("") && MAP_LOCAL.get("insp_de_pista") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_inspeccion_pista);
                    otroval.setText(MAP_LOCAL.get("insp_de_pista").toString());
                }
                if(MAP_LOCAL.containsKey("nombre_piloto") && !MAP_LOCAL.get("nombre_piloto").toString().equals("") && MAP_LOCAL.get("nombre_piloto") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_piloto_nombre);
                    otroval.setText(MAP_LOCAL.get("nombre_piloto").toString());
                }
                if(MAP_LOCAL.containsKey("apellidop_piloto") && !MAP_LOCAL.get("apellidop_piloto").toString().equals("") && MAP_LOCAL.get("apellidop_piloto") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_piloto_paterno);
                    otroval.setText(MAP_LOCAL.get("apellidop_piloto").toString());
                }
                if(MAP_LOCAL.containsKey("apellidom_piloto") && !MAP_LOCAL.get("apellidom_piloto").toString().equals("") && MAP_LOCAL.get("apellidom_piloto") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_piloto_materno);
                    otroval.setText(MAP_LOCAL.get("apellidom_piloto").toString());
                }
                if(MAP_LOCAL.containsKey("tipo_avion") && !MAP_LOCAL.get("tipo_avion").toString().equals("") && MAP_LOCAL.get("tipo_avion") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_tipo_avion);
                    otroval.setText(MAP_LOCAL.get("tipo_avion").toString());
                }
                if(MAP_LOCAL.containsKey("equiponavegacion") && !MAP_LOCAL.get("equiponavegacion").toString().equals("") && MAP_LOCAL.get("equiponavegacion") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_equipo_navegacion);
                    otroval.setText(MAP_LOCAL.get("equiponavegacion").toString());
                }
                if(MAP_LOCAL.containsKey("deposito_insect") && !MAP_LOCAL.get("deposito_insect").toString().equals("") && MAP_LOCAL.get("deposito_insect") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_otro_deposito);
                    otroval.setText(MAP_LOCAL.get("deposito_insect").toString());
                }
                if(MAP_LOCAL.containsKey("tipo_boquilla") && !MAP_LOCAL.get("tipo_boquilla").toString().equals("") && MAP_LOCAL.get("tipo_boquilla") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_tipo_boquilla);
                    otroval.setText(MAP_LOCAL.get("tipo_boquilla").toString());
                }
                if(MAP_LOCAL.containsKey("booms_aguilones") && !MAP_LOCAL.get("booms_aguilones").toString().equals("") && MAP_LOCAL.get("booms_aguilones") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_aguilones);
                    otroval.setText(MAP_LOCAL.get("booms_aguilones").toString());
                }
                if(MAP_LOCAL.containsKey("filtro_boquillas") && !MAP_LOCAL.get("filtro_boquillas").toString().equals("") && MAP_LOCAL.get("filtro_boquillas") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_filtro_boquilla);
                    otroval.setText(MAP_LOCAL.get("filtro_boquillas").toString());
                }
                if(MAP_LOCAL.containsKey("estado_boquillas") && !MAP_LOCAL.get("estado_boquillas").toString().equals("") && MAP_LOCAL.get("estado_boquillas") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_estado_boquilla);
                    otroval.setText(MAP_LOCAL.get("estado_boquillas").toString());
                }
                if(MAP_LOCAL.containsKey("estado_filtro_boquilla") && !MAP_LOCAL.get("estado_filtro_boquilla").toString().equals("") && MAP_LOCAL.get("estado_filtro_boquilla") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_estado_filtro_boquilla);
                    otroval.setText(MAP_LOCAL.get("estado_filtro_boquilla").toString());
                }
                if(MAP_LOCAL.containsKey("fugas") && !MAP_LOCAL.get("fugas").toString().equals("") && MAP_LOCAL.get("fugas") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_fugas);
                    otroval.setText(MAP_LOCAL.get("fugas").toString());
                }
                if(MAP_LOCAL.containsKey("trabaja_bomba") && !MAP_LOCAL.get("trabaja_bomba").toString().equals("") && MAP_LOCAL.get("trabaja_bomba") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_trabaja_bomba);
                    otroval.setText(MAP_LOCAL.get("trabaja_bomba").toString());
                }
                if(MAP_LOCAL.containsKey("volumen_inicial_producto") && !MAP_LOCAL.get("volumen_inicial_producto").toString().equals("") && MAP_LOCAL.get("volumen_inicial_producto") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_volumen_inicial_producto);
                    otroval.setText(MAP_LOCAL.get("volumen_inicial_producto").toString());
                }
                if(MAP_LOCAL.containsKey("volumen_muerto") && !MAP_LOCAL.get("volumen_muerto").toString().equals("") && MAP_LOCAL.get("volumen_muerto") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_volumen_muerto);
                    otroval.setText(MAP_LOCAL.get("volumen_muerto").toString());
                }
                if(MAP_LOCAL.containsKey("hora_inicio_aplicaciones") && !MAP_LOCAL.get("hora_inicio_aplicaciones").toString().equals("") && MAP_LOCAL.get("hora_inicio_aplicaciones") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_hora_inicio);
                    otroval.setText(MAP_LOCAL.get("hora_inicio_aplicaciones").toString());
                }
                if(MAP_LOCAL.containsKey("recarga") && !MAP_LOCAL.get("recarga").toString().equals("") && MAP_LOCAL.get("recarga") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_volumen_recarga);
                    otroval.setText(MAP_LOCAL.get("recarga").toString());
                }
                if(MAP_LOCAL.containsKey("hora_reinicio") && !MAP_LOCAL.get("hora_reinicio").toString().equals("") && MAP_LOCAL.get("hora_reinicio") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_hora_reinicio);
                    otroval.setText(MAP_LOCAL.get("hora_reinicio").toString());
                }

                if(MAP_LOCAL.containsKey("hora_final_aplicaciones") && !MAP_LOCAL.get("hora_final_aplicaciones").toString().equals("") && MAP_LOCAL.get("hora_final_aplicaciones") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_hora_final_aplicaciones);
                    otroval.setText(MAP_LOCAL.get("hora_final_aplicaciones").toString());
                }
                if(MAP_LOCAL.containsKey("volumen_final_producto") && !MAP_LOCAL.get("volumen_final_producto").toString().equals("") && MAP_LOCAL.get("volumen_final_producto") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_volumen_final_producto);
                    otroval.setText(MAP_LOCAL.get("volumen_final_producto").toString());
                }
                if(MAP_LOCAL.containsKey("volumen_muerto_final") && !MAP_LOCAL.get("volumen_muerto_final").toString().equals("") && MAP_LOCAL.get("volumen_muerto_final") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_volumen_muerto_final);
                    otroval.setText(MAP_LOCAL.get("volumen_muerto_final").toString());
                }
                if(MAP_LOCAL.containsKey("eficiencia_aplicacion") && !MAP_LOCAL.get("eficiencia_aplicacion").toString().equals("") && MAP_LOCAL.get("eficiencia_aplicacion") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_eficiencia_aplicacion);
                    otroval.setText(MAP_LOCAL.get("eficiencia_aplicacion").toString());
                }
                if(MAP_LOCAL.containsKey("nombre_captura") && !MAP_LOCAL.get("nombre_captura").toString().equals("") && MAP_LOCAL.get("nombre_captura") != null)
                {
                    otroval = rootView.findViewById(R.id.txt_responsable);
                    otroval.setText(MAP_LOCAL.get("nombre_captura").toString());
                }

            }

            // The save buttons stay disabled until habilitar(true) is called.
            habilitar(false);

        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Wires three things: the spinners that show or hide their "other" layout, the time buttons (a
     * tap writes the current time, a long press opens a picker), and the three save buttons. It
     * reads mapSpinDiv and mapBtnEd, so setHashes must have run first.
     */
    public void setButtonListeners()
    {
        try
        {

            // Android also fires this after layout for the first selection, so choices made in
            // resetForm come through here as well, and the "other" layouts end up matching the
            // initial selections.
            AdapterView.OnItemSelectedListener spinListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    LinearLayout divControl = new LinearLayout(cntxt);

                    // The listener is attached only to spinners that are keys of mapSpinDiv, so
                    // this lookup always finds the matching layout.
                    if(mapSpinDiv.containsKey(parent.getId()))
                       divControl = rootView.findViewById(mapSpinDiv.get(parent.getId()));

                    if(parent.getAdapter().getItem(position).toString().toUpperCase().equals(getString(R.string._otro).toUpperCase()))
                    {
                        divControl.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Leaving the "other" item clears the inputs of its layout, so text typed
                        // earlier does not remain hidden in the form.
                        clearTextInsideDiv(divControl.getId());
                        divControl.setVisibility(View.GONE);
                    }

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

            for(int spvId: mapSpinDiv.keySet())
            {
                Spinner cboSpin = rootView.findViewById(spvId);
                cboSpin.setOnItemSelectedListener(spinListener);
            }

            // Establecer longClick listener para seleccionar la hora.
            View.OnLongClickListener longLstn =
                new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        EditText evTxt = rootView.findViewById(mapBtnEd.get(v.getId()));
                        // The EditText is found through mapBtnEd using the id of the pressed
                        // button.
                        func.showTimeSel(evTxt,null,null);

                        return false;
                    }

                };

            View.OnClickListener btnClick = new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    EditText edt = rootView.findViewById(mapBtnEd.get(view.getId()));
                    // A short tap writes func.ahora() straight into the EditText linked to the
                    // button.
                    edt.setText(func.ahora());
                }
            };

            // Set Listeners for Time Selection
            for(int btnTime: mapBtnEd.keySet())
            {
                Button btn = rootView.findViewById(btnTime);
                btn.setOnLongClickListener(longLstn);
                btn.setOnClickListener(btnClick);
            }

            // Button Start Verificacion
            Button btnStart = rootView.findViewById(R.id.btn_guarda_1);
            // The start button saves only the opening block (mode 1), with status "3".
            btnStart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    fnSave2(v,1);
                }
            });

            // Button Aterrizaje
            Button btnAterrizaje = rootView.findViewById(R.id.btn_guarda_aterrizaje);
            btnAterrizaje.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    fnSaveAterrizaje(v);
                }
            });

            // Button Save
            Button btnSave = rootView.findViewById(R.id.btnGuardar);
            btnSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    fnSave(v);
                }
            });


        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Creates new maps on each call, so running resetForm again does not pile up entries.
     * mapSpinDiv ends up with twelve spinner-to-layout pairs. btn_hora_aterri is put twice with
     * the same target, so mapBtnEd holds five pairs.
     */
    public void setHashes()
    {

        mapSpinDiv = new HashMap<>();
        mapBtnEd = new HashMap<>();
        hashBotonTiempo = new HashSet<>();

        mapSpinDiv.put(R.id.cbo_tipo_avion,R.id.div_otro_tipo_avion);
        mapSpinDiv.put(R.id.cbo_piloto,R.id.div_otro_piloto);
        mapSpinDiv.put(R.id.cbo_equipos_navegacion, R.id.div_otro_equipo_nav);
        mapSpinDiv.put(R.id.cbo_deposito, R.id.div_otro_deposito);
        mapSpinDiv.put(R.id.cbo_aguilones, R.id.div_otro_aguilones);
        mapSpinDiv.put(R.id.cbo_tipo_boquilla, R.id.div_otro_tipo_boquilla);
        mapSpinDiv.put(R.id.cbo_estado_boquilla, R.id.div_otro_estado_boquilla);
        mapSpinDiv.put(R.id.cbo_filtro_boquilla, R.id.div_otro_filtro_boquilla);
        mapSpinDiv.put(R.id.cbo_estado_filtro_boquilla, R.id.div_otro_estado_filtro_boquilla);
        mapSpinDiv.put(R.id.cbo_fugas, R.id.div_otro_fugas);
        mapSpinDiv.put(R.id.cbo_trabaja_bomba, R.id.div_otro_bomba);
        mapSpinDiv.put(R.id.cbo_responsable, R.id.div_otro_responsable);


        mapBtnEd.put(R.id.btn_hora_inicio,R.id.txt_hora_inicio);
        mapBtnEd.put(R.id.btn_hora_aterri,R.id.txt_hora_aterrizaje);
        mapBtnEd.put(R.id.btn_hora_reinicio,R.id.txt_hora_reinicio);
        mapBtnEd.put(R.id.btn_hora_aterri,R.id.txt_hora_aterrizaje);
        mapBtnEd.put(R.id.btn_hora_aterri_final,R.id.txt_hora_aterri_final);
        mapBtnEd.put(R.id.btn_hora_final_app,R.id.txt_hora_final_aplicaciones);
    }

    /**
     * Hides every "other" layout; the spinner listener later shows the layout whose spinner has
     * "other" selected.
     */
    public void hideOtros()
    {
        for(int spvId: mapSpinDiv.keySet())
            rootView.findViewById(mapSpinDiv.get(spvId)).setVisibility(View.GONE);
    }

    /**
     * Blanks every EditText directly inside the layout, and recurses into child LinearLayouts by
     * looking them up again by id. EditTexts inside any other kind of container are not reached.
     */
    public void clearTextInsideDiv(Integer divID)
    {
        LinearLayout ll = rootView.findViewById(divID);
        for (int icter = 0; icter < ll.getChildCount(); icter++) {
            View subChild = ll.getChildAt(icter);
            if(subChild instanceof EditText) {
                ((EditText) subChild).setText("");
            }
            if(subChild instanceof LinearLayout) {
                clearTextInsideDiv(subChild.getId());
            }
        }
    }

    /**
     * Runs after a successful final save. It clears the form and the shared location, method and
     * log ids, then runs setDefaults, which now finds no location and hides the capture sections.
     * Finally it switches to the Seleccion fragment.
     */
    public void finished()
    {
        resetForm(false);
        Constants.ubicacion_id = -1;
        Constants.method = 0;
        Constants.main_id = -1;
        setDefaults();
        Seleccion selecFrag = new Seleccion();
        func.changeFragment(cntxt,selecFrag);
    }

    /**
     * Adds a touch listener to each spinner in mapSpinDiv that hides the soft keyboard; returning
     * false lets the spinner still handle the touch and open its list.
     */
    public void hideKeyboardOnChange(){

        View.OnTouchListener listener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                func.hideSoftKeyboard(v);
                return false;
            }
        };

        for(int spvId: mapSpinDiv.keySet())
        {
            Spinner cboSpin = rootView.findViewById(spvId);
            cboSpin.setOnTouchListener(listener);
        }
    }

}
