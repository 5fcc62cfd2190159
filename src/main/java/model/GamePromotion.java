/*
 * Record of a game promotion: title, requirements, next reward time kept as a string, points,
 * cover and a user URL. It has no setters or constructor, so its methods offer no way to fill the
 * fields.
 */
package model;

public class GamePromotion
{
    private String title;
    private String requirements;
    private String next_reward_time;
    private int points;
    private String cover;
    private String url_for_user;

    public String getTitle() {
        return title;
    }

    public String getRequirements() {
        return requirements;
    }

    public String getNext_reward_time() {
        return next_reward_time;
    }

    public int getPoints() {
        return points;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl_for_user() {
        return url_for_user;
    }
}
