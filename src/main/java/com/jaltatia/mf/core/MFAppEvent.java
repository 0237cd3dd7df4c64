package com.jaltatia.mf.core;

/**
 * Event record of an id and three payload values, with three final subclasses and a matching
 * handler interface for each, whose onEventMainThread callback takes that one event kind. The
 * subclasses add no fields; they differ only by type, which is what separates the three handler
 * interfaces.
 */
public class MFAppEvent {

    public int id;
    public int param0;
    public int param1;
    public long lparam;


    /**
     * Marks the event with id -1 and leaves the three params at 0.
     */
    public MFAppEvent() {
        this.id = -1;
    }

    public MFAppEvent(int id, int param0, int param1, long lparam) {
        this.id = id;
        this.param0 = param0;
        this.param1 = param1;
        this.lparam = lparam;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so subclasses print as AppEvent, CommEvent and so on.
        return getClass().getSimpleName() + "{" +
                "id=" + id +
                ", param0=" + param0 +
                ", param1=" + param1 +
                ", lparam=" + lparam +
                '}';
    }

    public static final class AppEvent extends MFAppEvent {
        /**
         * The implicit super() call sets id to -1, as for the base class.
         */
        public AppEvent() {
        }

        public AppEvent(int id, int param0, int param1, long lparam) {
            super(id, param0, param1, lparam);
        }
    }

    public interface AppEventHandler {
        void onEventMainThread(AppEvent event);
    }

    public static final class AppBroadcastEvent extends MFAppEvent {

        public AppBroadcastEvent() {
        }

        public AppBroadcastEvent(int id, int param0, int param1, long lparam) {
            super(id, param0, param1, lparam);
        }
    }

    public interface AppBroadcastEventHandler {
        void onEventMainThread(AppBroadcastEvent event);
    }

    public static final class CommEvent extends MFAppEvent {
        public CommEvent() {
        }

        public CommEvent(int id, int param0, int param1, long lparam) {
            super(id, param0, param1, lparam);
        }
    }

    public interface CommEventHandler {
        void onEventMainThread(CommEvent event);
    }

}
