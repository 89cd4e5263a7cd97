package events;

/**
 * The page was tapped without drawing.
 */
public final class UiTapEvent {
}
