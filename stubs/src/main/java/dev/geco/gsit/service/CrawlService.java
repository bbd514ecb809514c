// Stand-in of the GSit plugin's API for running the plugin without GSit; not the real GSit.
package dev.geco.gsit.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import dev.geco.gsit.model.Crawl;
import dev.geco.gsit.model.StopReason;

import org.bukkit.entity.Player;

/** Who crawls. */
public class CrawlService {
    private final Map<UUID, Crawl> crawls = new LinkedHashMap<>();

    public boolean isAvailable() { return true; }
    public boolean isPlayerCrawling(Player player) { return crawls.containsKey(player.getUniqueId()); }
    public Crawl getCrawlByPlayer(Player player) { return crawls.get(player.getUniqueId()); }

    public Crawl startCrawl(Player player) {
        Crawl crawl = new Crawl(player);
        crawls.put(player.getUniqueId(), crawl);
        player.setSwimming(true);
        return crawl;
    }

    public boolean stopCrawl(Crawl crawl, StopReason reason) {
        if (crawl == null || crawls.remove(crawl.player().getUniqueId()) == null) return false;
        crawl.player().setSwimming(false);
        return true;
    }

    public void removeAllCrawls() {
        for (Crawl crawl : new ArrayList<>(crawls.values())) stopCrawl(crawl, StopReason.PLUGIN);
    }
}
