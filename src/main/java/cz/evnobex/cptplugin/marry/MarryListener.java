/*
 * Registers event handlers that give married partners bonuses, and the constructor starts a
 * repeating anniversary-diamond check through MarryManager. A main-hand right-click on one's own
 * partner within a configured radius heals both players and feeds them, with a 10-second cooldown
 * stored in the clicker's persistent data. Kills and block breaks add floor(base * (multiplier -
 * 1)) XP whenever MarryManager returns a multiplier above 1.
 */
package cz.evnobex.cptplugin.marry;

import cz.evnobex.cptplugin.CptPlugin;

import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Listener pro man\u017eelsk\u00e9 bonusy:
 *   - PlayerInteractEntityEvent \u2014 pusa (prav\u00fd klik na man\u017eela)
 *   - EntityDeathEvent            \u2014 bonus XP
 *   - BlockBreakEvent             \u2014 bonus XP na breaku
 *   - Pl\u00e1nova\u010d v\u00fdro\u010dn\u00edch diamant\u016f
 */
public final class MarryListener implements Listener {

  private final CptPlugin  plugin;
  private final MarryManager marryManager;

  public MarryListener(CptPlugin plugin, MarryManager marryManager) {
    this.plugin = plugin;
    this.marryManager = marryManager;
    // Kontrola v\u00fdro\u010dn\u00edch diamant\u016f \u2014 ka\u017ed\u00e9 4 hodiny
    long interval = 20L * 60 * 60 * 4; // 4 hodiny v ticich
    // The first run comes one interval after construction, not at startup.
    Bukkit.getScheduler().runTaskTimer(plugin, marryManager::checkAnniversaryDiamonds, interval, interval);
  }

  // \u2500\u2500\u2500 Pusa \u2500\u2500\u2500

  @EventHandler(priority = EventPriority.NORMAL)
  public void onInteractEntity(PlayerInteractEntityEvent event) {
    // The interact event can fire once for each hand. Keeping only the main hand stops a kiss from
    // applying twice.
    if (event.getHand() != EquipmentSlot.HAND) return;
    if (!(event.getRightClicked() instanceof Player target)) return;

    Player player = event.getPlayer();
    if (player.getUniqueId().equals(target.getUniqueId())) return;

    // Je to partner?
    Optional<MarryManager.MarryData> data = marryManager.getData(player.getUniqueId());
    if (data.isEmpty()) return;
    // Only the partner recorded for the clicking player counts.
    if (!data.get().partnerUuid().equals(target.getUniqueId())) return;

    // Vzdalenost
    double kissRadius = plugin.getConfigManager().getMarry().getDouble("marry.kiss-radius", 3.0);
    // Bukkit's distanceSquared throws for locations in different worlds, so the world check must
    // come first.
    if (!player.getWorld().equals(target.getWorld())) return;
    // Squared values avoid a square root. A radius of 3.0 means a distance squared of up to 9.0 is
    // allowed.
    if (player.getLocation().distanceSquared(target.getLocation()) > kissRadius * kissRadius) return;

    // Anti-spam cooldown (10s)
    long now = System.currentTimeMillis();
    PersistentDataContainer pdc = player.getPersistentDataContainer();
    NamespacedKey key = new NamespacedKey(plugin, "last_kiss");
    Long lastKiss = pdc.get(key, PersistentDataType.LONG);
    // The cooldown is stored in epoch milliseconds and only on the clicker. The target can still
    // kiss back right away.
    if (lastKiss != null && (now - lastKiss) < 10_000) return;
    pdc.set(key, PersistentDataType.LONG, now);

    // Srdce nad hlavami
    spawnHearts(player.getLocation().add(0, 1.5, 0));
    spawnHearts(target.getLocation().add(0, 1.5, 0));

    // U\u017eite\u010dn\u00fd bonus \u2014 trochu zdrav\u00ed a j\u00eddla
    double healAmount = 2.0; // 1 srd\u00ed\u010dko
    // Health is clamped to the maximum, so a nearly full player just reaches full.
    player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + healAmount));
    target.setHealth(Math.min(target.getMaxHealth(), target.getHealth() + healAmount));
    // 20 is the vanilla food cap.
    player.setFoodLevel(Math.min(20, player.getFoodLevel() + 2));
    target.setFoodLevel(Math.min(20, target.getFoodLevel() + 2));

    player.sendMessage(Component.text("\u00a7d[\u2665] \u00a7fPol\u00edbil/a jsi \u00a7e" + target.getName() + "\u00a7f! \ud83d\ude18"));
    target.sendMessage(Component.text("\u00a7d[\u2665] \u00a7f" + player.getName() + " \u00a7ft\u011b pol\u00edbil/a! \ud83d\ude18"));
  }

  private void spawnHearts(Location loc) {
    try {
      // This spawns 8 hearts spread by 0.4 blocks on each axis. Any failure is swallowed, so a
      // kiss still heals even without particles.
      loc.getWorld().spawnParticle(Particle.HEART, loc, 8, 0.4, 0.4, 0.4, 0.05);
    } catch (Exception ignored) {
    }
  }

  // \u2500\u2500\u2500 Bonus XP \u2500\u2500\u2500

  @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
  public void onEntityDeath(EntityDeathEvent event) {
    Player killer = event.getEntity().getKiller();
    // Only kills credited to a player get a bonus.
    if (killer == null) return;

    double mult = marryManager.getXpMultiplier(killer);
    if (mult <= 1.0) return;

    int base = event.getDroppedExp();
    // Base 10 with a multiplier of 1.5 gives a bonus of 5, so 15 XP drops.
    int bonus = (int) Math.floor(base * (mult - 1.0));
    if (bonus > 0) {
      event.setDroppedExp(base + bonus);
      killer.sendActionBar(Component.text("\u00a7d[\u2665 +XP] \u00a7f+" + bonus + " bonus XP (man\u017eelsk\u00fd boost)"));
    }
  }

  @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
  public void onBlockBreak(BlockBreakEvent event) {
    Player player = event.getPlayer();
    double mult = marryManager.getXpMultiplier(player);
    if (mult <= 1.0) return;

    int base = event.getExpToDrop();
    // Blocks that drop no XP are left alone, since the multiplier alone would add nothing.
    if (base <= 0) return;

    // Because of flooring, small drops may gain nothing. Base 3 with a multiplier of 1.2 gives
    // floor(0.6) = 0.
    int bonus = (int) Math.floor(base * (mult - 1.0));
    if (bonus > 0) {
      event.setExpToDrop(base + bonus);
    }
  }

}
