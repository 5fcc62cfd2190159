/*
 * Serializable pair of scores for team 1 and team 2, each 0 until set.
 */
package model;

import java.io.Serializable;

public class DrawResult implements Serializable
{
    private int team1;
    private int team2;

    public int getTeam1() {
        return team1;
    }

    public void setTeam1(int team1) {
        this.team1 = team1;
    }

    public int getTeam2() {
        return team2;
    }

    public void setTeam2(int team2) {
        this.team2 = team2;
    }
}
