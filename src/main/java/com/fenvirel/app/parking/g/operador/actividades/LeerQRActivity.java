package com.fenvirel.app.parking.g.operador.actividades;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvirel.app.parking.g.operador.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Reads the ticket's QR code with the camera for the check-out. Each preview frame (NV21) is
 * decoded with zxing; the first code read returns RESULT_OK with its text under
 * SalidaParqueoActivity.CODIGO_QR. Back, or a camera that can't be opened, returns RESULT_CANCELED.
 */
public class LeerQRActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "LeerQRActivity";

    private Camera camara;
    private int ancho;
    private int alto;
    private boolean leido = false;
    private final QRCodeReader lector = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leer_qr);

        try {
            camara = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Abriendo la cámara", e);
            camara = null;
        }
        if (camara == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Camera.Size tamano = camara.getParameters().getPreviewSize();
        ancho = tamano.width;
        alto = tamano.height;
        // Set here rather than with the preview, so frames are read as soon as the camera is open.
        camara.setPreviewCallback(this);

        SurfaceView surfaceCamara = findViewById(R.id.surfaceCamara);
        surfaceCamara.getHolder().addCallback(this);
    }

    /**
     * Only the frame's luminance plane (its first ancho * alto bytes) is read. A frame without a
     * readable code is skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (leido || data == null || data.length < ancho * alto) return;
        PlanarYUVLuminanceSource fuente = new PlanarYUVLuminanceSource(data, ancho, alto, 0, 0, ancho, alto, false);
        BinaryBitmap imagen = new BinaryBitmap(new HybridBinarizer(fuente));
        try {
            Result resultado = lector.decode(imagen);
            leido = true;
            if (camara != null) {
                camara.setPreviewCallback(null);
            }
            Intent datos = new Intent();
            datos.putExtra(SalidaParqueoActivity.CODIGO_QR, resultado.getText());
            setResult(RESULT_OK, datos);
            finish();
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            lector.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camara == null) return;
        try {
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
            camara.stopPreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camara != null) {
            camara.setPreviewCallback(null);
            camara.stopPreview();
            camara.release();
            camara = null;
        }
    }
}
