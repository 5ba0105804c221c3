/*
 * Opens the camera when the screen is created, requires autofocus, shows the preview on the
 * layout's surface and takes one picture per tap. A tap starts an autofocus, the autofocus
 * callback takes the picture, and pictureCallback writes the JPEG and finishes with the file's
 * path. Every callback shares the camera field, and liberarCamara sets it to null, so each
 * callback checks it before use. The early exits in onCreate finish with their own result code
 * before any view is wired.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.fenvirel.app.parking.g.operador.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Takes the vehicle's photo for the check-in. The JPEG is written to a file of the app's and its
 * path is returned with RESULT_OK under PHOTO_FILE_NAME. A camera that can't be opened returns
 * CAMARA_EN_USO, one without autofocus AUTOFOCUS_NO_SOPORTADO, and back returns RESULT_CANCELED
 * (the default result).
 */
public class CapturePhotoActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "CapturePhotoActivity";

    public static final String PHOTO_FILE_NAME = "photoFileName";
    public static final int CAMARA_EN_USO = 5;
    public static final int AUTOFOCUS_NO_SOPORTADO = 6;

    private Camera camara;
    private Button btnCapturar;

    /**
     * Receives the JPEG. An empty picture (no data) keeps the screen open for another try. If the
     * file can't be written, RESULT_OK goes back without extras, which the check-in reports as a
     * capture error.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // takePicture stops the preview, so the preview is restarted here before the button is
            // enabled again for another try.
            if (data == null || data.length == 0) {
                if (camara != null) {
                    camara.startPreview();
                }
                btnCapturar.setEnabled(true);
                return;
            }
            Intent resultado = new Intent();
            // getExternalFilesDir returns null when external storage is unavailable, and the app's
            // internal files folder is used instead.
            File carpeta = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (carpeta == null) {
                carpeta = getFilesDir();
            }
            // The current time in milliseconds gives each capture its own file name.
            File foto = new File(carpeta, "foto_" + System.currentTimeMillis() + ".jpg");
            // try-with-resources closes the stream whether the write succeeds or fails. The path
            // is added only after write returns, so a failed write leaves the Intent empty.
            try (FileOutputStream out = new FileOutputStream(foto)) {
                out.write(data);
                resultado.putExtra(PHOTO_FILE_NAME, foto.getAbsolutePath());
            } catch (IOException e) {
                Log.e(TAG, "Guardando la foto", e);
            }
            setResult(RESULT_OK, resultado);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_photo);

        // Camera.open throws a RuntimeException when the camera is held elsewhere and returns null
        // when there is no back-facing camera. Both cases reach the same result code.
        try {
            camara = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Abriendo la cámara", e);
            camara = null;
        }
        if (camara == null) {
            setResult(CAMARA_EN_USO);
            finish();
            return;
        }
        Camera.Parameters parametros = camara.getParameters();
        List<String> modosFoco = parametros.getSupportedFocusModes();
        if (modosFoco == null || !modosFoco.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // liberarCamara sets the field to null, so the later onDestroy call finds nothing left
            // to release.
            liberarCamara();
            setResult(AUTOFOCUS_NO_SOPORTADO);
            finish();
            return;
        }
        // The mode takes effect only when applied through setParameters; changing the Parameters
        // object alone doesn't reach the camera.
        parametros.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camara.setParameters(parametros);

        SurfaceView surfaceCamara = findViewById(R.id.surfaceCamara);
        surfaceCamara.getHolder().addCallback(this);

        btnCapturar = findViewById(R.id.btnCapturar);
        btnCapturar.setOnClickListener(this);
    }

    /**
     * Focuses, then takes the picture; the button stays off until the picture arrives.
     */
    @Override
    public void onClick(View v) {
        if (camara == null) return;
        // Disabling the button first keeps a second tap from starting another focus while a
        // picture is pending.
        btnCapturar.setEnabled(false);
        camara.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // The picture is taken whether focusing succeeded or not. The null check covers
                // the screen being destroyed while focusing ran.
                if (camara != null) {
                    camara.takePicture(null, null, pictureCallback);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camara == null) return;
        try {
            // The preview can start only once the surface exists, so it is started here rather
            // than in onCreate.
            camara.setPreviewDisplay(holder);
            camara.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Iniciando la vista previa", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camara != null) {
            // Only the preview stops here; the camera stays open until onDestroy releases it.
            camara.stopPreview();
        }
    }

    private void liberarCamara() {
        if (camara != null) {
            camara.stopPreview();
            camara.release();
            camara = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        liberarCamara();
    }
}
