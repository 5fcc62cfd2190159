/*
 * Holds one quiniela: its name, start date, sport, prizes, markets, picks, friends' entries and
 * the current user's entry. The inscription count can be stored directly or, when it is left at
 * zero, derived from totalPointsPlayed and fee, which have setters only. calcParsedDate labels the
 * start date with the same today, tomorrow or full-date rule and caching as the other models.
 */
package model;

import android.content.Context;

import com.galvedex.LogBZ;
import com.mibezo.mobile_application.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Quiniela {
    private String id;
    private String name;
    private Date startDate;
    private long inscriptions;
    private ArrayList<String> premios;
    private Sport sport;
    private String sportName;
    private boolean withBets;
    private HashMap<User, BetQuiniela> friends;
    private ArrayList<Market> markets;//Partidos de la quiniela
    private HashMap<String, PickQuiniela> picks;

    private BetQuiniela betQuiniela;
    /**
     * fee and totalPointsPlayed have setters but no getters; their only use is the inscriptions
     * fallback in getInscriptions.
     */
    private int fee;
    private int totalPointsPlayed;
    private boolean banner;

    String parsedDate;
    DateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    DateFormat shortDateFormat = new SimpleDateFormat("HH:mm");

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public long getInscriptions() {
        // A stored zero is treated as unset, so each call recomputes the value until the result is
        // non-zero.
        if(inscriptions == 0) {
            try {
                // Integer division truncates: 250 points at a fee of 20 gives 12. A fee of 0
                // throws ArithmeticException, which is logged, and inscriptions stays 0.
                inscriptions = totalPointsPlayed / fee;
            }catch (Exception e){
                LogBZ.printStackTrace(e);
            }
        }
        return inscriptions;
    }

    public void setInscriptions(long inscriptions) {
        this.inscriptions = inscriptions;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    /**
     * Uses startDate with the same cache, today and tomorrow checks and full-pattern fallback as
     * Event.calcParsedDate; a null startDate returns the current time's toString without caching
     * it.
     */
    public String calcParsedDate(Context ctx){
        String out;
        if(parsedDate != null){
            out = parsedDate;
        }
        else{
            if(startDate == null){
                out = new Date().toString();
            }
            else{
                Calendar ca = Calendar.getInstance();
                ca.setTime(startDate);
                int yearEvent = ca.get(Calendar.YEAR);
                int dayEvent = ca.get(Calendar.DAY_OF_YEAR);

                ca = Calendar.getInstance();
                ca.setTime(new Date());
                int yearActual = ca.get(Calendar.YEAR);
                int dayActual = ca.get(Calendar.DAY_OF_YEAR);

                if(yearEvent == yearActual && dayEvent == dayActual){
                    parsedDate = ctx.getResources().getString(R.string.eventodatehoy)+" "+shortDateFormat.format(startDate);
                }
                else{
                    ca.add(Calendar.DAY_OF_YEAR, 1);
                    if(yearEvent == ca.get(Calendar.YEAR) && dayEvent == ca.get(Calendar.DAY_OF_YEAR)){
                        parsedDate = ctx.getResources().getString(R.string.eventodatemanana)+" "+shortDateFormat.format(startDate);
                    }
                    else{
                        parsedDate = fullDateFormat.format(startDate);
                    }
            }
            out = parsedDate;
        }}
        return out;
    }

    public boolean isWithBets() {
        // True when the flag is set or when the user has an entry in betQuiniela.
        return withBets || getBetQuiniela() != null;
    }

    public void setWithBets(boolean withBets) {
        this.withBets = withBets;
    }

    public ArrayList<Market> getMarkets() {
        return markets;
    }

    public void setMarkets(ArrayList<Market> markets) {
        this.markets = markets;
    }

    public Sport getSport() {
        return sport;
    }

    public void setSport(Sport sport) {
        this.sport = sport;
    }

    public HashMap<User, BetQuiniela> getFriends() {
        return friends;
    }

    public void setFriends(HashMap<User, BetQuiniela> friends) {
        this.friends = friends;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setTotalPointsPlayed(int totalPointsPlayed) {
        this.totalPointsPlayed = totalPointsPlayed;
    }

    public BetQuiniela getBetQuiniela() {
        return betQuiniela;
    }

    public void setBetQuiniela(BetQuiniela betQuiniela) {
        this.betQuiniela = betQuiniela;
    }

    public ArrayList<String> getPremios() {
        return premios;
    }

    public void setPremios(ArrayList<String> premios) {
        this.premios = premios;
    }

    public HashMap<String, PickQuiniela> getPicks() {
        return picks;
    }

    public void setPicks(HashMap<String, PickQuiniela> picks) {
        this.picks = picks;
    }

    public boolean isBanner() {
        return banner;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }
}
