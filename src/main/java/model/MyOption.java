/*
 * Serializable holder of an option id, boxed so it stays null when absent.
 */
package model;

import java.io.Serializable;

public class MyOption implements Serializable
{
    private Long id;

    public Long getId() {
        return id;
    }
}
