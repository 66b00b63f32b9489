/*
 * Reports menu: opens the balance (Cuadre) and the sales by play type (ReporteXTipoJugada), and
 * goes back to MenuPrincipal. Like the other screens it finishes itself when it opens another one.
 */
package com.welrinia.lotteryventa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class Reportes extends AppCompatActivity {

    Button btnCuadre,btnRepTipJugada,btnVolver;
    /**
     * Destination written by ProximaActivity just before nextActivity reads it.
     */
    Class goClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportes);

        btnCuadre=(Button)findViewById(R.id.btnCuadre);
        btnRepTipJugada=(Button)findViewById(R.id.btnRepTipJugada);
        btnVolver=(Button)findViewById(R.id.btnVolver);

        btnCuadre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProximaActivity(Cuadre.class);
            }
        });
        btnRepTipJugada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProximaActivity(ReporteXTipoJugada.class);
            }
        });
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProximaActivity(MenuPrincipal.class);
            }
        });
    }

    private void ProximaActivity(Class activityclass){
        goClass = activityclass;
        nextActivity();
    }

    private void nextActivity() {
        Intent in = new Intent();
        in.setClass(Reportes.this, goClass);
        startActivity(in);
        Reportes.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like btnVolver and returns to MenuPrincipal.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
