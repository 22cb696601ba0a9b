// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Finds each listener's @EventHandler methods and runs them in priority order. */
public class PluginManager {
    private record Handler(Listener listener, Method method, Class<?> eventType, EventHandler meta) {
    }

    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Listener> registered = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        registered.add(listener);
        for (Method m : listener.getClass().getMethods()) {
            EventHandler meta = m.getAnnotation(EventHandler.class);
            if (meta == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            handlers.add(new Handler(listener, m, m.getParameterTypes()[0], meta));
        }
        // A stable sort keeps registration order within one priority.
        handlers.sort(Comparator.comparing(h -> h.meta().priority()));
    }

    /** Every registration in order, so a listener registered twice shows twice. */
    public List<Listener> getListeners() {
        return List.copyOf(registered);
    }

    public void callEvent(Event event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.eventType().isInstance(event)) continue;
            if (h.meta().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException re) throw re;
                throw new IllegalStateException("Could not pass " + event.getEventName() + " to " + h.listener(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Server getServer() {
        return server;
    }
}
