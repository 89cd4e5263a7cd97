/*
 * Parsed by the google-api-client JSON parser, which fills the @Key fields by name; either getter
 * returns null when its field is absent from the response.
 */
package lanvelix.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Response of applications.getLicenseStatus: the licence state of the app for the signed-in
 * account ("ACTIVE" when licensed) and the account's education details.
 */
public final class LicenseStatus extends GenericJson {

    @Key
    private String state;

    @Key
    private EduStatus eduStatus;

    public String getState() {
        return state;
    }

    public EduStatus getEduStatus() {
        return eduStatus;
    }
}
