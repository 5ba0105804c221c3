/*
 * Gives every DAO a writable handle to ParkingG.db through one SQLiteOpenHelper held in a static
 * field. The helper is created on first use and created again only when a different application
 * context is passed. Its onCreate builds the three tables the first time the database is opened.
 * log sends an exception to the level chosen by its first argument.
 */
package com.fenvirel.app.parking.g.operador.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenvirel.app.parking.g.operador.utils.Utils;

/**
 * Base of the DAOs: an open, writable ParkingG.db shared by all of them, and a log helper with the
 * same levels as BaseActionBarActivity (1 debug, 2 info, 3 error).
 */
public abstract class GenericDao implements GenericActionDao {

    private static BaseDatos baseDatos;

    /**
     * getClass runs on the actual instance, so the tag is the subclass's simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected SQLiteDatabase ourDatabase;

    protected GenericDao(Context mContext) {
        this.mContext = mContext;
        // Passing the application context keeps the shared helper from holding an activity.
        // getWritableDatabase creates the file and runs onCreate on its first call.
        ourDatabase = getBaseDatos(mContext.getApplicationContext()).getWritableDatabase();
    }

    /**
     * One helper per application context, so every DAO uses the same connection.
     */
    private static synchronized BaseDatos getBaseDatos(Context app) {
        // The contexts are compared by reference, so a different context object replaces the
        // stored helper.
        if (baseDatos == null || baseDatos.contexto != app) {
            baseDatos = new BaseDatos(app);
        }
        return baseDatos;
    }

    public void log(int accion, Exception e) {
        // Any value other than 1, 2 or 3 logs nothing.
        switch (accion) {
            case 1:
                Log.d(TAG, e.toString(), e);
                break;
            case 2:
                Log.i(TAG, e.toString(), e);
                break;
            case 3:
                Utils.log(TAG, e);
                break;
        }
    }

    /**
     * Schema of ParkingG.db: the tables and columns UsuarioDao and ChatDao read and write.
     */
    private static class BaseDatos extends SQLiteOpenHelper {

        private static final String NOMBRE = "ParkingG.db";
        private static final int VERSION = 1;

        private final Context contexto;

        BaseDatos(Context contexto) {
            super(contexto, NOMBRE, null, VERSION);
            this.contexto = contexto;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // usuarios has no primary key, so the table itself doesn't stop duplicate rows; Chat's
            // _id is assigned by SQLite.
            db.execSQL("CREATE TABLE usuarios ("
                    + "id INTEGER, perfil_id INTEGER, nombres TEXT, usuario TEXT, clave TEXT,"
                    + " telefono TEXT, correo TEXT, identificacion TEXT, empresa_id INTEGER,"
                    + " dominio INTEGER, control_caja_id INTEGER, parqueadero_id INTEGER,"
                    + " nombreParqueadero TEXT, imagen TEXT, cargo TEXT, eliminado INTEGER,"
                    + " fechaSistema TEXT)");
            db.execSQL("CREATE TABLE Chat ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, tipo INTEGER, Titulo TEXT, Mesaje TEXT,"
                    + " MensajeInterno TEXT, generado INTEGER, origenId INTEGER, origen TEXT,"
                    + " leer INTEGER, mensajeFrom INTEGER)");
            db.execSQL("CREATE TABLE DestinatarioMensaje ("
                    + "Destinatarioid INTEGER, descripcion TEXT, foto TEXT, color TEXT, origen INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising VERSION runs this, which drops every table and its data before building the
            // schema again.
            db.execSQL("DROP TABLE IF EXISTS usuarios");
            db.execSQL("DROP TABLE IF EXISTS Chat");
            db.execSQL("DROP TABLE IF EXISTS DestinatarioMensaje");
            onCreate(db);
        }
    }
}
