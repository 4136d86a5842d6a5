/*
 * Object exposed to JavaScript in a WebView, whose annotated methods page scripts can call by
 * name. WebView invokes these methods off the main thread, so each method posts its work through a
 * Handler on the main looper before touching dialogs or views. eliminar asks for confirmation,
 * then sets the row's status to "0" through updateWithMap and refreshes the WebView. ver and
 * ver_ubic open detail views through FuncionesGenerales.
 */
package ixvilor.mobile.simpregacontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

public class WebAppInterface {
    Context cntxt;
    FuncionesGenerales func;
    DBHelper dbH;
    Handler handler;
    WebView wv;
    WebAppInterface(Context c, WebView _wv) {
        cntxt = c;
        // Bound to the main looper, so every posted runnable runs on the UI thread whatever thread
        // calls in.
        handler = new Handler(cntxt.getMainLooper());
        func = new FuncionesGenerales(cntxt);
        dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        wv = _wv;
    }
    /**
     * Posts instead of running inline because JavaScript calls arrive on a background thread, and
     * dialogs and the WebView must be used from the UI thread.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    @JavascriptInterface
    public void eliminar(int ind, String tbl) {
        try{
            //status
            Map<String, String> filt = new HashMap<>();
            // The map is built before posting, so the dialog's click handler captures it.
            filt.put("status", "0");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AlertDialog.Builder(cntxt)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(cntxt.getString(R.string.msg_confirmar))
                                .setMessage(cntxt.getString(R.string.msg_seguro_eliminar))
                                .setCancelable(false)
                                .setPositiveButton(cntxt.getString(R.string.lbl_si),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                //ELIMINAR REGISTRO
                                                dbH.updateWithMap(tbl, ind, filt);
                                                func.alert(cntxt.getString(R.string.msg_eliminado));
                                                // Refreshed after the update, so the page no longer
                                                // shows the row as it was.
                                                func.updateWebView(wv);
                                            }
                                        })
                                .setNegativeButton(cntxt.getString(R.string.lbl_no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ver(int id, String tbl2) {

        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try { func.viewDetail(cntxt, tbl2, String.valueOf(id));
                    }catch (Exception ex) { ex.printStackTrace(); }
                }
            });

        }catch (Exception ex) { ex.printStackTrace();  }
    }

    @JavascriptInterface
    public void ver2(int id) {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                            ///no se ha definido
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }catch (Exception ex) { ex.printStackTrace();  }
    }
    @JavascriptInterface
    public void ver_ubic(int id, String tbl2, String tbl_id) {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try { func.viewDetail_ubic(cntxt, tbl2, String.valueOf(id), tbl_id);
                    }catch (Exception ex) { ex.printStackTrace(); }
                }
            });
        }catch (Exception ex) { ex.printStackTrace();  }
    }
}
