/*
 * Serializable betting option with name, odds and bet count. A three-state correct flag drives
 * isCorrect and hasFinished. Equality and hashing use only the id.
 */
package model;

import java.io.Serializable;

public class Market_options implements Serializable
{
    private long id;
    private String name;
    private double odds;
    private int bets_count;
    /**
     * Null reads as not finished and incorrect; true or false reads as finished.
     */
    private Boolean correct;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getOdds() {
        return odds;
    }

    public void setOdds(double odds) {
        this.odds = odds;
    }

    public int getBets_count() {
        return bets_count;
    }

    public String getPct(int totalBets)
    {
        if (totalBets > 0)
        {
            // Multiplying before dividing keeps whole percents; integer division truncates, so 1
            // of 3 bets gives 33%.
            return (bets_count * 100) / totalBets + "%";
        }
        return "0%";
    }

    public boolean isCorrect() {
        return Boolean.TRUE.equals(correct);
    }

    /**
     * Always stores a non-null value, so hasFinished becomes true with no way back to null.
     */
    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean hasFinished() {
        return correct != null;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Options with the same id are equal whatever their other fields. hashCode folds the
        // 64-bit id the way Long.hashCode does, keeping the two consistent.
        return obj instanceof Market_options && ((Market_options) obj).getId() == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
