/*
 * Common base for the app's screens. onCreate sets up the context, preferences, the logged-in user
 * from the DAO, text-to-speech and a broadcast receiver, and onDestroy unregisters the receiver
 * and shuts down the speech engine. onResume registers the activity as the app's current one,
 * keeps the screen on and checks connectivity, while onPause clears the current activity and the
 * screen flag. Broadcasts with action REQUEST_MQTT_PARKING carry a casoMensaje code that
 * ProgressReceiver routes to empty hook methods for subclasses to override. Subclasses use the
 * protected fields after calling super.onCreate, along with the helpers log, leerTexto,
 * backupDatabase and AlphaNumericInputFilter.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.fenvirel.app.parking.g.operador.Manifest;
import com.fenvirel.app.parking.g.operador.ParkingGOperadorApp;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.modelo.MensajeChatBean;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.utils.MyPreferencia;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class BaseActionBarActivity extends AppCompatActivity  implements TextToSpeech.OnInitListener {

    protected Context mContext;
    protected ActionBar mActionBar;
    protected Toolbar mToolbar;
    protected Vibrator vibrador;
    protected UsuarioDao mUsuarioDao;
    protected UsuarioBean mUsuarioBean;
    protected MyPreferencia myPreferencia;
    /**
     * Static, and reassigned to the simple class name in onCreate and onResume, so it names the
     * most recently created or resumed activity across all instances.
     */
    public static String TAG;


    /**
     * Created in onCreate with this activity as its init listener; its language is set only once
     * onInit reports success.
     */
    protected TextToSpeech tts;

    /**
     * Values of the casoMensaje extra that ProgressReceiver recognises; any other value, including
     * a missing extra read by getInt as 0, is ignored.
     */
    public static final int SERVICIO_EN_OFERTA=99;
    public static final int ACTUALIZAR_ESTADO_CONTACTO_CHAT=98;
    public static final int MENSAJE_CHAT=47;


    /**
     * Levels for log(): ERROR goes through Utils.log, and the others go straight to Logcat with
     * the exception attached.
     */
    public final int DEBUG = 1;
    public final int INFO = 2;
    public final int ERROR = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        TAG = mContext.getClass().getSimpleName();
        vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        myPreferencia= MyPreferencia.getInstance(mContext);
        tts = new TextToSpeech(this, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }catch (Exception e){
                log(ERROR,e);
            }
        }

        // Loaded here so subclasses can use mUsuarioDao and mUsuarioBean in their own onCreate
        // once super.onCreate has returned.
        mUsuarioDao = UsuarioDao.getInstance(mContext);
        mUsuarioBean= mUsuarioDao.getUserBean();


        IntentFilter filter=new IntentFilter();
        filter.addAction("REQUEST_MQTT_PARKING");
        rcv=new ProgressReceiver();
        // Only senders holding this permission can deliver to the receiver; it is unregistered in
        // onDestroy.
        registerReceiver(rcv,filter,Manifest.permission.C2D_MESSAGE,null);

    }


    /**
     * Public wrappers; passing true shows an Up arrow that onOptionsItemSelected turns into a back
     * press.
     */
    public void configurarActionBarHomeButtonEnable(){
        configurarActionBar(true);
    }

    public void configurarActionBarHomeButtonDisable(){
        configurarActionBar(false);
    }

    /**
     * Needs a Toolbar with id appbar in the current layout, so it must run after setContentView.
     * On Lollipop and later it tints the navigation bar; on older versions it sets the action bar
     * background instead.
     */
    private void configurarActionBar(boolean enable){
        mToolbar = findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }else mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));

        mActionBar.setDisplayHomeAsUpEnabled(enable);
        mActionBar.setHomeButtonEnabled(enable);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns false even after handling Home, so normal menu processing continues.
        return false;
    }

    public void log(int accion, Exception e) {
        switch (accion) {
            case DEBUG:
                Log.d(TAG, e.toString(), e);
                break;
            case INFO:
                Log.i(TAG, e.toString(), e);
                break;
            case ERROR:
                Utils.log(TAG, e);
                break;
        }
    }

    protected File backupDatabase() {

        // This folder only gates the copy; the backup file itself is written to the app's
        // backupDatabase external files directory.
        File carpeta = new File(Environment.getExternalStorageDirectory()+"/ParkingG_Backup");
        boolean isCreada = carpeta.exists();

        if (isCreada == false) {
            isCreada = carpeta.mkdir();
        }

        if (isCreada) {

            try {
                String currentDBPath = getDatabasePath("ParkingG.db").getPath();


                File src = new File(currentDBPath);
                FileInputStream inStream = new FileInputStream(src);

                String nombreArchivo;
                Calendar c = Calendar.getInstance();
                // The name is hour-minute-second--day-month-year, with a 12-hour HOUR and no zero
                // padding; for example hour 3, minute 7, second 9, day 5 and MONTH 2 give
                // 3-7-9--5-3-<year>.sqlite.
                nombreArchivo = c.get(Calendar.HOUR) + "-" + c.get(Calendar.MINUTE) + "-" + c.get(Calendar.SECOND) + "--" + c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
                nombreArchivo += ".sqlite";

                File dst = new File(ParkingGOperadorApp.getContext().getExternalFilesDir("backupDatabase"), nombreArchivo);
                OutputStream outStream = new FileOutputStream(dst);

                // Transfer bytes from in to out
                byte[] buf = new byte[2 * 1024];
                int len;
                // Copies in 2 KB chunks until read signals end of file.
                while ((len = inStream.read(buf)) > 0) {
                    outStream.write(buf, 0, len);
                }
                outStream.flush();
                outStream.close();
                inStream.close();

                // Returns the backup file; null means the folder could not be created or an
                // IOException occurred.
                return dst;

            } catch (IOException e) {
                log(ERROR, e);
            }
        }


        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        TAG=mContext.getClass().getSimpleName();
        // Registering as the current activity lets isOnline build its dialog on the foreground
        // screen; onPause clears it again.
        ParkingGOperadorApp.setCurrentActivity(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Checked on every resume, so returning to a screen shows the warning again while offline.
        isOnline();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ParkingGOperadorApp.setCurrentActivity(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void isOnline(){
        if (!Utils.isOnline(mContext)) {
            try {
                // mActionBar stays null unless configurarActionBar ran; in that case only the
                // dialog appears.
                if (mActionBar!=null)mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_sin_red));
                // The dialog's context is the current activity that onResume set just before this
                // call.
                final AlertDialog.Builder builder = new AlertDialog.Builder(ParkingGOperadorApp.getCurrentActivity());
                builder.setTitle(mContext.getString(R.string.red_title));
                builder.setMessage(mContext.getString(R.string.red_mensaje));
                builder.setPositiveButton(mContext.getString(R.string.str_boton_aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } catch (Exception e) {
                log(ERROR, e);
            }
        }else {
            if (mActionBar!=null)mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Uses the device locale; if initialisation fails the language is left unset.
            tts.setLanguage(Locale.getDefault());
        }
    }


    protected synchronized void leerTexto(String text){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later the utterance id is this activity's hash code. QUEUE_FLUSH
                // drops any speech still playing, so a new message cuts off the previous one.
                String hash = hashCode() + "";
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, hash);
            }else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
            }
        }catch (Exception e){
            log(ERROR,e);
        }
    }

    /**
     * Keeps only letters and digits from each edit; a newline instead hides the keyboard through
     * the ocultarTeclado hook and is dropped.
     */
    protected class AlphaNumericInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals("\n") ){
                ocultarTeclado();
                return "";
            }

            StringBuilder filteredStringBuilder = new StringBuilder();

            for (int i = start; i < end; i++) {
                char currentChar = source.charAt(i);
                if (Character.isLetterOrDigit(currentChar)) {
                    filteredStringBuilder.append(currentChar);
                }
            }

            // Returning null tells Android to keep the original text; typing "a-b" filters to
            // "ab", and since 2 differs from 3, "ab" is inserted instead.
            boolean origenEqualsResultado=filteredStringBuilder.length()==end-start;
            return origenEqualsResultado?null:filteredStringBuilder.toString();
        }
    }

    /**
     * Empty hooks for subclasses to override; ProgressReceiver calls the last three.
     */
    protected void ocultarTeclado(){}

    protected void mensajeChatEntrante(MensajeChatBean mensaje){}

    protected void onActualizarervicioOferta(){}

    protected void onActualizarEstadoContactoChat(){}


    private ProgressReceiver rcv;

    public class  ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null && intent.getExtras()!=null) {
                switch (intent.getExtras().getInt("casoMensaje")) {
                    case SERVICIO_EN_OFERTA:
                        onActualizarervicioOferta();
                        break;

                    case MENSAJE_CHAT:
                        // The chat message is read as a Parcelable under MensajeChatBean.TAG and
                        // handed to the hook as read, even if it is null.
                        MensajeChatBean mensajeChatBean= intent.getExtras().getParcelable(MensajeChatBean.TAG);
                        mensajeChatEntrante(mensajeChatBean);
                        break;

                    case ACTUALIZAR_ESTADO_CONTACTO_CHAT:
                        onActualizarEstadoContactoChat();
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so the destroyed activity receives no
        // more callbacks.
        if (rcv!=null)unregisterReceiver(rcv);

        if (tts != null) {
            // Stops any speech and releases the engine created in onCreate.
            tts.stop();
            tts.shutdown();
        }
    }
}
