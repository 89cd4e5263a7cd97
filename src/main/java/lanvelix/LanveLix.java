package lanvelix;

import com.google.api.client.util.Key;

import java.util.regex.Pattern;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import lanvelix.model.LicenseStatus;

/**
 * Service definition for LanveLix (v1).
 */
public class LanveLix extends AbstractGoogleJsonClient {

    // Requires google-api-client 1.x at version 1.15 or newer.
    static {
        // Checked once when the class loads. It requires GoogleUtils.MAJOR_VERSION to be 1 and
        // MINOR_VERSION to be at least 15; the message reports GoogleUtils.VERSION.
        Preconditions.checkState(
                GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                        "You need at least version 1.15 of google-api-client to run version " +
                        "1.25.0 of the LanveLix API library.", GoogleUtils.VERSION);
    }

    /**
     * The default encoded root URL of the service.
     */
    public static final String DEFAULT_ROOT_URL = "https://lanvelix.googleapis.com/";

    /**
     * The default encoded service path of the service.
     */
    public static final String DEFAULT_SERVICE_PATH = "";

    /**
     * The default encoded batch path of the service.
     */
    public static final String DEFAULT_BATCH_PATH = "batch";

    /**
     * @param builder builder
     */
    LanveLix(LanveLixBuilder builder) {
        super(builder);
    }

    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
        super.initialize(httpClientRequest);
    }

    /**
     * An accessor for creating requests from the Applications collection.
     *
     * @return the resource collection
     */
    public Applications applications() {
        return new Applications();
    }

    /**
     * The "applications" collection of methods.
     */
    public class Applications {

        /**
         * Creates a request for the method "applications.getLicenseStatus".
         *
         * @param name application resource name, matching {@code applications/*}
         * @return the request
         */
        public GetLicenseStatusRequest getLicenseStatus(String name) throws java.io.IOException {
            GetLicenseStatusRequest result = new GetLicenseStatusRequest(name);
            // Every request built here goes through initialize before it is returned, so anything added to
            // initialize applies to all requests.
            LanveLix.this.initialize(result);
            return result;
        }

        public class GetLicenseStatusRequest extends AbstractLanveLixRequest<LicenseStatus> {

            private final Pattern NAME_PATTERN =
                    Pattern.compile("^applications/[^/]+$");

            /**
             * @param name application resource name, matching {@code applications/*}
             */
            protected GetLicenseStatusRequest(String name) {
                // {+name} is reserved expansion, so the slash in name stays literal. For example,
                // applications/abc gives v1/applications/abc:getLicenseStatus.
                super(LanveLix.this, "GET", "v1/{+name}:getLicenseStatus", null, LicenseStatus.class);
                // name is required; the check carries the error message shown.
                this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
                // When getSuppressPatternChecks() on the client is true, the pattern check is skipped. Otherwise name
                // must be "applications/" followed by one non-empty segment with no further slash.
                if (!LanveLix.this.getSuppressPatternChecks()) {
                    Preconditions.checkArgument(NAME_PATTERN.matcher(name).matches(),
                            "Parameter name must conform to the pattern " +
                                    "^applications/[^/]+$");
                }
            }

            /**
             * Overridden only to narrow the return type so chained calls keep this request type.
             */
            @Override
            public GetLicenseStatusRequest set(String parameterName, Object value) {
                return (GetLicenseStatusRequest) super.set(parameterName, value);
            }

            /**
             * Application resource name.
             */
            @Key
            private String name;

        }

    }

    /**
     * Builder for {@link LanveLix}.
     */
    public static final class LanveLixBuilder extends AbstractGoogleJsonClient.Builder {

        /**
         * @param transport HTTP transport
         * @param jsonFactory JSON factory
         * @param httpRequestInitializer HTTP request initializer
         */
        public LanveLixBuilder(HttpTransport transport, JsonFactory jsonFactory,
                            HttpRequestInitializer httpRequestInitializer) {
            // Starts from the default root URL and service path. setRootUrl can replace the root
            // later.
            super(
                    transport,
                    jsonFactory,
            DEFAULT_ROOT_URL,
            DEFAULT_SERVICE_PATH,
                    httpRequestInitializer,
                    false);
            // Set after super so that a later setBatchPath call can still override it.
            setBatchPath(DEFAULT_BATCH_PATH);
        }

        /** Builds a new instance of {@link LanveLix}. */
        public LanveLix build() {
            return new LanveLix(this);
        }

        /**
         * The cast keeps the LanveLixBuilder type through chained calls.
         */
        public LanveLixBuilder setRootUrl(String rootUrl) {
            return (LanveLixBuilder) super.setRootUrl(rootUrl);
        }

        public LanveLixBuilder setBatchPath(String batchPath) {
            return (LanveLixBuilder) super.setBatchPath(batchPath);
        }

        @Override
        public LanveLixBuilder setApplicationName(String applicationName) {
            return (LanveLixBuilder) super.setApplicationName(applicationName);
        }

        @Override
        public LanveLixBuilder setServicePath(String suffix) {
            return (LanveLixBuilder) super.setServicePath(suffix);
        }

    }
}
