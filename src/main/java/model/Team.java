/*
 * Serializable team with id, name, Sport and follower count. Only the events list can be set after
 * creation.
 */
package model;

import java.io.Serializable;
import java.util.List;

public class Team implements Serializable
{
    private int id;
    private String name;
    private Sport sport;
    private int follow_teams_count;
    /**
     * Null until setEvents runs. The given list itself is stored, so later changes to it show
     * here.
     */
    private List<Event> events;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Sport getSport() {
        return sport;
    }

    public int getFollow_teams_count() {
        return follow_teams_count;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }
}
