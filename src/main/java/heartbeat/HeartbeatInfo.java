/*
 * Decides which heartbeat kinds are due for an SDK. Each HeartbeatType carries an int value, and
 * COMBINED stands for both SDK and global.
 */
package heartbeat;

public interface HeartbeatInfo {
    enum HeartbeatType {
        NONE(0),

        SDK(1),

        GLOBAL(2),

        COMBINED(3);

        private final int value;

        private HeartbeatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    HeartbeatInfo.HeartbeatType checkHeartbeat(String sdkName);
}
