package app.services;

import c2.DefaultProvider;
import c2.DefaultServiceFactory;
import q1.ServiceProvider;

public abstract class ServiceRegistry {

    public static final ServiceProvider defaultRegistry = DefaultProvider.INSTANCE;
    public static final ServiceProvider fallbackRegistry = defaultRegistry;
    public static final ServiceFactory serviceFactory = new DefaultServiceFactory();
}
