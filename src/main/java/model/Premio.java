/*
 * Serializable model of a redeemable prize. It can be built from one JSON object, and parsePremios
 * builds a list of them from a JSON array. Only the first entry of prize_variants feeds the
 * variant id, physical and PayPal flags.
 */
package model;

import com.galvedex.LogBZ;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Premio implements Serializable {
    private String title;
    private String imageUrl;
    private String description;
    private Long price;
    private int id;
    private String variantId;
    private boolean physical;
    private boolean isPayPal;

    public Premio(){

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads name, id, prize_image_url and points in that order. If a key is missing, the
     * JSONException is caught and logged, and the fields set before it are kept. The rest keep
     * their defaults: null, 0 or false.
     */
    public Premio(String rawPremio){
        try {
            JSONObject auxObj = new JSONObject(rawPremio);

            setTitle(auxObj.getString("name"));
            setId(auxObj.getInt("id"));
            setImageUrl(auxObj.getString("prize_image_url"));
            // price is a Long, so it stays null when points cannot be read.
            setPrice(auxObj.getLong("points"));
            if(auxObj.has("description")) {
                setDescription(auxObj.getString("description"));
            }
            if(auxObj.has("prize_variants")) {
                JSONArray prizeVariants = auxObj.getJSONArray("prize_variants");
                // An empty variants array leaves variantId null and both flags false. Entries
                // after the first are ignored.
                if(prizeVariants.length() > 0){
                    setVariantId(prizeVariants.getJSONObject(0).getString("id"));
                    setPhysical(prizeVariants.getJSONObject(0).getBoolean("physical"));
                    setIsPayPal(prizeVariants.getJSONObject(0).getBoolean("paypal"));
                }
            }
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    /**
     * Each array element is turned back into text and parsed again by the string constructor. That
     * constructor handles its own errors, so a prize with missing keys is still added. If the
     * whole text or an element cannot be read, the prizes added so far are returned; input that is
     * not an array gives an empty list.
     */
    public static ArrayList<Premio> parsePremios(String rawData){
        ArrayList<Premio> out = new ArrayList<>();
        try {

            JSONArray prizeArray = new JSONArray(rawData);

            for (int i = 0; i < prizeArray.length(); i++) {
                JSONObject jPrem = prizeArray.getJSONObject(i);
                Premio premio = new Premio(jPrem.toString());
                out.add(premio);
            }

        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
        return out;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public boolean isPhysical() {
        return physical;
    }

    public void setPhysical(boolean physical) {
        this.physical = physical;
    }

    public boolean isPayPal() {
        return isPayPal;
    }

    public void setIsPayPal(boolean isPayPal) {
        this.isPayPal = isPayPal;
    }
}
