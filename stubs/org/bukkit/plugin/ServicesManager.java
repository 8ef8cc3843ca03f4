// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/** Services that plugins provide to each other, one provider a service. */
public class ServicesManager {

    private final Map<Class<?>, Object> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.put(service, provider);
    }

    /** The registered provider, or null. */
    public <T> T load(Class<T> service) {
        return service.cast(providers.get(service));
    }
}
