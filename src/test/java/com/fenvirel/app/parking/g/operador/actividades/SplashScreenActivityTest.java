package com.fenvirel.app.parking.g.operador.actividades;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenActivityTest extends BasePrueba {

    @Test
    public void muestraLaVersion() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("Versión 1.0_0", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
    }
}
