/*
 * Checks two rules of ParseHelper under Robolectric: bets sharing an option and event come back
 * merged into one bet with points and benefits summed, and parsed users come back with the highest
 * total points first.
 */
package utils;

import static org.junit.Assert.*;

import java.util.ArrayList;

import model.Bet;
import model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseHelperTest {

    @Test
    public void userBetsOnTheSameOptionAreMerged() {
        // Both bets are on option 71 of event 7, so the merged bet should hold 200 + 100 = 300
        // points and 300 + 150 = 450 benefits.
        ArrayList<Bet> bets = ParseHelper.parseUserBets("["
                + "{\"id\":1,\"points\":200,\"benefits\":300,\"state\":\"pendiente\",\"icon_url\":\"i\",\"odds\":1.5,\"option\":{\"id\":71,\"name\":\"1\",\"odds\":1.5},\"event\":{\"id\":7,\"name\":\"A - B\",\"date\":\"2030-05-01T18:00:00Z\"}},"
                + "{\"id\":2,\"points\":100,\"benefits\":150,\"state\":\"pendiente\",\"icon_url\":\"i\",\"odds\":1.5,\"option\":{\"id\":71,\"name\":\"1\",\"odds\":1.5},\"event\":{\"id\":7,\"name\":\"A - B\",\"date\":\"2030-05-01T18:00:00Z\"}}]");
        assertEquals(1, bets.size());
        assertEquals(Long.valueOf(300), bets.get(0).getPoints());
        assertEquals(Long.valueOf(450), bets.get(0).getBenefits());
        assertEquals("A - B", bets.get(0).getEvento().getName());
    }

    @Test
    public void theRankingIsSortedByTotalPoints() {
        // The lower score is listed first, so keeping input order would fail.
        ArrayList<User> ranking = ParseHelper.parseUsers("[{\"id\":1,\"username\":\"low\",\"total_points\":10},{\"id\":2,\"username\":\"high\",\"total_points\":99}]");
        assertEquals("high", ranking.get(0).getUsername());
    }
}
