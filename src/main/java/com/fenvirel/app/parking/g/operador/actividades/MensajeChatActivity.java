/*
 * Shows an incoming chat message as a full-screen alert that can appear over the lock screen.
 * onCreate reads a MensajeChatBean from the launching intent, fills the title and body, and
 * prepares the default notification sound. onResume plays that sound, vibrates, hands the bean's
 * internal message to leerTexto after half a second, and takes a wake lock. onPause releases the
 * wake lock and onDestroy releases the player. Two view callbacks close the alert: minimizarAlarma
 * goes back to PrincipalActivity, and responderMensaje opens ChatActivity with the same bean.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.MensajeChatBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;

public class MensajeChatActivity extends BaseActionBarActivity {

    private TextView txtTitulo;
    private TextView txtMensaje;
    /**
     * Stays null when no bean arrived, and also when MediaPlayer.create cannot build a player.
     * Every use checks for null first.
     */
    private MediaPlayer mMediaPlayer;
    private MensajeChatBean mensajeChatBean;
    /**
     * Internal text from the bean that leerTexto receives. It stays null when no bean was
     * delivered.
     */
    private String mensaje;
    // Wake lock acquired in onResume and released in onPause
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensaje_chat);

        final Window window = getWindow();
        // These flags let the alert show over the lock screen and dismiss the keyguard, so the
        // message can be seen without unlocking the device.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        txtTitulo = findViewById(R.id.txtTitulo);
        txtMensaje = findViewById(R.id.txtMensaje);

        if(getIntent() != null){
            if(getIntent().getExtras() != null){

                // The bean is read with MensajeChatBean.TAG as the key. Without it, nothing is
                // shown and no sound is prepared.
                mensajeChatBean = getIntent().getExtras().getParcelable(MensajeChatBean.TAG);

                if(mensajeChatBean != null){
                    txtTitulo.setText(mensajeChatBean.getTitulo());
                    txtMensaje.setText(mensajeChatBean.getMensaje());
                    mensaje = mensajeChatBean.getMensajeInterno();


                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mMediaPlayer = MediaPlayer.create(this, notification);

                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The isPlaying check stops overlapping playback. Once the sound has finished, each later
        // resume plays it again and vibrates for 500 ms.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying())
        {
            mMediaPlayer.start();
            if(vibrador != null) {
                vibrador.vibrate(500);
            }
        }

        // onTick does nothing. Only onFinish matters, and it runs after 500 ms, so the message
        // reaches leerTexto shortly after the sound starts.
        new CountDownTimer(500,250) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                leerTexto(mensaje);
            }
        }.start();

        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The wake lock is created once per instance and reused. Acquiring only when it is not
            // held keeps the count at one, so the single release in onPause frees it.
            if (wakeLock == null) {
                wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), TAG);
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){
            log(ERROR, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }catch (Exception e){
            Utils.log(TAG, e);
        }
    }

    /**
     * The player is stopped and released here, not in onPause. An IllegalStateException from stop
     * in a bad player state is logged, so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if(this.mMediaPlayer != null) {
                this.mMediaPlayer.stop();
                this.mMediaPlayer.release();
            }
        }catch(IllegalStateException e){
            Utils.log(TAG, e);
        }
        super.onDestroy();
    }

    /**
     * Clears the task and starts PrincipalActivity only when a bean was received. The alert always
     * finishes either way.
     */
    public void minimizarAlarma(View v){

        if(mensajeChatBean != null) {
            Intent intent = new Intent(mContext, PrincipalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Passes the same bean to ChatActivity under the same key, then closes the alert.
     */
    public void responderMensaje(View v){

        if(mensajeChatBean != null) {
            Intent intent = new Intent(mContext,ChatActivity.class);
            intent.putExtra(MensajeChatBean.TAG, mensajeChatBean);
            startActivity(intent);
        }
        finish();
    }
}
