package io.tpa.tpalib.protobuf.nano;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Stand-in for the TPA library's protobuf messages: plain data holders with no wire format.
 * toString lists the fields that are set, which is the form PersistHelper stores.
 */
public final class ProtobufMessages {

    /**
     * Subclass fields keep Java defaults, so strings, arrays and nested messages stay null until
     * set and toString leaves them out; nano-generated messages instead start strings at "" and
     * repeated fields at empty arrays.
     */
    public abstract static class Message {
        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(getClass().getSimpleName()).append('{');
            for (Field field : getClass().getFields()) {
                try {
                    Object value = field.get(this);
                    if (value != null) {
                        text.append(field.getName()).append('=')
                                .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append(' ');
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
            return text.append('}').toString();
        }
    }

    public static class BaseMessage extends Message {
        public long timestamp;
        public String sessionUuid;
        public Event event;
        public TimingEvent timingEvent;
        public SessionStart sessionStart;
        public SessionEnd sessionEnd;
        public SessionLog sessionLog;
        public InstallationEvent installation;
        public Crash crash;
    }

    public static class StringPair extends Message {
        public String key;
        public String value;
    }

    public static class StringBinaryPair extends Message {
        public String key;
        public byte[] value;
    }

    public static class Event extends Message {
        public String category;
        public String name;
        public StringPair[] tags;
    }

    public static class TimingEvent extends Message {
        public String category;
        public String name;
        public long duration;
        public StringPair[] tags;
    }

    public static class SessionStart extends Message {
        public String deviceUuid;
        public String appVersion;
        public StringPair[] additionalInfo;
    }

    public static class SessionEnd extends Message {
    }

    public static class SessionLog extends Message {
        public String logLevel;
        public String tag;
        public String text;
    }

    public static class InstallationEvent extends Message {
        public int updateType;
    }

    public static class Crash extends Message {
        public boolean fatal;
        public String additionalContext;
        public String stackTrace;
        public StringPair[] extraValues;
    }
}
