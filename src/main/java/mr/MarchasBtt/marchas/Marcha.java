/*
 * A plain holder for one race row. MarchaHelper.getMarcha fills every field from a marchas cursor,
 * and addCalendarEvent reads the name and the town from it.
 */
package mr.MarchasBtt.marchas;

/**
 * A cycling race as the server sends it and the marchas table stores it. _id is the row id.
 */
public class Marcha {

    private long _id;
    /**
     * The race's id as text, distinct from _id; favourites join on this value, not on the row id.
     */
    private String id;
    private String nombre;
    /**
     * Kept as the cursor's text; MarchasActivity parses that text as yyyy-MM-dd HH:mm:ss and shows
     * it unchanged when parsing fails.
     */
    private String fecha;
    private String hora;
    private String precio;
    private String poblacion;
    private String recorrido;
    private String zona;
    private String ibp;
    private String organizacion;
    private String observaciones;
    private String level;
    private String salida;
    /**
     * On an update through the plain marchas URI, the provider computes this column from an SQL
     * expression instead of storing the given text.
     */
    private String semana;
    /**
     * Both coordinates are primitives, so a Marcha never filled keeps 0.0 here.
     */
    private double longitud;
    private double latitud;
    private String insertDate;
    /**
     * Matched against the zonas id column when MarchasActivity picks races of enabled zones.
     */
    private String idZona;
    private String linkCartel;
    private String web;
    private String telefono;
    /**
     * Compared with the quoted values '1' to '4' that MarchasActivity.saveRidingTypes builds from
     * the four riding-type check boxes.
     */
    private String tipo;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public String getRecorrido() {
        return recorrido;
    }

    public void setRecorrido(String recorrido) {
        this.recorrido = recorrido;
    }

    public String getZona() {
        return zona;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }

    public String getIbp() {
        return ibp;
    }

    public void setIbp(String ibp) {
        this.ibp = ibp;
    }

    public String getOrganizacion() {
        return organizacion;
    }

    public void setOrganizacion(String organizacion) {
        this.organizacion = organizacion;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSalida() {
        return salida;
    }

    public void setSalida(String salida) {
        this.salida = salida;
    }

    public String getSemana() {
        return semana;
    }

    public void setSemana(String semana) {
        this.semana = semana;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public String getIdZona() {
        return idZona;
    }

    public void setIdZona(String idZona) {
        this.idZona = idZona;
    }

    public String getLinkCartel() {
        return linkCartel;
    }

    public void setLinkCartel(String linkCartel) {
        this.linkCartel = linkCartel;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
