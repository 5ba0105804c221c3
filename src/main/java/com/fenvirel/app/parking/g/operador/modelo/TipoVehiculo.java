/*
 * Fixed integer codes 1 to 3 naming three vehicle kinds.
 */
package com.fenvirel.app.parking.g.operador.modelo;

public interface TipoVehiculo {

    int BICICLETA = 1;
    int MOTO = 2;
    int CARRO = 3;

}
