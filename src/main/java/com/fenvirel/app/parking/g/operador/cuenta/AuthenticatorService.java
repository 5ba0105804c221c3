package com.fenvirel.app.parking.g.operador.cuenta;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Servicio que expone el Authenticator al sistema de cuentas.
 */
public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Authenticator(this).getIBinder();
    }
}
