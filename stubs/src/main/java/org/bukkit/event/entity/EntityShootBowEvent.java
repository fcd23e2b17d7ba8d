// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityShootBowEvent extends Event {

    private final LivingEntity entity;

    public EntityShootBowEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
