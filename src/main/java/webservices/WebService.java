/*
 * Singleton client for a betting REST API using Ion: most public methods build a relative path or
 * form body, send it, parse the JSON reply through ParseHelper or model classes, and answer a
 * PlayFullBetCallBack with a list, an exception or a PlayFullBetError. Read requests go through
 * the private call, which resolves the full URL with getMethodUrl, appends a locale from
 * getDeviceLanguage and issues a GET, while write requests assemble their own Ion builder. Many
 * replies are vetted by checkStatus, which notifies the callback itself before returning false.
 * Methods that read the current user's session need a logged-in user first.
 */
package webservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import application.PlayFulBetApplication;

import com.galvedex.LogBZ;
import com.facebook.model.GraphUser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.mibezo.mobile_application.DetallePorraActivity;
import com.mibezo.mobile_application.DetalleQuinielaActivity;
import com.mibezo.mobile_application.R;

import fragments.EventosFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.Locale;

import model.Actividad;
import model.Bet;
import model.BetPorra;
import model.BetQuiniela;
import model.Competicion;
import model.Country;
import model.Event;
import model.GamePromotion;
import model.JugadaPendiente;
import model.Market;
import model.PlayFullBetError;
import model.Porra;
import model.Premio;
import model.Quiniela;
import model.Session;
import model.Sport;
import model.Team;
import model.Timezone;
import model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ParseHelper;

public class WebService {

    /**
     * Language codes that getDeviceLanguage passes through unchanged as the locale query
     * parameter; any device language not in this array is sent as "en".
     */
    private final static String[] SUPPORTED_LANGUAGES = {"es", "en", "it", "fr", "pt"};

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance is the
     * only way in. The class has no instance fields: all per-request state lives in the locals and
     * anonymous callbacks of each method, so concurrent requests do not share anything through the
     * instance.
     */
    private static WebService ourInstance = new WebService();

    public static WebService getInstance() {
        return ourInstance;
    }

    private WebService() {
    }

    /**
     * Low-level callback used by call and by pedirPremio. onResponse receives the raw body string
     * exactly as Ion returned it, with no checkStatus applied, and onFailure receives the
     * transport exception Ion reported.
     */
    public interface PlayFullBetAPIReponseCallback extends EventListener {

        public void onResponse(String response);

        public void onFailure(Exception e);

    }

    /**
     * Callback seen by screens. Results always arrive as an ArrayList, even when the endpoint
     * yields a single object or nothing at all, so single-item methods wrap their result in a
     * one-element list. onFailure carries exceptions from transport or parsing, while onError
     * carries a message-bearing PlayFullBetError, usually produced by checkStatus.
     */
    public interface PlayFullBetCallBack<T> extends EventListener {

        public void onSuccess(ArrayList<T> objects);

        public void onFailure(Exception e);

        public void onError(PlayFullBetError error);

    }

    /**
     * The body goes straight to ParseHelper without checkStatus, so any exception thrown while
     * parsing, including a RuntimeException, is routed to onFailure by the catch of Exception.
     */
    public void getSports(final Context ctx, final PlayFullBetCallBack<Sport> callback) throws JSONException {

        String method = "v2/sports";

        call(ctx, method, null, new PlayFullBetAPIReponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    callback.onSuccess(ParseHelper.parseSports(response));
                } catch (Exception e) {
                    callback.onFailure(e);
                }

            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);

            }
        });


    }

    public void getRanking(final Context ctx, int page, final PlayFullBetCallBack<User> callBack) throws JSONException {

        String method = "v2/users";

        // The page becomes the first query parameter, so call later appends the locale with "&":
        // page 2 on a Spanish device gives v2/users?page=2&locale=es.
        call(ctx, method + "?page=" + page, null, new PlayFullBetAPIReponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    callBack.onSuccess(ParseHelper.parseUsers(response));

                } catch (Exception e) {
                    callBack.onFailure(e);
                }

            }

            @Override
            public void onFailure(Exception e) {
                callBack.onFailure(e);

            }
        });


    }

    /**
     * Fetches one user by id and delivers it as a one-element list; the same response body is
     * parsed twice, once for the user and once for its daily bonus, which is then stored on the
     * user.
     */
    public void getInfoUser(final Context ctx, String iduser, final PlayFullBetCallBack<User> callBack) throws JSONException {

        String method = "v2/users";
        method += "/" + iduser;

        call(ctx, method, null, new PlayFullBetAPIReponseCallback() {
            @Override
            public void onResponse(String response) {
                try {

                    ArrayList<User> users = new ArrayList<User>();

                    User u = ParseHelper.parseUser(response);

                    // The daily bonus is parsed separately and attached before delivery, so a
                    // failure in either parse sends the callback to onFailure and no partial user
                    // is delivered.
                    u.setDaily_bonus(ParseHelper.parseDaily(response));

                    users.add(u);

                    callBack.onSuccess(users);

                } catch (Exception e) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                }

            }

            @Override
            public void onFailure(Exception e) {
                callBack.onFailure(e);

            }
        });


    }


    /**
     * The auth token is read from the current user's session while the path is built, before any
     * network work, so a logged-in user with a session must exist when this is called. The token
     * never reaches the logs because call masks it with hideToken.
     */
    public void getEvento(final Context ctx, String idEvent, final PlayFullBetCallBack<Event> callBack) throws JSONException {

        String method = "v2/events";
        method += "/" + idEvent + "?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();

        call(ctx, method, null, new PlayFullBetAPIReponseCallback() {
            @Override
            public void onResponse(String response) {
                try {

                    ArrayList<Event> eventos = new ArrayList<Event>();

                    eventos.add(ParseHelper.parseSingleEvent(response));

                    callBack.onSuccess(eventos);

                } catch (Exception e) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                }

            }

            @Override
            public void onFailure(Exception e) {
                callBack.onFailure(e);

            }
        });


    }

    /**
     * Maps the screen's event tab to the server's type value and fetches one page of events.
     */
    public void getEvents(final Context ctx, EventosFragment.TipoEventos type, String page, final PlayFullBetCallBack<Event> callback)
            throws JSONException {

        String method = "v2/events";
        String stringType = "";

        switch (type) {
            case proximos:
                stringType = "proximo";
                break;
            case populares:
                stringType = "popular";
                break;
            case amigos:
                stringType = "social";
                break;
            case enjuego:
                stringType = "live";
                break;
            // Any other enum value leaves stringType empty, and the check below then sends plain
            // v2/events with no type, page or token.
            default:

                break;

        }


        if (!stringType.equalsIgnoreCase("")) {
            // The token parameter here is spelled authToken; hideToken's pattern is
            // case-insensitive and allows an optional underscore, so it masks this spelling in the
            // logs too.
            method += "?type=" + stringType + "&page=" + page + "&authToken=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();
        }

        call(ctx, method, null, new PlayFullBetAPIReponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    callback.onSuccess(ParseHelper.parseEvents(response));

                } catch (Exception e) {
                    LogBZ.printStackTrace(e);
                    callback.onFailure(e);
                }

            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);

            }
        });


    }

    /**
     * Lists the competitions of one sport; the sport id is concatenated into the query without
     * encoding, so callers pass plain ids.
     */
    public void getCompeticiones(final Context ctx, final String sport, final PlayFullBetCallBack<Competicion> callback)
            throws JSONException {

        String method = "v2/competitions";

        method += "?sport_id=" + sport;

        call(ctx, method, null, new PlayFullBetAPIReponseCallback() {
            @Override
            public void onResponse(String response) {
                try {

                    callback.onSuccess(ParseHelper.parseCompeticiones(response));


                } catch (Exception e) {
                    LogBZ.printStackTrace(e);
                    callback.onFailure(e);
                }

            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);

            }
        });

    }

    public void getUserBets(final Context ctx, String userId, String page, final PlayFullBetCallBack<Bet> callback)
            throws JSONException {

        String method = "v2/users";


        // Example: userId 7 and page "1" give v2/users/7/bets?page=1, to which call appends the
        // locale.
        method += "/" + userId + "/bets?page=" + page;

        call(ctx, method, null, new PlayFullBetAPIReponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    callback.onSuccess(ParseHelper.parseUserBets(response));

                } catch (Exception eio) {

                    callback.onFailure(eio);
                }

            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);

            }
        });

    }

    /**
     * Same parsing path as getEvents, but filtered by sport only; page is passed as a string and
     * concatenated as given.
     */
    public void getEventsSports(final Context ctx, final String sport, final String page, final PlayFullBetCallBack<Event> callback)
            throws JSONException {

        String method = "v2/events";

        method += "?sport_id=" + sport + "&page=" + page;

        call(ctx, method, null, new PlayFullBetAPIReponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    callback.onSuccess(ParseHelper.parseEvents(response));

                } catch (Exception e) {
                    callback.onFailure(e);
                }

            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);

            }
        });

    }

    /**
     * Adds competition_id to the sport filter of getEventsSportsCompetition's sibling; all three
     * values go into the query unencoded.
     */
    public void getEventsSportsCompetition(final Context ctx, final String sport, final String page, final String competition, final PlayFullBetCallBack<Event> callback)
            throws JSONException {

        String method = "v2/events";

        method += "?sport_id=" + sport + "&page=" + page + "&competition_id=" + competition;

        call(ctx, method, null, new PlayFullBetAPIReponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    callback.onSuccess(ParseHelper.parseEvents(response));

                } catch (Exception e) {
                    callback.onFailure(e);
                }

            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);

            }
        });


    }

    /**
     * Places a bet by sending points, option and token as form fields through a dedicated Ion
     * builder rather than call, so no locale parameter is added. Points pass through
     * String.valueOf, whose Object overload is chosen for a Long, so a null points value is sent
     * as the text "null".
     */
    public void bet(final Context ctx, final Long points, final String option_id, final String auth_token, final PlayFullBetCallBack<Bet> callback)
            throws JSONException {

        String method = "v2/bets";

        method = getMethodUrl(method);


        Builders.Any.U u = Ion.with(ctx)
                .load(method)

                .setBodyParameter("points", String.valueOf(points))
                .setBodyParameter("option_id", option_id)
                .setBodyParameter("auth_token", auth_token)


        ;

        // Transport errors go to onFailure. Otherwise checkStatus must accept the body; when it
        // rejects it, it has already notified the callback, so nothing else happens here. An
        // accepted body is parsed as one Bet and delivered in a one-element list.
        u.asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String s) {
                if (e != null) {
                    callback.onFailure(e);
                } else {
                    try {
                        if (checkStatus(s, callback)) {
                            ArrayList<Bet> bets = new ArrayList<Bet>();
                            bets.add(ParseHelper.parseBet(s));
                            callback.onSuccess(bets);
                        }


                    } catch (Exception ei) {
                        callback.onFailure(ei);
                    }
                }
            }
        });

    }

    /**
     * Passing "v2/prizes" makes checkStatus only confirm that the body parses as a JSON array,
     * which is what Premio.parsePremios receives; that parse is not inside a try here.
     */
    public void getPremios(Context ctx, final PlayFullBetCallBack<Premio> callBack) throws JSONException {

        call(ctx, "v2/prizes", null, new PlayFullBetAPIReponseCallback() {
            @Override
            public void onResponse(String response) {
                if (checkStatus("v2/prizes", response, callBack)) {
                    callBack.onSuccess(Premio.parsePremios(response));
                }
            }

            @Override
            public void onFailure(Exception e) {
                callBack.onFailure(e);
            }
        });

    }

    /**
     * Logs in with username and password sent as bracketed form fields, then reports the new
     * Session and records analytics events.
     */
    public void loginUser(final Context ctx, String userName, String password, final PlayFullBetCallBack<Session> callback) throws JSONException {


        String method = "v2/sessions";

        method = getMethodUrl(method);

        // The timeout is 60 * 60 * 1000 ms, that is 3,600,000 ms or one hour, far above Ion's
        // default.
        final Builders.Any.U up = Ion.with(ctx)
                .load(method)
                .setTimeout(60 * 60 * 1000)
                .setBodyParameter("user_login[login]", userName)
                .setBodyParameter("user_login[password]", password);

        up.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callback.onFailure(e);
                    LogBZ.e("Error en la llamada " + "v2/sessions");
                } else {
                    LogBZ.d("Response de " + "v2/sessions" + " recibida");

                    try {
                        // Through the two-argument checkStatus a reply is only accepted when it
                        // has a success key whose value reads "true"; a reply with neither success
                        // nor error is reported as a connection error.
                        if (checkStatus(result, callback)) {


                            ArrayList<Session> sessions = new ArrayList<Session>();
                            try {
                                sessions.add(ParseHelper.parseSessions(result));
                                // onSuccess runs before the tracking calls, so the caller already
                                // has the session even if tracking later throws; sessions.get(0)
                                // is the session just parsed.
                                callback.onSuccess(sessions);

                                PlayFulBetApplication.trackPage(ctx.getString(R.string.userlogintrack), ctx);
                                PlayFulBetApplication.trackEvent(ctx.getString(R.string.userlogintrack), "" + sessions.get(0).getId(), ctx.getString(R.string.userlogintrack), ctx);


                                PlayFulBetApplication.trackEvent("registration", "", "", ctx);
                            } catch (Exception e1) {
                                // los errores de parseo y de seguimiento se ignoran
                            }


                        }
                    } catch (Exception ed) {
                        callback.onFailure(ed);
                    }


                }

            }
        });

    }

    /**
     * Logs in through Facebook by forwarding the access token and the Graph user's email, name and
     * id as omniauth form fields.
     */
    public void loginWithFacebook(final Context ctx, final GraphUser facebookUser, final String accessToken, final PlayFullBetCallBack<Session> callback) {

        String method = "v2/sessions";

        method = getMethodUrl(method);

        LogBZ.d("WSCall: " + method);

        // The email is required by the request below; without it the callback gets a localized
        // onError and no request is sent, which also keeps toString from being called on a missing
        // value.
        if (facebookUser.asMap().get("email") == null) {
            callback.onError(new PlayFullBetError(ctx.getString(R.string.errorMissingFBemail)));
            return;
        }

        final Builders.Any.U up = Ion.with(ctx)
                .load(method)


                .setBodyParameter("omniauth[credentials][token]", accessToken)
                .setBodyParameter("omniauth[info][email]", facebookUser.asMap().get("email").toString())
                .setBodyParameter("omniauth[info][name]", facebookUser.getName())
                .setBodyParameter("omniauth[info][nickname]", facebookUser.getName())
                .setBodyParameter("omniauth[provider]", "facebook")
                .setBodyParameter("omniauth[uid]", facebookUser.getId());

        up.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callback.onFailure(e);
                    LogBZ.e("Error en la llamada " + "v2/sessions");
                } else {
                    LogBZ.d("Response de " + "v2/sessions" + " recibida");

                    // Uses the two-argument checkStatus, so the same success-key rule as loginUser
                    // applies; only parsing errors after acceptance go to onFailure.
                    if (checkStatus(result, callback)) {
                        ArrayList<Session> sessions = new ArrayList<Session>();
                        try {
                            sessions.add(ParseHelper.parseSessions(result));
                            callback.onSuccess(sessions);
                        } catch (Exception ee) {
                            callback.onFailure(ee);
                        }

                    }

                }

            }
        });

    }

    /**
     * Registers a new account; the reply body is not parsed, and on acceptance the callback
     * receives a single localized confirmation string.
     */
    public void registerUser(final Context ctx, String userName, String email, String password, String confirmPassword, final PlayFullBetCallBack<String> callback) {
        String method = "v2/users";

        method = getMethodUrl(method);

        LogBZ.d("WSCall: " + method);

        final Builders.Any.U up = Ion.with(ctx)
                .load(method)
                .setBodyParameter("user[username]", userName)
                .setBodyParameter("user[email]", email)
                .setBodyParameter("user[password]", password)
                .setBodyParameter("user[password_confirmation]", confirmPassword);

        up.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callback.onFailure(e);
                    LogBZ.e("Error en la llamada " + "v2/users");
                } else {
                    LogBZ.d("Response de " + "v2/users" + ": " + result);
                    // Passing "v2/users" enables checkStatus's per-field branch, so a reply
                    // listing username, email or password problems becomes one combined onError
                    // message, and a reply without success, error or those fields counts as
                    // accepted.
                    if (checkStatus("v2/users", result, callback)) {
                        ArrayList<String> strings = new ArrayList<String>();
                        strings.add(PlayFulBetApplication.getContext().getString(R.string.registro_correcto));
                        callback.onSuccess(strings);
                    }
                }

            }
        });
    }

    /**
     * Searches teams by name. Spaces are removed, not replaced, before Uri.encode escapes the
     * rest: "Real Madrid" becomes search_query=RealMadrid.
     */
    public void buscarEquipos(final Context context, String text, int page, final PlayFullBetCallBack<Team> callBack) {
        String method = "";

        method += "v2/search?type=teams&search_query=" + Uri.encode(text.replace(" ", "")) + "&page=" + page;

        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        callBack.onSuccess(ParseHelper.parseTeams(response));

                    } catch (Exception e) {
                        callBack.onFailure(e);

                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {

            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Fetches one team by id and delivers it in a one-element list; parse errors go to onFailure.
     */
    public void recuperaEquipo(final Context context, String id, final PlayFullBetCallBack<Team> callBack) {
        String method = "v2/teams";

        method += "/" + id;


        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    ArrayList<Team> teams = new ArrayList<Team>();
                    try {
                        Team team = ParseHelper.parseTeam(response);
                        teams.add(team);
                        callBack.onSuccess(teams);


                    } catch (Exception e) {
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }


    /**
     * Same search as buscarEquipos with type=users; spaces in the text are likewise dropped before
     * encoding.
     */
    public void buscarusuarios(final Context context, String text, int page, final PlayFullBetCallBack<User> callBack) {
        String method = "";

        method += "v2/search?type=users&search_query=" + Uri.encode(text.replace(" ", "")) + "&page=" + page;

        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        callBack.onSuccess(ParseHelper.parseUsers(response));

                    } catch (Exception e) {
                        callBack.onFailure(e);

                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Same search pattern with type=events; results are parsed with the same
     * ParseHelper.parseEvents used by the event listings.
     */
    public void buscareventos(final Context context, String text, int page, final PlayFullBetCallBack<Event> callBack) {
        String method = "";

        method += "v2/search?type=events&search_query=" + Uri.encode(text.replace(" ", "")) + "&page=" + page;

        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        callBack.onSuccess(ParseHelper.parseEvents(response));
                    } catch (Exception e) {
                        callBack.onFailure(e);
                    }


                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }


    /**
     * Fetches the description of one prize; the Premio is built straight from the raw body with no
     * checkStatus and no try around the constructor.
     */
    public void getPrizeDesc(final Context context, String id, final PlayFullBetCallBack<Premio> callBack) {
        String method = "v2/prizes/" + id;
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    Premio premio = new Premio(response);
                    ArrayList<Premio> premios = new ArrayList<Premio>();
                    premios.add(premio);
                    callBack.onSuccess(premios);

                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Requests the daily bonus with a PUT that has no body. Any completed request counts as
     * success and the callback receives an empty list: the reply body is not read, so the caller
     * has to fetch the user again to see the new balance. The callback is a raw type, so no
     * element type is checked.
     */
    public void loadDailyBonus(final Context ctx, String userid,final PlayFullBetCallBack callback) {
        final String method = "v2/users/" + userid + "/request_daily_bonus";
        Builders.Any.B b = Ion.with(ctx).load("PUT", getMethodUrl(method));
        b.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String s) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callback.onFailure(e);
                    LogBZ.e("Error en la llamada " + method + " - " + s);
                } else {

                        callback.onSuccess(new ArrayList());




                }
            }
        });
    }

    /**
     * Orders a prize variant for shipping. The reply is handed unchanged to a low-level
     * PlayFullBetAPIReponseCallback, so the caller must interpret the body itself; checkStatus is
     * not applied.
     */
    public void pedirPremio(final Context ctx, String prizeId, String variantId, String name, String surnames, String address, String country, String state, String city, String postalCode, String email, String nif, String phone, Date birthdate, String comments, final PlayFullBetAPIReponseCallback callback) {


        final String method = "v2/prizes/" + prizeId + "/prize_orders";

        // birthdate must not be null, since Calendar.setTime dereferences it.
        Calendar c = Calendar.getInstance();
        c.setTime(birthdate);

        final Builders.Any.U up = Ion.with(ctx)
                .load(getMethodUrl(method))

                .setBodyParameter("prize_order[birth_date(3i)]", Integer.toString(c.get(Calendar.DAY_OF_MONTH)))
                .setBodyParameter("prize_order[birth_date(2i)]", Integer.toString(c.get(Calendar.MONTH) + 1))
                .setBodyParameter("prize_order[birth_date(1i)]", Integer.toString(c.get(Calendar.YEAR)))
                .setBodyParameter("prize_order[id_card]", nif)
                .setBodyParameter("prize_order[shipping_address]", address)
                .setBodyParameter("prize_order[shipping_country]", country)
                .setBodyParameter("prize_order[shipping_last_name]", surnames)
                .setBodyParameter("prize_order[shipping_email]", email)
                .setBodyParameter("prize_order[shipping_name]", name)
                .setBodyParameter("prize_order[shipping_phone]", phone)
                .setBodyParameter("prize_order[shipping_province]", state)
                .setBodyParameter("prize_order[shipping_town]", city)
                .setBodyParameter("prize_order[shipping_zip]", postalCode)
                .setBodyParameter("prize_order[comments]", comments)
                .setBodyParameter("prize_order[prize_variant_id]", variantId);

        up.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callback.onFailure(e);
                    LogBZ.e("Error en la llamada " + method + " - " + result);
                } else {
                    LogBZ.d("Response de " + method + ": " + result);
                    callback.onResponse(result);

                }

            }
        });

    }


    /**
     * Fetches one page of activity items; the parse call is outside any try, so its exceptions are
     * not routed to onFailure.
     */
    public void getUserActividad(final Context context, String userId, int page, final PlayFullBetCallBack<Actividad> callBack) {
        String method = "v2/users/" + userId + "/activities?page=" + page;
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {

                @Override
                public void onResponse(String response) {
                    callBack.onSuccess(ParseHelper.parseActividades(response));
                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Collects the user's pending plays from three endpoints fired one after another without
     * waiting: bets, draw inscriptions and tournament inscriptions. Each reply is turned into
     * JugadaPendiente items appended to one shared list, and the callback gets that list once all
     * three have answered.
     */
    public void getUserPendiente(final Context context, final String userId, final PlayFullBetCallBack<JugadaPendiente> callBack) {
        // se notifica cuando han respondido las tres llamadas
        final int[] callsReponsed = {0};
        // Items are appended in the order the replies arrive, so the list is not grouped or sorted
        // by date here.
        final ArrayList<JugadaPendiente> pendientes = new ArrayList<JugadaPendiente>();

        String methodBets = "v2/users/" + userId + "/bets?type=pending";
        try {
            call(context, methodBets, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {

                    // Starts as an empty list so a parse failure leaves the loop with nothing to
                    // add while the counter still advances.
                    ArrayList<Bet> bets = new ArrayList<Bet>();
                    try {
                        bets = ParseHelper.parseUserBets(response);
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }
                    for (Bet bet : bets) {
                        JugadaPendiente jugadaPendiente = new JugadaPendiente();
                        // The type string tags what kind of play the item wraps; each kind stores
                        // its own model object, here the Bet itself.
                        jugadaPendiente.setType("Feed::Event");
                        jugadaPendiente.setCreatedDate(bet.getCreated_at());
                        jugadaPendiente.setId("" + bet.getId());
                        // Bet points are a Long narrowed to int for the coins field.
                        jugadaPendiente.setCoins(bet.getPoints().intValue());
                        jugadaPendiente.setEvent(bet);

                        pendientes.add(jugadaPendiente);
                    }


                    callsReponsed[0]++;
                    if (callsReponsed[0] == 3) {
                        callBack.onSuccess(pendientes);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callsReponsed[0]++;
                    if (callsReponsed[0] == 3) {
                        callBack.onSuccess(pendientes);
                    }
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

        String methodPorras = "v2/users/" + userId + "/draw_inscriptions?type=pending";
        try {
            call(context, methodPorras, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        ArrayList<BetPorra> porras = ParseHelper.parseBetPorras(response);
                        for (BetPorra porra : porras) {
                            JugadaPendiente jugadaPendiente = new JugadaPendiente();
                            jugadaPendiente.setType("Feed::Draw");
                            jugadaPendiente.setCreatedDate(porra.getCreatedAt());
                            jugadaPendiente.setId("" + porra.getId());
                            // Draw inscriptions carry no stake of their own, so the fixed DRAW_FEE
                            // constant is used as the coin amount.
                            jugadaPendiente.setCoins(DetallePorraActivity.DRAW_FEE);
                            jugadaPendiente.setPorra(porra);
                            pendientes.add(jugadaPendiente);
                        }
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                    }

                    callsReponsed[0]++;
                    if (callsReponsed[0] == 3) {
                        callBack.onSuccess(pendientes);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callsReponsed[0]++;
                    if (callsReponsed[0] == 3) {
                        callBack.onSuccess(pendientes);
                    }
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

        String methodQuinielas = "v2/users/" + userId + "/tournament_inscriptions?type=pending";
        try {
            call(context, methodQuinielas, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        ArrayList<BetQuiniela> quinielas = ParseHelper.parseBetQuinielas(response);
                        for (BetQuiniela quiniela : quinielas) {
                            JugadaPendiente jugadaPendiente = new JugadaPendiente();
                            jugadaPendiente.setType("Feed::Tournament");
                            jugadaPendiente.setCreatedDate(quiniela.getCreatedDate());
                            // Unlike bets and draws, the id stored is that of the tournament the
                            // inscription belongs to, not of the inscription.
                            jugadaPendiente.setId("" + quiniela.getQuiniela().getId());
                            // Tournament inscriptions use the fixed POOL_FEE constant as their
                            // coin amount.
                            jugadaPendiente.setCoins(DetalleQuinielaActivity.POOL_FEE);
                            jugadaPendiente.setQuiniela(quiniela);
                            pendientes.add(jugadaPendiente);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    callsReponsed[0]++;
                    if (callsReponsed[0] == 3) {
                        callBack.onSuccess(pendientes);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callsReponsed[0]++;
                    if (callsReponsed[0] == 3) {
                        callBack.onSuccess(pendientes);
                    }
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }


    public void getPorrasDisponibles(final Context context, int page, final PlayFullBetCallBack<Porra> callBack) {
        // Lists open draws for the current user. The leading slash is harmless: getMethodUrl
        // strips one leading "/", so "/v2/draws" and "v2/draws" resolve to the same URL.
        String method = "/v2/draws?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + page;
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {

                        callBack.onSuccess(ParseHelper.parsePorras(response));
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Same request as getPorrasDisponibles with type=started; the session token is read when the
     * path is built.
     */
    public void getPorrasEmpezadas(final Context context, int page, final PlayFullBetCallBack<Porra> callBack) {
        String method = "/v2/draws?type=started&auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + page;
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        callBack.onSuccess(ParseHelper.parsePorras(response));
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Same request with type=finished; parse errors and transport errors both reach onFailure
     * after being logged.
     */
    public void getPorrasFinalizadas(final Context context, int page, final PlayFullBetCallBack<Porra> callBack) {
        String method = "/v2/draws?type=finished&auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + page;
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        callBack.onSuccess(ParseHelper.parsePorras(response));
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Fetches one draw by id with the current token and delivers it in a one-element list.
     */
    public void getDetallePorra(final Context context, String porraId, final PlayFullBetCallBack<Porra> callBack) {
        String method = "/v2/draws/" + porraId + "?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        ArrayList<Porra> porras = new ArrayList<Porra>();
                        porras.add(ParseHelper.parsePorra(response));
                        callBack.onSuccess(porras);
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Enters a draw with a predicted score for each team, sent as form fields through a dedicated
     * Ion builder.
     */
    public void playPorra(final Context context, String porraId, String score1, String score2, final PlayFullBetCallBack<BetPorra> callback) {
        Builders.Any.U u = Ion.with(context)
                .load(getMethodUrl("/v2/draw_inscriptions"))
                .setBodyParameter("draw_id", porraId)
                .setBodyParameter("draw_inscription[score_team_1]", score1)
                .setBodyParameter("draw_inscription[score_team_2]", score2);

        u.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callback.onFailure(e);
                    LogBZ.e("Error en la llamada /v2/draw_inscriptions - " + result);
                } else {
                    LogBZ.d("Response de /v2/draw_inscriptions: " + result);
                    if (checkStatus(result, callback)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            ArrayList<BetPorra> betPorras = new ArrayList<BetPorra>();
                            // The accepted reply wraps the inscription under "data"; that object
                            // is re-serialized to a string because parseBetPorra takes text.
                            betPorras.add(ParseHelper.parseBetPorra(object.getJSONObject("data").toString()));
                            callback.onSuccess(betPorras);
                        } catch (Exception ee) {
                            callback.onFailure(ee);
                        }
                    }
                }

            }
        });
    }

    /**
     * Finds the current user's inscription in one draw by fetching all of the user's draw
     * inscriptions, with no type filter, and scanning them for a matching draw id.
     */
    public void getBetPorra(final Context context, String porraId, final PlayFullBetCallBack<BetPorra> callBack) {
        String method = "v2/users/" + PlayFulBetApplication.getCurrentUser().getSession().getId() + "/draw_inscriptions";
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    // Stays null when no inscription matches or parsing fails, and is still added
                    // below, so the callback receives a one-element list whose only element may be
                    // null.
                    BetPorra betPorra = null;
                    try {
                        for (BetPorra porra : ParseHelper.parseBetPorras(response)) {
                            if (porra.getPorra().getId().equals(porraId)) {
                                betPorra = porra;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                    }

                    ArrayList<BetPorra> result = new ArrayList<BetPorra>();
                    result.add(betPorra);
                    callBack.onSuccess(result);
                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Lists open tournaments for the current user; same shape as the draw listings, using
     * parseQuinielas.
     */
    public void getQuinielasDisponibles(final Context context, int page, final PlayFullBetCallBack<Quiniela> callBack) {
        String method = "/v2/tournaments?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token()+ "&page=" + page;
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        callBack.onSuccess(ParseHelper.parseQuinielas(response));
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Same tournament request with type=started.
     */
    public void getQuinielasEmpezadas(final Context context, int page, final PlayFullBetCallBack<Quiniela> callBack) {
        String method = "/v2/tournaments?type=started&auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + page;
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        callBack.onSuccess(ParseHelper.parseQuinielas(response));
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Same tournament request with type=finished.
     */
    public void getQuinielasFinalizadas(final Context context, int page, final PlayFullBetCallBack<Quiniela> callBack) {
        String method = "/v2/tournaments?type=finished&auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + page;
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        callBack.onSuccess(ParseHelper.parseQuinielas(response));
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Fetches one tournament by id with the current token and delivers it in a one-element list.
     */
    public void getDetalleQuiniela(final Context context, String quinielaId, final PlayFullBetCallBack<Quiniela> callBack) {
        String method = "/v2/tournaments/" + quinielaId + "?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        ArrayList<Quiniela> quinielas = new ArrayList<Quiniela>();
                        quinielas.add(ParseHelper.parseQuiniela(response));
                        callBack.onSuccess(quinielas);
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Submits a tournament entry: each market of the quiniela becomes a form field named after its
     * id whose value is the id of its selected option, so market 12 with option 40 selected sends
     * market_12=40. Every market is expected to have a selected option.
     */
    public void playQuiniela(final Context context, Quiniela quiniela, final PlayFullBetCallBack<BetQuiniela> callback) {
        Builders.Any.B b = Ion.with(context)
                .load(getMethodUrl("/v2/tournament_inscriptions"));

        for (Market market : quiniela.getMarkets()) {
            b.setBodyParameter("market_" + market.getId(), "" + market.getOptionSelected().getId());
        }

        b.setBodyParameter("tournament_id", quiniela.getId());

        b.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callback.onFailure(e);
                    LogBZ.e("Error en la llamada /v2/tournament_inscriptions - " + result);
                } else {
                    LogBZ.d("Response de /v2/tournament_inscriptions: " + result);
                    if (checkStatus(result, callback)) {
                        try {
                            // The reply body is not parsed; acceptance is reported with an empty
                            // list.
                            callback.onSuccess(new ArrayList<BetQuiniela>());
                        } catch (Exception ee) {
                            callback.onFailure(ee);
                        }
                    }else{
                        callback.onError(new PlayFullBetError(""));
                    }
                }

            }
        });
    }

    /**
     * Lists the users this user follows; unlike most read methods, the JSONException catch also
     * calls onFailure.
     */
    public void getUserSiguiendo(Context context, String userId, int page, final PlayFullBetCallBack<User> callBack) {
        String method = "v2/users/" + userId + "/followeds?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + page;
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        callBack.onSuccess(ParseHelper.parseUsers(response));
                    } catch (Exception e) {
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
            callBack.onFailure(e);
        }
    }

    /**
     * Lists the user's followers, same pattern and error handling as getUserSiguiendo.
     */
    public void getUserFollowers(Context context, String userId, int page, final PlayFullBetCallBack<User> callBack) {
        String method = "v2/users/" + userId + "/followers?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + page;
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        callBack.onSuccess(ParseHelper.parseUsers(response));
                    } catch (Exception e) {
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
            callBack.onFailure(e);
        }
    }

    /**
     * Lists users referred by this user; parseInvitidos runs outside any try.
     */
    public void getUserReferrals(Context context, String userId, int page, final PlayFullBetCallBack<User> callBack) {
        String method = "v2/users/" + userId + "/referrals?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + page;
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    callBack.onSuccess(ParseHelper.parseInvitidos(response));
                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
            callBack.onFailure(e);
        }
    }

    /**
     * Makes the current user follow userId. The path and the user_id field both take the current
     * session's id, and the followed user goes in followed_user_id.
     */
    public void followUser(final Context context, final String userId, final PlayFullBetCallBack<User> callBack) {
        final String method = "v2/users/" + PlayFulBetApplication.getCurrentUser().getSession().getId() + "/followeds";

        Builders.Any.B b = Ion.with(context).load(getMethodUrl(method));
        b.setBodyParameter("user_id", "" + PlayFulBetApplication.getCurrentUser().getSession().getId());
        b.setBodyParameter("followed_user_id", userId);
        b.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                    LogBZ.e("Error en la llamada " + method + " - " + result);
                } else {
                    LogBZ.d("Response de " + method + ": " + result);
                    if (checkStatus(result, callBack)) {
                        try {

                            // Acceptance is reported with an empty raw ArrayList; no user data
                            // comes back.
                            callBack.onSuccess(new ArrayList());
                        } catch (Exception ee) {
                            callBack.onFailure(ee);
                        }
                    }else{
                        callBack.onError(new PlayFullBetError(""));
                    }
                }

            }
        });

    }

    /**
     * Removes the follow with a DELETE whose path ends in the followed user's id; the same ids are
     * also sent as body fields.
     */
    public void unfollowUser(final Context context, final String userId, final PlayFullBetCallBack<User> callBack) {
        final String method = "v2/users/" + PlayFulBetApplication.getCurrentUser().getSession().getId() + "/followeds/" + userId;

        Builders.Any.B b = Ion.with(context).load("DELETE", getMethodUrl(method));

        b.setBodyParameter("user_id", "" + PlayFulBetApplication.getCurrentUser().getSession().getId());
        b.setBodyParameter("id", userId);

        b.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                    LogBZ.e("Error en la llamada " + method + " - " + result);
                } else {
                    LogBZ.d("Response de " + method + ": " + result);
                    if (checkStatus(result, callBack)) {
                        try {

                            callBack.onSuccess(new ArrayList());
                        } catch (Exception ee) {
                            callBack.onFailure(ee);
                        }
                    }else{
                        callBack.onError(new PlayFullBetError(""));
                    }
                }

            }
        });

    }

    /**
     * Updates the current user's profile with a PUT. Avatar and background are expected as encoded
     * image text, such as bitmapToBase64 produces; a null image skips its three fields, while the
     * time zone is always sent.
     */
    public void updateUser(final Context context, String newAvatar, String newBackground, String timezone, final PlayFullBetCallBack<User> callBack) {
        final String method = "v2/users/" + PlayFulBetApplication.getCurrentUser().getSession().getId();

        Builders.Any.B b = Ion.with(context).load("PUT", getMethodUrl(method));

        if(newBackground != null){
            // The filename is "background" followed by the current time in milliseconds, so each
            // upload gets a distinct name.
            String filename = "background" + new Date().getTime() + ".png";
            b.setBodyParameter("user[profile_background][data]", newBackground);
            b.setBodyParameter("user[profile_background][filename]", filename);
            b.setBodyParameter("user[profile_background][content_type]", "image/png");
        }

        if(newAvatar != null){
            String filename = "avatar" + new Date().getTime() + ".png";
            b.setBodyParameter("user[avatar][data]", newAvatar);
            b.setBodyParameter("user[avatar][filename]", filename);
            b.setBodyParameter("user[avatar][content_type]", "image/png");
        }

        b.setBodyParameter("user[time_zone]", timezone);

        b.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                    LogBZ.e("Error en la llamada " + method + " - " + result);
                } else {
                    LogBZ.d("Response de " + method + ": " + result);
                    if (checkStatus(result, callBack)) {
                        try {

                            callBack.onSuccess(new ArrayList());
                        } catch (Exception ee) {
                            callBack.onFailure(ee);
                        }
                    }else{
                        callBack.onError(new PlayFullBetError(""));
                    }
                }

            }
        });

    }

    /**
     * Fetches the list of game promotions; parse errors go to onFailure, and so does a
     * JSONException from call.
     */
    public void getGamesPromotions(Context context, final PlayFullBetCallBack<GamePromotion> callBack) {
        String method = "v2/game_promotions";
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        callBack.onSuccess(ParseHelper.parseGames(response));
                    } catch (Exception e) {
                        callBack.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
            callBack.onFailure(e);
        }
    }

    /**
     * Fetches the country list; parseCountries runs outside any try and the catch below only logs.
     */
    public void getCountries(Context context, final PlayFullBetCallBack<Country> callBack) {
        String method = "v2/countries";
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    callBack.onSuccess(ParseHelper.parseCountries(response));
                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Fetches the time zone list with the same pattern as getCountries.
     */
    public void getTimezones(Context context, final PlayFullBetCallBack<Timezone> callBack) {
        String method = "v2/timezones";
        try {
            call(context, method, null, new PlayFullBetAPIReponseCallback() {
                @Override
                public void onResponse(String response) {
                    callBack.onSuccess(ParseHelper.parseTimezones(response));
                }

                @Override
                public void onFailure(Exception e) {
                    callBack.onFailure(e);
                }
            });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Encodes a bitmap as PNG and returns it as Base64 text. PNG is lossless, so the quality value
     * of 100 has no effect. Base64.DEFAULT inserts line breaks into long output.
     */
    public String bitmapToBase64(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Passes a null method, so neither the prizes array check nor the per-field users messages
     * apply: the body must be a JSON object with a success or error key.
     */
    private boolean checkStatus(String response, PlayFullBetCallBack callBack) {
        return checkStatus(null, response, callBack);
    }

    // Validacion del formato de respuesta del servicio (aqui se chekea si esta o no el error / message) entre otros
    private boolean checkStatus(String method, String response, PlayFullBetCallBack callBack) {
        // Returns true only when the body is acceptable. Whenever it returns false it has already
        // called onError or onFailure, so callers only act on true.
        boolean ok = true;

        // Only the exact path "v2/prizes" selects the array check; there a body that parses as a
        // JSON array passes and anything else goes to onFailure.
        boolean checkArray = method != null && (method.equals("v2/prizes"));
        if (checkArray) {
            try {
                new JSONArray(response);
            } catch (JSONException e) {
                LogBZ.printStackTrace(e);
                callBack.onFailure(e);
                ok = false;
            }
        } else {
            try {
                PlayFullBetError error;

                JSONObject object = new JSONObject(response);

                if (object.has("success")) {
                    // The value is read as a string and compared case-insensitively, so both
                    // boolean true and "TRUE" pass. Any other value is reported with the reply's
                    // message, and a missing message throws, landing in the outer catch as
                    // onFailure.
                    if (!object.getString("success").equalsIgnoreCase("true")) {

                        error = new PlayFullBetError(object.getString("message"));
                        callBack.onError(error);
                        ok = false;
                    }
                } else if (object.has("error")) {
                    error = new PlayFullBetError(object.getString("error"));
                    callBack.onError(error);

                    ok = false;
                } else if (method != null && method.contains("users")) {
                    String errorText = "";

                    try {
                        errorText = PlayFulBetApplication.getContext().getString(R.string.hintusername) + ": " + object.getJSONArray("username").getString(0);
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }

                    try {
                        if (!errorText.equals("")) {
                            errorText += "\n" + PlayFulBetApplication.getContext().getString(R.string.hintmail) + ": " + object.getJSONArray("email").getString(0);
                        } else {
                            errorText += PlayFulBetApplication.getContext().getString(R.string.hintmail) + ": " + object.getJSONArray("email").getString(0);
                        }
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }

                    try {
                        if (!errorText.equals("")) {
                            errorText += "\n" + PlayFulBetApplication.getContext().getString(R.string.hintpass) + ": " + object.getJSONArray("password").getString(0);
                        } else {
                            errorText += PlayFulBetApplication.getContext().getString(R.string.hintpass) + ": " + object.getJSONArray("password").getString(0);
                        }
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }

                    try {
                        if (!errorText.equals("")) {
                            errorText += "\n" + PlayFulBetApplication.getContext().getString(R.string.hintconfirmpass) + ": " + object.getJSONArray("password_confirmation").getString(0);
                        } else {
                            errorText += PlayFulBetApplication.getContext().getString(R.string.hintconfirmpass) + ": " + object.getJSONArray("password_confirmation").getString(0);
                        }
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }

                    if (!errorText.equals("")) {
                        error = new PlayFullBetError(errorText);
                        callBack.onError(error);
                        ok = false;
                    }
                } else {
                    // Any other object without success or error is reported as a connection error,
                    // so these replies must carry an explicit success flag to be accepted.
                    error = new PlayFullBetError(PlayFulBetApplication.getContext().getString(R.string.error_conexion));
                    callBack.onError(error);

                    ok = false;
                }

            } catch (Exception e) {
                callBack.onFailure(e);
                ok = false;
            }
        }

        return ok;
    }

    /**
     * Holds only the two request-type constants that getMethodType returns and call compares
     * against.
     */
    private class Request {

        static final int METHOD_POST = 0;
        static final int METHOD_GET = 1;

    }

    // Construye la URL completa del servicio a partir del metodo
    private String getMethodUrl(String method) {

        // The base URL comes from the system property api.url, with a built-in default, and is
        // shared by call and every direct Ion request. The regex removes one leading slash from
        // the method, so "/v2/draws" and "v2/draws" both end up right after the base.
        return System.getProperty("api.url", "https://api.sportsapp.example/") + method.replaceFirst("^/", "");
    }

    // Decide si la llamada es GET o POST segun el metodo
    private int getMethodType(String method) {

        // The match is on the whole string, case-insensitively, so only the exact paths
        // v2/sessions and v2/bets, with no query attached, are classed as POST.
        int type = Request.METHOD_GET;

        if (method.equalsIgnoreCase("v2/sessions") || method.equalsIgnoreCase("v2/bets")) {
            type = Request.METHOD_POST;
        }


        return type;
    }

    // Punto de conexion: aqui se hacen las llamadas GET, anadiendo el idioma del dispositivo
    private void call(final Context context, final String method, final JSONObject postObject, final PlayFullBetAPIReponseCallback callback) throws JSONException {

        // The locale is appended to the full URL: "v2/users?page=2" already has a query and gets
        // "&locale=es", while "v2/sports" gets "?locale=es".
        String url = getMethodUrl(method);

        if (url.contains("?")) {
            url += "&locale" + "=" + getDeviceLanguage();
        } else {
            url += "?" + "locale" + "=" + getDeviceLanguage();
        }

        final int methodType = getMethodType(method);

        if (methodType == Request.METHOD_GET) {

            // The URL is logged with hideToken so session tokens in the query stay out of the log.
            LogBZ.d("WSCall: " + hideToken(url));

            Ion.with(context)
                    .load(url)
                    .asString()

                            // run a callback on completion
                    .setCallback(new FutureCallback<String>() {

                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e != null) {
                                LogBZ.printStackTrace(e);
                                callback.onFailure(e);
                                LogBZ.e("Error en la llamada " + hideToken(method));
                            } else {
                                LogBZ.d("Response de " + hideToken(method) + ": " + result);
                                callback.onResponse(result);
                            }
                        }
                    });


        }
    }

    // Oculta el token de sesion en las trazas
    private String hideToken(String text) {
        // Case-insensitive and with an optional underscore, so it covers both auth_token and
        // authToken; the value up to the next "&" becomes ***. Example: "x?auth_token=abc&page=1"
        // is logged as "x?auth_token=***&page=1".
        return text.replaceAll("(?i)(auth_?token=)[^&]*", "$1***");
    }

    private String getDeviceLanguage() {
        // Locale.getLanguage returns the lowercase language code of the device locale, such as
        // "fr" for French; "de" is not supported here and falls back to "en".
        String lang = Locale.getDefault().getLanguage();
        if (!Arrays.asList(SUPPORTED_LANGUAGES).contains(lang)) {
            lang = "en";
        }
        return lang;
    }
}
