/*
 * Filled by the google-api-client JSON parser; getEduUser returns null, not false, when the
 * response has no eduUser field.
 */
package lanvelix.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Education details of a licence: whether the account belongs to an education user.
 */
public final class EduStatus extends GenericJson {

    @Key
    private Boolean eduUser;

    public Boolean getEduUser() {
        return eduUser;
    }
}
