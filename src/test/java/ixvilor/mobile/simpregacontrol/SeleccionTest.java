/*
 * Checks the order picker (Seleccion). Without synced data it shows msg_no_ubicaciones; after
 * syncCatalogs it reports the order count and opens Registro for the chosen order.
 */
package ixvilor.mobile.simpregacontrol;

import static ixvilor.mobile.simpregacontrol.AppHarness.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeleccionTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void withoutOrdersTheListSaysSo() {
        MainActivity a = start();
        assertEquals(a.getString(R.string.msg_no_ubicaciones), text(screen(a), R.id.lblUbicInfo));
    }

    @Test
    public void choosingAnOrderOpensRegistroWithIt() {
        MainActivity a = start();
        syncCatalogs(a);
        navigate(a, R.id.nav_seleccion);
        Seleccion s = (Seleccion) screen(a);
        assertEquals(a.getString(R.string.lblUbicInfo, 2), text(s, R.id.lblUbicInfo));

        // Picking an order by its folio switches to Registro, sets Constants.method to 3 and
        // ubicacion_id to that order's id, and fills the header fields from the order.
        choose(s, R.id.spin_list, "OA-2026-102");
        Registro r = (Registro) screen(a);
        assertEquals(3, Constants.method);
        assertEquals(102, Constants.ubicacion_id);
        assertEquals("OA-2026-102", text(r, R.id.txtVal1));
        assertEquals("THRUSH 510", text(r, R.id.txtVal3));
        assertEquals("MARIA GOMEZ RUIZ", text(r, R.id.txtVal4));
    }
}
