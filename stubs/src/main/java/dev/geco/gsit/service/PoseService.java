// Stand-in of the GSit plugin's API for running the plugin without GSit; not the real GSit.
package dev.geco.gsit.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import dev.geco.gsit.model.PlayerPose;
import dev.geco.gsit.model.StopReason;

import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;

/** Who lies down or spins. */
public class PoseService {
    private final Map<UUID, PlayerPose> poses = new LinkedHashMap<>();

    public boolean isAvailable() { return true; }
    public boolean isPlayerPosing(Player player) { return poses.containsKey(player.getUniqueId()); }
    public PlayerPose getPoseByPlayer(Player player) { return poses.get(player.getUniqueId()); }

    public PlayerPose createPose(Player player, PlayerPose.Kind kind) {
        PlayerPose pose = new PlayerPose(player, kind);
        poses.put(player.getUniqueId(), pose);
        player.setPose(kind == PlayerPose.Kind.LAY ? Pose.SLEEPING : Pose.SPIN_ATTACK, true);
        return pose;
    }

    public boolean removePose(PlayerPose pose, StopReason reason) {
        if (pose == null || poses.remove(pose.player().getUniqueId()) == null) return false;
        pose.player().setPose(Pose.STANDING, false);
        return true;
    }

    public void removeAllPoses() {
        for (PlayerPose pose : new ArrayList<>(poses.values())) removePose(pose, StopReason.PLUGIN);
    }
}
