/*
 * Kinds of punishment a record can carry; lookups filter records by it.
 */
package cz.evnobex.cptplugin.punishment;

public enum PunishType {
    BAN,
    MUTE
}
