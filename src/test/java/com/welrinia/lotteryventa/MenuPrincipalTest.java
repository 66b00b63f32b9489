package com.welrinia.lotteryventa;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 4: the main menu after a login. */
@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest extends AppTest {

    @Test
    public void menuShowsTheBanksData() throws Exception {
        login();
        MenuPrincipal m = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        assertEquals("Banca Demo", ((TextView) m.findViewById(R.id.tvNomBan)).getText().toString());
    }
}
