/*
 * A pending play with its type, coins, and slots for an event Bet, a BetPorra and a BetQuiniela.
 */
package model;

import java.util.Date;

public class JugadaPendiente
{
    /**
     * id and createdDate have setters but no getters.
     */
    private String id;
    /**
     * Nothing here ties the type to which of the three bet fields is set, so readers must
     * null-check each.
     */
    private String type;
    private Date createdDate;
    private int coins;
    private Bet event;
    private BetPorra porra;
    private BetQuiniela quiniela;

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public Bet getEvent() {
        return event;
    }

    public void setEvent(Bet event) {
        this.event = event;
    }

    public BetPorra getPorra() {
        return porra;
    }

    public void setPorra(BetPorra porra) {
        this.porra = porra;
    }

    public BetQuiniela getQuiniela() {
        return quiniela;
    }

    public void setQuiniela(BetQuiniela quiniela) {
        this.quiniela = quiniela;
    }
}
