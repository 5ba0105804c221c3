package com.fenvirel.app.parking.g.operador.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Loads the image file at path as a bitmap that fits a view of the given size, keeping its
 * proportions. Both getters return null when there is no file.
 */
public class FotoOpciones {

    private final String path;

    public FotoOpciones(String path) {
        this.path = path;
    }

    /**
     * The image as stored in the file, scaled to fit ancho x alto.
     */
    public Bitmap getBmpNoRotate(int ancho, int alto) {
        return ajustar(decodificar(ancho, alto), ancho, alto);
    }

    /**
     * The image turned upright by the file's EXIF orientation, then scaled to fit ancho x alto.
     */
    public Bitmap getBmpRotate(int ancho, int alto) {
        Bitmap bmp = decodificar(ancho, alto);
        if (bmp == null) return null;
        int grados = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: grados = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: grados = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: grados = 270; break;
            }
        } catch (IOException e) {
            Utils.log("FotoOpciones", e);
        }
        if (grados != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(grados);
            Bitmap rotado = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            if (rotado != bmp) bmp.recycle();
            bmp = rotado;
        }
        return ajustar(bmp, ancho, alto);
    }

    /**
     * Decodes the file, subsampled by powers of two while it stays at least the view's size. A
     * size of 0 (a view not laid out yet) decodes it whole.
     */
    private Bitmap decodificar(int ancho, int alto) {
        if (path == null || !new File(path).isFile()) return null;
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opciones);
        int escala = 1;
        if (ancho > 0 && alto > 0) {
            while (opciones.outWidth / (escala * 2) >= ancho && opciones.outHeight / (escala * 2) >= alto) {
                escala *= 2;
            }
        }
        opciones.inJustDecodeBounds = false;
        opciones.inSampleSize = escala;
        return BitmapFactory.decodeFile(path, opciones);
    }

    /**
     * Scales the bitmap to fit inside ancho x alto, keeping its proportions.
     */
    private Bitmap ajustar(Bitmap bmp, int ancho, int alto) {
        if (bmp == null || ancho <= 0 || alto <= 0 || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) return bmp;
        float factor = Math.min((float) ancho / bmp.getWidth(), (float) alto / bmp.getHeight());
        int w = Math.max(1, Math.round(bmp.getWidth() * factor));
        int h = Math.max(1, Math.round(bmp.getHeight() * factor));
        if (w == bmp.getWidth() && h == bmp.getHeight()) return bmp;
        Bitmap escalado = Bitmap.createScaledBitmap(bmp, w, h, true);
        if (escalado != bmp) bmp.recycle();
        return escalado;
    }
}
