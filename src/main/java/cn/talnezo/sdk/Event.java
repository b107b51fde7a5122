/*
 * Immutable driver event, all four fields fixed at construction; only id and eventId have getters.
 */
package cn.talnezo.sdk;

/**
 * 驱动事件, written with {@link App#WriteEvent(Event)} and sent whole as JSON.
 */
public class Event {
    /**
     * 节点id
     */
    private final String id;

    /**
     * DriverTest reads it back from the published JSON and expects an Event with an empty one to
     * be rejected.
     */
    private final String eventId;

    /**
     * epoch ms
     */
    private final long time;

    private final Object data;

    public Event(String id, String eventId, long time, Object data) {
        this.id = id;
        this.eventId = eventId;
        this.time = time;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
    }

    @Override
    public String toString() {
        return "Event{id='" + id + "', eventId='" + eventId + "', time=" + time + ", data=" + data + '}';
    }
}
