// Stand-in for the LanveLix licence server (the online licence check's endpoint), which can't be
// reached from here: an HttpTransport that answers every request itself, without any network
// traffic, with the API's "permission denied" error. The licence check therefore always refuses.
package lanvelix;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.Json;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;

public final class LanveLixServer extends HttpTransport {

    private static final String REFUSAL = "{\"error\":{\"code\":403,"
            + "\"message\":\"The caller does not have a licence for this application.\","
            + "\"status\":\"PERMISSION_DENIED\"}}";

    @Override
    protected LowLevelHttpRequest buildRequest(String method, String url) {
        return new MockLowLevelHttpRequest(url) {
            @Override
            public LowLevelHttpResponse execute() {
                return new MockLowLevelHttpResponse()
                        .setStatusCode(403)
                        .setReasonPhrase("Forbidden")
                        .setContentType(Json.MEDIA_TYPE)
                        .setContent(REFUSAL);
            }
        };
    }
}
