/*
 * Serializable value giving read-only access to an image string and an achievement string.
 */
package model;

import java.io.Serializable;

public class Achievement implements Serializable
{
    private String image;
    private String achievement;

    public String getImage() {
        return image;
    }

    public String getAchievement() {
        return achievement;
    }
}
