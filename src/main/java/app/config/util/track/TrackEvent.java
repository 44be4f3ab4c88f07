/*
 * Holds constants for analytics. Event ids are derived from the enum constant names, and page
 * names start with PAGE_PREFIX.
 */
package app.config.util.track;

/**
 * Names of the analytics events and pages; {@code Event} is the other name for {@link EventType}'s constants.
 */
public class TrackEvent {
    /** Prefix of a quotes group page ("page_" + group key). */
    public static final String PAGE_PREFIX = "page_";

    public enum EventType {
        SELECTION_ENTRY, MARKET_CASH_CLICK, ENTRY_ORDER_CLICK, ENTRY_ORDER_VISIBLE, ENTRY_ORDER_SUBMIT;

        /** The event id reported to analytics, e.g. "entry_order_submit". */
        public String id() {
            // Locale.ROOT keeps the lowercasing independent of the device language. For example,
            // MARKET_CASH_CLICK gives "market_cash_click".
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /**
     * Only two constants are aliased here; the other events are reached through EventType.
     */
    public interface Event {
        EventType MARKET_CASH_CLICK = EventType.MARKET_CASH_CLICK;
        EventType ENTRY_ORDER_CLICK = EventType.ENTRY_ORDER_CLICK;
    }

    /**
     * SECOND_TAB evaluates to "page_market_selection".
     */
    public interface Page {
        /** The watchlist page of the quotes tab. */
        String SECOND_TAB = PAGE_PREFIX + "market_selection";
    }
}
