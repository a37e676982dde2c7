/*
 * Stand-in for androidx.enterprise:enterprise-feedback's KeyedAppState, which Maven Central does
 * not serve here. Only the members this app calls.
 */
package androidx.enterprise.feedback;

public final class KeyedAppState {
    public static final int SEVERITY_INFO = 1;
    public static final int SEVERITY_ERROR = 2;
    private static final int MAX_MESSAGE_LENGTH = 1000;

    private final String mKey;
    private final int mSeverity;
    private final String mMessage;
    private final String mData;

    private KeyedAppState(String key, int severity, String message, String data) {
        mKey = key;
        mSeverity = severity;
        mMessage = message;
        mData = data;
    }

    public static int getMaxMessageLength() {
        return MAX_MESSAGE_LENGTH;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getKey() { return mKey; }
    public int getSeverity() { return mSeverity; }
    public String getMessage() { return mMessage; }
    public String getData() { return mData; }

    @Override
    public String toString() {
        return "KeyedAppState{key=" + mKey + ", severity=" + mSeverity + ", message=" + mMessage + ", data=" + mData + "}";
    }

    public static final class Builder {
        private String mKey;
        private int mSeverity = SEVERITY_INFO;
        private String mMessage;
        private String mData;

        public Builder setKey(String key) { mKey = key; return this; }
        public Builder setSeverity(int severity) { mSeverity = severity; return this; }
        public Builder setMessage(String message) { mMessage = message; return this; }
        public Builder setData(String data) { mData = data; return this; }

        public KeyedAppState build() {
            if (mKey == null) {
                throw new IllegalStateException("key is required");
            }
            if (mMessage != null && mMessage.length() > MAX_MESSAGE_LENGTH) {
                throw new IllegalStateException("message is longer than " + MAX_MESSAGE_LENGTH);
            }
            return new KeyedAppState(mKey, mSeverity, mMessage, mData);
        }
    }
}
