// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.event.entity;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.inventory.MerchantRecipe;

public class VillagerAcquireTradeEvent extends EntityEvent {
    private MerchantRecipe recipe;

    public VillagerAcquireTradeEvent(AbstractVillager villager, MerchantRecipe recipe) {
        super(villager);
        this.recipe = recipe;
    }

    @Override
    public AbstractVillager getEntity() {
        return (AbstractVillager) entity;
    }

    public MerchantRecipe getRecipe() {
        return recipe;
    }

    public void setRecipe(MerchantRecipe recipe) {
        this.recipe = recipe;
    }
}
