package com.jalnevel.sale.event;

/**
 * Base of the screens' event listeners. A screen registers one with EventBusHelper.register, and
 * the @Subscribe methods of the subclass receive what the tasks post.
 */
public class EventSubscriber {
}
