package app.core.main.data.market.event;

/**
 * Posted when the personal socket reports a change in the account's positions.
 */
public class ChiCangChangedEvent {
}
