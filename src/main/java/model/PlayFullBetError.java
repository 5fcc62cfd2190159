/*
 * Holds an error message for a failed bet and logs it as soon as it is created.
 */
package model;

import com.galvedex.LogBZ;

public class PlayFullBetError {

    private String error;

    public PlayFullBetError(String error) {
        this.error = error;
        LogBZ.e("PlayFulBetError: "+error);
    }

    public String getError() {
        return error;
    }
}
