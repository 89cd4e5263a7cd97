/*
 * Represents one performance session: a 32-character random id, a Timer taken at creation, and a
 * flag for collecting gauges and system events. create draws the flag from the sampling rate in
 * ConfigResolver. toProto and toProtoArray turn sessions into PerfSession messages, with the flag
 * as a verbosity entry. isExpired compares the elapsed minutes with the configured limit. As a
 * Parcelable, it writes and reads its three fields in one fixed order.
 */
package lanmetro;

import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.util.Clock;
import com.google.firebase.perf.util.Timer;
import com.google.firebase.perf.v1.PerfSession;
import com.google.firebase.perf.v1.SessionVerbosity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;


public class LanmeTro
        implements Parcelable
        {
    private final String sessionId;
    private final Timer sessionInfo;
    private boolean gaugesAndSystemEvents = false;

    public static final Parcelable.Creator<LanmeTro> CREATOR;
    
    // The first session collecting gauges and system events is moved to index 0.
    public static PerfSession[] toProtoArray(List<LanmeTro> sessions) {
        PerfSession[] result = null;
        if (sessions.isEmpty()) {
            // An empty list yields null rather than an empty array.
            return result;
        } else { // !sessions.isEmpty()
            result = new PerfSession[sessions.size()];
            PerfSession firstEvent = sessions.get(0).toProto();
            boolean firstSwapped = false;
            // The loop starts at 1, so the session at index 0 keeps its place only when no later
            // session has the flag. Example: [A, B flagged, C flagged] gives [B, A, C], because
            // only the first flagged session is swapped.
            for (int i = 1; i < sessions.size(); i += 1) {
                PerfSession event = sessions.get(i).toProto();

                if (!firstSwapped && sessions.get(i).isGaugesAndSystemEvents()) {
                    result[0] = event;
                    result[i] = firstEvent;
                    firstSwapped = true;
                    continue;
                }

                result[i] = event;
            }
            if (!firstSwapped) {
                result[0] = firstEvent;
            }
            return result;
        }
    }

    public static LanmeTro create() {
        String sessionId = UUID.randomUUID().toString();
        // Removing the four hyphens leaves the 32 hex digits of the UUID.
        sessionId = sessionId.replaceAll("\\-", "");
        LanmeTro session = new LanmeTro(sessionId, new Clock());
        // Sampling is decided once here; the public constructor leaves the flag false until
        // setGaugesAndSystemEvents is called.
        session.setGaugesAndSystemEvents(shouldSample());
        return session;
    }

    public LanmeTro(String sessionId, Clock builder) {
        this.sessionId = sessionId;
        // The Timer taken here is the start from which isExpired reads getDurationMicros.
        sessionInfo = builder.getTime();
    }

    /**
     * Returns false when the config check is off. Otherwise it returns true with probability equal
     * to getSessionsSamplingRate(), since Math.random() lies in [0, 1). For example, 0.01 samples about 1 session in
     * 100.
     */
    public static boolean shouldSample() {
        ConfigResolver config = ConfigResolver.getInstance();
        boolean enabled = config.isPerformanceMonitoringEnabled();
        if (!enabled) {
            return false;
        } else {
            return (Math.random() < (double) config.getSessionsSamplingRate());
        }
    }

    public PerfSession toProto() {
        PerfSession.Builder gaugeEventBuilder = PerfSession.newBuilder().setSessionId(sessionId);
        if (gaugesAndSystemEvents) {
            gaugeEventBuilder.addSessionVerbosity(SessionVerbosity.GAUGES_AND_SYSTEM_EVENTS);
        }
        return gaugeEventBuilder.build();
    }

    public Timer getSessionInfo() {
        return sessionInfo;
    }

    public boolean isExpired() {
        // sessionInfo.getDurationMicros() is read as microseconds. toMinutes truncates, so 4.9 minutes counts as 4
        // before the comparison with getSessionsMaxDurationMinutes().
        return (TimeUnit.MICROSECONDS.toMinutes(sessionInfo.getDurationMicros()) > ConfigResolver.getInstance().getSessionsMaxDurationMinutes());
    }

    public boolean isVerbose() {
        return gaugesAndSystemEvents;
    }

    public boolean isGaugesAndSystemEvents() {
        return gaugesAndSystemEvents;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setGaugesAndSystemEvents(boolean enabled) {
        gaugesAndSystemEvents = enabled;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order of string, byte, then parcelable must match the reads in the Parcel
        // constructor, or the fields would be misread.
        dest.writeString(sessionId);
        // The flag is stored as 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte((byte) (gaugesAndSystemEvents ? 1 : 0));
        dest.writeParcelable(sessionInfo, 0);
    }

    private LanmeTro(Parcel in) {
        sessionId = in.readString();
        gaugesAndSystemEvents = (in.readByte() != 0);
        // Timer's own class loader is passed so that the nested Parcelable can be recreated.
        sessionInfo = in.readParcelable(Timer.class.getClassLoader());
    }

    static
    {
        // Android looks up CREATOR by name when unparceling, so it must stay public, static and
        // named this way.
        CREATOR = new Parcelable.Creator<LanmeTro>() {
            public LanmeTro createFromParcel(Parcel in) {
                return new LanmeTro(in);
            }

            public LanmeTro[] newArray(int size) {
                return new LanmeTro[size];
            }
        };
    }
}
