package lanvelix;

import com.google.api.client.util.Key;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * LanveLix request.
 *
 * @param <T> type of response data
 */
public abstract class AbstractLanveLixRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * @param client client that sends the request
     * @param method HTTP Method
     * @param uriTemplate URI template for the path relative to the base URL
     * @param content request content
     * @param responseClass response class to parse into
     */
    public AbstractLanveLixRequest(LanveLix client, String method, String uriTemplate,
                                  Object content, Class<T> responseClass) {
        // The @Key fields below are sent as query parameters under the names given. A name only
        // appears in @Key where it differs from the field.
        super(client, method, uriTemplate, content, responseClass);
    }

    // Query parameters shared by all requests.
    @Key("$.xgafv")
    private String xgafv;

    /**
     * The wire name is access_token, not the Java field name.
     */
    @Key("access_token")
    private String accessToken;

    @Key
    private String alt;

    @Key
    private String callback;

    @Key
    private String fields;

    @Key
    private String key;

    @Key("oauth_token")
    private String oauthToken;

    @Key
    private Boolean prettyPrint;

    @Key
    private String quotaUser;

    @Key("upload_protocol")
    private String uploadProtocol;

    @Key
    private String uploadType;

    /**
     * The cast holds because the constructor only accepts a LanveLix client.
     */
    @Override
    public final LanveLix getAbstractGoogleClient() {
        return (LanveLix) super.getAbstractGoogleClient();
    }

    /**
     * Returns this same request, typed for chaining.
     */
    @Override
    public AbstractLanveLixRequest<T> set(String parameterName, Object value) {
        return (AbstractLanveLixRequest<T>) super.set(parameterName, value);
    }
}
