/*
 * Review screen that lets the user pick a database table in a spinner and shows all of that
 * table's rows as an HTML table in a WebView. Choosing an entry calls getTableInfo, which shows
 * the date-range panel only for Constants.table1 and returns the HTML that fills the WebView. The
 * Generate button then queries Constants.table1 again, limited to the two picked dates. The fields
 * rootView, func, dbH and wv are shared by all methods, so setDefaults has to run after the layout
 * is inflated.
 */
package ixvilor.mobile.simpregacontrol;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.HashSet;

public class Revisar extends Fragment {

    View rootView;
    FuncionesGenerales func;
    Context cntxt;
    DBHelper dbH;
    Spinner cbo;
    String style;
    WebView wv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try {
            rootView = inflater.inflate(R.layout.revisar, container, false);
            // Registers this fragment under the review tab index and marks that tab active before
            // views are wired, so other code can reach it by index.
            Constants.MAP_FR.put(Constants.tab_revision, this);
            Constants.tab_active = Constants.tab_revision;
            setDefaults();
            setButtonListeners();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return rootView;
    }

    /**
     * Builds the helpers from the hosting activity, fills the spinner and wires its selection to
     * reload the WebView. Any exception is only printed, which leaves the screen partly wired.
     */
    public void setDefaults()
    {
        try {
            cntxt = getActivity();
            func = new FuncionesGenerales(cntxt);
            dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
            cbo = rootView.findViewById(R.id.cboTablas);
            wv = rootView.findViewById(R.id.wbv);

            // The set of names goes to getTablesFromDatabase, and the helper decides which tables
            // the returned cursor lists.
            HashSet<String> tbls = new HashSet<>();

            tbls.add("cat");
            tbls.add("");
            tbls.add("pilotos");
            tbls.add("aviones");
            tbls.add("ordenes");
            tbls.add(Constants.table1);
            Cursor c = dbH.getTablesFromDatabase(tbls);
            func.fillCombo(cbo, c, false, false);
            cbo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The loading text is set first and then replaced by the HTML, which getTableInfo
                // builds on the UI thread.
                func.setHTMLValue(wv, getString(R.string.msg_cargando));
                func.setHTMLValue(wv, getTableInfo(func.changeSpaces(cbo.getSelectedItem().toString(), false)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            wv.loadUrl("about:blank");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * GONE hides the panel and frees its layout space, where INVISIBLE would keep it. Both pickers
     * get the same getDateLimit("max") value, so the first Generate covers a range from that value
     * to itself.
     */
    private void mostrarFiltroFecha(boolean mostrar) {
        int lyt = mostrar ? View.VISIBLE: View.GONE;
        rootView.findViewById(R.id.divFechas).setVisibility(lyt);
        if(mostrar){
            ((DateDisplayPicker) rootView.findViewById(R.id.txtInicio)).setText(dbH.getDateLimit("max"));
            ((DateDisplayPicker) rootView.findViewById(R.id.txtFin)).setText(dbH.getDateLimit("max"));
        }
    }
    /**
     * Does nothing visible when validaFecha rejects the pair. Otherwise it lists the matching rows
     * of Constants.table1 in the same WebView.
     */
    public void fnGenerar(View v) {
        String fecha1 = ((TextView) rootView.findViewById(R.id.txtInicio)).getText().toString();
        String fecha2 = ((TextView) rootView.findViewById(R.id.txtFin)).getText().toString();

        boolean isValid = func.validaFecha(fecha1, fecha2);
        if (isValid) {
            // With picked values A and B, the query becomes "SELECT * FROM <table1> WHERE 1 = 1
            // AND fecha BETWEEN 'A' AND 'B'".
            String qry = getRegistrosQuery(" AND fecha BETWEEN '" + fecha1 + "' AND '" + fecha2 + "'");

            // try-with-resources closes the cursor even when building or setting the HTML throws.
            try (Cursor c = dbH.getCursorFromQuery(qry)) {
                // Uses the same "ver" argument that getTableInfo passes, so both paths render rows
                // alike.
                String html = func.getHTMLTableFromCursor(c, "", "", "ver", Constants.table1);
                func.setHTMLValue(wv, html);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * "WHERE 1 = 1" lets any filter that starts with AND be appended as is. An empty filter
     * returns every row.
     */
    private String getRegistrosQuery(String _filter) {
        return "SELECT * FROM " + Constants.table1 + " WHERE 1 = 1 " + _filter;
    }

    /**
     * Returns the HTML for every row of the table, or "" if anything throws.
     */
    private String getTableInfo(String tbl_name) {
        try {
            String[] tablas = new DBCreation().getTables();
            // A new helper is made on each call because this method closes the helper before
            // returning.
            dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
            Arrays.asList(tablas).indexOf(tbl_name);
            // The date filter shows only with the table it lists, Constants.table1.
            mostrarFiltroFecha(tbl_name.equals(Constants.table1));
            // The filter check compares the name as given, while the query and the HTML use the
            // lowercased name.
            String qry = "SELECT * FROM " + tbl_name.toLowerCase();

            Cursor c = dbH.getCursorFromQuery(qry);
            String strHTML = func.getHTMLTableFromCursor(c, "", "", "ver", tbl_name.toLowerCase());
            c.close();
            dbH.close();
            return strHTML;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setButtonListeners(){
        Button btn = rootView.findViewById(R.id.btnGenerar);
        btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            fnGenerar(view);}
        });
    }
}
