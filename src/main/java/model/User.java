/*
 * Models the signed-in player's profile, counters and social lists, and persists the whole object
 * as JSON in private shared preferences. saveUser writes it under one key, and the static loadUser
 * reads it back or returns a fresh default object when nothing is stored. logout clears the
 * credentials and session and then saves, so the next load sees a logged-out user. Two getters
 * turn bare asset file names into full URLs on a fixed asset host. The same preferences file also
 * holds the pending push events kept by NotificationController, under a different key.
 */
package model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable
{

    private int id;
    private int level;
    private String username;
    private String password;
    private String avatar;
    private long points;
    private long total_points;
    private long benefits;
    private Session session;
    /**
     * False by default, so the user that loadUser builds when nothing is stored reads as not
     * logged in.
     */
    private boolean isUserLogued = false;
    private String facebookAccessToken;
    /**
     * Unlike the three lists below, this starts as null and stays null until it is set or loaded
     * from JSON.
     */
    private List<Achievement> won_achievements;
    /**
     * These start empty, so a user created with new has non-null lists.
     */
    private ArrayList<User> invitados = new ArrayList<User>();
    private ArrayList<User> siguiendo = new ArrayList<User>();
    private ArrayList<User> seguidores = new ArrayList<User>();
    private int followers_count;
    private int followeds_count;
    private int referrals_count;
    private boolean following;
    private String country_name;
    private int promotion_bonus;
    private long experience;
    private DailyBonus daily_bonus;
    private String reload_at;
    /**
     * Kept as text rather than a number, unlike the other counters.
     */
    private String bets_count;
    private String profile_background;
    private String time_zone;
    private String country_code;

    public String getProfile_background() {
        // A value without "http" is treated as a file name and prefixed with the asset base URL,
        // so "bg.png" becomes the base plus "bg.png"; null and full URLs are returned unchanged.
        if (profile_background != null && !profile_background.contains("http"))
        {
            return "http://www.sample-host.example/assets/" + profile_background;
        }
        else
        {
            return profile_background;
        }
    }

    public void setProfile_background(String profile_background) {
        this.profile_background = profile_background;
    }

    public DailyBonus getDaily_bonus() {
        return daily_bonus;
    }

    public void setDaily_bonus(DailyBonus daily_bonus) {
        this.daily_bonus = daily_bonus;
    }

    /**
     * The long field is autoboxed, so the returned Long is never null; the same holds for
     * getPoints and getTotal_points.
     */
    public Long getExperience() {
        return experience;
    }

    public void setExperience(long experience) {
        this.experience = experience;
    }

    public String getBets_count() {
        return bets_count;
    }

    public void setBets_count(String bets_count) {
        this.bets_count = bets_count;
    }

    public String getReload_at() {
        return reload_at;
    }

    public void setReload_at(String reload_at) {
        this.reload_at = reload_at;
    }

    public Session getSession() {
        return session;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void logout(Context ctx)
    {
        // Clears the login flag, password, username, session and token but keeps id, points and
        // other profile data; saving last writes this cleared state to preferences.
        setUserLogued(false);
        setPassword(null);
        setUsername(null);
        setSession(null);
        setFacebookAccessToken(null);
        saveUser(ctx);
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public boolean isUserLogued() {
        return isUserLogued;
    }

    public void setUserLogued(boolean userLogued) {
        isUserLogued = userLogued;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar()
    {
        // Null falls back to the default profile image on the asset host. Only the exact name
        // "profile.jpg" is prefixed; any other value, including other bare names, is returned as
        // stored.
        if (this.avatar == null)
        {
            return "http://www.sample-host.example/assets/profile.jpg";
        }
        else if(this.avatar.equals("profile.jpg"))
        {
            return "http://www.sample-host.example/assets/" + this.avatar;
        }
        else
        {
            return this.avatar;
        }
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public Long getTotal_points() {
        return total_points;
    }

    public void setTotal_points(long total_points) {
        this.total_points = total_points;
    }

    public long getBenefits() {
        return benefits;
    }

    public void setBenefits(long benefits) {
        this.benefits = benefits;
    }

    public void saveUser(Context ctx)
    {
        // The file name must match the one in loadUser and NotificationController, or the data
        // lands in a separate file; MODE_PRIVATE limits the file to this app.
        SharedPreferences settings = ctx.getSharedPreferences("playfulbetPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        // Gson serializes every non-transient field, including the password, token, session and
        // the nested user lists.
        String json = gson.toJson(this);
        editor.putString("MYUSERSAVED", json);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    public static User loadUser(Context ctx)
    {
        SharedPreferences UserDetails = ctx.getSharedPreferences("playfulbetPreferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key yields the empty default, which selects the new-user branch below.
        String json =  UserDetails.getString("MYUSERSAVED", "");
        if(json.equalsIgnoreCase(""))
        {
            return new User();
        }
        else
        {
            // Malformed JSON is not caught here, so a Gson parse exception reaches the caller.
            return gson.fromJson(json, User.class);
        }
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public ArrayList<Achievement> getWon_achievements() {
        return (ArrayList<Achievement>) won_achievements;
    }

    public void setWon_achievements(ArrayList<Achievement> won_achievements) {
        this.won_achievements = won_achievements;
    }

    public ArrayList<User> getInvitados() {
        return invitados;
    }

    public void setInvitados(ArrayList<User> invitados) {
        this.invitados = invitados;
    }

    public ArrayList<User> getSiguiendo() {
        return siguiendo;
    }

    public void setSiguiendo(ArrayList<User> siguiendo) {
        this.siguiendo = siguiendo;
    }

    public ArrayList<User> getSeguidores() {
        return seguidores;
    }

    public void setSeguidores(ArrayList<User> seguidores) {
        this.seguidores = seguidores;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public int getPromotion_bonus() {
        return promotion_bonus;
    }

    public void setPromotion_bonus(int promotion_bonus) {
        this.promotion_bonus = promotion_bonus;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public void setFollowers_count(int followers_count) {
        this.followers_count = followers_count;
    }

    public int getFolloweds_count() {
        return followeds_count;
    }

    public void setFolloweds_count(int followeds_count) {
        this.followeds_count = followeds_count;
    }

    public int getReferrals_count() {
        return referrals_count;
    }

    public void setReferrals_count(int referrals_count) {
        this.referrals_count = referrals_count;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}
