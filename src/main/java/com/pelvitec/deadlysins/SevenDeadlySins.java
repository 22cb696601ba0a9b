/*
 * Starts the plugin: onEnable records the static instance, builds the advancement, party, raid and
 * witch managers, registers the event listeners, adds the recipes and binds the four commands to
 * executors. Managers are built first because listeners and menus take them: WitchSlayerListener
 * and SinsFactorGUI receive the advancement manager, and the party listener is the PartyMenu that
 * PartyManager built. The getters hand these managers to other code and return null until onEnable
 * has run.
 */
package com.pelvitec.deadlysins;

import com.pelvitec.deadlysins.features.AcquisitionListener;
import com.pelvitec.deadlysins.features.MenuManager;
import com.pelvitec.deadlysins.features.PrideListener;
import com.pelvitec.deadlysins.features.SinResonanceListener;
import com.pelvitec.deadlysins.features.SinfulWitchManager;
import com.pelvitec.deadlysins.features.SinsFactorGUI;
import com.pelvitec.deadlysins.features.WitchSlayerListener;
import com.pelvitec.deadlysins.features.WrathListener;
import com.pelvitec.deadlysins.features.party.PartyManager;
import com.pelvitec.deadlysins.features.raids.RaidManager;
import com.pelvitec.deadlysins.features.raids.RaidsMenu;
import com.pelvitec.deadlysins.logic.AdvancementManager;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class SevenDeadlySins extends JavaPlugin {

    /**
     * Set first in onEnable; AnimeAnimationEngine reads it once when it is first used.
     */
    private static SevenDeadlySins instance;

    /**
     * All four are created once in onEnable and stay null before it runs.
     */
    private AdvancementManager advancementManager;
    private PartyManager partyManager;
    private RaidManager raidManager;
    private SinfulWitchManager sinfulWitchManager;

    public static SevenDeadlySins getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Assigned before any manager or listener is constructed, so a constructor that reads
        // getInstance gets this plugin rather than null.
        instance = this;

        advancementManager = new AdvancementManager(this);
        partyManager = new PartyManager(this);
        raidManager = new RaidManager(this);
        sinfulWitchManager = new SinfulWitchManager(this);

        // Each listener is registered once; a second registration would run its handlers twice.
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new AcquisitionListener(this), this);
        pm.registerEvents(new WrathListener(this), this);
        pm.registerEvents(new PrideListener(this), this);
        pm.registerEvents(new SinResonanceListener(this), this);
        pm.registerEvents(new WitchSlayerListener(this, advancementManager), this);
        pm.registerEvents(sinfulWitchManager, this);
        MenuManager menuManager = new MenuManager(this);
        pm.registerEvents(menuManager, this);
        // This is the menu PartyManager created in its own constructor and handed itself, so
        // /party and the menu work on one set of parties.
        pm.registerEvents(partyManager.getMenu(), this);
        // One object serves both as a listener and as the /sinsfactor executor below.
        SinsFactorGUI sinsFactorGUI = new SinsFactorGUI(this, advancementManager);
        pm.registerEvents(sinsFactorGUI, this);
        // RaidsMenu registers itself in its constructor.
        RaidsMenu raidsMenu = new RaidsMenu(this);

        AcquisitionListener.registerRecipes(this);

        // Each command name must be declared in plugin.yml: getCommand returns null for an
        // undeclared name, setExecutor would then throw, and the rest of onEnable would not run.
        getCommand("party").setExecutor(partyManager);
        // Both inline executors return true even when they refuse the console, so Bukkit never
        // prints the plugin.yml usage text.
        getCommand("raids").setExecutor((sender, command, label, args) -> {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can open the raids menu.");
                return true;
            }
            raidsMenu.open(player);
            return true;
        });
        getCommand("sinsfactor").setExecutor(sinsFactorGUI);
        // plugin.yml limits this command to sevensins.admin.
        getCommand("sinsenchants").setExecutor((sender, command, label, args) -> {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can open the enchant menu.");
                return true;
            }
            menuManager.openMenu(player, 1);
            return true;
        });
    }

    public AdvancementManager getAdvancementManager() {
        return advancementManager;
    }

    public PartyManager getPartyManager() {
        return partyManager;
    }

    public RaidManager getRaidManager() {
        return raidManager;
    }

    public SinfulWitchManager getSinfulWitchManager() {
        return sinfulWitchManager;
    }
}
