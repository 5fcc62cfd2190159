/*
 * Serializable quiniela pick: market and option ids as strings, and whether it was correct, which
 * is false by default.
 */
package model;

import java.io.Serializable;

public class PickQuiniela implements Serializable
{
    private String marketId;
    private String optionId;
    private boolean correct;

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public boolean getCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
