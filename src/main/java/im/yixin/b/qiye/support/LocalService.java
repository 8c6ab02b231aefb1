/*
 * Keeps a process-wide registry mapping each requested class to a single instance, built lazily by
 * reflection on first request and returned from the cache on every later call for that class.
 */
package im.yixin.b.qiye.support;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's in-process services: one instance of each service class, made on first request.
 */
public class LocalService {
    /**
     * Only touched inside the synchronized getService, which serializes lookup and creation so two
     * threads never build two instances of one class.
     */
    private static final Map<Class<?>, Object> services = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                // Needs an accessible no-argument constructor; any failure, including an exception
                // the constructor throws, becomes an IllegalStateException and nothing is cached,
                // so the next call tries again.
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("can not create service " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }
}
