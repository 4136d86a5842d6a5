/*
 * Holds the SQLite schema for the app's local database as data: an ordered array of table names,
 * and a method that pairs each name with its CREATE TABLE statement. getDeclarations builds the
 * map by indexing into the array, so the array's order and the statements are tied to each other
 * entry by entry. Every statement uses IF NOT EXISTS, so running the whole set against a database
 * that already has these tables changes nothing. Column changes made here never reach tables that
 * already exist. The map gives no order; getTables gives the array for callers that need one.
 */
package ixvilor.mobile.simpregacontrol;

import java.util.HashMap;
import java.util.Map;

public class DBCreation {

    /**
     * Twenty-seven names, one per statement in getDeclarations. Each statement is stored under
     * tables[i] for a fixed i, so inserting, removing or reordering a name here files statements
     * under the wrong key unless the indexes below change with it. For example, moving "ordenes"
     * to index 0 would store the aviones statement under the key "ordenes".
     */
    public String[] tables = {
        "aviones",
        "bitacora_vuelo",
        "catAguilones",
        "catArchivoCampos",
        "catDepositos",
        "catEmpresas",
        "catEquiposNav",
        "catEstadoBoquillas",
        "catEstadoFiltrosBoquilla",
        "catEstados",
        "catFiltrosBoquillas",
        "catGenericos",
        "catQuimicos",
        "catTipoBoquillas",
        "catTiposAviones",
        "ordenes",
        "orden_detalle",
        "pilotos",
        "rel_campo_poligono",
        "rel_empresa_avion",
         "rel_empresa_datos",
         "rel_empresa_piloto",
         "rel_empresa_usuario",
         "rel_orden_archivos",
         "rel_pilotos_datos",
         "responsables_local",
        "rel_aterrizaje_bitacora"
    };

    /**
     * Rebuilt as a new HashMap on each getDeclarations call and null until the first call. Because
     * it is public, a caller holding an older map keeps that map after a later call replaces the
     * field.
     */
    public Map<String,String> declarations;

    /**
     * Returns a map from every name in tables to a statement that creates that table. The key
     * comes from the array, while the table name inside the SQL is a literal, so the two agree
     * only because each index matches its literal. Nothing is executed here; callers run the
     * strings.
     */
    public Map<String, String> getDeclarations() {
        declarations = new HashMap <> ();

        // An id declared as INTEGER PRIMARY KEY is an alias for SQLite's rowid, so an insert that
        // gives no id gets one assigned. In every table with a modified column, CURRENT_TIMESTAMP
        // fills it in UTC only when an insert leaves it out; updates do not change it. created has
        // no default and stays NULL unless written.
        declarations.put(tables[0]," CREATE TABLE IF NOT EXISTS aviones" +
                "(id  INTEGER  PRIMARY KEY " +
                ",matricula  TEXT " +
                ",tipo_avion_id  INTEGER " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        // Only this table and responsables_local use AUTOINCREMENT, so SQLite never reuses an id
        // here, even after the highest row is deleted. The plain INTEGER PRIMARY KEY tables may
        // hand out a deleted maximum id again. Many values come in pairs of an id column and a
        // TEXT column (tipo_boquilla_id and tipo_boquilla, for example), so a row can be read
        // without the catalog tables.
        declarations.put(tables[1]," CREATE TABLE IF NOT EXISTS bitacora_vuelo" +
                "(id  INTEGER  PRIMARY KEY AUTOINCREMENT " +
                ",fecha  DATETIME " +
                ",orden_id  INTEGER " +
                ",orden_princ  INTEGER " +
                ",pista  TEXT " +
                ",insp_de_pista  TEXT " +
                ",matricula_avioneta  TEXT " +
                ",piloto_id  INTEGER " +
                ",nombre_piloto  TEXT " +
                ",apellidop_piloto  TEXT " +
                ",apellidom_piloto  TEXT " +
                ",tipo_avion_id  INTEGER " +
                ",tipo_avion  TEXT " +
                ",equiponav_id  INTEGER " +
                ",equiponavegacion  TEXT " +
                ",archivo_campos_id  INTEGER " +
                ",archivo_campos  TEXT " +
                ",deposito_id  INTEGER " +
                ",deposito_insect  TEXT " +
                ",tipo_boquilla_id  INTEGER " +
                ",tipo_boquilla  TEXT " +
                ",aguilones_id  INTEGER " +
                ",booms_aguilones  TEXT " +
                ",filtro_boquilla_id  INTEGER " +
                ",filtro_boquillas  TEXT " +
                ",estado_boquillas_id  INTEGER " +
                ",estado_boquillas  TEXT " +
                ",estado_filtro_boquilla_id  INTEGER " +
                ",estado_filtro_boquilla  TEXT " +
                ",fugas_id  INTEGER " +
                ",fugas  TEXT " +
                ",trabaja_bomba_id  INTEGER " +
                ",trabaja_bomba  TEXT " +
                ",no_predios  INTEGER " +
                ",volumen_inicial_producto  REAL " +
                ",volumen_muerto  REAL " +
                ",recarga  REAL " +
                ",hora_inicio_aplicaciones  TEXT " +
                ",hora_primer_aterrizaje  TEXT " +
                ",hora_reinicio  TEXT " +
                ",hora_segundo_aterrizaje  TEXT " +
                ",hora_final_aplicaciones  TEXT " +
                ",volumen_final_producto  REAL " +
                ",volumen_muerto_final  REAL " +
                ",archivo_entregado_id  INTEGER " +
                ",archivo_entregado TEXT " +
                ",eficiencia_aplicacion  REAL " +
                ",latitud  REAL " +
                ",longitud  REAL " +
                ",acc  REAL " +
                ",fecha_hora_sat  DATETIME " +
                ",fecha_cel  DATETIME " +
                ",id_bd_cel  INTEGER " +
                ",imei  TEXT " +
                ",nombre_captura  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        // The catalog tables from here through catTiposAviones share one shape: id, name, status
        // and the timestamps. catEmpresas differs, with RFC, estado_id and municipio_id and no
        // name, and catQuimicos adds nombre_comercial.
        declarations.put(tables[2]," CREATE TABLE IF NOT EXISTS catAguilones" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[3]," CREATE TABLE IF NOT EXISTS catArchivoCampos" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[4]," CREATE TABLE IF NOT EXISTS catDepositos" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[5]," CREATE TABLE IF NOT EXISTS catEmpresas" +
                "(id  INTEGER  PRIMARY KEY " +
                ",RFC  TEXT " +
                ",estado_id  INTEGER " +
                ",municipio_id  INTEGER " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[6]," CREATE TABLE IF NOT EXISTS catEquiposNav" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[7]," CREATE TABLE IF NOT EXISTS catEstadoBoquillas" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[8]," CREATE TABLE IF NOT EXISTS catEstadoFiltrosBoquilla" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[9]," CREATE TABLE IF NOT EXISTS catEstados" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[10]," CREATE TABLE IF NOT EXISTS catFiltrosBoquillas" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[11]," CREATE TABLE IF NOT EXISTS catGenericos" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[12]," CREATE TABLE IF NOT EXISTS catQuimicos" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",nombre_comercial  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[13]," CREATE TABLE IF NOT EXISTS catTipoBoquillas" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[14]," CREATE TABLE IF NOT EXISTS catTiposAviones" +
                "(id  INTEGER  PRIMARY KEY " +
                ",name  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        // Keeps both ids (piloto_id, avion_id) and copied names (piloto_name, piloto_paterno,
        // piloto_materno, avion_name). fecha_aplicacion is declared TEXT while fecha_elaboracion
        // is DATETIME. SQLite enforces neither declared type, so the stored format is whatever the
        // writer sends.
        declarations.put(tables[15]," CREATE TABLE IF NOT EXISTS ordenes" +
                "(id  INTEGER  PRIMARY KEY " +
                ",folio  TEXT " +
                ",ano  INTEGER " +
                ",fecha_elaboracion  DATETIME " +
                ",dosis_base  REAL " +
                ",quimico_id  INTEGER " +
                ",empresa_id  INTEGER " +
                ",piloto_id  INTEGER " +
                ",avion_id  INTEGER " +
                ",estado_id  INTEGER " +
                ",fecha_aplicacion  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ",catEstado_id  INTEGER " +
                ",piloto_name  TEXT " +
                ",piloto_paterno  TEXT " +
                ",piloto_materno  TEXT " +
                ",avion_name  TEXT " +
                ",user_id  INTEGER " +
                ")" );

        // Unlike most tables here, it has no status, created or modified columns. Rows point to an
        // order through orden_id, and SQLite does not check that link, since no table in this
        // schema declares a foreign key.
        declarations.put(tables[16]," CREATE TABLE IF NOT EXISTS orden_detalle" +
                "(id  INTEGER  PRIMARY KEY " +
                ",secuencial  INTEGER " +
                ",orden_id  INTEGER " +
                ",ubicacion_id  INTEGER " +
                ",semana_ano  TEXT " +
                ",no_vectores  INTEGER " +
                ",plaga_id  INTEGER " +
                ",dosis_calculada  REAL " +
                ",no_poligono  TEXT " +
                ",productorID  INTEGER " +
                ",localidadID  INTEGER " +
                ",municipioID  INTEGER " +
                ",superficie  REAL " +
                ")" );

        // The comma before status starts the next string, so the longitud/latitud fragment ends
        // without one. Editing these strings must keep exactly one comma between columns, or the
        // statement fails to parse.
        declarations.put(tables[17]," CREATE TABLE IF NOT EXISTS pilotos" +
                "(id  INTEGER PRIMARY KEY " +
                ",CURP  TEXT " +
                ",nombre  TEXT " +
                ",apellido_paterno  TEXT " +
                ",apellido_materno  TEXT " +
                ",telefono  TEXT " +
                ",no_licencia  TEXT " +
                ",fecha_vencimiento  TEXT " +
                ",correo  TEXT " +
                ",longitud REAL, latitud REAL" +
                ", status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[18]," CREATE TABLE IF NOT EXISTS rel_campo_poligono" +
                "(id  INTEGER  PRIMARY KEY " +
                ",campo_id  INTEGER " +
                ",poligono_id  INTEGER " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[19]," CREATE TABLE IF NOT EXISTS rel_empresa_avion" +
                "(id  INTEGER  PRIMARY KEY " +
                ",empresa_id  INTEGER " +
                ",avion_id  INTEGER " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[20]," CREATE TABLE IF NOT EXISTS rel_empresa_datos" +
                "(id  INTEGER  PRIMARY KEY " +
                ",empresa_id  INTEGER " +
                ",nombre  TEXT " +
                ",direccion  TEXT " +
                ",telefono  TEXT " +
                ",razon_social  TEXT " +
                ",representante_legal  TEXT " +
                ",correo  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[21]," CREATE TABLE IF NOT EXISTS rel_empresa_piloto" +
                "(id  INTEGER  PRIMARY KEY " +
                ",empresa_id  INTEGER " +
                ",piloto_id  INTEGER " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[22]," CREATE TABLE IF NOT EXISTS rel_empresa_usuario" +
                "(id  INTEGER  PRIMARY KEY " +
                ",empresa_id  INTEGER " +
                ",estado_id  INTEGER " +
                ",user_id  INTEGER " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        declarations.put(tables[23]," CREATE TABLE IF NOT EXISTS rel_orden_archivos" +
                "(id  INTEGER  PRIMARY KEY " +
                ",orden_id  INTEGER " +
                ",nombre_archivo  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP " +
                ")" );

        // Same columns as pilotos minus CURP, plus piloto_id, with longitud and latitud placed
        // after modified. The different order matters only to code that reads by position or
        // inserts without column names.
        declarations.put(tables[24]," CREATE TABLE IF NOT EXISTS rel_pilotos_datos" +
                "(id  INTEGER  PRIMARY KEY " +
                ",piloto_id  INTEGER " +
                ",nombre  TEXT " +
                ",apellido_paterno  TEXT " +
                ",apellido_materno  TEXT " +
                ",telefono  TEXT " +
                ",no_licencia  TEXT " +
                ",fecha_vencimiento  TEXT " +
                ",correo  TEXT " +
                ",status  INTEGER " +
                ",created  DATETIME " +
                ",modified  TIMESTAMP DEFAULT CURRENT_TIMESTAMP " +
                ",longitud REAL, latitud REAL " +
                ")" );

        // The only table where status has a default: an insert that leaves it out stores 1. It has
        // no created or modified columns.
        declarations.put(tables[25]," CREATE TABLE IF NOT EXISTS responsables_local" +
                "(id  INTEGER PRIMARY KEY AUTOINCREMENT" +
                ",name TEXT " +
                ",status INT DEFAULT 1" +
                ")" );

        // It has no created or modified columns. Rows point to bitacora_vuelo through bitacora_id,
        // unchecked as elsewhere in this schema.
        declarations.put(tables[26]," CREATE TABLE IF NOT EXISTS rel_aterrizaje_bitacora" +
                "(id  INTEGER  PRIMARY KEY " +
                ",bitacora_id  INTEGER " +
                ",secuencial  INTEGER " +
                ",hora_aterrizaje  DATETIME " +
                ",hora_despegue  DATETIME " +
                ",recarga  REAL, status  int " +
                ")" );

        // The caller gets the field itself, so changes it makes to the map are visible through
        // declarations until the next call replaces it.
        return declarations;
    }

    /**
     * Returns the array itself, not a copy, so writing into it changes the keys that the next
     * getDeclarations call uses.
     */
    public String[] getTables() { return tables; }
}
