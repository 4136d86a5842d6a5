package ixvilor.mobile.simpregacontrol;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Pantalla de sincronización: vuelve a llenar desde el servidor cada catálogo, es decir, cada
 * tabla que el dispositivo no escribe por sí mismo.
 */
public class sync_cat extends Fragment {
    View rootView;
    Context cntxt;
    FuncionesGenerales func;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.sync_cat, container, false);
        cntxt = getActivity();
        func = new FuncionesGenerales(cntxt);
        Constants.MAP_FR.put(Constants.tab_sync, this);
        Constants.tab_active = Constants.tab_sync;
        rootView.findViewById(R.id.btnSincronizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Sincronizar().execute();
            }
        });
        return rootView;
    }

    private class Sincronizar extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            HashSet<String> locales = new HashSet<>(Arrays.asList(Constants.table1, Constants.table2, "responsables_local"));
            for (String tabla : new DBCreation().getTables()) {
                if (!locales.contains(tabla))
                    func.updateTable(tabla, true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            func.alert(cntxt.getString(R.string.msg_sincronizacion_terminada));
        }
    }
}
