package com.bravonor.soulxp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

import standin.StandInServer;

/** Starts SoulXP through the stand-in server in a folder and runs console lines against it. */
final class TestServer {

    final List<String> out = new ArrayList<>();
    final StandInServer standIn;

    TestServer(File folder, boolean hooks) throws Exception {
        standIn = new StandInServer(folder, hooks, out::add);
    }

    /** Runs the lines and returns what they printed, one line of output a line. */
    String run(String... lines) {
        int from = out.size();
        for (String line : lines) standIn.handle(line);
        return String.join("\n", out.subList(from, out.size()));
    }

    Player player(String name) {
        return standIn.getServer().getOfflinePlayer(name);
    }

    long xp(String name) {
        return XpUtils.getRawXp(player(name));
    }
}
