/*
 * Serializable data holder for one highlighted bet: the market option chosen, how many coins were
 * staked on it, and the name and URL of the user who placed it. It only stores and returns values
 * and does no checks.
 */
package model;

import java.io.Serializable;

public class ApuestaDestacada implements Serializable{
    private Market_options optionPlayed;
    /**
     * Stored as a long, so stakes above the int range fit.
     */
    private long coinsPlayed;
    private String userName;
    private String userUrl;

    public String getUserUrl() {
        return userUrl;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    public long getCoinsPlayed() {
        return coinsPlayed;
    }

    public void setCoinsPlayed(long coinsPlayed) {
        this.coinsPlayed = coinsPlayed;
    }

    public Market_options getOptionPlayed() {
        return optionPlayed;
    }

    public void setOptionPlayed(Market_options optionPlayed) {
        this.optionPlayed = optionPlayed;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
