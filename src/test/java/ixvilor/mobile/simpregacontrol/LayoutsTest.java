package ixvilor.mobile.simpregacontrol;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflatesInTheAppTheme() {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        int[] layouts = {R.layout.activity_main, R.layout.toast_layout, R.layout.subir_datos, R.layout.revisar,
                R.layout.seleccion, R.layout.registro, R.layout.about, R.layout.detalle, R.layout.webview,
                R.layout.registro_imei, R.layout.spinner_item, R.layout.sync_cat};
        for (int layout : layouts)
            assertNotNull(inflater.inflate(layout, null));
    }
}
