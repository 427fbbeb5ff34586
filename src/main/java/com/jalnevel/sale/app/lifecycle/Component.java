package com.jalnevel.sale.app.lifecycle;

/**
 * A part that lives as long as a screen. The screen's ComponentManager forwards its lifecycle
 * calls to it; exit comes when the screen is destroyed.
 */
public interface Component {

    void stop();

    void resume();

    void pause();

    void destroy();

    void exit();
}
