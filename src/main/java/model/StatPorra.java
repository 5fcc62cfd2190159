/*
 * Holds one result's bet count and turns it into a whole-number percentage of a total passed in by
 * the caller.
 */
package model;

public class StatPorra
{
    private String result;
    private int bets_count;
    private int pct;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getBetCount() {
        return bets_count;
    }

    public void setBetCount(int betCount) {
        this.bets_count = betCount;
    }

    public String getPct(int totalMarketCount)
    {
        // A zero or negative total gives "0%" instead of dividing by zero.
        if(totalMarketCount > 0)
        {
            // Integer division truncates, so 1 bet out of 3 gives 100 / 3 = 33, shown as "33%";
            // the value is also stored in the pct field on every call.
            this.pct = (this.bets_count * 100) / totalMarketCount;
        }
        else
        {
            pct = 0;
        }
        return pct + "%";
    }


}
