/*
 * Checks what enabling the plugin sets up: getInstance returns the loaded plugin, the managers
 * exist, each listener class is registered exactly once, all four commands have executors,
 * sinsenchants requires the admin permission, and the recipes are present.
 */
package com.pelvitec.deadlysins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class PluginStartTest {

    @Test
    void enablingRegistersEveryListenerOnceTheCommandsAndTheRecipes() {
        Server server = Harness.server();
        SevenDeadlySins plugin = Harness.plugin();
        assertSame(plugin, SevenDeadlySins.getInstance());
        assertNotNull(plugin.getRaidManager());
        assertNotNull(plugin.getSinfulWitchManager());
        assertNotNull(plugin.getAdvancementManager());

        List<Listener> listeners = server.getPluginManager().getListeners();
        Set<String> names = listeners.stream().map(l -> l.getClass().getSimpleName()).collect(Collectors.toSet());
        assertEquals(Set.of("AcquisitionListener", "WrathListener", "PrideListener", "SinResonanceListener",
                "WitchSlayerListener", "SinfulWitchManager", "MenuManager", "PartyMenu", "SinsFactorGUI", "RaidsMenu"), names);
        // A listener registered twice collapses to one name in the set but counts twice in the
        // list, so the sizes would differ.
        assertEquals(names.size(), listeners.size());

        for (String cmd : List.of("party", "raids", "sinsfactor", "sinsenchants")) {
            assertNotNull(plugin.getCommand(cmd).getExecutor(), cmd);
        }
        assertEquals("sevensins.admin", plugin.getCommand("sinsenchants").getPermission());

        assertNotNull(server.getRecipe(new NamespacedKey(plugin, "coven_robe_base")));
        assertNotNull(server.getRecipe(new NamespacedKey(plugin, "random_sin_tome_base")));
        // Only a lower bound, so adding recipes later does not break the test.
        assertTrue(server.getRecipes().size() >= 27);
    }
}
