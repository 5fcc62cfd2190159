/*
 * Holds one porra as plain data: its sport, competition, start and finish dates, draw result,
 * friends' entries, winners, options and stats, plus the current user's entry in drawInscription.
 * calcParsedDate builds and caches a start-date label using the same today, tomorrow or full-date
 * rule as Event. isWithBets reports true whenever the user has an entry, even if the withBets flag
 * was never set. All other members only store and return values.
 */
package model;

import android.content.Context;

import com.mibezo.mobile_application.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Porra {
    private String id;
    private String name;
    private Sport sport;
    private Competicion competicion;
    private DrawResult drawResult;
    private Date startDate;
    private Date finsishDate;
    /**
     * Friends' entries are keyed by User objects, so lookups rely on how User defines equality and
     * hashing.
     */
    private HashMap<User, BetPorra> friends;
    private long usersPlayed;
    private int prize;
    private int points;
    private boolean withBets;
    private boolean banner;

    /**
     * Both scores start at 0, so a porra whose result was never set reports 0-0.
     */
    private int finalScoreTeam1 = 0;
    private int finalScoreTeam2 = 0;
    /**
     * The current user's entry; when it is non-null, isWithBets returns true regardless of
     * withBets.
     */
    private BetPorra drawInscription;
    private ArrayList<User> winners;
    private ArrayList<Integer> options;
    private ArrayList<StatPorra> stats;

    /**
     * Label cache filled by calcParsedDate; this class has no setter for it, so once it is filled
     * the label stays for the life of the object.
     */
    String parsedDate;
    DateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    DateFormat shortDateFormat = new SimpleDateFormat("HH:mm");


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DrawResult getDrawResult() {
        return drawResult;
    }

    public void setDrawResult(DrawResult drawResult) {
        this.drawResult = drawResult;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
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

    public long getUsersPlayed() {
        return usersPlayed;
    }

    public void setUsersPlayed(long usersPlayed) {
        this.usersPlayed = usersPlayed;
    }

    public int getPrize() {
        return prize;
    }

    public void setPrize(int prize) {
        this.prize = prize;
    }

    public Date getFinsishDate() {
        return finsishDate;
    }

    public void setFinsishDate(Date finsishDate) {
        this.finsishDate = finsishDate;
    }

    public BetPorra getDrawInscription() {
        return drawInscription;
    }

    public void setDrawInscription(BetPorra drawInscription) {
        this.drawInscription = drawInscription;
    }

    public ArrayList<User> getWinners() {
        return winners;
    }

    public void setWinners(ArrayList<User> winners) {
        this.winners = winners;
    }

    public HashMap<User, BetPorra> getFriends() {
        return friends;
    }

    public void setFriends(HashMap<User, BetPorra> friends) {
        this.friends = friends;
    }

    public ArrayList<Integer> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Integer> options) {
        this.options = options;
    }

    /**
     * Same steps as Event.calcParsedDate but measured from startDate: return the cached label
     * first, then check for today, then tomorrow, then fall back to the full pattern.
     */
    public String calcParsedDate(Context ctx){
        String out;
        if(parsedDate != null){
            out = parsedDate;
        }
        else{
            if(startDate == null){
                // A null startDate yields the current time's toString, and nothing is cached.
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
                    // Adding a day to today's calendar, rather than adding one to the day number,
                    // keeps tomorrow correct across a year change, for example when today is the
                    // last day of a year and startDate falls on day 1 of the next.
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
        // Example: withBets false with a non-null drawInscription gives true; when drawInscription
        // is null, the stored flag decides.
        return drawInscription != null ? true : withBets;
    }

    public void setWithBets(boolean withBets) {
        this.withBets = withBets;
    }

    public int getFinalScoreTeam1() {
        return finalScoreTeam1;
    }

    public void setFinalScoreTeam1(int finalScoreTeam1) {
        this.finalScoreTeam1 = finalScoreTeam1;
    }

    public int getFinalScoreTeam2() {
        return finalScoreTeam2;
    }

    public void setFinalScoreTeam2(int finalScoreTeam2) {
        this.finalScoreTeam2 = finalScoreTeam2;
    }

    public Sport getSport() {
        return sport;
    }

    public void setSport(Sport sport) {
        this.sport = sport;
    }

    public Competicion getCompeticion() {
        return competicion;
    }

    public void setCompeticion(Competicion competicion) {
        this.competicion = competicion;
    }

    public ArrayList<StatPorra> getStats() {
        return stats;
    }

    public void setStats(ArrayList<StatPorra> stats) {
        this.stats = stats;
    }

    public boolean isBanner() {
        return banner;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }
}
