// Stand-in for the game server that webservices.WebService calls (https://api.sportsapp.example/v2/...): a plain
// HTTP server on 127.0.0.1 that answers every endpoint the app uses, in the JSON shapes utils.ParseHelper and the
// model classes read, from the in-memory state of Store (seeded from seed.json). Start it with main (port in
// args[0], default 8080) or ApiServer.start(port) (0 = a free port); point the app at it with
// -Dapi.url=http://127.0.0.1:<port>/
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import javax.imageio.ImageIO;

import server.Store.Activity;
import server.Store.Bet;
import server.Store.Competition;
import server.Store.Draw;
import server.Store.DrawEntry;
import server.Store.Event;
import server.Store.Market;
import server.Store.Option;
import server.Store.Prize;
import server.Store.Promotion;
import server.Store.Sport;
import server.Store.Team;
import server.Store.Tournament;
import server.Store.TournamentEntry;
import server.Store.TournamentMarket;
import server.Store.User;

public class ApiServer {

    private static final Gson GSON = new Gson();
    private static final String COOKIE = "pfb_session";
    private static final int PAGE = 10;          // events, ranking, search
    private static final int BETS_PAGE = 20;     // a user's bets, newest first
    private static final int PLAYS_PAGE = 15;    // draws and tournaments (the app asks for more after a full page)
    private static final int PROFILE_PAGE = 25;  // activities, followeds, followers, referrals (idem)

    private final Store store = Store.load();
    private final HttpServer http;
    private final String base;

    /**
     * Binds the loopback interface only. Port 0 lets the system pick a free port.
     */
    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context at the root, so every path reaches handle; route() does the dispatching.
        http.createContext("/", this::handle);
        http.start();
        // Built from the bound port rather than the argument, so it is still right when port 0 was
        // asked for.
        base = "http://127.0.0.1:" + getPort();
    }

    public static ApiServer start(int port) {
        // A bind failure, such as a port already in use, is rethrown unchecked so callers need no
        // throws clause.
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // The prize orders received, each with every field sent (for tests).
    public List<Map<String, String>> getPrizeOrders() {
        // Returns the store's own list, not a copy: later orders show up in it, and changes made
        // through it reach the store.
        return store.orders;
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening at " + server.base + "/");
    }

    // ----- HTTP

    private static class Request {
        /**
         * Everything handle parses from one exchange, before routing.
         */
        String method;
        String path;
        String[] parts;                                 // "v2", "users", "1", ...
        Map<String, String> params = new HashMap<>();   // query and form body, keys and values decoded
        User viewer;                                    // from the token, else from the session cookie
        /**
         * Set-Cookie value for the answer; only login sets it.
         */
        String setCookie;

        String param(String key) {
            return params.get(key);
        }

        String text(String key) {
            // A missing key gives "", so callers can trim and compare without null checks.
            return params.getOrDefault(key, "");
        }

        boolean is(String verb) {
            return method.equalsIgnoreCase(verb);
        }

        String part(int i) {
            // Segments past the end give null, which route treats as absent.
            return i < parts.length ? parts[i] : null;
        }
    }

    /**
     * Synchronized, so only one request at a time touches the store or the images.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        Request r = new Request();
        int code = 200;
        Object body;
        try {
            r.method = ex.getRequestMethod();
            // Runs of slashes collapse, so "//v2//users" routes like "/v2/users".
            r.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            // Outer slashes go first so parts[0] is "v2", not "". The bare path "/" gives [""] and
            // ends in a 404.
            r.parts = r.path.replaceAll("^/|/$", "").split("/");
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            // The body is read after the query, so a key sent in both keeps the body's value.
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.params);
            // Either token spelling counts; an empty one counts as absent. The cookie is tried
            // only when no token names a session.
            r.viewer = store.bySession(first(r.param("auth_token"), r.param("authToken")));
            if (r.viewer == null) r.viewer = store.bySession(cookie(ex.getRequestHeaders().getFirst("Cookie")));
            body = route(r);
            // route answers null for anything unknown, including a wrong method on a POST-only
            // path.
            if (body == null) {
                code = 404;
                body = obj("error", "No encontrado: " + r.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = obj("error", String.valueOf(e));
        }
        byte[] bytes;
        // Only the img route answers bytes, so every byte[] body is sent as PNG.
        if (body instanceof byte[]) {
            bytes = (byte[]) body;
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        // To HttpServer a length of 0 means chunked. Only an empty uploaded image can give 0 here.
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /**
     * Splits on '&'. A key with no '=' gets "", and a repeated key keeps its last value. For
     * example "a=1&b&a=2" gives a=2, b="". '+' decodes to a space.
     */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String c : header.split(";")) {
            // Splits at the first '=' only, so a value may itself contain '='.
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
        }
        return null;
    }

    private static String first(String... values) {
        // The first value that is neither null nor empty, else null.
        for (String v : values) if (v != null && !v.isEmpty()) return v;
        return null;
    }

    // ----- routes

    private Object route(Request r) throws IOException {
        // "img" paths are served whole; every other answer needs a "v2/<resource>" path.
        String root = r.part(0), what = r.part(1), id = r.part(2), sub = r.part(3);
        if ("img".equals(root)) return image(r.path);
        if (!"v2".equals(root) || what == null) return null;
        switch (what) {
            case "sessions":
                return r.is("POST") ? login(r) : null;
            case "users":
                return users(r, id, sub);
            case "sports":
                return arr(store.sports, this::sport);
            case "competitions":
                // A missing or unreadable sport_id reaches the store as -1.
                Sport sport = store.sport((int) id(r.param("sport_id")));
                return sport == null ? null : arr(sport.competitions, this::competition);
            case "events":
                // List items are built without detail, so they carry no "badass" key.
                if (id == null) return arr(page(events(r), r, PAGE), e -> event(e, r.viewer, false));
                Event event = store.event(id(id));
                return event == null ? null : event(event, r.viewer, true);
            case "bets":
                return r.is("POST") ? bet(r) : null;
            case "teams":
                Team team = store.team(id(id));
                return team == null ? null : team(team, r.viewer, true);
            case "search":
                return search(r);
            case "draws":
                if (id == null) return arr(page(draws(r.param("type")), r, PLAYS_PAGE), d -> draw(d, r.viewer));
                Draw draw = store.draw(id(id));
                return draw == null ? null : draw(draw, r.viewer);
            case "draw_inscriptions":
                return r.is("POST") ? playDraw(r) : null;
            case "tournaments":
                if (id == null) {
                    return arr(page(tournaments(r.param("type")), r, PLAYS_PAGE), t -> tournament(t, r.viewer));
                }
                Tournament tournament = store.tournament(id(id));
                return tournament == null ? null : tournament(tournament, r.viewer);
            case "tournament_inscriptions":
                return r.is("POST") ? playTournament(r) : null;
            case "prizes":
                if (id == null) return arr(store.prizes, this::prize);
                Prize prize = store.prize(id(id));
                if (prize == null) return null;
                // Only a POST to prizes/{id}/prize_orders places an order; any other sub-path or
                // method answers the prize.
                return "prize_orders".equals(sub) && r.is("POST") ? order(r, prize) : prize(prize);
            case "game_promotions":
                return arr(store.game_promotions, p -> promotion(p, r.viewer));
            case "timezones":
                return GSON.toJsonTree(store.timezones);
            default:
                return null;
        }
    }

    private Object users(Request r, String id, String sub) {
        if (id == null) {
            if (r.is("POST")) return register(r);
            List<User> ranking = new ArrayList<>(store.users);
            // Highest total_points first. The sort is stable, so ties keep the store's order.
            ranking.sort(Comparator.comparingLong((User u) -> -u.total_points));
            return arr(page(ranking, r, PAGE), u -> user(u, r.viewer));
        }
        User u = store.user(id(id));
        if (u == null) return null;
        // calls on the caller's own account: the caller is the session's user, else the one in the path
        User me = r.viewer != null ? r.viewer : u;
        if (sub == null) return r.is("PUT") ? update(r, me) : user(u, r.viewer);
        switch (sub) {
            case "request_daily_bonus":
                // The answer carries the balance after the bonus has been added.
                return store.claimBonus(me) ? obj("success", true, "points", me.points)
                        : fail("No tienes ningún bono diario disponible");
            case "followeds":
                if (r.is("POST")) return follow(me, store.user(id(r.param("followed_user_id"))), true);
                // A DELETE names the user to unfollow in the path: users/{id}/followeds/{other}.
                if (r.is("DELETE")) return follow(me, store.user(id(r.part(4))), false);
                List<User> followeds = new ArrayList<>();
                for (int f : u.follows) followeds.add(store.user(f));
                return arr(page(followeds, r, PROFILE_PAGE), x -> user(x, r.viewer));
            case "followers":
                return arr(page(store.followers(u), r, PROFILE_PAGE), x -> user(x, r.viewer));
            case "referrals":
                return arr(page(store.referrals(u), r, PROFILE_PAGE),
                        x -> obj("invited_user", user(x, r.viewer), "promotion_bonus", Store.REFERRAL_BONUS));
            case "activities":
                List<Activity> feed = new ArrayList<>();
                for (Activity a : store.activities) if (a.user_id == u.id) feed.add(a);
                feed.sort(Comparator.comparingLong((Activity a) -> -a.created));
                return arr(page(feed, r, PROFILE_PAGE), this::activity);
            case "bets":
                List<Bet> bets = new ArrayList<>();
                for (Bet b : store.bets(null, u)) {
                    // type=pending keeps only "pendiente" bets; any other type, or none, keeps all
                    // of them.
                    if (!"pending".equals(r.param("type")) || store.state(b).equals("pendiente")) bets.add(b);
                }
                bets.sort(Comparator.comparingLong((Bet b) -> -b.created));
                return arr(page(bets, r, BETS_PAGE), this::betRow);
            case "draw_inscriptions":
                List<DrawEntry> draws = new ArrayList<>();
                for (DrawEntry en : store.entries((Draw) null, u)) {
                    // For draws and tournaments, "pending" means anything not yet "finished".
                    if (!"pending".equals(r.param("type")) || !store.state(store.draw(en.draw_id)).equals("finished")) {
                        draws.add(en);
                    }
                }
                return arr(page(draws, r, PLAYS_PAGE), en -> drawEntry(en, true));
            case "tournament_inscriptions":
                List<TournamentEntry> entries = new ArrayList<>();
                for (TournamentEntry en : store.entries((Tournament) null, u)) {
                    if (!"pending".equals(r.param("type"))
                            || !store.state(store.tournament(en.tournament_id)).equals("finished")) {
                        entries.add(en);
                    }
                }
                return arr(page(entries, r, PLAYS_PAGE), this::tournamentEntry);
            default:
                return null;
        }
    }

    private JsonObject login(Request r) {
        User u;
        // The omniauth branch checks no password: the user is found or made from the sent email
        // and name.
        if (r.param("omniauth[provider]") != null) {
            u = store.facebookUser(r.param("omniauth[info][email]"), r.param("omniauth[info][name]"));
        } else {
            String login = r.param("user_login[login]");
            u = login == null ? null : store.byLogin(login.trim());
            // The login is trimmed; the password must match exactly.
            if (u == null || u.password == null || !u.password.equals(r.param("user_login[password]"))) {
                return fail("El e-mail o la contraseña no son correctos");
            }
        }
        String token = store.login(u);
        // Path=/ sends the cookie back on every route, so clients that keep cookies need no token
        // afterwards.
        r.setCookie = COOKIE + "=" + token + "; Path=/; HttpOnly";
        // Runs before points and reload_at are read, so the answer shows their state after the
        // reload.
        store.reload(u);
        return obj("success", true, "id", u.id, "auth_token", token, "points", u.points,
                "reload_at", u.reloadAt == null ? null : iso(u.reloadAt),
                "daily_bonus", store.hasBonus(u) ? obj("points", Store.DAILY_BONUS) : null, "avatar", url(u.avatar));
    }

    // Rails-style field errors, read by WebService.checkStatus for "v2/users".
    private JsonObject register(Request r) {
        // Every check runs, so all failing fields come back together, e.g. {"username":["ya está
        // en uso"]}. An error answer has no "success" key.
        String username = r.text("user[username]"), email = r.text("user[email]");
        String password = r.text("user[password]");
        JsonObject errors = new JsonObject();
        // Username and email are trimmed and compared ignoring case against existing users.
        if (username.trim().isEmpty()) {
            errors.add("username", GSON.toJsonTree(List.of("no puede estar en blanco")));
        } else if (store.users.stream().anyMatch(u -> username.trim().equalsIgnoreCase(u.username))) {
            errors.add("username", GSON.toJsonTree(List.of("ya está en uso")));
        }
        if (email.trim().isEmpty()) {
            errors.add("email", GSON.toJsonTree(List.of("no puede estar en blanco")));
        } else if (store.users.stream().anyMatch(u -> email.trim().equalsIgnoreCase(u.email))) {
            errors.add("email", GSON.toJsonTree(List.of("ya está en uso")));
        }
        // The password is not trimmed, so only the empty string counts as blank.
        if (password.isEmpty()) errors.add("password", GSON.toJsonTree(List.of("no puede estar en blanco")));
        if (!password.equals(r.text("user[password_confirmation]"))) {
            errors.add("password_confirmation", GSON.toJsonTree(List.of("no coincide con la contraseña")));
        }
        if (errors.size() > 0) return errors;
        User u = store.addUser(username.trim(), email.trim(), password);
        return obj("success", true, "id", u.id);
    }

    private JsonObject update(Request r, User me) {
        // Only fields that are sent change. Pictures come as base64 text.
        String avatar = r.param("user[avatar][data]"), background = r.param("user[profile_background][data]");
        String timeZone = r.param("user[time_zone]");
        if (avatar != null) me.avatar = keepImage("avatar", me, avatar);
        if (background != null) me.profile_background = keepImage("background", me, background);
        // An empty time zone, or the literal text "null", leaves the current one.
        if (timeZone != null && !timeZone.isEmpty() && !timeZone.equals("null")) me.time_zone = timeZone;
        return obj("success", true);
    }

    // An uploaded picture (base64 PNG) is kept and served back under /img/ on this server.
    private String keepImage(String kind, User u, String base64) {
        // store.nextId grows with every upload, so each picture gets a new path and an older URL
        // keeps its old image.
        String path = "/img/" + kind + "-" + u.id + "-" + store.nextId++ + ".png";
        // The MIME decoder accepts base64 split over several lines.
        store.images.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    private JsonObject follow(User me, User other, boolean follow) {
        // Following oneself is refused with the same message as an unknown user.
        if (other == null || other == me) return fail("El usuario no existe");
        // Following twice is a no-op, and so is unfollowing someone not followed.
        if (follow && !me.follows.contains(other.id)) me.follows.add(other.id);
        // The cast picks remove(Object); a plain int would remove by index.
        if (!follow) me.follows.remove((Integer) other.id);
        return obj("success", true);
    }

    private List<Event> events(Request r) {
        // "proximo" keeps upcoming events and "live" keeps playing ones. Any other type keeps
        // unfinished events, and "social" also needs a bet by someone the viewer follows.
        String type = r.text("type");
        long sportId = id(r.param("sport_id")), competitionId = id(r.param("competition_id"));
        List<Event> list = new ArrayList<>();
        for (Event e : store.events) {
            String status = store.status(e);
            boolean keep = type.equals("proximo") ? status.equals("upcoming")
                    : type.equals("live") ? status.equals("playing")
                    : !status.equals("finished") && (!type.equals("social") || friendsBet(e, r.viewer));
            // An id of -1 (missing or unreadable) means no filter.
            if (keep && (sportId < 0 || e.sport_id == sportId) && (competitionId < 0 || e.competition_id == competitionId)) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparingLong(e -> e.date));
        // The second sort is stable, so popular events with equal player counts stay in date
        // order.
        if (type.equals("popular")) list.sort(Comparator.comparingInt(e -> -players(e).size()));
        return list;
    }

    private boolean friendsBet(Event e, User viewer) {
        // Always false without a viewer.
        for (Bet b : store.bets(e, null)) if (viewer != null && viewer.follows.contains(b.user_id)) return true;
        return false;
    }

    private Set<Integer> players(Event e) {
        // Distinct bettors, in the order of their first bet.
        Set<Integer> players = new LinkedHashSet<>();
        for (Bet b : store.bets(e, null)) players.add(b.user_id);
        return players;
    }

    private JsonObject bet(Request r) {
        if (r.viewer == null) return fail("Tu sesión ha caducado, vuelve a entrar");
        // Points pass through id(), so "12.7" becomes 12 and a missing value arrives as -1.
        Object result = store.bet(r.viewer, id(r.param("option_id")), id(r.param("points")));
        // store.bet answers either an error message or the new Bet.
        if (result instanceof String) return fail((String) result);
        Bet b = (Bet) result;
        return obj("success", true, "data", obj("id", b.id, "points", b.points, "odds", b.odds,
                "benefits", store.benefits(b), "state", store.state(b), "option_id", b.option_id, "user_id", b.user_id,
                "competition_id", b.event.competition_id, "created_at", iso(b.created), "updated_at", iso(b.created),
                "event_date", iso(b.event.date), "icon_url", url(store.sport(b.event.sport_id).icon), "from_api", false));
    }

    // Search compares names ignoring case and spaces (the app removes the spaces from the text).
    private JsonArray search(Request r) {
        // An empty query is contained in every name, so it matches everything. Any type other than
        // "teams" or "users" searches events.
        String q = plain(r.text("search_query"));
        String type = r.text("type");
        if (type.equals("teams")) {
            List<Team> found = new ArrayList<>();
            for (Team t : store.teams) if (plain(t.name).contains(q)) found.add(t);
            return arr(page(found, r, PAGE), t -> team(t, r.viewer, false));
        } else if (type.equals("users")) {
            List<User> found = new ArrayList<>();
            for (User u : store.users) if (plain(u.username).contains(q)) found.add(u);
            return arr(page(found, r, PAGE), u -> user(u, r.viewer));
        }
        List<Event> found = new ArrayList<>();
        for (Event e : store.events) if (plain(e.name).contains(q)) found.add(e);
        found.sort(Comparator.comparingLong(e -> e.date));
        return arr(page(found, r, PAGE), e -> event(e, r.viewer, false));
    }

    private static String plain(String text) {
        // Only spaces are removed, not tabs or other whitespace.
        return text == null ? "" : text.replace(" ", "").toLowerCase();
    }

    private List<Draw> draws(String type) {
        // Any other type, or none, lists the available ones.
        String state = "started".equals(type) || "finished".equals(type) ? type : "available";
        List<Draw> list = new ArrayList<>();
        for (Draw d : store.draws) if (store.state(d).equals(state)) list.add(d);
        // Available ones come soonest first; started and finished ones come latest first.
        list.sort(Comparator.comparingLong(d -> state.equals("available") ? d.start : -d.start));
        return list;
    }

    private JsonObject playDraw(Request r) {
        if (r.viewer == null) return fail("Tu sesión ha caducado, vuelve a entrar");
        Draw d = store.draw(id(r.param("draw_id")));
        if (d == null) return fail("La porra no existe");
        // A missing score reaches the store as -1.
        Object result = store.enter(r.viewer, d, (int) id(r.param("draw_inscription[score_team_1]")),
                (int) id(r.param("draw_inscription[score_team_2]")));
        if (result instanceof String) return fail((String) result);
        return obj("success", true, "data", drawEntry((DrawEntry) result, true));
    }

    private List<Tournament> tournaments(String type) {
        String state = "started".equals(type) || "finished".equals(type) ? type : "available";
        List<Tournament> list = new ArrayList<>();
        for (Tournament t : store.tournaments) if (store.state(t).equals(state)) list.add(t);
        list.sort(Comparator.comparingLong(t -> state.equals("available") ? t.start : -t.start));
        return list;
    }

    // Body: tournament_id, and market_<market id>=<option id> for every market.
    private JsonObject playTournament(Request r) {
        if (r.viewer == null) return fail("Tu sesión ha caducado, vuelve a entrar");
        Tournament t = store.tournament(id(r.param("tournament_id")));
        if (t == null) return fail("La quiniela no existe");
        List<Integer> picks = new ArrayList<>();
        for (int i = 0; i < t.markets.size(); i++) {
            // Market ids are t.id*10 + index + 1, and option ids are marketId*10 + index + 1. For
            // tournament 3, option 2 of market 0 is 313, and 313 - 310 - 1 gives back 2. Ids stay
            // distinct while a tournament has at most 10 markets and a market at most 10 options.
            long marketId = t.id * 10L + i + 1;
            long option = id(r.param("market_" + marketId)) - marketId * 10 - 1;
            // A missing or out-of-range option becomes a null pick for that market.
            picks.add(option >= 0 && option < t.markets.get(i).options.size() ? (int) option : null);
        }
        Object result = store.enter(r.viewer, t, picks);
        return result instanceof String ? fail((String) result) : obj("success", true);
    }

    // Every field the form sends is kept with the order.
    private JsonObject order(Request r, Prize p) {
        if (r.viewer == null) return fail("Tu sesión ha caducado, vuelve a entrar");
        // The charge comes first; if it fails, no order is recorded.
        if (!store.charge(r.viewer, p.points)) return fail("No tienes Coins suficientes");
        // Every sent field is copied, auth_token included when sent. The three keys set next
        // overwrite sent fields of the same name.
        Map<String, String> order = new LinkedHashMap<>(r.params);
        order.put("user_id", String.valueOf(r.viewer.id));
        order.put("prize_id", String.valueOf(p.id));
        order.put("created_at", iso(store.now()));
        store.orders.add(order);
        // The id is the list size, so orders are numbered 1, 2, 3 and so on.
        return obj("success", true, "id", store.orders.size());
    }

    // ----- JSON shapes (keys = the model fields Gson fills, or the keys ParseHelper reads)

    private JsonObject user(User u, User viewer) {
        // Reloads before reading points, so the profile shows them after the reload.
        store.reload(u);
        return obj("id", u.id, "username", u.username, "avatar", url(u.avatar), "level", u.level, "points", u.points,
                "total_points", u.total_points, "benefits", u.benefits, "experience", u.experience,
                "bets_count", String.valueOf(store.bets(null, u).size()),
                "followers_count", store.followers(u).size(), "followeds_count", u.follows.size(),
                "referrals_count", store.referrals(u).size(), "following", store.follows(viewer, u),
                "country_name", u.country_name, "country_code", u.country_code, "time_zone", u.time_zone,
                "profile_background", url(u.profile_background), "reload_at", u.reloadAt == null ? null : iso(u.reloadAt),
                "daily_bonus", store.hasBonus(u) ? obj("points", Store.DAILY_BONUS) : null);
    }

    private JsonObject face(User u) {
        return obj("id", u.id, "username", u.username, "avatar", url(u.avatar));
    }

    private JsonObject sport(Sport s) {
        return obj("id", s.id, "name", s.name, "mobile_icon_url", url(s.icon));
    }

    private JsonObject competition(Competition c) {
        return obj("id", c.id, "name", c.name, "flag_url", url(c.flag));
    }

    private JsonObject event(Event e, User viewer, boolean detail) {
        List<Bet> bets = store.bets(e, null);
        JsonArray markets = new JsonArray();
        for (int m = 0; m < e.markets.size(); m++) {
            Market market = e.markets.get(m);
            JsonArray options = new JsonArray();
            for (int o = 0; o < market.options.size(); o++) {
                int count = 0;
                for (Bet b : bets) if (b.market == m && b.option == o) count++;
                Option option = market.options.get(o);
                // Option ids are e.id*100 + (market + 1)*10 + option + 1. They stay distinct while
                // an event has at most 9 markets with at most 9 options each.
                options.add(obj("id", e.id * 100 + (m + 1) * 10 + o + 1, "name", option.name, "odds", option.odds,
                        "bets_count", count, "correct", e.result == null ? null : e.result.get(m) == o));
            }
            // Every market closes at the event's start.
            markets.add(obj("id", e.id * 10 + m + 1, "bet_limit_time", iso(e.date), "category", market.category,
                    "my_remaining_bets", store.remainingBets(e, m, viewer), "market_options", options));
        }
        Set<Long> mine = new LinkedHashSet<>();
        JsonArray friends = new JsonArray();
        // Distinct option ids the viewer has bet on; with no viewer the set is empty.
        for (Bet b : bets) if (viewer != null && b.user_id == viewer.id) mine.add(b.option_id);
        for (int id : players(e)) if (viewer != null && viewer.follows.contains(id)) friends.add(face(store.user(id)));
        JsonObject json = obj("id", e.id, "name", e.name, "date", iso(e.date), "status", store.status(e),
                "sport", sport(store.sport(e.sport_id)), "competition", competition(store.competition(e.competition_id)),
                "with_bets", !mine.isEmpty(), "betting_users_count", players(e).size(), "betting_friends", friends,
                "my_options", arr(new ArrayList<>(mine), id -> obj("id", id)), "markets", markets);
        if (detail) {
            List<Bet> top = new ArrayList<>(bets);
            // The three largest bets, highest first; fewer bets give fewer rows.
            top.sort(Comparator.comparingLong((Bet b) -> -b.points));
            json.add("badass", arr(top.subList(0, Math.min(3, top.size())), b -> obj("points", b.points,
                    "option", arr(List.of(b), x -> obj("id", x.option_id, "name", option(x).name)),
                    "user", face(store.user(b.user_id)))));
        }
        return json;
    }

    private Option option(Bet b) {
        // b.market and b.option are indexes into the event's lists.
        return b.event.markets.get(b.market).options.get(b.option);
    }

    // A row of v2/users/{id}/bets: ParseHelper.parseUserBets reads every key with getAsString().
    private JsonObject betRow(Bet b) {
        return obj("id", b.id, "points", b.points, "benefits", store.benefits(b), "state", store.state(b),
                "icon_url", url(store.sport(b.event.sport_id).icon), "odds", b.odds,
                "option", obj("id", b.option_id, "name", option(b).name, "odds", option(b).odds),
                "event", obj("id", b.event.id, "name", b.event.name, "date", iso(b.event.date)));
    }

    private JsonObject team(Team t, User viewer, boolean withEvents) {
        List<Event> events = new ArrayList<>();
        // Only unfinished events, by date. With withEvents false the "events" key is left out.
        for (Event e : store.events) if (e.teams.contains(t.id) && !store.status(e).equals("finished")) events.add(e);
        events.sort(Comparator.comparingLong(e -> e.date));
        return obj("id", t.id, "name", t.name, "sport", sport(store.sport(t.sport_id)),
                "follow_teams_count", t.follow_teams_count,
                "events", withEvents ? arr(events, e -> event(e, viewer, false)) : null);
    }

    private JsonObject draw(Draw d, User viewer) {
        List<DrawEntry> entries = store.entries(d, null);
        Map<String, Integer> stats = new LinkedHashMap<>();
        // Counts entries per score text. For example 1-0, 1-0 and 2-1 give [["1 - 0",2],["2 -
        // 1",1]] once sorted; the stable sort keeps first-seen order on ties.
        for (DrawEntry en : entries) stats.merge(en.score_team_1 + " - " + en.score_team_2, 1, Integer::sum);
        JsonArray statRows = new JsonArray();
        stats.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(s -> statRows.add(GSON.toJsonTree(List.of(s.getKey(), s.getValue()))));
        // The prize is the fee times the number of entries.
        JsonObject json = obj("id", d.id, "name", d.name, "fee", d.fee, "prize", d.fee * entries.size(),
                "start_date", iso(d.start), "betting_users_count", entries.size(),
                "available_options", d.available_options, "sport", sport(store.sport(d.sport_id)),
                "competition", competition(store.competition(d.competition_id)), "stats", statRows);
        if (d.result != null) {
            JsonArray winners = new JsonArray();
            for (DrawEntry en : entries) {
                // Winners need both scores exactly right.
                if (en.score_team_1 == d.result.get(0) && en.score_team_2 == d.result.get(1)) {
                    winners.add(face(store.user(en.user_id)));
                }
            }
            json.addProperty("finished_at", iso(d.start + Store.EVENT_LENGTH));
            json.add("result", obj("team1", d.result.get(0), "team2", d.result.get(1)));
            json.add("winners_users", winners);
        }
        // Viewer keys appear only for a signed-in request. draw_inscription is the viewer's first
        // entry.
        if (viewer != null) {
            List<DrawEntry> mine = store.entries(d, viewer);
            JsonArray friends = new JsonArray();
            for (DrawEntry en : entries) {
                if (viewer.follows.contains(en.user_id)) {
                    JsonObject friend = drawEntry(en, false);
                    friend.addProperty("user_id", en.user_id);
                    friend.addProperty("username", store.user(en.user_id).username);
                    friend.addProperty("avatar", url(store.user(en.user_id).avatar));
                    friends.add(friend);
                }
            }
            json.addProperty("has_played", !mine.isEmpty());
            if (!mine.isEmpty()) json.add("draw_inscription", drawEntry(mine.get(0), false));
            json.add("friends_inscriptions", friends);
        }
        return json;
    }

    private JsonObject drawEntry(DrawEntry en, boolean withDraw) {
        // The nested draw is built without a viewer, and drawEntry is called from draw() with
        // withDraw false. This keeps draw and drawEntry from calling each other without end.
        return obj("id", en.id, "score_team_1", en.score_team_1, "score_team_2", en.score_team_2,
                "created_at", iso(en.created), "draw", withDraw ? draw(store.draw(en.draw_id), null) : null);
    }

    private JsonObject tournament(Tournament t, User viewer) {
        List<TournamentEntry> entries = store.entries(t, null);
        int n = t.markets.size();
        JsonArray markets = new JsonArray();
        for (int i = 0; i < n; i++) {
            TournamentMarket m = t.markets.get(i);
            long marketId = t.id * 10L + i + 1;
            JsonArray options = new JsonArray();
            for (int j = 0; j < m.options.size(); j++) {
                // "correct" is sent as null while undecided: a missing key would read as decided
                options.add(obj("id", marketId * 10 + j + 1, "name", m.options.get(j),
                        "correct", m.correct == null ? JsonNull.INSTANCE : m.correct == j));
            }
            // Markets close one after another, EVENT_LENGTH apart from the start.
            markets.add(obj("id", marketId, "bet_limit_time", iso(t.start + i * Store.EVENT_LENGTH),
                    "market_options", options));
        }
        JsonObject prizes = new JsonObject();
        // Keys count down from the market count. For 3 markets and prizes [500, 200] this gives
        // {"3":{"3":"500","2":"200"}}, with the values sent as strings.
        for (int k = 0; k < t.prizes.size(); k++) prizes.addProperty(String.valueOf(n - k), String.valueOf(t.prizes.get(k)));
        JsonObject json = obj("id", t.id, "name", t.name, "start_time", iso(t.start), "fee", t.fee,
                "played_points", t.fee * entries.size(), "tournament_inscriptions_count", entries.size(),
                "sport_name", store.sport(t.sport_id).name, "sport", sport(store.sport(t.sport_id)), "markets", markets,
                "prizes", obj(String.valueOf(n), prizes));
        if (viewer != null) {
            List<TournamentEntry> mine = store.entries(t, viewer);
            JsonArray friends = new JsonArray(), inscriptions = new JsonArray();
            for (TournamentEntry en : entries) {
                if (viewer.follows.contains(en.user_id)) {
                    friends.add(face(store.user(en.user_id)));
                    inscriptions.add(tournamentEntry(en));
                }
            }
            json.addProperty("has_played", !mine.isEmpty());
            json.add("friends", friends);
            json.add("inscriptions", inscriptions);
            if (!mine.isEmpty()) {
                TournamentEntry own = mine.get(0);
                JsonArray picks = new JsonArray();
                for (int i = 0; i < n; i++) {
                    long marketId = t.id * 10L + i + 1;
                    picks.add(obj("market_id", String.valueOf(marketId),
                            "option_id", String.valueOf(marketId * 10 + own.picks.get(i) + 1),
                            "correct", own.picks.get(i).equals(t.markets.get(i).correct)));
                }
                json.add("inscription", tournamentEntry(own));
                json.add("picks", picks);
            }
        }
        return json;
    }

    // BetQuiniela: ParseHelper needs the nested "tournament"; "start_date" is read as the inscription's date.
    private JsonObject tournamentEntry(TournamentEntry en) {
        // The nested tournament has no viewer, so it does not call tournamentEntry again.
        return obj("id", en.id, "user_id", en.user_id, "rights", store.rights(en), "wrongs", store.wrongs(en),
                "prize", store.prize(en), "start_date", iso(en.created), "created_at", iso(en.created),
                "tournament", tournament(store.tournament(en.tournament_id), null));
    }

    private JsonObject prize(Prize p) {
        return obj("id", p.id, "name", p.name, "prize_image_url", url(p.image), "points", p.points,
                "description", p.description, "prize_variants", p.prize_variants);
    }

    private JsonObject promotion(Promotion p, User viewer) {
        // next_reward_time is sent only while it is still ahead. user_id is added to the URL only
        // for a signed-in viewer.
        return obj("title", p.title, "requirements", p.requirements, "points", p.points, "cover", url(p.cover),
                "next_reward_time", p.nextReward > store.now() ? iso(p.nextReward) : null,
                "url_for_user", base + "/games/" + p.id + (viewer == null ? "" : "?user_id=" + viewer.id));
    }

    private JsonObject activity(Activity a) {
        // Ids are sent as strings.
        JsonObject json = obj("id", String.valueOf(a.id), "type", a.type, "type_icon", a.type_icon,
                "default_string", a.default_string, "points", a.points, "sport_name", a.sport_name,
                "user_id", String.valueOf(a.user_id), "user_name", store.user(a.user_id).username,
                "created_at", activityDate(a.created), "updated_at", activityDate(a.created));
        // The first match wins: Feed::Draw, then Feed::Tournament, then Feed::Event.
        String prefix = a.type.contains("Feed::Draw") ? "draw" : a.type.contains("Feed::Tournament") ? "tournament"
                : a.type.contains("Feed::Event") ? "event" : null;
        if (prefix != null) {
            json.addProperty(prefix + "_id", String.valueOf(a.ref_id));
            json.addProperty(prefix + "_name", a.ref_name);
        } else if (a.type.contains("Referral")) {
            // For referrals, avatar_id holds the invited user's id.
            User invited = store.user(a.avatar_id);
            json.addProperty("avatar_id", String.valueOf(invited.id));
            json.addProperty("avatar_name", invited.username);
            json.addProperty("avatar_url", url(invited.avatar));
        }
        return json;
    }

    // ----- helpers

    // Pairs of key and value; null values are left out (JsonNull.INSTANCE sends a JSON null).
    private static JsonObject obj(Object... keysAndValues) {
        // Arguments must come in key and value pairs with String keys; an odd count throws.
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value != null) {
                json.add((String) keysAndValues[i],
                        value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
            }
        }
        return json;
    }

    private static <T> JsonArray arr(List<T> items, Function<T, JsonElement> shape) {
        JsonArray json = new JsonArray();
        for (T item : items) json.add(shape.apply(item));
        return json;
    }

    private static JsonObject fail(String message) {
        return obj("success", false, "message", message);
    }

    // The requested page (1-based); the whole list when the request names no page.
    private static <T> List<T> page(List<T> items, Request r, int size) {
        // Page 0, a negative page or an unreadable page gives page 1, and a page past the end is
        // empty. Page 3 of size 10 covers items 20 to 29. The result is a view of the list.
        if (r.param("page") == null) return items;
        long from = (Math.max(1, id(r.param("page"))) - 1) * size;
        return items.subList((int) Math.min(from, items.size()), (int) Math.min(from + size, items.size()));
    }

    // A number sent as text ("12", "12.0"), or -1.
    private static long id(String text) {
        try {
            // Truncates toward zero ("12.9" gives 12), so a sent "-1" cannot be told apart from a
            // missing value. Null text throws inside the try and also gives -1.
            return (long) Double.parseDouble(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private String url(String path) {
        // Null stays null, so obj leaves the key out. Absolute http(s) URLs pass unchanged.
        return path == null || path.startsWith("http") ? path : base + path;
    }

    // Dates for Gson and ParseHelper: UTC, no milliseconds.
    private static String iso(long time) {
        return format("yyyy-MM-dd'T'HH:mm:ss'Z'", time);
    }

    // Activity dates: UTC, written as a +00:00 offset (ParseHelper.configActividadDate reads one, or a Z).
    private static String activityDate(long time) {
        return format("yyyy-MM-dd'T'HH:mm:ss'+00:00'", time);
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Without this the JVM's default zone would shift the digits while the text still says
        // UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    // An uploaded picture, or a small PNG of one colour taken from its name.
    private byte[] image(String path) throws IOException {
        if (store.images.containsKey(path)) return store.images.get(path);
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // The colour is the low 24 bits of the path's hashCode, so one path gives the same colour
        // on every run.
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, path.hashCode() & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
