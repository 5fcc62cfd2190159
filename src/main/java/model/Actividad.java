/*
 * Holds one activity record: its id and type with an icon, a default text, the related event,
 * avatar and user ids and names, the sport name, points, and creation and update dates. Avatar
 * fields, sport name and update date have setters but no getters.
 */
package model;

import java.util.Date;

public class Actividad
{
    private String id;
    private String type;
    private String typeIcon;
    private String defaultString;
    private String eventId;
    /**
     * Starts as an empty string rather than null, so it can be used as text before being set;
     * setEventName can still store null.
     */
    private String eventName = "";
    private String avatarId;
    private String avatarName;
    private String avatarUrl;
    private String sportName;
    private String userId;
    private String userName;
    /**
     * Zero until set.
     */
    private int points;
    /**
     * Both dates stay null until their setters run.
     */
    private Date createdDate;
    private Date updatedDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The check is case-sensitive anywhere in the type, so "UserReferral" matches but "referral"
     * does not. A null type gives false.
     */
    public boolean isReferralPromotion() {
        return type != null && type.contains("Referral");
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public String getDefaultString() {
        return defaultString;
    }

    public void setDefaultString(String defaultString) {
        this.defaultString = defaultString;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }
}
