/*
 * Settings screen built from R.xml.preferencia. It shows read-only details: user name, device id,
 * version code and name, and a screen density bucket. It also offers three server settings (ip,
 * port and next url). These can be edited only while the text stored in the contrasena entry
 * equals the field contra. Two switches save their state in MyPreferencia; turning
 * notificarTransito off also turns mostrarVentanaTransito off. onPostCreate adds a toolbar above
 * the list, because PreferenceActivity has no action bar of its own here.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvirel.app.parking.g.operador.ParkingGOperadorApp;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.utils.MyPreferencia;
import com.fenvirel.app.parking.g.operador.utils.Utils;

public class PrefenciaActivity extends PreferenceActivity{

    public static final String TAG = "PrefenciaActivity";

    private int versionCod;
    private String versionNam;
    private MyPreferencia myPreferencia;
    private Context mContext;
    private EditTextPreference contrasena;
    /**
     * Text that the contrasena entry must match before the ip, port and next-url entries are
     * enabled.
     */
    private String contra = "novus";
    private UsuarioBean mUsuarioBean;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferencia);

        mContext = this;
        myPreferencia = MyPreferencia.getInstance(mContext);
        mUsuarioBean = UsuarioDao.getInstance(mContext).getUserBean();

        try {
            // If the package lookup fails, versionCod stays 0 and versionNam stays null, so the
            // summaries show "0" and nothing.
            versionNam = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCod = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.log(TAG, e);
        }

        Preference usuario = findPreference("usuario");
        usuario.setSummary(myPreferencia.getUsername());

        Preference deviceId = findPreference("deviceId");
        deviceId.setSummary(ParkingGOperadorApp.getAndroidId());

        Preference codVersion = findPreference("versionCode");
        codVersion.setSummary("" + versionCod);

        final Preference dpiPantalla = findPreference("dpiPantalla");
        String densidadPantalla = "ERROR";

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Only the six named densities map to their own label. Any other value, such as 420
            // dpi, falls to MDPI. "ERROR" remains only if reading the metrics throws.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    densidadPantalla = "LDPI";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densidadPantalla = "MDPI";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densidadPantalla = "HDPI";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densidadPantalla = "XHDPI";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    densidadPantalla = "XXHDPI";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    densidadPantalla = "XXXHDPI";
                    break;
                default:
                    densidadPantalla = "MDPI";
                    break;
            }
        }catch(Exception e){
            Utils.log(TAG, e);
        }

        dpiPantalla.setSummary(densidadPantalla);

        final Preference nombreVersion = findPreference("versionName");
        nombreVersion.setSummary(versionNam);

        final EditTextPreference txtIp = (EditTextPreference) findPreference(getString(R.string.configuracion_str_ip));
        txtIp.setSummary(txtIp.getText());
        // Returning false stops the framework from storing newValue itself; setText stores the
        // value instead. An empty entry is replaced by the configuracion_ip default, and the
        // summary always shows what was stored.
        txtIp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue.equals("")){
                    txtIp.setText(getString(R.string.configuracion_ip));
                    txtIp.setSummary(txtIp.getText());
                }else{
                    txtIp.setText(newValue.toString());
                    txtIp.setSummary(txtIp.getText());
                }
                return false;
            }
        });

        final EditTextPreference txtPuerto = (EditTextPreference) findPreference(getString(R.string.configuracion_str_puerto));
        txtPuerto.setSummary(txtPuerto.getText());
        // Same pattern as the ip entry. For example, clearing the port stores the
        // configuracion_puerto string and shows it as the summary.
        txtPuerto.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue.equals("")){
                    txtPuerto.setText(getString(R.string.configuracion_puerto));
                    txtPuerto.setSummary(txtPuerto.getText());
                }else{
                    txtPuerto.setText(newValue.toString());
                    txtPuerto.setSummary(txtPuerto.getText());
                }
                return false;
            }
        });

        final EditTextPreference txtNextUrl = (EditTextPreference) findPreference(mContext.getString(R.string.configuracion_str_next_url));
        txtNextUrl.setSummary(txtNextUrl.getText());
        // Same pattern again, with configuracion_next_url as the value used for an empty entry.
        txtNextUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue.equals("")){
                    txtNextUrl.setText(mContext.getString(R.string.configuracion_next_url));
                    txtNextUrl.setSummary(txtNextUrl.getText());
                }else{
                    txtNextUrl.setText(newValue.toString());
                    txtNextUrl.setSummary(txtNextUrl.getText());
                }
                return false;
            }
        });

        contrasena = (EditTextPreference) findPreference(mContext.getString(R.string.configuracion_str_contrasena));
        // The entered text is always stored, matching or not. The three server entries are enabled
        // only on an exact match and disabled otherwise. Returning false prevents a second save by
        // the framework.
        contrasena.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                contrasena.setText(newValue.toString());

                if(newValue.toString().equals(contra)){
                    txtIp.setEnabled(true);
                    txtPuerto.setEnabled(true);
                    txtNextUrl.setEnabled(true);
                }else{
                    txtIp.setEnabled(false);
                    txtPuerto.setEnabled(false);
                    txtNextUrl.setEnabled(false);
                }
                return false;
            }
        });

        // The same rule runs at startup on the stored text, so the entries stay locked on later
        // visits until matching text is saved. This check only disables; on a match, their enabled
        // state is left as it is.
        if(!contrasena.getText().toString().equals(contra)){
            txtIp.setEnabled(false);
            txtPuerto.setEnabled(false);
            txtNextUrl.setEnabled(false);
        }

        final SwitchPreference mostrarVentanaTransito = (SwitchPreference) findPreference("mostrarVentanaTransito");
        // Returning true lets the framework save the switch state as well as MyPreferencia.
        mostrarVentanaTransito.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                myPreferencia.setMostrarVentanaTransito((Boolean) newValue);
                return true;
            }
        });

        final SwitchPreference notificarTransito = (SwitchPreference) findPreference("notificarTransito");
        notificarTransito.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                myPreferencia.setNotificarTransito((Boolean) newValue);

                // Switching notifications off also clears mostrarVentanaTransito in MyPreferencia
                // and unchecks it on screen. Switching them on leaves it unchanged.
                if(!(Boolean)newValue){
                    if(myPreferencia.isMostrarVentanaTransito()){
                        myPreferencia.setMostrarVentanaTransito(false);
                        mostrarVentanaTransito.setChecked(false);
                    }
                }
                return true;
            }
        });

        if (mUsuarioBean != null) {
            mUsuarioBean.getPerfilId();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The cast assumes the list's third ancestor is a LinearLayout. The toolbar is added at
        // index 0, so it sits above the list.
        LinearLayout rootView = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar_configuracion, rootView, false);

        rootView.addView(bar, 0);
        // The toolbar's navigation button closes the screen.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled as back, and the item is still passed to super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
