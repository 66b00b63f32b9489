package com.welrinia.lotteryventa;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import bancaserver.BancaServer;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): starts the bank's server stand-in and
 * launches InicioSesion, the launcher, under Robolectric, then prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A fresh install: the database lies at an absolute path (R.string.dbpath) that outlives the run.
        File db = new File(RuntimeEnvironment.getApplication().getString(R.string.dbpath));
        db.getParentFile().mkdirs();
        db.delete();
        BancaServer server = new BancaServer();
        server.start(8765);
        try {
            InicioSesion a = Robolectric.buildActivity(InicioSesion.class).setup().visible().get();
            System.out.println("== " + a.getTitle());
            show(a.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void show(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : "[" + t.getHint() + "]";
            System.out.println(v.getClass().getSimpleName() + ": " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) show(((ViewGroup) v).getChildAt(i));
        }
    }
}
