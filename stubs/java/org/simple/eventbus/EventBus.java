// Stand-in for AndroidEventBus's EventBus (org.simple:androideventbus), which no registry serves:
// an in-process bus that calls the @Subscriber methods whose tag and parameter type match an
// event, on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private final List<Target> targets = new CopyOnWriteArrayList<>();
    private final List<Sticky> stickies = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Finds the annotated methods of the subscriber and its superclasses, then hands it the sticky events that match. */
    public synchronized void register(Object subscriber) {
        for (Target t : targets) {
            if (t.subscriber == subscriber) {
                return;
            }
        }
        List<Target> found = new ArrayList<>();
        Set<String> overridden = new HashSet<>();
        for (Class<?> c = subscriber.getClass(); c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s == null || m.getParameterTypes().length > 1) {
                    continue;
                }
                // A subclass override is called through virtual dispatch: register it once.
                String signature = m.getName() + java.util.Arrays.toString(m.getParameterTypes());
                if (!Modifier.isPrivate(m.getModifiers()) && !overridden.add(signature)) {
                    continue;
                }
                m.setAccessible(true);
                found.add(new Target(subscriber, m, s.tag()));
            }
        }
        targets.addAll(found);
        for (Sticky sticky : stickies) {
            for (Target t : found) {
                if (t.accepts(sticky.event, sticky.tag)) {
                    deliver(t, sticky.event);
                }
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (Target t : targets) {
            if (t.subscriber == subscriber) {
                targets.remove(t);
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        for (Target t : targets) {
            if (t.accepts(event, tag)) {
                deliver(t, event);
            }
        }
    }

    /** Keeps the event (the latest one per tag and type) for subscribers that register later, and posts it. */
    public void postSticky(Object event, String tag) {
        for (Sticky sticky : stickies) {
            if (sticky.tag.equals(tag) && sticky.event.getClass() == event.getClass()) {
                stickies.remove(sticky);
            }
        }
        stickies.add(new Sticky(event, tag));
        post(event, tag);
    }

    private void deliver(final Target t, final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invoke(t, event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    invoke(t, event);
                }
            });
        }
    }

    private void invoke(Target t, Object event) {
        // A subscriber unregistered after the post gets nothing.
        if (!targets.contains(t)) {
            return;
        }
        try {
            if (t.type == null) {
                t.method.invoke(t.subscriber);
            } else {
                t.method.invoke(t.subscriber, event);
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static final class Target {
        final Object subscriber;
        final Method method;
        final String tag;
        /** The boxed parameter type, or null for a method without a parameter (called for any event of its tag). */
        final Class<?> type;

        Target(Object subscriber, Method method, String tag) {
            this.subscriber = subscriber;
            this.method = method;
            this.tag = tag;
            Class<?>[] params = method.getParameterTypes();
            this.type = params.length == 0 ? null : box(params[0]);
        }

        boolean accepts(Object event, String eventTag) {
            return tag.equals(eventTag) && (type == null || type.isInstance(event));
        }

        private static Class<?> box(Class<?> c) {
            if (!c.isPrimitive()) return c;
            if (c == int.class) return Integer.class;
            if (c == boolean.class) return Boolean.class;
            if (c == long.class) return Long.class;
            if (c == float.class) return Float.class;
            if (c == double.class) return Double.class;
            if (c == short.class) return Short.class;
            if (c == byte.class) return Byte.class;
            return Character.class;
        }
    }

    private static final class Sticky {
        final Object event;
        final String tag;

        Sticky(Object event, String tag) {
            this.event = event;
            this.tag = tag;
        }
    }
}
