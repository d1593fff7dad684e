/*
 * Wraps an item list in an ItemListEvent and posts it on greenrobot's default EventBus, so
 * subscribers to that event type receive the list reference.
 */
package com.garnovex.config;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ItemEvents {
    public static class ItemListEvent {
        private ArrayList<Item> items = null;

        public ItemListEvent(ArrayList<Item> items) {
            super();
            this.items = items;
        }
    }

    public static void postItems(ArrayList<Item> items) {
        ItemListEvent event = new ItemListEvent(items);

        EventBus.getDefault().post(event);
    }
}
