/*
 * Holds one sport's id, name, icon URL and a selected flag, and maps the numeric id to drawable
 * resources for menu items and event-detail backgrounds. Equality and hashing use only the id, so
 * two instances with the same id match in sets and maps even when their name or selected flag
 * differ.
 */
package model;

import android.content.Context;

import com.mibezo.mobile_application.R;

import java.io.Serializable;

public class Sport implements Serializable
{
    private int id;
    private String name;
    private boolean selected = false;
    private String mobile_icon_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile_icon_url() {
        return mobile_icon_url;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj)
    {
        Sport sport = (Sport) obj;
        return sport.getId() == getId();
    }

    @Override
    public int hashCode()
    {
        // Returns the id so hashing agrees with equals: equal ids always give equal hashes.
        return getId();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMobile_icon_url(String mobile_icon_url) {
        this.mobile_icon_url = mobile_icon_url;
    }

    public int getItemMenuBackground(Context ctx)
    {
        // Red is the fallback, so id 2 and any id outside 1, 3, 4 and 5 keep it.
        int res = R.drawable.redsport;
        switch (id)
        {
            case 1:
            {
                res = R.drawable.greensport;
            }break;
            case 3:
            {
                res = R.drawable.yellowsport;

            }break;
            case 4:
            {
                res = R.drawable.purplesport;

            }break;
            case 5:
            {
                res = R.drawable.bluesport;
            }break;
        }
        return res;
    }

    public int getDetalleEventoBackground()
    {
        // The futbol shape is the fallback, so id 1 and any id outside 2 to 5 use it; for example
        // id 2 gets the basquet shape instead.
        int res = R.drawable.evento_competicion_futbol_shape ;
        switch (id)
        {
            case 2:
            {
                res = R.drawable.evento_competicion_basquet_shape ;

            }break;
            case 3:
            {
                res = R.drawable.evento_competicion_tenis_shape ;
            }break;
            case 4:
            {
                res = R.drawable.evento_competicion_esports_shape ;

            }break;
            case 5:
            {
                res = R.drawable.evento_competicion_otros_shape  ;

            }break;
        }
        return res;
    }
}
