// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.entity;

public class LivingEntity {

    private final EntityType type;
    private Player killer;

    public LivingEntity(EntityType type) {
        this.type = type;
    }

    public EntityType getType() { return type; }

    /** The player credited with this entity's death, or null. */
    public Player getKiller() { return killer; }

    public void setKiller(Player killer) { this.killer = killer; }
}
