/*
 * Serializable session state: numeric id, auth token, point balance, reload time as text, an
 * optional DailyBonus, and an avatar address.
 */
package model;

import java.io.Serializable;

public class Session implements Serializable
{
    private int id;
    /**
     * id and auth_token have no setters.
     */
    private String auth_token;
    private long points;
    private String reload_at;
    /**
     * GanaCoinsActivity refuses the bonus request while this is null and sets it to null after a
     * successful claim.
     */
    private DailyBonus daily_bonus;
    private String avatar;

    public int getId() {
        return id;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public String getReload_at() {
        return reload_at;
    }

    public void setReload_at(String reload_at) {
        this.reload_at = reload_at;
    }

    public DailyBonus getDaily_bonus() {
        return daily_bonus;
    }

    public void setDaily_bonus(DailyBonus daily_bonus) {
        this.daily_bonus = daily_bonus;
    }

    /**
     * MasterActivitySecondLevel passes this to ImageLoader as the action bar avatar image.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
