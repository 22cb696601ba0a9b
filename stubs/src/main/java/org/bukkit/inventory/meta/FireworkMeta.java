// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.FireworkEffect;

/** Meta of a firework rocket: its explosion effects and flight power. */
public class FireworkMeta extends ItemMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public FireworkMeta() {
    }

    public void addEffect(FireworkEffect effect) {
        effects.add(Objects.requireNonNull(effect, "effect"));
    }

    /** Flight duration in half-seconds; must lie in 0..255. */
    public void setPower(int power) {
        if (power < 0 || power > 255) {
            throw new IllegalArgumentException("Power must be between 0 and 255: " + power);
        }
        this.power = power;
    }

    @Override
    public boolean isBlank() {
        return super.isBlank() && effects.isEmpty() && power == 0;
    }

    @Override
    public FireworkMeta clone() {
        FireworkMeta copy = (FireworkMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && effects.equals(((FireworkMeta) o).effects) && power == ((FireworkMeta) o).power;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * super.hashCode() + effects.hashCode()) + power;
    }

    @Override
    public String toString() {
        return super.toString() + "[power=" + power + ", effects=" + effects + "]";
    }
}
