/*
 * Holds one bet as a serializable data object: ids, dates, stake points, odds, benefits and a
 * state string, plus display fields (user name, avatar, icon) and the linked event and market
 * option objects. The getters and setters only store and return fields, with no checks or
 * conversion. Equality between bets is decided by the linked market option alone. BetStatus groups
 * the string values used for the state field.
 */
package model;

import java.io.Serializable;
import java.util.Date;

public class Bet implements Serializable{
    Long id;
    Date created_at;
    Date updated_at;
    Date event_date;
    Integer competition_id;
    Long option_id;
    Long user_id;
    Long points;
    Double odds;
    Long benefits;
    Boolean from_api;
    String state;//Ver BetStatus

    /**
     * userName and userAvatar are private, while the other fields are package-private, so classes
     * in this package can read and write the rest without going through the setters.
     */
    private String userName;
    private String userAvatar;
    String icon_url;

    /**
     * evento and optionMarket hold linked objects alongside the plain ids competition_id and
     * option_id; nothing in this class keeps an object and its id in step.
     */
    Event evento;
    Market_options optionMarket;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Event getEvento() {
        return evento;
    }

    public void setEvento(Event evento) {
        this.evento = evento;
    }

    public Market_options getOptionMarket() {
        return optionMarket;
    }

    public void setOptionMarket(Market_options optionMarket) {
        this.optionMarket = optionMarket;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public Long getBenefits() {
        return benefits;
    }

    public void setBenefits(Long benefits) {
        this.benefits = benefits;
    }

    public Integer getCompetition_id() {
        return competition_id;
    }

    public void setCompetition_id(Integer competition_id) {
        this.competition_id = competition_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getEvent_date() {
        return event_date;
    }

    public void setEvent_date(Date event_date) {
        this.event_date = event_date;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public Boolean getFrom_api() {
        return from_api;
    }

    public void setFrom_api(Boolean from_api) {
        this.from_api = from_api;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOption_id() {
        return option_id;
    }

    public void setOption_id(Long option_id) {
        this.option_id = option_id;
    }

    public Long getPoints() {
        return points;
    }

    public void setPoints(Long points) {
        this.points = points;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Double getOdds() {
        return odds;
    }

    public void setOdds(Double odds) {
        this.odds = odds;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    @Override
    public boolean equals(Object obj) {
        // Two bets are equal when the argument's option market is non-null and equals this bet's
        // option market; id, user, points, odds and state play no part. Because a null option
        // market on the argument gives false, a bet with no option market compares unequal to
        // every bet, itself included.
        boolean result = false;

        if(obj != null && obj instanceof Bet){
            Bet val = (Bet)obj;
            if(val.getOptionMarket() != null && val.getOptionMarket().equals(this.getOptionMarket())){
                result = true;
            }
        }
        return result;
    }

    /**
     * String values for the state field; setState accepts any string, so nothing here forces state
     * to be one of these three.
     */
    public static class BetStatus{
        public static final String WON = "ganada";
        public static final String LOST = "perdida";
        public static final String PENDING = "pendiente";
    }
}
