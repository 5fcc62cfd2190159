/*
 * Models a sporting event with its markets, competition, sport, the current user's options and
 * other users' bets, and is serializable so it can be passed whole. calcParsedDate and
 * calcParsedDateForDetail turn the event date into a display label (today, tomorrow or full date)
 * and cache it in parsedDate, a field that setParsedDate also writes. Bets are kept in a map and
 * getApuestasSort returns them as a sorted list. EventsComparator orders events by date.
 */
package model;

import android.content.Context;

import com.mibezo.mobile_application.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import utils.ParseHelper;

public class Event implements Serializable{
    public static final String STATUS_PLAYING = "playing";//Cuando esta en directo

    long id;
    Date date;
    String name;
    String url;
    List<Market> markets;
    Competicion competition;
    Sport sport;

    private String status;
    /**
     * Other users' bets in a map keyed by Long; getApuestasSort reads only the values, so the keys
     * have no effect on the order it returns.
     */
    private HashMap<Long, Bet> apuestas;
    private ArrayList<ApuestaDestacada> destacados;
    boolean with_bets;
    /**
     * Starts as an empty list so isWith_bets works before any setter call; setMy_options may still
     * store null, which isWith_bets also handles.
     */
    List<MyOption> my_options = new ArrayList<>();
    /**
     * Label cache: once it is non-null, both calc methods return it unchanged, even if date is
     * changed afterwards.
     */
    String parsedDate;

    private boolean banner;

    long betting_users_count;
    List<User> betting_friends = new ArrayList<>();

    /**
     * Each event holds its own pair of formatters, built with the default locale and time zone.
     */
    DateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    DateFormat shortDateFormat = new SimpleDateFormat("HH:mm");

    public Event() {
    }

    public boolean isWith_bets() {
        // True when the with_bets flag is set or the user holds at least one option; for example,
        // a false flag with one entry in my_options still gives true.
        return with_bets || (my_options != null && my_options.size()>0);
    }

    public void setWith_bets(boolean with_bets) {
        this.with_bets = with_bets;
    }

    public List<Market> getMarkets() {
        return markets;
    }

    public void setMarkets(List<Market> markets) {
        this.markets = markets;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Competicion getCompeticion() {
        return competition;
    }

    public void setCompeticion(Competicion competicion) {
        this.competition = competicion;
    }

    public Sport getSport() {
        return sport;
    }

    public void setSport(Sport sport) {
        this.sport = sport;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<MyOption> getMy_options() {
        return my_options;
    }

    public void setMy_options(List<MyOption> my_options) {
        this.my_options = my_options;
    }

    public String getParsedDate() {
        return parsedDate;
    }

    public void setParsedDate(String parsedDate) {
        this.parsedDate = parsedDate;
    }

    /**
     * Returns the cached label if there is one; otherwise it builds a label by comparing date with
     * the device's current day and stores it in parsedDate.
     */
    public String calcParsedDate(Context ctx){
        String out;
        if(parsedDate != null){
            out = parsedDate;
        }
        else{
            if(date == null){
                // With no date, the current time's toString is returned and nothing is cached, so
                // a later call made after a date is set still computes a proper label.
                out = new Date().toString();
            }
            else{
                // Year and day-of-year are compared together, because day-of-year alone repeats
                // every year.
                Calendar ca = Calendar.getInstance();
                ca.setTime(date);
                int yearEvent = ca.get(Calendar.YEAR);
                int dayEvent = ca.get(Calendar.DAY_OF_YEAR);

                ca = Calendar.getInstance();
                ca.setTime(new Date());
                int yearActual = ca.get(Calendar.YEAR);
                int dayActual = ca.get(Calendar.DAY_OF_YEAR);

                if(yearEvent == yearActual && dayEvent == dayActual){
                    // Example: an event at 21:30 today gives the eventodatehoy string, a space,
                    // then 21:30.
                    parsedDate = ctx.getResources().getString(R.string.eventodatehoy)+" "+shortDateFormat.format(date);
                }
                else{
                    // Moving today's calendar forward one day handles the change of year: on the
                    // last day of a year, adding one gives day 1 of the next year, so an event on
                    // that day still gets the tomorrow label.
                    ca.add(Calendar.DAY_OF_YEAR, 1);
                    if(yearEvent == ca.get(Calendar.YEAR) && dayEvent == ca.get(Calendar.DAY_OF_YEAR)){
                        parsedDate = ctx.getResources().getString(R.string.eventodatemanana)+" "+shortDateFormat.format(date);
                    }
                    else{
                        // Any date that is neither today nor tomorrow, past dates included, uses
                        // the dd/MM/yyyy HH:mm pattern.
                        parsedDate = fullDateFormat.format(date);
                    }
            }
            out = parsedDate;
        }}
        return out;
    }

    /**
     * Follows the same steps as calcParsedDate and shares the same parsedDate cache, so whichever
     * of the two methods runs first fixes the label that both return.
     */
    public String calcParsedDateForDetail(Context ctx){
        String out;
        if(parsedDate != null){
            out = parsedDate;
        }
        else{
            if(date == null){
                out = new Date().toString();
            }
            else{
                Calendar ca = Calendar.getInstance();
                ca.setTime(date);
                int yearEvent = ca.get(Calendar.YEAR);
                int dayEvent = ca.get(Calendar.DAY_OF_YEAR);

                ca = Calendar.getInstance();
                ca.setTime(new Date());
                int yearActual = ca.get(Calendar.YEAR);
                int dayActual = ca.get(Calendar.DAY_OF_YEAR);

                if(yearEvent == yearActual && dayEvent == dayActual){
                    parsedDate = ctx.getResources().getString(R.string.eventodatehoy)+" "+shortDateFormat.format(date);
                }
                else{
                    ca.add(Calendar.DAY_OF_YEAR, 1);
                    if(yearEvent == ca.get(Calendar.YEAR) && dayEvent == ca.get(Calendar.DAY_OF_YEAR)){
                        parsedDate = ctx.getResources().getString(R.string.eventodatemanana)+" "+shortDateFormat.format(date);
                    }
                    else{
                        parsedDate = fullDateFormat.format(date);
                    }
                }
                out = parsedDate;
            }}
        return out;
    }

    public HashMap<Long, Bet> getApuestas() {
        return apuestas;
    }

    public void setApuestas(HashMap<Long, Bet> apuestas) {
        this.apuestas = apuestas;
    }

    public ArrayList<Bet> getApuestasSort(){
        // Returns null, not an empty list, when no bet map is set; with a map, it copies every
        // value into a new list and sorts that list with ParseHelper.BetsComparator.
        ArrayList<Bet> out = null;
        if(getApuestas() != null) {
            out = new ArrayList<>();
            for (Long key : getApuestas().keySet()) {
                out.add(getApuestas().get(key));
            }
            Collections.sort(out, new ParseHelper.BetsComparator());
        }
        return out;
    }

    public ArrayList<ApuestaDestacada> getDestacados() {
        // Created lazily so callers can add to the result without a null check; the stored list
        // itself is returned, so additions persist on the event.
        if(destacados == null) destacados = new ArrayList<>();
        return destacados;
    }

    public void setDestacados(ArrayList<ApuestaDestacada> destacados) {
        this.destacados = destacados;
    }

    public long getBetting_users_count() {
        return betting_users_count;
    }

    public void setBetting_users_count(long betting_users_count) {
        this.betting_users_count = betting_users_count;
    }

    public List<User> getBetting_friends() {
        return betting_friends;
    }

    public void setBetting_friends(ArrayList<User> betting_friends) {
        this.betting_friends = betting_friends;
    }

    public String getStatus() {
        // A null status becomes an empty string, so comparisons against STATUS_PLAYING need no
        // null check.
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isBanner() {
        return banner;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }

    public static class EventsComparator implements Comparator<Event> {
        @Override
        public int compare(Event p1, Event p2) {
            // Sorts in ascending order of date; an event with a null date makes this throw
            // NullPointerException.
            return p1.getDate().compareTo(p2.getDate());
        }
    }
}
