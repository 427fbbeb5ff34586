package com.jalnevel.sale.app.lifecycle;

/**
 * A part that lives as long as a screen. The screen's ComponentManager forwards its lifecycle
 * calls to it; exit comes when the screen is destroyed.
 */
public interface Component {

    void start();

    void stop();

    void pause();

    void resume();

    void exit();
}
