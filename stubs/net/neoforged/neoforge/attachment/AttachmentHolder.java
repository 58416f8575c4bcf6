// Stand-in for NeoForge's AttachmentHolder: the map behind IAttachmentHolder; syncing goes to the stand-in client.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class AttachmentHolder implements IAttachmentHolder {
    /** Set by the stand-in client: copies a synced attachment to the client's copy of this holder. */
    public static BiConsumer<AttachmentHolder, AttachmentType<?>> syncTarget = (holder, type) -> {
    };

    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, key -> type.createDefault());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) {
        return (T) attachments.put(type, value);
    }

    @Override
    public void syncData(AttachmentType<?> type) {
        if (type.syncCodec() != null) {
            syncTarget.accept(this, type);
        }
    }
}
