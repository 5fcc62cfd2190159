// Stand-in for the game server's data (the API that WebService calls at api.sportsapp.example): the in-memory
// state of server.ApiServer, read from seed.json, and the plain rules that change it.
package server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

    static final long MINUTE = 60 * 1000L;
    static final long HOUR = 60 * MINUTE;
    static final long MIN_BET = 200;              // the least bet (the app's EVENT_FEE)
    static final int BETS_PER_MARKET = 3;         // bets a user may place on one market of an event
    static final long EVENT_LENGTH = 2 * HOUR;    // an event is "playing" for two hours after its start
    static final long START_POINTS = 1000;        // coins of a new account
    static final long DAILY_BONUS = 100;          // coins of the daily bonus
    static final long BONUS_WAIT = 24 * HOUR;     // the daily bonus is offered again a day after it is taken
    static final long REFERRAL_BONUS = 500;       // coins a user got for each friend who joined with their invite
    // Reload rule: when a play leaves a user with fewer than MIN_BET coins, reload_at is set RELOAD_WAIT later;
    // once that moment has passed, the user's coins are topped up to RELOAD_POINTS and reload_at is cleared.
    static final long RELOAD_WAIT = 3 * HOUR;
    static final long RELOAD_POINTS = 1000;

    // Seed rows. Times in the seed are minutes from the moment the server starts. Ids the seed does not give:
    // market of an event = event id * 10 + n, its option = market id * 10 + n (n from 1); the same for the
    // markets of a tournament. Bets, inscriptions and activities are numbered in the order they are stored.
    static class User {
        int id, level;
        String username, email, password, avatar, profile_background, country_code, country_name, time_zone;
        long points, total_points, benefits, experience;
        List<Integer> follows = new ArrayList<>();
        Integer invited_by;
        boolean daily_bonus;
        Long reload_in_minutes;
        transient long bonusAt;                    // when the daily bonus is (again) on offer
        transient Long reloadAt;
    }

    static class Sport {
        int id;
        String name, icon;
        List<Competition> competitions = new ArrayList<>();
    }

    static class Competition {
        int id;
        String name, flag;
    }

    static class Team {
        int id, sport_id, follow_teams_count;
        String name;
    }

    static class Event {
        long id, start_in_minutes;
        int sport_id, competition_id;
        String name;
        List<Integer> teams = new ArrayList<>();
        List<Market> markets = new ArrayList<>();
        List<Integer> result;                      // index of the winning option of each market, once decided
        transient long date;
    }

    static class Market {
        String category;
        List<Option> options = new ArrayList<>();
    }

    static class Option {
        String name;
        double odds;
    }

    static class Bet {
        int user_id;
        long option_id, points, minutes_ago;
        transient long id, created;
        transient double odds;
        transient Event event;
        transient int market, option;
    }

    static class Draw {
        int id, sport_id, competition_id, fee;
        long start_in_minutes;
        String name;
        List<Integer> available_options = new ArrayList<>();
        List<Integer> result;                      // final score, once finished
        transient long start;
    }

    static class DrawEntry {
        int draw_id, user_id, score_team_1, score_team_2;
        long minutes_ago;
        transient long id, created;
    }

    static class Tournament {
        int id, sport_id, fee;
        long start_in_minutes;
        String name;
        List<TournamentMarket> markets = new ArrayList<>();
        List<Long> prizes = new ArrayList<>();     // coins for all right, one wrong, ...
        transient long start;
    }

    static class TournamentMarket {
        List<String> options = new ArrayList<>();
        Integer correct;                           // index of the right option, once decided
    }

    static class TournamentEntry {
        int tournament_id, user_id;
        List<Integer> picks = new ArrayList<>();   // index of the option picked in each market
        long minutes_ago;
        transient long id, created;
    }

    static class Prize {
        int id;
        long points;
        String name, image, description;
        List<Variant> prize_variants = new ArrayList<>();
    }

    static class Variant {
        int id;
        boolean physical, paypal;
    }

    static class Promotion {
        int id, points;
        String title, requirements, cover;
        Long wait_minutes;                         // null: playable now
        transient long nextReward;
    }

    static class Activity {
        int user_id, points, avatar_id;
        long ref_id, minutes_ago;
        String type, type_icon, default_string, sport_name, ref_name;
        transient long id, created;
    }

    List<User> users = new ArrayList<>();
    List<Sport> sports = new ArrayList<>();
    List<Team> teams = new ArrayList<>();
    List<Event> events = new ArrayList<>();
    List<Bet> bets = new ArrayList<>();
    List<Draw> draws = new ArrayList<>();
    List<DrawEntry> draw_inscriptions = new ArrayList<>();
    List<Tournament> tournaments = new ArrayList<>();
    List<TournamentEntry> tournament_inscriptions = new ArrayList<>();
    List<Prize> prizes = new ArrayList<>();
    List<Promotion> game_promotions = new ArrayList<>();
    List<Activity> activities = new ArrayList<>();
    List<List<String>> timezones = new ArrayList<>();

    transient Map<String, Integer> sessions = new HashMap<>();
    transient Map<String, byte[]> images = new HashMap<>();
    transient List<Map<String, String>> orders = new ArrayList<>();
    transient long nextId = 1;

    static Store load() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            Store store = new Gson().fromJson(in, Store.class);
            store.init(System.currentTimeMillis());
            return store;
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    // Turns the seed's offsets into dates and files the seeded plays as if they had just been made.
    private void init(long start) {
        for (User u : users) {
            u.bonusAt = u.daily_bonus ? start : start + BONUS_WAIT;
            u.reloadAt = u.reload_in_minutes == null ? null : start + u.reload_in_minutes * MINUTE;
        }
        for (Event e : events) e.date = start + e.start_in_minutes * MINUTE;
        for (Draw d : draws) d.start = start + d.start_in_minutes * MINUTE;
        for (Tournament t : tournaments) t.start = start + t.start_in_minutes * MINUTE;
        for (Promotion p : game_promotions) p.nextReward = p.wait_minutes == null ? 0 : start + p.wait_minutes * MINUTE;
        for (Activity a : activities) {
            a.created = start - a.minutes_ago * MINUTE;
            a.id = nextId++;
        }
        List<Bet> seededBets = bets;
        List<DrawEntry> seededDraws = draw_inscriptions;
        List<TournamentEntry> seededTournaments = tournament_inscriptions;
        bets = new ArrayList<>();
        draw_inscriptions = new ArrayList<>();
        tournament_inscriptions = new ArrayList<>();
        for (Bet b : seededBets) {
            locate(b);
            filed(b, start - b.minutes_ago * MINUTE);
        }
        for (DrawEntry en : seededDraws) filed(en, start - en.minutes_ago * MINUTE);
        for (TournamentEntry en : seededTournaments) filed(en, start - en.minutes_ago * MINUTE);
    }

    long now() {
        return System.currentTimeMillis();
    }

    // ----- look-ups

    User user(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User byLogin(String login) {
        for (User u : users) {
            if (login.equalsIgnoreCase(u.email) || login.equalsIgnoreCase(u.username)) return u;
        }
        return null;
    }

    User bySession(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : user(id);
    }

    Sport sport(int id) {
        for (Sport s : sports) if (s.id == id) return s;
        return null;
    }

    Competition competition(int id) {
        for (Sport s : sports) for (Competition c : s.competitions) if (c.id == id) return c;
        return null;
    }

    Team team(long id) {
        for (Team t : teams) if (t.id == id) return t;
        return null;
    }

    Event event(long id) {
        for (Event e : events) if (e.id == id) return e;
        return null;
    }

    Draw draw(long id) {
        for (Draw d : draws) if (d.id == id) return d;
        return null;
    }

    Tournament tournament(long id) {
        for (Tournament t : tournaments) if (t.id == id) return t;
        return null;
    }

    Prize prize(long id) {
        for (Prize p : prizes) if (p.id == id) return p;
        return null;
    }

    // ----- users

    String login(User u) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, u.id);
        return token;
    }

    User addUser(String username, String email, String password) {
        User u = new User();
        u.id = users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.username = username;
        u.email = email;
        u.password = password;
        u.points = START_POINTS;
        u.total_points = START_POINTS;
        u.level = 1;
        u.avatar = "/img/profile.png";
        u.profile_background = "/img/background.png";
        u.time_zone = "Madrid";
        u.bonusAt = now();
        users.add(u);
        return u;
    }

    // Facebook sign-in: the user with that e-mail, or a new one named after the Facebook name.
    User facebookUser(String email, String name) {
        User u = email == null ? null : byLogin(email);
        if (u == null) {
            String base = name == null || name.isEmpty() ? "user" : name.replace(" ", "");
            String username = base;
            for (int n = 2; byLogin(username) != null; n++) username = base + n;
            u = addUser(username, email, null);
        }
        return u;
    }

    void reload(User u) {
        if (u.reloadAt != null && u.reloadAt <= now()) {
            u.points = Math.max(u.points, RELOAD_POINTS);
            u.reloadAt = null;
        }
    }

    boolean charge(User u, long coins) {
        reload(u);
        if (coins > u.points) return false;
        u.points -= coins;
        if (u.points < MIN_BET && u.reloadAt == null) u.reloadAt = now() + RELOAD_WAIT;
        return true;
    }

    boolean hasBonus(User u) {
        return u.bonusAt <= now();
    }

    boolean claimBonus(User u) {
        if (!hasBonus(u)) return false;
        u.points += DAILY_BONUS;
        u.bonusAt = now() + BONUS_WAIT;
        return true;
    }

    List<User> followers(User u) {
        List<User> out = new ArrayList<>();
        for (User x : users) if (x.follows.contains(u.id)) out.add(x);
        return out;
    }

    List<User> referrals(User u) {
        List<User> out = new ArrayList<>();
        for (User x : users) if (x.invited_by != null && x.invited_by == u.id) out.add(x);
        return out;
    }

    boolean follows(User viewer, User u) {
        return viewer != null && viewer.follows.contains(u.id);
    }

    // ----- events and bets

    String status(Event e) {
        long now = now();
        return now < e.date ? "upcoming" : now < e.date + EVENT_LENGTH ? "playing" : "finished";
    }

    List<Bet> bets(Event e, User u) {
        List<Bet> out = new ArrayList<>();
        for (Bet b : bets) if ((e == null || b.event == e) && (u == null || b.user_id == u.id)) out.add(b);
        return out;
    }

    String state(Bet b) {
        if (b.event.result == null) return "pendiente";
        return b.event.result.get(b.market) == b.option ? "ganada" : "perdida";
    }

    long benefits(Bet b) {
        return state(b).equals("perdida") ? 0 : Math.round(b.points * b.odds);
    }

    int remainingBets(Event e, int market, User u) {
        if (u == null) return now() < e.date ? BETS_PER_MARKET : 0;
        int used = 0;
        for (Bet b : bets(e, u)) if (b.market == market) used++;
        return now() < e.date ? Math.max(0, BETS_PER_MARKET - used) : 0;
    }

    // Finds the event, market and option of the bet's option id; false when there is none.
    private boolean locate(Bet b) {
        b.event = event(b.option_id / 100);
        b.market = (int) (b.option_id / 10 % 10) - 1;
        b.option = (int) (b.option_id % 10) - 1;
        if (b.event == null || b.market < 0 || b.market >= b.event.markets.size() || b.option < 0
                || b.option >= b.event.markets.get(b.market).options.size()) return false;
        b.odds = b.event.markets.get(b.market).options.get(b.option).odds;
        return true;
    }

    // Places a bet; answers the reason when it can't be placed.
    Object bet(User u, long optionId, long points) {
        Bet b = new Bet();
        b.user_id = u.id;
        b.option_id = optionId;
        b.points = points;
        if (!locate(b)) return "La opción no existe";
        if (points < MIN_BET) return "La apuesta mínima es de " + MIN_BET + " Coins";
        if (now() >= b.event.date) return "El evento ya ha empezado";
        if (remainingBets(b.event, b.market, u) <= 0) return "No te quedan apuestas en este mercado";
        if (!charge(u, points)) return "No tienes Coins suficientes";
        filed(b, now());
        return b;
    }

    // ----- draws ("porras") and tournaments ("quinielas")

    String state(Draw d) {
        return d.result != null ? "finished" : d.start <= now() ? "started" : "available";
    }

    List<DrawEntry> entries(Draw d, User u) {
        List<DrawEntry> out = new ArrayList<>();
        for (DrawEntry en : draw_inscriptions) {
            if ((d == null || en.draw_id == d.id) && (u == null || en.user_id == u.id)) out.add(en);
        }
        return out;
    }

    Object enter(User u, Draw d, int score1, int score2) {
        if (!state(d).equals("available")) return "La porra ya ha empezado";
        if (!entries(d, u).isEmpty()) return "Ya has jugado esta porra";
        if (!d.available_options.contains(score1) || !d.available_options.contains(score2)) return "Elige un resultado";
        if (!charge(u, d.fee)) return "No tienes Coins suficientes";
        DrawEntry en = new DrawEntry();
        en.draw_id = d.id;
        en.user_id = u.id;
        en.score_team_1 = score1;
        en.score_team_2 = score2;
        filed(en, now());
        return en;
    }

    String state(Tournament t) {
        for (TournamentMarket m : t.markets) if (m.correct == null) return t.start <= now() ? "started" : "available";
        return "finished";
    }

    List<TournamentEntry> entries(Tournament t, User u) {
        List<TournamentEntry> out = new ArrayList<>();
        for (TournamentEntry en : tournament_inscriptions) {
            if ((t == null || en.tournament_id == t.id) && (u == null || en.user_id == u.id)) out.add(en);
        }
        return out;
    }

    int rights(TournamentEntry en) {
        int rights = 0;
        List<TournamentMarket> markets = tournament(en.tournament_id).markets;
        for (int i = 0; i < markets.size(); i++) if (en.picks.get(i).equals(markets.get(i).correct)) rights++;
        return rights;
    }

    int wrongs(TournamentEntry en) {
        int wrongs = 0;
        List<TournamentMarket> markets = tournament(en.tournament_id).markets;
        for (int i = 0; i < markets.size(); i++) {
            if (markets.get(i).correct != null && !en.picks.get(i).equals(markets.get(i).correct)) wrongs++;
        }
        return wrongs;
    }

    // Coins won once the tournament is decided: prizes[0] for all right, prizes[1] for one wrong, ...
    long prize(TournamentEntry en) {
        Tournament t = tournament(en.tournament_id);
        int wrong = t.markets.size() - rights(en);
        return state(t).equals("finished") && wrong < t.prizes.size() ? t.prizes.get(wrong) : 0;
    }

    // picks: option index per market.
    Object enter(User u, Tournament t, List<Integer> picks) {
        if (!state(t).equals("available")) return "La quiniela ya ha empezado";
        if (!entries(t, u).isEmpty()) return "Ya has jugado esta quiniela";
        for (int i = 0; i < t.markets.size(); i++) {
            if (picks.get(i) == null) return "Elige una opción en cada partido";
        }
        if (!charge(u, t.fee)) return "No tienes Coins suficientes";
        TournamentEntry en = new TournamentEntry();
        en.tournament_id = t.id;
        en.user_id = u.id;
        en.picks = picks;
        filed(en, now());
        return en;
    }

    // ----- activities: each bet and inscription goes to its player's feed

    private void filed(Bet b, long created) {
        b.id = nextId++;
        b.created = created;
        bets.add(b);
        User u = user(b.user_id);
        Option o = b.event.markets.get(b.market).options.get(b.option);
        String state = state(b);
        String text = state.equals("ganada") ? "ha ganado " + benefits(b) + " Coins en"
                : state.equals("perdida") ? "ha perdido " + b.points + " Coins en"
                : "ha apostado " + b.points + " Coins a <b>" + o.name + "</b> en";
        int points = (int) (state.equals("ganada") ? benefits(b) : state.equals("perdida") ? -b.points : 0);
        activity(u, "Feed::Event", state.equals("ganada") ? "fa-trophy" : "fa-futbol-o", text, points,
                b.event.id, b.event.name, b.event.sport_id, created);
    }

    private void filed(DrawEntry en, long created) {
        en.id = nextId++;
        en.created = created;
        draw_inscriptions.add(en);
        Draw d = draw(en.draw_id);
        activity(user(en.user_id), "Feed::Draw", "fa-users", "juega " + en.score_team_1 + "-" + en.score_team_2
                + " en la porra", 0, d.id, d.name, d.sport_id, created);
    }

    private void filed(TournamentEntry en, long created) {
        en.id = nextId++;
        en.created = created;
        tournament_inscriptions.add(en);
        Tournament t = tournament(en.tournament_id);
        activity(user(en.user_id), "Feed::Tournament", "fa-star", "juega la quiniela", 0, t.id, t.name,
                t.sport_id, created);
    }

    private void activity(User u, String type, String icon, String text, int points, long refId, String refName,
                          int sportId, long created) {
        Activity a = new Activity();
        a.id = nextId++;
        a.user_id = u.id;
        a.type = type;
        a.type_icon = icon;
        a.default_string = "<b>" + u.username + "</b> " + text + " " + refName;
        a.points = points;
        a.ref_id = refId;
        a.ref_name = refName;
        a.sport_name = sport(sportId).name;
        a.created = created;
        activities.add(a);
    }
}
