package io.tpa.tpalib.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.tpa.tpalib.protobuf.nano.ProtobufMessages;
import io.tpa.tpalib.utils.ReportUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TPA library's timing event: started when made, its duration runs to the time it
 * is tracked, or to the end timestamp given.
 */
public class TpaTimingEvent {

    @Nullable
    private final String category;
    @Nullable
    private final String name;
    private final long startTime = System.currentTimeMillis();
    @NonNull
    private final Map<String, String> tags = new HashMap<>();

    public TpaTimingEvent(@Nullable String category, @Nullable String name) {
        this.category = category;
        this.name = name;
    }

    public void addTags(@NonNull Map<String, String> tags) {
        this.tags.putAll(tags);
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public boolean hasNullValues() {
        return category == null || name == null || tags.containsKey(null) || tags.containsValue(null);
    }

    @NonNull
    public ProtobufMessages.TimingEvent toProtobuf(@Nullable Long timestamp) {
        ProtobufMessages.TimingEvent event = new ProtobufMessages.TimingEvent();
        event.category = category;
        event.name = name;
        event.duration = (timestamp != null ? timestamp : System.currentTimeMillis()) - startTime;
        event.tags = ReportUtils.stringMapToStringPair(tags);
        return event;
    }
}
