package lanmetro;

import aa.k_2;
import aa.l_2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import z9.h_2;

/**
 * Parcelable, so it can be passed in a Bundle or Intent. The session id and gauge flag travel with
 * the info.
 */
public class LanmeTro
        implements Parcelable
        {
    private final String sessionId;
    private final h_2 sessionInfo;
    private boolean gaugesAndSystemEvents = false;

    public static final Parcelable.Creator<LanmeTro> CREATOR;
    
    // The first session collecting gauges and system events is moved to index 0.
    public static k_2[] toProtoArray(List<LanmeTro> sessions) {
        // An empty list gives null, not an empty array.
        k_2[] result = null;
        if (sessions.isEmpty()) {
            return result;
        } else { // !sessions.isEmpty()
            result = new k_2[sessions.size()];
            k_2 firstEvent = sessions.get(0).toProto();
            boolean firstSwapped = false;
            for (int i = 1; i < sessions.size(); i += 1) {
                k_2 event = sessions.get(i).toProto();

                // Only the first flagged session swaps with index 0; later flagged ones stay where
                // they are. Example: flags [no, no, yes, yes] give the order [2, 1, 0, 3].
                if (!firstSwapped && sessions.get(i).isGaugesAndSystemEvents()) {
                    result[0] = event;
                    result[i] = firstEvent;
                    firstSwapped = true;
                    continue;
                }

                result[i] = event;
            }
            // With no flagged session, the original first session stays at index 0.
            if (!firstSwapped) {
                result[0] = firstEvent;
            }
            return result;
        }
    }

    public static LanmeTro create() {
        String sessionId = UUID.randomUUID().toString();
        // Removing the four dashes leaves 32 hex characters.
        sessionId = sessionId.replaceAll("\\-", "");
        LanmeTro session = new LanmeTro(sessionId, new z9.a_2());
        session.setGaugesAndSystemEvents(shouldSample());
        return session;
    }

    public LanmeTro(String sessionId, z9.a_2 builder) {
        this.sessionId = sessionId;
        sessionInfo = builder.a();
    }

    /**
     * Returns false when the config check is off. Otherwise it returns true with probability equal
     * to B(), since Math.random() lies in [0, 1). For example, 0.01 samples about 1 session in
     * 100.
     */
    public static boolean shouldSample() {
        com.google.firebase.perf.config.a_2 config = com.google.firebase.perf.config.a_2.f();
        boolean enabled = config.I();
        if (!enabled) {
            return false;
        } else {
            return (Math.random() < (double) config.B());
        }
    }

    public k_2 toProto() {
        k_2.c_2 gaugeEventBuilder = k_2.Y().H(sessionId);
        if (gaugesAndSystemEvents) {
            gaugeEventBuilder.G(l_2.GAUGES_AND_SYSTEM_EVENTS);
        }
        return gaugeEventBuilder.h();
    }

    public h_2 getSessionInfo() {
        return sessionInfo;
    }

    public boolean isExpired() {
        // sessionInfo.b() is read as microseconds. toMinutes truncates, so 4.9 minutes counts as 4
        // before the comparison with y().
        return (TimeUnit.MICROSECONDS.toMinutes(sessionInfo.b()) > com.google.firebase.perf.config.a_2.f().y());
    }

    /**
     * Reads the same flag as isGaugesAndSystemEvents.
     */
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

    /**
     * Fields are written as id, flag byte, then info. The Parcel constructor must read them in the
     * same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeByte((byte) (gaugesAndSystemEvents ? 1 : 0));
        dest.writeParcelable(sessionInfo, 0);
    }

    private LanmeTro(Parcel in) {
        sessionId = in.readString();
        gaugesAndSystemEvents = (in.readByte() != 0);
        sessionInfo = in.readParcelable(h_2.class.getClassLoader());
    }

    static
    {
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
