package io.tpa.tpalib.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.tpa.tpalib.protobuf.nano.ProtobufMessages;
import io.tpa.tpalib.utils.ReportUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TPA library's analytics event: a category, a name and tags.
 */
public class TpaEvent {

    @Nullable
    private final String category;
    @Nullable
    private final String name;
    @NonNull
    private final Map<String, String> tags;

    private TpaEvent(@Nullable String category, @Nullable String name, @NonNull Map<String, String> tags) {
        this.category = category;
        this.name = name;
        this.tags = tags;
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
    public ProtobufMessages.Event toProtobuf() {
        ProtobufMessages.Event event = new ProtobufMessages.Event();
        event.category = category;
        event.name = name;
        event.tags = ReportUtils.stringMapToStringPair(tags);
        return event;
    }

    public static class Builder {
        private String category;
        private String name;
        private final Map<String, String> tags = new HashMap<>();

        public Builder setCategory(@NonNull String category) {
            this.category = category;
            return this;
        }

        public Builder setName(@NonNull String name) {
            this.name = name;
            return this;
        }

        public Builder addTags(@NonNull Map<String, String> tags) {
            this.tags.putAll(tags);
            return this;
        }

        @NonNull
        public TpaEvent build() {
            return new TpaEvent(category, name, new HashMap<>(tags));
        }
    }
}
