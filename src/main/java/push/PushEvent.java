/*
 * Mutable holder for one push event, made of a type, an id, a win flag, a coin amount and
 * free-text info. Each field has one getter and one setter with no checks, so strings left unset
 * stay null, the flag false and coins 0.
 */
package push;

public class PushEvent
{
    private String type;
    private boolean win;
    private String id;
    private int coins;
    private String info;

    public String getId()
    {
        return this.id;
    }

    public String getType()
    {
        return this.type;
    }
    public boolean isWin()
    {
        return this.win;
    }

    public int getCoins()
    {
        return this.coins;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setWin(boolean win)
    {
        this.win = win;
    }

    public void setCoins(int coins)
    {
        this.coins = coins;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }
}
