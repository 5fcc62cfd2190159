/*
 * Turns JSON response strings into the app's model objects. It uses Gson for types whose fields
 * map straight onto the JSON, and org.json for types it builds field by field. One shared Gson
 * instance serves every Gson-based method, and each of them recreates it if it is null. List
 * parsers walk a JSON array and hand each element to the matching single-object parser, so the
 * parsers call one another: porras contain bet porras and the reverse, and quinielas contain bet
 * quinielas and the reverse. Most org.json parsers put each optional section in its own try block
 * and log failures through LogBZ, so a missing section leaves only that field unset.
 */
package utils;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import model.Actividad;
import model.ApuestaDestacada;
import model.Bet;
import model.BetPorra;
import model.BetQuiniela;
import model.Competicion;
import model.Country;
import model.DailyBonus;
import model.DrawResult;
import model.Event;
import model.GamePromotion;
import model.Market;
import model.Market_options;
import model.PickQuiniela;
import model.Porra;
import model.Quiniela;
import model.Session;
import model.Sport;
import model.StatPorra;
import model.Team;
import model.Timezone;
import model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseHelper {
    /**
     * Shared by every Gson-based method below; Gson keeps no per-call state, so one instance can
     * be reused across calls.
     */
    static Gson gson= new Gson();
    public static ArrayList<Sport> parseSports(String response) {
        if (gson == null)
            gson = new Gson();
        // Gson needs the generic element type through a TypeToken to build Sport elements rather
        // than untyped maps; the response must be a top-level JSON array.
        Type collectionType = new TypeToken<Collection<Sport>>() {
        }.getType();
        return gson.fromJson(response, collectionType);
    }

    public static ArrayList<Team> parseTeams(String response){
        if (gson == null)
            gson = new Gson();
        Type collectionType = new TypeToken<Collection<Team>>() {
        }.getType();
        return gson.fromJson(response, collectionType);
    }

    public static Team parseTeam(String response) {
        if (gson == null)
            gson = new Gson();
        Type collectionType = new TypeToken<Team>() {
        }.getType();
        // The response must be a single JSON object; the cast to JsonObject throws
        // ClassCastException if the top level is an array or primitive.
        JsonParser parser=new JsonParser();
        JsonObject o = (JsonObject)parser.parse(response);
        Team team = gson.fromJson(o, collectionType);
        // Keeps only events dated after the moment of parsing, so past matches are dropped from
        // the team; each event must have a non-null date or after() throws.
        if (team.getEvents()!=null&&team.getEvents().size()>0){
            ArrayList<Event>eventos=new ArrayList<>();
            for (int i=0;i<team.getEvents().size();i++){
                if (team.getEvents().get(i).getDate().after(new Date()))
                    eventos.add(team.getEvents().get(i));
            }
            // The team's event list is replaced with the filtered copy; with no future events it
            // becomes an empty list, not null.
            team.setEvents(eventos);

        }

        return team;
    }

    public static ArrayList<User> parseUsers(String response){
        if (gson == null)
            gson = new Gson();
        Type collectionType = new TypeToken<Collection<User>>() {
        }.getType();
        ArrayList<User> users = gson.fromJson(response, collectionType);
        // Orders users by total points, highest first, so index 0 is the ranking leader.
        Collections.sort(users, new UserRankingComparator());
        return users;
    }

    /**
     * Each array element is a referral wrapper: the user itself sits under invited_user and the
     * wrapper also carries promotion_bonus.
     */
    public static ArrayList<User> parseInvitidos(String response){
        ArrayList<User>invitados=new ArrayList<>();
        try {
            JSONArray referrals=new JSONArray(response);
            for (int i=0;i<referrals.length();i++){
                JSONObject user=referrals.getJSONObject(i);
                User invitado=parseUser(user.getJSONObject("invited_user").toString());
                // optInt yields 0 when promotion_bonus is absent or not numeric, so a missing
                // bonus reads as no bonus.
                invitado.setPromotion_bonus(user.optInt("promotion_bonus"));
                invitados.add(invitado);
            }
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
        return invitados;
    }

    public static User parseUser(String response){
        if (gson == null)
            gson = new Gson();
        Type collectionType = new TypeToken<User>() {
        }.getType();
        JsonParser parser=new JsonParser();
        JsonObject o = (JsonObject)parser.parse(response);
        return gson.fromJson(o, collectionType);
    }


    public static DailyBonus parseDaily(String response){
        if (gson == null)
            gson = new Gson();
        Type collectionType = new TypeToken<DailyBonus>() {
        }.getType();
        JsonParser parser=new JsonParser();
        // The bonus is nested one level down under the daily_bonus key of the top-level object; a
        // missing key gives null and Gson then returns null.
        JsonObject object= parser.parse(response).getAsJsonObject().getAsJsonObject("daily_bonus");
        return gson.fromJson(object, collectionType);
    }

    public static Bet parseBet(String response){
        if (gson == null)
            gson = new Gson();
        Type collectionType = new TypeToken<Bet>() {
        }.getType();
        JsonParser parser=new JsonParser();
        // The bet sits inside a data wrapper object; only that inner object is mapped.
        JsonObject object=parser.parse(response).getAsJsonObject().getAsJsonObject("data");
        return gson.fromJson(object, collectionType);
    }
    public static ArrayList<GamePromotion> parseGames(String response){

        ArrayList<GamePromotion>games=new ArrayList<>();
        try {
            JSONArray gamesPro=new JSONArray(response);
            for (int i=0;i<gamesPro.length();i++){
                JSONObject game=gamesPro.getJSONObject(i);
                // Each element is reserialized and parsed again by parseGame, so both paths share
                // one mapping.
                GamePromotion gamPro=parseGame(game.toString());
                games.add(gamPro);
            }
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
        return games;
    }
    public static GamePromotion parseGame(String response){
        if (gson == null)
            gson = new Gson();
        Type collectionType = new TypeToken<GamePromotion>() {
        }.getType();
        JsonParser parser=new JsonParser();
        JsonObject o = (JsonObject)parser.parse(response);
        return gson.fromJson(o, collectionType);
    }


    /**
     * Collapses the user's raw bet entries into one Bet per market option and shares one Event
     * object among all bets on the same event. Example: two entries on option 7 with points 10 and
     * 5 and benefits 20 and 8 produce a single Bet with points 15 and benefits 28.
     */
    public static ArrayList<Bet> parseUserBets(String response) {
        if (gson==null)
            gson=new Gson();
        ArrayList<Bet>bets=new ArrayList<>();
        // Keyed by option id; this is the merge table that turns repeated entries on the same
        // option into one Bet.
        HashMap<Long,Bet>betHashMap=new HashMap<>();
        JsonParser parser=new JsonParser();
        JsonArray array=(JsonArray)parser.parse(response);
        // TypeToken for Date lets Gson read the nested event date with its default date handling.
        Type collectionType = new TypeToken<Date>() {
        }.getType();
        // Keyed by event id so every bet on the same event points to one Event instance and fills
        // that event's apuestas map together.
        HashMap<Long,Event>eventHashMap=new HashMap<>();
        if (array.size()>0){
            for (int i=0;i<array.size();i++){
                Market_options options=new Market_options();
                // Every entry must carry option.id, option.name and option.odds; a missing member
                // makes get() return null and the chained call throws, which is not caught here.
                options.setId(Long.parseLong(array.get(i).getAsJsonObject().get("option").getAsJsonObject().get("id").getAsString()));
                options.setName(array.get(i).getAsJsonObject().get("option").getAsJsonObject().get("name").getAsString());
                options.setOdds(Double.parseDouble(array.get(i).getAsJsonObject().get("option").getAsJsonObject().get("odds").getAsString()));
                // A repeat of an already seen option only adds its points and benefits to the
                // first Bet; its id, state, icon and odds are ignored.
                if (betHashMap.containsKey(options.getId())){
                    betHashMap.get(options.getId()).setBenefits(betHashMap.get(options.getId()).getBenefits()+Long.valueOf(array.get(i).getAsJsonObject().get("benefits").getAsString()));
                    betHashMap.get(options.getId()).setPoints(betHashMap.get(options.getId()).getPoints()+Long.valueOf(array.get(i).getAsJsonObject().get("points").getAsString()));
                    // The event's apuestas entry for this option is updated with the new totals,
                    // so the view through the event and the merged Bet agree.
                    betHashMap.get(options.getId()).getEvento().getApuestas().get(options.getId()).setBenefits(betHashMap.get(options.getId()).getBenefits());
                    betHashMap.get(options.getId()).getEvento().getApuestas().get(options.getId()).setPoints(betHashMap.get(options.getId()).getPoints());
                }else{
                    Bet bet=new Bet();
                    bet.setPoints(Long.valueOf(array.get(i).getAsJsonObject().get("points").getAsString()));
                    bet.setBenefits(Long.valueOf(array.get(i).getAsJsonObject().get("benefits").getAsString()));
                    bet.setId(Long.valueOf(array.get(i).getAsJsonObject().get("id").getAsString()));
                    bet.setState(array.get(i).getAsJsonObject().get("state").getAsString());
                    bet.setIcon_url(array.get(i).getAsJsonObject().get("icon_url").getAsString());
                    bet.setOdds(Double.valueOf(array.get(i).getAsJsonObject().get("odds").getAsString()));
                    bet.setOptionMarket(options);
                    Long idEvento=Long.parseLong(array.get(i).getAsJsonObject().get("event").getAsJsonObject().get("id").getAsString());
                    Event evento;
                    // Reuses the event built for an earlier bet so its apuestas map keeps
                    // collecting bets; only the first entry of an event supplies its name and
                    // date.
                    if (eventHashMap.containsKey(idEvento)){
                        evento=eventHashMap.get(idEvento);
                    }else{
                        evento=new Event();
                        evento.setId(Long.parseLong(array.get(i).getAsJsonObject().get("event").getAsJsonObject().get("id").getAsString()));
                        evento.setName(array.get(i).getAsJsonObject().get("event").getAsJsonObject().get("name").getAsString());
                        Date date=gson.fromJson(array.get(i).getAsJsonObject().get("event").getAsJsonObject().get("date"),collectionType);
                        evento.setDate(date);
                    }

                    // The apuestas map is created lazily on the first bet attached to the event.
                    if (evento.getApuestas()==null){
                        evento.setApuestas(new HashMap<Long, Bet>());
                        }
                    if (evento.getApuestas().containsKey(bet.getOptionMarket())){
                        evento.getApuestas().get(bet.getOptionMarket()).setPoints(evento.getApuestas().get(bet.getOptionMarket()).getPoints()+bet.getPoints());
                        evento.getApuestas().get(bet.getOptionMarket()).setBenefits(evento.getApuestas().get(bet.getOptionMarket()).getBenefits()+bet.getBenefits());
                    }else{
                        // The event's apuestas map is keyed by option id, the same key used in
                        // betHashMap.
                        evento.getApuestas().put(bet.getOptionMarket().getId(),bet);
                    }
                    eventHashMap.put(idEvento,evento);
                    bet.setEvento(evento);
                    // Recorded under the option id so later entries for this option take the merge
                    // branch above.
                    betHashMap.put(options.getId(),bet);

                }
            }
        }
        // HashMap iteration order is arbitrary, so the collected bets are sorted afterwards.
        Iterator iterator=betHashMap.keySet().iterator();
        while (iterator.hasNext()){
            bets.add(betHashMap.get(iterator.next()));
        }
        // Ascending by event date, earliest match first; every merged bet has an event, but its
        // date must be non-null.
        Collections.sort( bets,new BetsComparator());
        return bets;
    }

    public static ArrayList<Event> parseEvents(String response){
        if (gson==null)
            gson=new Gson();
            Type collectionType = new TypeToken<Collection<Event>>() {
            }.getType();
        return gson.fromJson(response, collectionType);
    }

    /**
     * Gson fills the event's plain fields first; the extra sections below are read separately with
     * org.json from the same string.
     */
    public static Event parseSingleEvent(String response){
        if (gson==null)
            gson=new Gson();
        Type collectionType = new TypeToken<Event>() {
        }.getType();
        Event event = gson.fromJson(response, collectionType);
        try{
            JSONObject object=new JSONObject(response);
            try{
                // Each badass entry becomes an ApuestaDestacada holding the coins played, the
                // chosen option and the user's avatar and name; any failure skips the whole list,
                // and destacados stays unset.
                JSONArray badass=object.getJSONArray("badass");
                ArrayList<ApuestaDestacada>bets=new ArrayList<>();
                for (int i=0;i<badass.length();i++){
                    ApuestaDestacada bet=new ApuestaDestacada();
                    JSONObject chulo=badass.getJSONObject(i);
                    bet.setCoinsPlayed(chulo.getLong("points"));
                    Market_options option=new Market_options();
                    JSONArray optionSelected=chulo.getJSONArray("option");
                    // Only the first element of the option array is used; with an empty array the
                    // option keeps no id or name.
                    if (optionSelected.length()>0){
                        option.setId(optionSelected.getJSONObject(0).getLong("id"));
                        option.setName(optionSelected.getJSONObject(0).getString("name"));
                    }
                    bet.setOptionPlayed(option);
                    JSONObject user=chulo.getJSONObject("user");
                    bet.setUserUrl(user.getString("avatar"));
                    bet.setUserName(user.getString("username"));
                    bets.add(bet);
                }
                event.setDestacados(bets);
            }catch (Exception e){
            LogBZ.printStackTrace(e);
            }
            try{

                // Friends are reparsed one by one through parseUser; a failure here does not
                // affect the featured bets read above.
                JSONArray friends=object.getJSONArray("betting_friends");
                ArrayList<User>amigos=new ArrayList<>();
                for (int i=0;i<friends.length();i++){
                    amigos.add(parseUser(friends.getJSONObject(i).toString()));
                }
                event.setBetting_friends(amigos);
            }catch (Exception e){
                LogBZ.printStackTrace(e);
            }
            // Read last and required: if betting_users_count is absent, getLong throws, the outer
            // catch logs it, and the event is returned with only the sections already set.
            event.setBetting_users_count(object.getLong("betting_users_count"));
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
        return event;
    }



     public static ArrayList<Competicion> parseCompeticiones(String response){
         if (gson==null)
             gson=new Gson();
         Type collectionType = new TypeToken<Collection<Competicion>>() {
         }.getType();
         return gson.fromJson(response, collectionType);
     }

    public static Session parseSessions(String response){
        if (gson==null)
            gson=new Gson();
        Type collectionType = new TypeToken<Session>() {
        }.getType();
        return gson.fromJson(response, collectionType);
    }
    public static Actividad parseActividad(String response){
        // The Actividad is created before parsing so a partly filled object is still returned when
        // a field fails.
        Actividad actividad=new Actividad();
        try{
            JSONObject object=new JSONObject(response);
            actividad.setDefaultString(object.getString("default_string"));
            // Hyphens in the icon name become underscores, so the value fits a resource-style
            // identifier.
            actividad.setTypeIcon(object.getString("type_icon").replace("-","_"));
            actividad.setType(object.getString("type"));
            try{
                // Types are matched by substring in this order and only the first match applies;
                // each branch reads the id and name keys of its own feed kind into the shared
                // event fields.
                if (actividad.getType().contains("Feed::Draw")){
                    actividad.setEventId(object.getString("draw_id"));
                    actividad.setEventName(object.getString("draw_name"));
                }else if (actividad.getType().contains("Feed::Tournament")){
                    actividad.setEventId(object.getString("tournament_id"));
                    actividad.setEventName(object.getString("tournament_name"));
                }else if (actividad.getType().contains("Feed::Event")){
                    actividad.setEventId(object.getString("event_id"));
                    actividad.setEventName(object.getString("event_name"));
                }else if (actividad.getType().contains("Feed::SelfPromotion")){
                    // self promotions carry no extra fields
                }else if (actividad.isReferralPromotion()){
                    actividad.setAvatarId(object.getString("avatar_id"));
                    actividad.setAvatarName(object.getString("avatar_name"));
                    actividad.setAvatarUrl(object.getString("avatar_url"));
                }
            }catch (Exception e){
                LogBZ.printStackTrace(e);
            }
            // getString throws on a missing id, user_id or user_name, which skips every later
            // setter; optInt and optString give 0 and an empty string instead.
            actividad.setId(object.getString("id"));
            actividad.setPoints(object.optInt("points"));
            actividad.setSportName(object.optString("sport_name"));
            actividad.setUserId(object.getString("user_id"));
            actividad.setUserName(object.getString("user_name"));
            // Timestamps go through configActividadDate, which applies the offset written in the
            // string.
            actividad.setCreatedDate(configActividadDate(object.getString("created_at")));
            actividad.setUpdatedDate(configActividadDate(object.getString("updated_at")));
        }catch (Exception e){
            LogBZ.printStackTrace(e);
        }
        return actividad;
    }

    public static ArrayList<Actividad> parseActividades(String jsonResponse){
        ArrayList<Actividad>actividades=new ArrayList<>();
        try {
            JSONArray array=new JSONArray(jsonResponse);
            for (int i=0;i<array.length();i++){
                // Each element is reserialized and handed to parseActividad, which catches its own
                // errors, so one bad entry yields a partial Actividad instead of ending the list.
                actividades.add(parseActividad(array.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
        return actividades;
    }

    /**
     * Splits an ISO-like timestamp at T into date and time, sets the clock fields on a Calendar,
     * then adds the offset. Example: a time part of 09:30:15+02:00 sets 9:30:15 and then adds 2
     * hours and 0 minutes; a trailing Z means no offset.
     */
    private static Date configActividadDate(String dateString) throws ParseException {
        Date initDate=GalveDex.stringToDate(dateString.split("T")[0],"yyyy-MM-dd");
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(initDate);
        String time=dateString.split("T")[1];
        String finalTime=time.replace("Z","");
        // With no sign in the time part, the offset stays 00:00 and adds nothing.
        String difference="00:00";
        int sign=1;
        if (time.contains("+")){
            finalTime=time.split("\\+")[0];
            difference=time.split("\\+")[1];
        }else if (time.contains("-")){
            finalTime=time.split("-")[0];
            difference=time.split("-")[1];
            sign=-1;
        }
        // Each of hours, minutes and seconds must parse as a whole integer; a value such as 15.000
        // makes parseInt throw NumberFormatException, which reaches the caller's catch.
        calendar.set(Calendar.HOUR,Integer.parseInt(finalTime.split(":")[0]));
        calendar.set(Calendar.MINUTE,Integer.parseInt(finalTime.split(":")[1]));
        calendar.set(Calendar.SECOND,Integer.parseInt(finalTime.split(":")[2]));

        // The sign applies to both hour and minute parts of the offset, so -05:30 adds minus 5
        // hours and minus 30 minutes.
        calendar.add(Calendar.HOUR,sign*Integer.parseInt(difference.split(":")[0]));
        calendar.add(Calendar.MINUTE,sign*Integer.parseInt(difference.split(":")[1]));

        return calendar.getTime();
    }

    public static BetPorra parseBetPorra(String jsonResponse) throws JSONException {
        BetPorra betPorra=new BetPorra();
        JSONObject object=new JSONObject(jsonResponse);
        // optString and optInt yield an empty string and 0 when a key is missing, so a sparse
        // object still produces a BetPorra.
        betPorra.setId(object.optString("id"));
        betPorra.setScoreTeam1(object.optInt("score_team_1"));
        betPorra.setScoreTeam2(object.optInt("score_team_2"));
        try {
            // Replacing T with a space and dropping Z turns the ISO form yyyy-MM-ddTHH:mm:ssZ into
            // the yyyy-MM-dd HH:mm:ss pattern; no offset is applied.
            betPorra.setCreatedAt(GalveDex.stringToDate(object.optString("created_at").replace("T"," ").replace("Z",""),"yyyy-MM-dd HH:mm:ss"));
        }catch (Exception e){
            LogBZ.printStackTrace(e);
        }
        try {
            // The nested draw is parsed with parsePorra, which can in turn parse its own
            // draw_inscription through this method; the recursion ends where the JSON stops
            // nesting.
            betPorra.setPorra(parsePorra(object.getJSONObject("draw").toString()));
        }catch (Exception e){
            LogBZ.printStackTrace(e);
        }
        return betPorra;
    }

    /**
     * A JSONException from the top-level array or any element is thrown to the caller instead of
     * being logged.
     */
    public static ArrayList<BetPorra> parseBetPorras(String jsonResponse) throws JSONException {
        ArrayList<BetPorra>betPorras=new ArrayList<>();
        JSONArray array=new JSONArray(jsonResponse);
        for (int i=0;i<array.length();i++){
            BetPorra porra=parseBetPorra(array.getJSONObject(i).toString());
            betPorras.add(porra);
        }
        return betPorras;
    }

    public static Porra parsePorra(String jsonResponse) throws JSONException {
        Porra porra=new Porra();
        JSONObject object=new JSONObject(jsonResponse);
        porra.setId(object.optString("id"));
        // The porra's fee is stored as its points value.
        porra.setPoints(object.optInt("fee"));
        porra.setName(object.optString("name"));
        try {
            porra.setStartDate(GalveDex.stringToDate(object.optString("start_date").replace("T"," ").replace("Z",""),"yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            LogBZ.printStackTrace(e);
        }
        porra.setUsersPlayed(object.optInt("betting_users_count"));
        try {
            porra.setFinsishDate(GalveDex.stringToDate(object.optString("finished_at").replace("T"," ").replace("Z",""),"yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        porra.setPrize(object.optInt("prize"));
        try {
            // optJSONObject returns null when draw_inscription is missing; the resulting exception
            // is caught, and the inscription stays unset.
            porra.setDrawInscription(parseBetPorra(object.optJSONObject("draw_inscription").toString()));
        }catch (Exception e){
            LogBZ.printStackTrace(e);
        }
        try {
            // available_options is a flat array of integers, copied in order.
            JSONArray options=object.getJSONArray("available_options");
            ArrayList<Integer>drawOptions=new ArrayList<>();
            for (int i=0;i<options.length();i++){
                drawOptions.add(options.getInt(i));
            }
            porra.setOptions(drawOptions);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        try {
            // Each friend object doubles as its own bet: the avatar and username build a User, and
            // the same object is parsed as a BetPorra for its scores.
            JSONArray friends=object.getJSONArray("friends");
            HashMap<User,BetPorra>amigos=new HashMap<>();
            for (int i=0;i<friends.length();i++){
                JSONObject friend=friends.getJSONObject(i);
                User user=new User();
                user.setAvatar(friend.getString("avatar"));
                user.setUsername(friend.getString("username"));
                BetPorra betPorra=parseBetPorra(friend.toString());
                amigos.put(user,betPorra);
            }
            porra.setFriends(amigos);
        }catch (Exception e){
            LogBZ.printStackTrace(e);
        }
        try {
            // When friends_inscriptions is present, this map replaces the one set from friends
            // above; when it is absent, getJSONArray throws and the earlier map stays.
            JSONArray friends=object.getJSONArray("friends_inscriptions");
            HashMap<User,BetPorra>amigos=new HashMap<>();
            for (int i=0;i<friends.length();i++){
                JSONObject friend=friends.getJSONObject(i);
                User user=new User();
                user.setAvatar(friend.getString("avatar"));
                user.setUsername(friend.getString("username"));
                BetPorra betPorra=parseBetPorra(friend.toString());
                amigos.put(user,betPorra);
            }
            porra.setFriends(amigos);
        }catch (Exception e){
            LogBZ.printStackTrace(e);
        }
        try {
            // Winners carry only id and avatar; optInt and optString fill 0 and an empty string
            // where they are missing.
            JSONArray winners=object.getJSONArray("winners_users");
            ArrayList<User>users=new ArrayList<>();
            for(int i=0;i<winners.length();i++){
                User user=new User();
                JSONObject userObject=winners.getJSONObject(i);
                user.setId(userObject.optInt("id"));
                user.setAvatar(userObject.optString("avatar"));
                users.add(user);
            }
            porra.setWinners(users);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        try {
            JSONObject sport=object.getJSONObject("sport");
            Sport deporte=new Sport();
            deporte.setId(sport.getInt("id"));
            deporte.setName(sport.optString("name"));
            // getString throws if mobile_icon_url is missing, and the whole sport is then left
            // unset, although id and name were read.
            deporte.setMobile_icon_url(sport.getString("mobile_icon_url"));
            porra.setSport(deporte);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        try {
            // The result needs both team1 and team2 integers or no DrawResult is set.
            JSONObject resultObj=object.getJSONObject("result");
            DrawResult drawResult=new DrawResult();
            drawResult.setTeam1(resultObj.getInt("team1"));
            drawResult.setTeam2(resultObj.getInt("team2"));
            porra.setDrawResult(drawResult);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        try {
            JSONObject competition=object.getJSONObject("competition");
            Competicion competicion=new Competicion();
            competicion.setId(competition.getInt("id"));
            competicion.setName(competition.optString("name"));
            competicion.setFlag_url(competition.getString("flag_url"));
            porra.setCompeticion(competicion);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        try {
            // stats is an array of pairs where index 0 is the result label and index 1 the number
            // of bets on it.
            JSONArray stats=object.getJSONArray("stats");
            ArrayList<StatPorra>statPorras=new ArrayList<>();
            for (int i=0;i<stats.length();i++){
                JSONArray play=stats.getJSONArray(i);
                StatPorra statPorra=new StatPorra();
                statPorra.setResult(play.getString(0));
                statPorra.setBetCount(play.getInt(1));
                statPorras.add(statPorra);
            }
            porra.setStats(statPorras);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        // optBoolean gives false when has_played is absent.
        porra.setWithBets(object.optBoolean("has_played"));

        return porra;
    }

    public static ArrayList<Porra> parsePorras(String jsonResponse) throws JSONException {
        ArrayList<Porra>porras=new ArrayList<>();
        JSONArray array=new JSONArray(jsonResponse);
        for (int i=0;i<array.length();i++){
            Porra porra=parsePorra(array.getJSONObject(i).toString());
            porras.add(porra);
        }
        return porras;
    }

    public static BetQuiniela parseBetQuiniela(String jsonResponse) throws JSONException {
        BetQuiniela betQuiniela=new BetQuiniela();
        JSONObject object=new JSONObject(jsonResponse);
        betQuiniela.setRights(object.optInt("rights"));
        betQuiniela.setWrongs(object.optInt("wrongs"));
        betQuiniela.setPrize(object.optDouble("prize"));
        // The tournament object is required: a missing key throws JSONException out of this
        // method, and parseQuiniela on it can in turn parse bet quinielas nested inside.
        betQuiniela.setQuiniela(parseQuiniela(object.getJSONObject("tournament").toString()));
        try {
            // The bet's created date is taken from start_date, converted with the same T and Z
            // rewrite as the other dates.
            betQuiniela.setCreatedDate(GalveDex.stringToDate(object.optString("start_date").replace("T"," ").replace("Z",""),"yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            LogBZ.printStackTrace(e);
        }
        return betQuiniela;
    }

    /**
     * Any element failure propagates as JSONException and discards the whole list.
     */
    public static ArrayList<BetQuiniela> parseBetQuinielas(String jsonResponse) throws JSONException {
        ArrayList<BetQuiniela>betQuinielas=new ArrayList<>();
        JSONArray array=new JSONArray(jsonResponse);
        for (int i=0;i<array.length();i++){
            BetQuiniela quiniela=parseBetQuiniela(array.getJSONObject(i).toString());
            betQuinielas.add(quiniela);
        }
        return betQuinielas;
    }

    public static Quiniela parseQuiniela(String jsonResponse) throws JSONException {
        Quiniela quiniela=new Quiniela();
        JSONObject object=new JSONObject(jsonResponse);
        quiniela.setId(object.optString("id"));
        quiniela.setName(object.optString("name"));
        quiniela.setInscriptions(object.optInt("tournament_inscriptions_count"));
        quiniela.setSportName(object.optString("sport_name"));
        // Numeric fields default to 0 and text fields to an empty string when absent.
        quiniela.setTotalPointsPlayed(object.optInt("played_points"));
        quiniela.setFee(object.optInt("fee"));
        try {
            quiniela.setStartDate(GalveDex.stringToDate(object.optString("start_time").replace("T"," ").replace("Z",""),"yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            LogBZ.printStackTrace(e);
        }
        // One index variable is shared by the loops below; each loop resets it, so no value
        // carries over between sections.
        int i=0;
        try {
            JSONArray markets=object.getJSONArray("markets");
            ArrayList<Market>partidos=new ArrayList<>();
            for (i=0;i<markets.length();i++){
                Market market=new Market();
                JSONObject marketObject=markets.getJSONObject(i);
                market.setId(marketObject.optInt("id"));
                try {
                    // A bad bet_limit_time is logged per market, so that market is still added,
                    // only without a limit time.
                    market.setBet_limit_time(GalveDex.stringToDate(marketObject.optString("bet_limit_time").replace("T"," ").replace("Z",""),"yyyy-MM-dd HH:mm:ss"));
                }catch (Exception e){
                    LogBZ.printStackTrace(e);
                }
                ArrayList<Market_options> options=new ArrayList<>();
                JSONArray marketOptions= marketObject.getJSONArray("market_options");
                for (int j=0;j<marketOptions.length();j++){
                    Market_options option=new Market_options();
                    JSONObject optionObject= marketOptions.getJSONObject(j);
                    option.setId(optionObject.getInt("id"));
                    option.setName(optionObject.optString("name"));
                    // With org.json, optString gives the text null for an explicit JSON null, and
                    // that case leaves correct unset; an absent key gives an empty string and sets
                    // false; only the text true sets true.
                    if (!optionObject.optString("correct").equals("null"))
                        option.setCorrect(optionObject.optString("correct").equals("true"));
                    options.add(option);
                }
                market.setMarkerOptions(options);
                partidos.add(market);
            }
            quiniela.setMarkets(partidos);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        quiniela.setWithBets(object.optBoolean("has_played"));
        try {
            JSONObject sport=object.getJSONObject("sport");
            Sport deporte=new Sport();
            deporte.setName(sport.optString("name"));
            deporte.setId(sport.getInt("id"));
            deporte.setMobile_icon_url(sport.getString("mobile_icon_url"));
            quiniela.setSport(deporte);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        try {
            // Friends are collected first so the inscriptions below can be matched to them by user
            // id.
            HashMap<User,BetQuiniela>friendInscriptions=new HashMap<>();
            ArrayList<User>friends=new ArrayList<>();
            JSONArray amigos=object.getJSONArray("friends");
            for (i=0;i<amigos.length();i++){
                User user=new User();
                JSONObject friend=amigos.getJSONObject(i);
                user.setId(friend.getInt("id"));
                user.setUsername(friend.getString("username"));
                user.setAvatar(friend.getString("avatar"));
                friends.add(user);
            }
            try {
                JSONArray inscriptions=object.getJSONArray("inscriptions");
                for (i=0;i<inscriptions.length();i++){
                    JSONObject inscription=inscriptions.getJSONObject(i);
                    BetQuiniela betQuiniela=parseBetQuiniela(inscription.toString());
                    // Inscriptions whose user_id matches no listed friend are parsed but
                    // discarded.
                    for (User user:friends){
                        if (user.getId()==inscription.getInt("user_id"))
                            friendInscriptions.put(user,betQuiniela);
                    }
                }
            }catch (Exception e){
                LogBZ.printStackTrace(e);
            }
            // When no inscription matched, every friend still appears in the map with an empty
            // BetQuiniela, so the friend list is not lost.
            if (friendInscriptions.size()==0){
                for (User user:friends){
                    friendInscriptions.put(user,new BetQuiniela());
                }
            }
            quiniela.setFriends(friendInscriptions);
        }catch (Exception e){
            LogBZ.printStackTrace(e);
        }
        try {
            // The current user's own inscription; when it is absent the exception is logged and
            // betQuiniela stays unset.
            quiniela.setBetQuiniela(parseBetQuiniela(object.getJSONObject("inscription").toString()));
        }catch (Exception e){
            LogBZ.printStackTrace(e);
        }

        try {
            // Prizes are grouped by market count, and the group whose key equals the number of
            // markets is chosen; for example, 14 markets reads prizes under "14". If markets
            // failed to parse, getMarkets is null and the exception is caught here.
            JSONObject prizes=object.getJSONObject("prizes").getJSONObject(quiniela.getMarkets().size()+"");
            ArrayList<String>premios=new ArrayList<>();
            Iterator iterator=prizes.keys();
            while (iterator.hasNext()){
                // Only the values are kept, as strings; the keys inside the group are not used.
                premios.add(prizes.get(iterator.next().toString()).toString());
            }
            quiniela.setPremios(sortPrizes(premios));
        }catch (Exception e){
            LogBZ.printStackTrace(e);
        }
        try {
            JSONArray picks=object.getJSONArray("picks");
            // Picks are keyed by market id, so a later pick for the same market replaces an
            // earlier one.
            HashMap<String,PickQuiniela>selection=new HashMap<>();
            for (i=0;i<picks.length();i++){
                PickQuiniela pick=new PickQuiniela();
                JSONObject select=picks.getJSONObject(i);
                pick.setMarketId(select.getString("market_id"));
                pick.setOptionId(select.getString("option_id"));
                pick.setCorrect(select.optBoolean("correct"));
                selection.put(pick.getMarketId(),pick);
            }
            quiniela.setPicks(selection);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        return quiniela;
    }

    public static ArrayList<Quiniela> parseQuinielas(String jsonResponse) throws JSONException {
        ArrayList<Quiniela>quinielas=new ArrayList<>();
        JSONArray array=new JSONArray(jsonResponse);
        for (int i=0;i<array.length();i++){
            Quiniela quiniela=parseQuiniela(array.getJSONObject(i).toString());
            quinielas.add(quiniela);
        }
        return quinielas;
    }

     /**
      * Each element is a two-item array with the country code at index 0 and the name at index 1.
      */
     public static ArrayList<Country> parseCountries(String jsonResponse){
        ArrayList<Country>countries=new ArrayList<>();
        try {
            JSONArray paises=new JSONArray(jsonResponse);
            for (int i=0;i<paises.length();i++){
                JSONArray pais=paises.getJSONArray(i);
                Country country=new Country();
                try{
                    country.setCode(pais.getString(0));
                    country.setName(pais.getString(1));
                }catch (Exception e){
                    LogBZ.printStackTrace(e);
                }
                countries.add(country);
            }
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
        return countries;
    }

    public static ArrayList<Timezone> parseTimezones(String jsonResponse){
        ArrayList<Timezone>timezones=new ArrayList<>();
        try {
            JSONArray zones=new JSONArray(jsonResponse);
            for (int i=0;i<zones.length();i++){
                // Same pair layout as countries: code at index 0, display name at index 1.
                JSONArray zona=zones.getJSONArray(i);
                Timezone timezone=new Timezone();
                try {
                    timezone.setCode(zona.getString(0));
                    timezone.setName(zona.getString(1));
                } catch (Exception e) {
                    LogBZ.printStackTrace(e);
                }
                timezones.add(timezone);
            }
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
        return timezones;
    }

    /**
     * Sorts the list in place and returns the same list, highest amount first; for example, 50,
     * 200 and 100 become 200, 100 and 50. Every value must be an integer string or Integer.valueOf
     * throws.
     */
    private static ArrayList<String> sortPrizes(ArrayList<String>premios){
        Collections.sort(premios, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Integer.valueOf(o2).compareTo(Integer.valueOf(o1));
            }
        });
        return premios;
    }

    /**
     * Orders bets by the date of their event, earliest first; each bet must have an event with a
     * non-null date.
     */
    public static class BetsComparator implements Comparator<Bet> {
        @Override
        public int compare(Bet lhs, Bet rhs) {
            return lhs.getEvento().getDate().compareTo(rhs.getEvento().getDate());
        }
    }
    /**
     * Orders users by total points descending by comparing rhs to lhs; a null total throws.
     */
    public static class UserRankingComparator implements Comparator<User> {
        @Override
        public int compare(User lhs, User rhs) {
            return rhs.getTotal_points().compareTo(lhs.getTotal_points());
        }}
}
