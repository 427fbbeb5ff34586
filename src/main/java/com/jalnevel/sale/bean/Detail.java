/*
 * Holds only a nullable boxed Long id, so an unset id stays null rather than 0.
 */
package com.jalnevel.sale.bean;

/**
 * Line of a stored bill.
 */
public class Detail {

    private Long id;

    public Detail() {
    }

    public Detail(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
