package com.aldabex.take.notes.ui.drawers;

import annotation.BaseItem;
import events.DrawItemRemovedEvent;
import de.greenrobot.event.EventBus;

/**
 * An action that posts a {@link DrawItemRemovedEvent} for an item on the event bus
 */
public class BusPostAction implements Action {
    private final BaseItem source;

    public BusPostAction(BaseItem source) {
        this.source = source;
    }

    @Override
    public void execute() {
        // Each call posts a new removal event for the same item.
        EventBus.getDefault().post(new DrawItemRemovedEvent(source));
    }
}
