/*
 * Forwards each call to the default AndroidEventBus, so every caller shares one bus and one set of
 * subscribers.
 */
package eventbus;

import org.simple.eventbus.EventBus;

/**
 * 事件总线，所有页面、服务共用 AndroidEventBus 的默认实例，订阅方法用 @Subscriber(tag = ...) 标注。
 */
public class EventBusHelper {

    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    private static final EventBusHelper INSTANCE = new EventBusHelper();

    private EventBusHelper() {
    }

    public static EventBusHelper getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Only subscribers registered for the same tag receive the event.
     */
    public void post(Object event, String tag) {
        EventBus.getDefault().post(event, tag);
    }

    /**
     * The bus keeps a sticky event so subscribers that register later under the tag still receive
     * it.
     */
    public void postSticky(Object event, String tag) {
        EventBus.getDefault().postSticky(event, tag);
    }
}
