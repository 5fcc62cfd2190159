/*
 * Serializable competition record: id, name and flag image URL.
 */
package model;

import java.io.Serializable;

public class Competicion implements Serializable
{
    /**
     * A boxed Integer, so an id never set stays null rather than 0.
     */
    private Integer id;
    private String name;
    private String flag_url;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlag_url() {
        return flag_url;
    }

    public void setFlag_url(String flag_url) {
        this.flag_url = flag_url;
    }
}
