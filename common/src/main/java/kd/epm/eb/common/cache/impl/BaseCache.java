/*
 * Dataset and Member inherit these plain accessors; nothing is validated or derived.
 */
package kd.epm.eb.common.cache.impl;

/**
 * What every cached object has: id, number and name.
 */
public class BaseCache {

    /**
     * Starts at 0, not null, so an object never given an id reads as 0.
     */
    private Long id = 0L;
    private String number;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
