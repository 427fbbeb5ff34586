package com.jalnevel.sale.app.lifecycle;

/**
 * A screen that forwards its lifecycle to the components registered with it.
 */
public interface LifecycleOwner {

    void register(Component component);
}
