package utils;

import static org.junit.Assert.*;

import java.util.ArrayList;

import model.Actividad;
import model.Bet;
import model.Event;
import model.Market_options;
import model.Porra;
import model.Quiniela;
import model.Session;
import model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseHelperTest {

    @Test
    public void eventWithMarketsOptionsAndBadass() {
        Event event = ParseHelper.parseSingleEvent("{\"id\":7,\"name\":\"Real - Barça\",\"date\":\"2030-05-01T18:00:00Z\","
                + "\"sport\":{\"id\":1,\"name\":\"Fútbol\"},\"competition\":{\"id\":3,\"name\":\"Liga\"},\"my_options\":[{\"id\":71}],"
                + "\"markets\":[{\"id\":70,\"my_remaining_bets\":2,\"market_options\":[{\"id\":71,\"name\":\"1\",\"odds\":1.5,\"bets_count\":3},"
                + "{\"id\":72,\"name\":\"2\",\"odds\":2.5,\"bets_count\":1}]}],"
                + "\"badass\":[{\"points\":900,\"option\":[{\"id\":72,\"name\":\"2\"}],\"user\":{\"avatar\":\"a.png\",\"username\":\"ana\"}}],"
                + "\"betting_friends\":[{\"id\":2,\"username\":\"bob\"}],\"betting_users_count\":4}");
        assertEquals(7, event.getId());
        assertEquals("Liga", event.getCompeticion().getName());
        Market_options first = event.getMarkets().get(0).getMarkerOptions().get(0);
        assertEquals(1.5, first.getOdds(), 0);
        assertEquals("75%", first.getPct(event.getMarkets().get(0).getTotalBetsCount()));
        assertEquals(Long.valueOf(71), event.getMy_options().get(0).getId());
        assertEquals(72, event.getDestacados().get(0).getOptionPlayed().getId());
        assertEquals("bob", event.getBetting_friends().get(0).getUsername());
        assertEquals(4, event.getBetting_users_count());
        // an option from another parse is the same option when its id is
        Market_options other = new Market_options();
        other.setId(71);
        assertTrue(event.getMarkets().get(0).getMarkerOptions().contains(other));
    }

    @Test
    public void userBetsOnTheSameOptionAreMerged() {
        ArrayList<Bet> bets = ParseHelper.parseUserBets("["
                + "{\"id\":1,\"points\":200,\"benefits\":300,\"state\":\"pendiente\",\"icon_url\":\"i\",\"odds\":1.5,\"option\":{\"id\":71,\"name\":\"1\",\"odds\":1.5},\"event\":{\"id\":7,\"name\":\"A - B\",\"date\":\"2030-05-01T18:00:00Z\"}},"
                + "{\"id\":2,\"points\":100,\"benefits\":150,\"state\":\"pendiente\",\"icon_url\":\"i\",\"odds\":1.5,\"option\":{\"id\":71,\"name\":\"1\",\"odds\":1.5},\"event\":{\"id\":7,\"name\":\"A - B\",\"date\":\"2030-05-01T18:00:00Z\"}}]");
        assertEquals(1, bets.size());
        assertEquals(Long.valueOf(300), bets.get(0).getPoints());
        assertEquals(Long.valueOf(450), bets.get(0).getBenefits());
        assertEquals("A - B", bets.get(0).getEvento().getName());
    }

    @Test
    public void sessionAndUsers() {
        Session session = ParseHelper.parseSessions("{\"success\":true,\"id\":5,\"auth_token\":\"tok\",\"points\":1200,\"reload_at\":null}");
        assertEquals(5, session.getId());
        assertEquals("tok", session.getAuth_token());
        assertEquals(1200L, session.getPoints());
        ArrayList<User> ranking = ParseHelper.parseUsers("[{\"id\":1,\"username\":\"low\",\"total_points\":10},{\"id\":2,\"username\":\"high\",\"total_points\":99}]");
        assertEquals("high", ranking.get(0).getUsername());
        User user = ParseHelper.parseUser("{\"id\":3,\"username\":\"eva\",\"points\":50,\"daily_bonus\":{}}");
        assertEquals(50L, (long) user.getPoints());
        assertNotNull(user.getDaily_bonus());
    }

    @Test
    public void porraWithInscriptionFriendsAndResult() throws Exception {
        Porra porra = ParseHelper.parsePorra("{\"id\":\"9\",\"name\":\"Madrid - Sevilla\",\"fee\":400,\"prize\":5000,"
                + "\"start_date\":\"2030-05-01T18:00:00Z\",\"finished_at\":\"2030-05-01T20:00:00Z\",\"result\":{\"team1\":2,\"team2\":1},"
                + "\"draw_inscription\":{\"id\":\"90\",\"score_team_1\":2,\"score_team_2\":1},\"available_options\":[0,1,2,3],"
                + "\"friends_inscriptions\":[{\"avatar\":\"a\",\"username\":\"ana\",\"score_team_1\":1,\"score_team_2\":1}],"
                + "\"sport\":{\"id\":1,\"name\":\"Fútbol\",\"mobile_icon_url\":\"s\"},\"stats\":[[\"2-1\",3]],\"has_played\":true}");
        assertEquals(400, porra.getPoints());
        assertNotNull(porra.getStartDate());
        assertNotNull(porra.getFinsishDate());
        assertEquals(2, porra.getDrawResult().getTeam1());
        assertEquals(1, porra.getDrawInscription().getScoreTeam2());
        assertEquals(4, porra.getOptions().size());
        assertEquals(1, porra.getFriends().size());
        assertEquals("2-1", porra.getStats().get(0).getResult());
        assertTrue(porra.isWithBets());
    }

    @Test
    public void quinielaWithPicksPrizesAndUndecidedOptions() throws Exception {
        Quiniela quiniela = ParseHelper.parseQuiniela("{\"id\":\"4\",\"name\":\"Jornada\",\"fee\":200,\"start_time\":\"2030-05-01T18:00:00Z\","
                + "\"sport\":{\"id\":1,\"name\":\"Fútbol\",\"mobile_icon_url\":\"s\"},"
                + "\"markets\":[{\"id\":40,\"bet_limit_time\":\"2030-05-01T18:00:00Z\",\"market_options\":["
                + "{\"id\":401,\"name\":\"1\",\"correct\":true},{\"id\":402,\"name\":\"X\",\"correct\":false},{\"id\":403,\"name\":\"2\",\"correct\":null}]}],"
                + "\"prizes\":{\"1\":{\"1\":\"100\",\"0\":\"500\"}},"
                + "\"inscription\":{\"rights\":1,\"wrongs\":0,\"prize\":500,\"start_date\":\"2030-05-01T18:00:00Z\",\"tournament\":{\"id\":\"4\"}},"
                + "\"picks\":[{\"market_id\":\"40\",\"option_id\":\"401\",\"correct\":true}]}");
        ArrayList<Market_options> options = (ArrayList<Market_options>) quiniela.getMarkets().get(0).getMarkerOptions();
        assertTrue(options.get(0).hasFinished() && options.get(0).isCorrect());
        assertTrue(options.get(1).hasFinished() && !options.get(1).isCorrect());
        assertFalse(options.get(2).hasFinished());
        assertEquals("401", quiniela.getPicks().get("40").getOptionId());
        assertTrue(quiniela.getPicks().get("40").getCorrect());
        assertEquals(1, quiniela.getBetQuiniela().getRights());
        assertEquals("500", quiniela.getPremios().get(0));
    }

    @Test
    public void activitiesByType() {
        ArrayList<Actividad> actividades = ParseHelper.parseActividades("["
                + "{\"id\":\"1\",\"type\":\"Feed::Draw\",\"type_icon\":\"fa-trophy\",\"default_string\":\"s\",\"draw_id\":\"9\",\"draw_name\":\"M - S\",\"points\":400,"
                + "\"user_id\":\"5\",\"user_name\":\"eva\",\"created_at\":\"2030-05-01T10:00:00+02:00\",\"updated_at\":\"2030-05-01T10:00:00+02:00\"},"
                + "{\"id\":\"2\",\"type\":\"Feed::SelfPromotion\",\"type_icon\":\"fa-star\",\"default_string\":\"s\",\"user_id\":\"5\",\"user_name\":\"eva\","
                + "\"created_at\":\"2030-05-01T10:00:00+02:00\",\"updated_at\":\"2030-05-01T10:00:00+02:00\"}]");
        assertEquals("fa_trophy", actividades.get(0).getTypeIcon());
        assertEquals("9", actividades.get(0).getEventId());
        assertEquals("M - S", actividades.get(0).getEventName());
        assertNotNull(actividades.get(0).getCreatedDate());
        assertEquals("", actividades.get(1).getEventName());
    }
}
