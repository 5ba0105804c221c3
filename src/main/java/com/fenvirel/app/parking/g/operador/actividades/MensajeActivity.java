/*
 * Shows an incoming MensajeChatBean as a full-screen alert that appears over the lock screen and
 * turns the display on. onCreate fills the title and text and prepares the default notification
 * sound. Each onResume plays it with a 500 ms vibration, reads the internal message aloud after
 * 500 ms and holds a wake lock that onPause releases. minimizarAlarma ends the alert, relaunching
 * PrincipalActivity in a fresh task when a message was received.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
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

public class MensajeActivity extends  BaseActionBarActivity {

    private MediaPlayer mMediaPlayer;
    private TextView txtTitulo;
    private TextView txtMensaje;
    private MensajeChatBean mensajeChatBean;
    private String mensaje;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensaje);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        txtTitulo = findViewById(R.id.txtTitulo);
        txtMensaje = findViewById(R.id.txtMensaje);

        if (getIntent() != null && getIntent().getExtras() != null)
        {
            mensajeChatBean = getIntent().getExtras().getParcelable(MensajeChatBean.TAG);
            if (mensajeChatBean != null)
            {
                txtTitulo.setText(mensajeChatBean.getTitulo());
                txtMensaje.setText(mensajeChatBean.getMensaje());
                // The spoken text comes from getMensajeInterno, not from the text on screen.
                mensaje = mensajeChatBean.getMensajeInterno();

                // The player exists only when a message arrived, so with no extra there is no
                // sound or vibration in onResume.
                mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The isPlaying check keeps a resume during playback from restarting the sound or
        // vibrating again.
        if (mMediaPlayer!= null && !mMediaPlayer.isPlaying())
        {
            mMediaPlayer.start();
            if (vibrador != null)
            {
                vibrador.vibrate(500);
            }
        }

        // A 500 ms timer whose 250 ms ticks do nothing; onFinish reads the message aloud, again on
        // every resume.
        new CountDownTimer(500 , 250)
        {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                leerTexto(mensaje);
            }
        }.start();

        try {
            // Created once and reused, so onPause releases the same lock that was acquired here.
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            }
            // The default wake lock is reference counted, so acquiring only when not held keeps
            // one release in onPause enough to free it.
            if(!wakeLock.isHeld()) {
                wakeLock.acquire();
            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e)
        {
            log(ERROR, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Release the same lock that was acquired in onResume
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }catch (Exception e1)
        {
            Utils.log(TAG , e1);
        }

    }

    @Override
    protected void onDestroy() {
        try {
            // Stopped, then released; an IllegalStateException from a player in an invalid state
            // is logged instead of stopping onDestroy.
            if (mMediaPlayer != null)
            {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
        }catch (IllegalStateException e)
        {
            Utils.log(TAG , e);
        }
        super.onDestroy();
    }

    public void minimizarAlarma(View view)
    {
        if (mensajeChatBean != null)
        {
            Intent intent = new Intent(mContext , PrincipalActivity.class);
            // CLEAR_TASK with NEW_TASK starts PrincipalActivity as the root of a cleared task, so
            // back does not return to this alert.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Runs in both cases, so without a message the alert just closes.
        finish();
    }
}
