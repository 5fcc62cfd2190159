/*
 * Serializable model of a betting market: its id, closing time, list of options, a category label,
 * and per-user state such as the selected option and remaining bets. Two getters derive values
 * lazily from the option list and cache them in fields.
 */
package model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Market implements Serializable{

    long id;
    Date bet_limit_time;
    List<Market_options> market_options;
    String category;

    /**
     * Set by callers to record a choice; nothing in this class checks that it belongs to
     * market_options.
     */
    private Market_options optionSelected;
    private int totalBets = 0;
    /**
     * Plain stored value with no link to the bet counts of the options.
     */
    private int my_remaining_bets;

    public Market() {
    }

    public List<Market_options> getMarkerOptions() {
        return market_options;
    }

    public void setMarkerOptions(List<Market_options> markerOptions) {
        this.market_options = markerOptions;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getBet_limit_time() {
        return bet_limit_time;
    }

    public void setBet_limit_time(Date bet_limit_time) {
        this.bet_limit_time = bet_limit_time;
    }

    public String getCategory() {
        // A non-null category, whether set or derived earlier, is returned unchanged.
        if(category == null){
            // A label is built only when there are at least two options. With none or one, the
            // result stays null, and the check runs again on the next call.
            if(market_options != null && market_options.size()>1) {
                // Joins the first and last option names, e.g. options "Home", "Draw", "Away" give
                // "Home - Away". The label is cached, so later changes to the options do not
                // update it.
                category = market_options.get(0).getName() + " - " + market_options.get(market_options.size() - 1).getName();
            }
        }
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Market_options getOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(Market_options optionSelected) {
        this.optionSelected = optionSelected;
    }

    public int getTotalBetsCount() {
        // Zero marks the total as not yet computed. If every option reports zero bets, the loop
        // runs again on each call. A non-zero total is cached and does not follow later changes to
        // the options.
        if(totalBets == 0 && market_options != null) {
            for (Market_options option : market_options) {
                totalBets += option.getBets_count();
            }
        }
        return totalBets;
    }

    public int getMy_remaining_bets() {
        return my_remaining_bets;
    }

    public void setMy_remaining_bets(int my_remaining_bets) {
        this.my_remaining_bets = my_remaining_bets;
    }
}
