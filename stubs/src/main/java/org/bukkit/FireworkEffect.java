// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** One firework explosion: shape, colours, fade colours, trail and flicker. */
public final class FireworkEffect {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final boolean flicker;
    private final boolean trail;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final Type type;

    private FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        this.flicker = flicker;
        this.trail = trail;
        this.colors = List.copyOf(colors);
        this.fadeColors = List.copyOf(fadeColors);
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FireworkEffect other && other.flicker == flicker && other.trail == trail
                && other.type == type && other.colors.equals(colors) && other.fadeColors.equals(fadeColors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(flicker, trail, type, colors, fadeColors);
    }

    @Override
    public String toString() {
        return "FireworkEffect{type=" + type + ", colors=" + colors + ", fadeColors=" + fadeColors
                + ", flicker=" + flicker + ", trail=" + trail + "}";
    }

    public static final class Builder {
        /**
         * No builder method here sets flicker, so every effect built has it false, while Bukkit's
         * builder has flicker and withFlicker.
         */
        private boolean flicker;
        private boolean trail;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        Builder() {
        }

        public Builder with(Type type) {
            this.type = Objects.requireNonNull(type, "type");
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public Builder withColor(Color... colors) {
            for (Color c : colors) {
                this.colors.add(Objects.requireNonNull(c, "color"));
            }
            return this;
        }

        public Builder withFade(Color... colors) {
            for (Color c : colors) {
                this.fadeColors.add(Objects.requireNonNull(c, "fade color"));
            }
            return this;
        }

        /** Throws IllegalStateException when no colour was given, as a firework needs one. */
        public FireworkEffect build() {
            if (colors.isEmpty()) {
                throw new IllegalStateException("A firework effect needs at least one colour");
            }
            return new FireworkEffect(flicker, trail, colors, fadeColors, type);
        }
    }
}
