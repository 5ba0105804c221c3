/*
 * Mutable holder for the logged-in user's data, with no validation. It is filled from the server's
 * login reply and read back from UsuarioDao. Long ids that are never set stay 0 and strings stay
 * null, so callers must treat 0 as "none". MqttService builds the user's broker topic from this
 * bean.
 */
package com.fenvirel.app.parking.g.operador.modelo;

/**
 * The logged-in user, as the server returns it at login and as UsuarioDao stores it. dominioId is
 * stored in the "dominio" column.
 */
public class UsuarioBean {

    /**
     * MqttService subscribes to "operador/" followed by this value, so id 42 gives the topic
     * "operador/42".
     */
    private long id;
    private long perfilId;
    private String nombres;
    private String usuario;
    private String clave;
    private String telefono;
    private String correo;
    private String identificacion;
    /**
     * Like the other ids, a plain long with 0 when the server sent nothing.
     */
    private long empresaId;
    private long dominioId;
    /**
     * Updated from the value in RespuestaJornadaBean when a shift starts; it is 0 before any shift
     * has begun.
     */
    private long controlCajaId;
    private long parqueaderoId;
    /**
     * Display text only; it is not derived from parqueaderoId.
     */
    private String nombreParqueadero;
    /**
     * Kept as the text received; nothing here checks whether it is a path or a link.
     */
    private String imagen;
    private String cargo;
    /**
     * Session token sent by the server at login (LoginActivity stores it in the account); not kept
     * in the usuarios table.
     */
    private String token;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPerfilId() {
        return perfilId;
    }

    public void setPerfilId(long perfilId) {
        this.perfilId = perfilId;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public long getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(long empresaId) {
        this.empresaId = empresaId;
    }

    public long getDominioId() {
        return dominioId;
    }

    public void setDominioId(long dominioId) {
        this.dominioId = dominioId;
    }

    public long getControlCajaId() {
        return controlCajaId;
    }

    public void setControlCajaId(long controlCajaId) {
        this.controlCajaId = controlCajaId;
    }

    public long getParqueaderoId() {
        return parqueaderoId;
    }

    public void setParqueaderoId(long parqueaderoId) {
        this.parqueaderoId = parqueaderoId;
    }

    public String getNombreParqueadero() {
        return nombreParqueadero;
    }

    public void setNombreParqueadero(String nombreParqueadero) {
        this.nombreParqueadero = nombreParqueadero;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getCargo() {
        return cargo;
    }

    public void setCargo(String cargo) {
        this.cargo = cargo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
