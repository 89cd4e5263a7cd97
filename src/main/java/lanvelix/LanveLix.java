package lanvelix;

import com.google.api.client.util.Key;

import java.util.regex.Pattern;

import n7.b_2;
import o7.a_2;
import p7.n_2;
import s7.c_2;
import v7.r_2;

/**
 * Service definition for LanveLix (v1).
 */
public class LanveLix extends a_2 {

    // Requires google-api-client 1.x at version 1.15 or newer.
    static {
        // Checked once when the class loads. It requires j7.a_2.a to be 1 and j7.a_2.b to be at
        // least 15; the message reports j7.a_2.d.
        r_2.h(
                j7.a_2.a == 1 && j7.a_2.b >= 15,
                "You are currently running with version %s of google-api-client. " +
                        "You need at least version 1.15 of google-api-client to run version " +
                        "1.25.0 of the LanveLix API library.", j7.a_2.d);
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
    protected void g(b_2<?> httpClientRequest) {
        super.g(httpClientRequest);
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
        public GetLicenseStatusRequest getLicenseStatus(String name) {
            GetLicenseStatusRequest result = new GetLicenseStatusRequest(name);
            // Every request built here goes through g before it is returned, so anything added to
            // g applies to all requests.
            LanveLix.this.g(result);
            return result;
        }

        public class GetLicenseStatusRequest extends AbstractLanveLixRequest<y7.a_2> {

            private final Pattern NAME_PATTERN =
                    Pattern.compile("^applications/[^/]+$");

            /**
             * @param name application resource name, matching {@code applications/*}
             */
            protected GetLicenseStatusRequest(String name) {
                // {+name} is reserved expansion, so the slash in name stays literal. For example,
                // applications/abc gives v1/applications/abc:getLicenseStatus.
                super(LanveLix.this, "GET", "v1/{+name}:getLicenseStatus", null, y7.a_2.class);
                // name is required; the check carries the error message shown.
                this.name = r_2.e(name, "Required parameter name must be specified.");
                // When f() on the client is true, the pattern check is skipped. Otherwise name
                // must be "applications/" followed by one non-empty segment with no further slash.
                if (!LanveLix.this.f()) {
                    r_2.b(NAME_PATTERN.matcher(name).matches(),
                            "Parameter name must conform to the pattern " +
                                    "^applications/[^/]+$");
                }
            }

            /**
             * Overridden only to narrow the return type so chained calls keep this request type.
             */
            @Override
            public GetLicenseStatusRequest f(String parameterName, Object value) {
                return (GetLicenseStatusRequest) super.f(parameterName, value);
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
    public static final class LanveLixBuilder extends a_2.a_3 {

        /**
         * @param transport HTTP transport
         * @param jsonFactory JSON factory
         * @param httpRequestInitializer HTTP request initializer
         */
        public LanveLixBuilder(p7.r_2 transport, c_2 jsonFactory,
                            n_2 httpRequestInitializer) {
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
            return (LanveLixBuilder) super.e(rootUrl);
        }

        public LanveLixBuilder setBatchPath(String batchPath) {
            return (LanveLixBuilder) super.b(batchPath);
        }

        @Override
        public LanveLixBuilder c(String applicationName) {
            return (LanveLixBuilder) super.c(applicationName);
        }

        @Override
        public LanveLixBuilder d(String suffix) {
            return (LanveLixBuilder) super.d(suffix);
        }

    }
}
