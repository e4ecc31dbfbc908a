/*
 * Consumer for forEach that casts each element to VisitableDevice and passes it, together with the
 * list it holds, to PeldevikSnapshotMapper.collectInto, so every status lands in that one list.
 */
package app.device.mapping;

import app.fenvivio.VisitableDevice;
import java.util.List;
import java.util.function.Consumer;

public final class EntityListConsumer implements Consumer {
    public final PeldevikSnapshotMapper owner;
    public final List list;

    public EntityListConsumer(PeldevikSnapshotMapper peldevikSnapshotMapper, List list) {
        this.owner = peldevikSnapshotMapper;
        this.list = list;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        PeldevikSnapshotMapper.collectInto(this.owner, this.list, (VisitableDevice) obj);
    }
}
