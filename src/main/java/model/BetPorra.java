/*
 * Serializable bet on a porra: the two team scores, when it was created, and the Porra it belongs
 * to.
 */
package model;

import java.io.Serializable;
import java.util.Date;

public class BetPorra implements Serializable
{
    private String id;
    /**
     * Both scores default to 0, which cannot be told apart from a bet of 0.
     */
    private int scoreTeam1;
    private int scoreTeam2;
    private Date createdAt;
    /**
     * Porra must be Serializable too, or serializing a bet with a non-null porra throws
     * NotSerializableException.
     */
    private Porra porra;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getScoreTeam1() {
        return scoreTeam1;
    }

    public void setScoreTeam1(int scoreTeam1) {
        this.scoreTeam1 = scoreTeam1;
    }

    public int getScoreTeam2() {
        return scoreTeam2;
    }

    public void setScoreTeam2(int scoreTeam2) {
        this.scoreTeam2 = scoreTeam2;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Porra getPorra() {
        return porra;
    }

    public void setPorra(Porra porra) {
        this.porra = porra;
    }
}
