// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.entity.Player;

/** A boss bar shown at the top of the screen of the players added to it. */
public class BossBar {
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;
    private final List<Player> players = new ArrayList<>();

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = Objects.requireNonNull(color, "color");
        this.style = Objects.requireNonNull(style, "style");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BarColor getColor() {
        return color;
    }

    public void setColor(BarColor color) {
        this.color = Objects.requireNonNull(color, "color");
    }

    /** Throws IllegalArgumentException outside 0.0 to 1.0. */
    public void setProgress(double progress) {
        if (!(progress >= 0.0 && progress <= 1.0)) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0: " + progress);
        }
        this.progress = progress;
    }

    public void addPlayer(Player player) {
        Objects.requireNonNull(player, "player");
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    public void removeAll() {
        players.clear();
    }

    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    /**
     * Only the flag changes here and every added player stays listed, whereas on Paper a hidden
     * bar is taken off those players' screens until it is made visible again.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "BossBar{title=" + title + ", color=" + color + ", style=" + style + ", progress=" + progress
                + ", visible=" + visible + ", players=" + players.size() + "}";
    }
}
