/*
 * Holds one punishment as an immutable record and converts it to and from the flat map stored
 * under each player's list in punishments.yml.
 */
package cz.evnobex.cptplugin.punishment;

import java.util.HashMap;
import java.util.Map;

public record PunishRecord(
        String uuidStr,
        String playerName,
        PunishType type,
        String reason,
        String issuedBy,
        long issuedAt,
        long expiresAt     // -1 = permanentní
) {
    /**
     * A negative expiresAt means permanent. Otherwise the record is active only strictly before
     * expiry, so at now == expiresAt it has already lapsed.
     */
    public boolean isActive(long now) {
        return expiresAt < 0 || now < expiresAt;
    }

    /**
     * Keys must match those read in fromMap, and the type is stored by its enum name.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("uuid", uuidStr);
        map.put("player", playerName);
        map.put("type", type.name());
        map.put("reason", reason);
        map.put("issued_by", issuedBy);
        map.put("issued_at", issuedAt);
        map.put("expires_at", expiresAt);
        return map;
    }

    /**
     * Missing keys fall back to defaults: type BAN, expiry -1 (permanent), issue time 0. Times are
     * read through Number because YAML may load small values as Integer. A wrong value type or
     * unknown type name throws, and load catches it.
     */
    @SuppressWarnings("unchecked")
    public static PunishRecord fromMap(String uuidStr, Object raw) {
        Map<String, Object> map = (Map<String, Object>) raw;
        String uuid = (String) map.getOrDefault("uuid", uuidStr);
        String player = (String) map.getOrDefault("player", "Unknown");
        PunishType type = PunishType.valueOf((String) map.getOrDefault("type", "BAN"));
        String reason = (String) map.getOrDefault("reason", "—");
        String issuedBy = (String) map.getOrDefault("issued_by", "System");
        long issuedAt = ((Number) map.getOrDefault("issued_at", 0L)).longValue();
        long expiresAt = ((Number) map.getOrDefault("expires_at", -1L)).longValue();
        return new PunishRecord(uuid, player, type, reason, issuedBy, issuedAt, expiresAt);
    }
}
