/*
 * Serializable bet on a quiniela: counts of right and wrong picks, the prize, the Quiniela, and
 * the creation date.
 */
package model;

import java.io.Serializable;
import java.util.Date;

public class BetQuiniela implements Serializable
{
    private int rights;
    private int wrongs;
    /**
     * The prize can be set but has no getter.
     */
    private double prize;
    /**
     * Quiniela must be Serializable too, unless this field is null.
     */
    private Quiniela quiniela;
    private Date createdDate;

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public int getWrongs() {
        return wrongs;
    }

    public void setWrongs(int wrongs) {
        this.wrongs = wrongs;
    }

    public void setPrize(double prize) {
        this.prize = prize;
    }

    public Quiniela getQuiniela() {
        return quiniela;
    }

    public void setQuiniela(Quiniela quiniela) {
        this.quiniela = quiniela;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
