/*
 * Holds one layer of a page: an ordered list of items, the union of their bounds, a dirty flag and
 * its own undo history. Direct mutators such as removeItem, replaceItemWithListener or
 * transformItems are synchronized; each changes the list or the items, adjusts bounds through
 * updateBounds, registers or unregisters image items with ImageManager, posts an EventBus event
 * for the affected area and sets dirty. The queue methods instead wrap a change in an undoable
 * action and push it onto the UndoManager, and undo and redo go through that same manager. The
 * scratch rectangles tempBounds and changedBounds are shared, so only code holding the layer's
 * lock may use them.
 */
package com.aldabex.takenotes.data;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.google.common.collect.Lists;
import com.aldabex.notes.data.proto.ItemProto;
import com.aldabex.notes.data.proto.LayerProto;
import com.aldabex.take.notes.database.ImageManager;
import com.aldabex.take.notes.ui.drawers.Action;
import com.aldabex.take.notes.utils.InvalidProtoException;
import com.aldabex.take.notes.utils.RectProtoUtils;

import events.LayerItemAddedEvent;
import events.LayerModifiedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import annotation.BaseItem;
import annotation.Colored;
import annotation.HighlighterStroke;
import annotation.ImageItem;
import annotation.Item;
import annotation.Transformable;
import annotation.Weighted;

import lombok.SneakyThrows;

import editor.undo.ElementIndexChange;
import editor.undo.ElementsFloatPropertyAction;
import editor.undo.ElementsIndexChange;
import editor.undo.ElementsIntPropertyAction;
import editor.undo.ElementsSecondaryPropertyAction;
import editor.undo.ElementsZOrderChange;
import editor.undo.RepeatedCommand;
import editor.undo.ReplaceElementAction;
import editor.undo.TransformElementsAction;
import editor.undo.TranslateElementsAction;
import editor.undo.UndoManager;
import editor.undo.UndoableAction;
import editor.undo.ZOrderChange;

import de.greenrobot.event.EventBus;

public class Layer {

  /**
   * Supplies the entry id used when image items are registered or unregistered, so setOwner must
   * run before an ImageItem is added, inserted, replaced or removed.
   */
  private Page2 owner;
  /**
   * List order is the order written by toProto and the order that every index taken or returned by
   * the methods below refers to.
   */
  private final List<BaseItem> items = Lists.newArrayList();
  /**
   * Union of item bounds, kept up to date by updateBounds; fromProto takes it from the proto
   * instead of computing it.
   */
  final RectF bounds = new RectF();

  /**
   * Scratch rectangles reused by the synchronized mutators to collect an old area and a new area
   * without allocating.
   */
  private final RectF tempBounds = new RectF();
  private final RectF changedBounds = new RectF();
  private final UndoManager commandQueue = new UndoManager();

  /**
   * Starts true for a new layer, is set by the synchronized methods that change items, and is
   * cleared by fromProto and markClean.
   */
  boolean dirty = true;

  Layer() {
  }

  private void postItemAdded(BaseItem item, Action m) {
    EventBus.getDefault().post(new LayerItemAddedEvent(this, item, m));
  }

  /**
   * Rebuilds the union from scratch over all items; with no items the result is empty.
   */
  private RectF recomputeBounds() {
    bounds.setEmpty();
    for (BaseItem i : items) {
      bounds.union(i.getBounds());
    }
    return bounds;
  }

  /**
   * A removed or moved area can only shrink the union if it reached one of its edges. Example:
   * with union (0,0,100,100), an old area (10,10,20,20) touches no edge, so the union is kept and
   * newBounds is added; an old area with left 0 forces a full recompute. With a null oldBounds,
   * newBounds is simply added.
   */
  private void updateBounds(RectF oldBounds, RectF newBounds) {
    if (oldBounds != null && touchesBounds(oldBounds)) {
      recomputeBounds();
    } else if (newBounds != null) {
      bounds.union(newBounds);
    }
  }

  @SneakyThrows
  public static Layer fromProto(LayerProto proto) {
    Layer layer = new Layer();
    for (ItemProto p : proto.items) {
      // Checking before each item lets a long parse be cancelled; Thread.interrupted clears the
      // flag, and the InterruptedException escapes undeclared through @SneakyThrows.
      if (Thread.interrupted()) {
        throw new InterruptedException();
      }
      try {
        layer.items.add(BaseItem.fromProto(p));
      } catch (InvalidProtoException e) {
        // Items that cannot be parsed are skipped.
      }
    }
    // The stored bounds are used as they are, even when items were skipped above.
    RectProtoUtils.rectFFromProto(proto.bounds, layer.bounds);
    // A freshly parsed layer matches its proto, so it starts clean.
    layer.dirty = false;
    return layer;
  }

  private boolean touchesBounds(RectF bounds) {
    // Exact float equality with any single edge; an area sharing no edge value with the union
    // counts as interior.
    return bounds.left == this.bounds.left
        || bounds.top == this.bounds.top
        || bounds.right == this.bounds.right
        || bounds.bottom == this.bounds.bottom;
  }

  private static final Comparator<int[]> BY_FIRST_INDEX = Layer::compareByFirst;

  /**
   * Orders [targetIndex, sourcePosition] pairs by target index, ascending.
   */
  private static int compareByFirst(int[] a, int[] b) {
    return a[0] - b[0];
  }

  private void registerImage(BaseItem item) {
    if (item instanceof ImageItem) {
      ImageManager.saveRecordAsync((ImageItem) item, owner.getEntryId());
    }
  }

  private void unregisterImage(BaseItem item) {
    if (item instanceof ImageItem) {
      ImageManager.saveRecordTask((ImageItem) item, owner.getEntryId());
    }
  }

  private void postBounds(RectF bounds) {
    postBoundsChanged(bounds, null);
  }

  private void postBoundsChanged(RectF bounds, Action m) {
    EventBus.getDefault().post(
        new LayerModifiedEvent(
            this,
            bounds.left,
            bounds.top,
            bounds.right,
            bounds.bottom,
            m
        )
    );
  }

  public boolean redo() {
    return commandQueue.redo();
  }

  /**
   * Returns the position the item held, which addItem accepts to put it back in the same place.
   */
  public synchronized int removeItem(BaseItem item) {
    final int index = items.indexOf(item);
    if (index < 0) {
      throw new IllegalArgumentException(String.format("Item %s is not in this layer.", item));
    }
    items.remove(index);
    RectF oldBounds = item.getBounds();
    updateBounds(oldBounds, null);
    unregisterImage(item);
    postBounds(oldBounds);
    dirty = true;
    return index;
  }

  public void queueRemoveItem(BaseItem item) {
    commandQueue.push(new ElementIndexChange(item, this));
  }


  /**
   * Returns each item's original index in the order of the items argument, and a missing item
   * throws before anything is removed. Example: list [A,B,C,D] and items [C,A] give indices [2,0];
   * removal at 2 then 0 leaves [B,D], and insertItemsAt with [2,0] and [C,A] restores [A,B,C,D].
   */
  public synchronized int[] removeItems(BaseItem[] items) {
    tempBounds.setEmpty();
    final int[] indices = new int[items.length];

    for (int i = 0; i < items.length; i++) {
      indices[i] = this.items.indexOf(items[i]);
      if (indices[i] < 0) {
        throw new IllegalArgumentException(
            String.format("Item %s at index %d is not in this layer.", items[i], i));
      }
      tempBounds.union(items[i].getBounds());
    }

    // Remove in descending index order to keep the remaining indices valid.
    int[] sortedIndices = Arrays.copyOf(indices, items.length);
    Arrays.sort(sortedIndices);
    for (int i = items.length - 1; i >= 0; i--) {
      unregisterImage(this.items.remove(sortedIndices[i]));
    }

    // The union of the removed areas serves as the old area, so bounds are recomputed when any
    // removed item reached an edge.
    updateBounds(tempBounds, null);
    postBounds(tempBounds);
    dirty = true;

    return indices;
  }

  public void queueRemoveItems(BaseItem[] items) {
    commandQueue.push(new ElementsIndexChange(items, this));
  }

  public synchronized int replaceItem(BaseItem item, BaseItem[] newItems, RectF oldBounds) {
    return replaceItemWithListener(item, newItems, oldBounds, null);
  }

  /**
   * Replaces the item in place: newItems take its former index and the rest of the list keeps its
   * order. The event carries the caller's oldBounds and m rather than the areas computed here; an
   * empty newItems acts as a plain removal at that index.
   */
  public synchronized int replaceItemWithListener(BaseItem item, BaseItem[] newItems,
      RectF oldBounds, Action m) {
    final int index = items.indexOf(item);
    if (index < 0) {
      throw new IllegalArgumentException(String.format("Item %s is not in this layer.", item));
    }
    unregisterImage(items.remove(index));
    items.addAll(index, Arrays.asList(newItems));

    tempBounds.set(item.getBounds());
    changedBounds.setEmpty();
    for (BaseItem i : newItems) {
      changedBounds.union(i.getBounds());
      registerImage(i);
    }

    updateBounds(tempBounds, changedBounds);
    postBoundsChanged(oldBounds, m);
    dirty = true;

    return index;
  }

  /**
   * The event area is the given bounds rather than one computed from the items.
   */
  public int queueReplaceItemsBounds(RectF bounds, BaseItem item, BaseItem... newItems) {
    ReplaceElementAction action = new ReplaceElementAction(item, newItems, bounds, this, null);
    commandQueue.push(action);

    return action.getIndex();
  }


  public int queueReplaceItemsWithListener(Action m, BaseItem replaced, BaseItem... items) {
    // The event area covers both the replaced item and all of its replacements.
    RectF bounds = new RectF(replaced.getBounds());
    for (BaseItem i : items) {
      bounds.union(i.getBounds());
    }

    ReplaceElementAction action = new ReplaceElementAction(replaced, items, bounds, this, m);
    commandQueue.push(action);

    return action.getIndex();
  }

  public int queueReplaceItems(BaseItem replaced, BaseItem... items) {
    return queueReplaceItemsWithListener(null, replaced, items);
  }

  public void queueReplaceLast(int pushCount, List<UndoableAction> commands) {
    commandQueue.replaceTop(pushCount, commands);
  }

  synchronized void markClean() {
    dirty = false;
  }

  /**
   * Each item's bounds are read before and after its transform to build the old and new areas, and
   * one event is posted for each area.
   */
  public synchronized void transformItems(Transformable[] items, Matrix transform, float tx,
      float ty) {
    tempBounds.setEmpty();
    changedBounds.setEmpty();
    for (Transformable i : items) {
      tempBounds.union(i.getBounds());
      i.transform(transform, tx, ty);
      changedBounds.union(i.getBounds());
    }
    updateBounds(tempBounds, changedBounds);
    postBounds(tempBounds);
    postBounds(changedBounds);
    dirty = true;
  }

  public void queueTransformItems(Transformable[] i, Matrix m, float tx, float ty) {
    commandQueue.push(new TransformElementsAction(i, m, tx, ty, this));
  }

  /**
   * Changing the colour leaves geometry alone, so bounds are not updated; only the item's area is
   * posted.
   */
  public synchronized void setItemArgb(Colored item, int argb) {
    item.setColor(argb);
    postBounds(item.getBounds());
    dirty = true;
  }

  public void queueSetItemsArgb(Colored[] i, int argb) {
    commandQueue.push(new ElementsIntPropertyAction(i, argb, this));
  }

  public synchronized void setItemAlpha(HighlighterStroke item, int alpha) {
    item.setAlpha(alpha);
    postBounds(item.getBounds());
    dirty = true;
  }

  public void queueSetItemsAlpha(HighlighterStroke[] i, int alpha) {
    commandQueue.push(
        new ElementsSecondaryPropertyAction(i, alpha, this));
  }

  /**
   * Passes hidden to the item's setDirty and posts the item's area without changing the layer
   * bounds.
   */
  public void setItemHidden(BaseItem item, boolean hidden) {
    item.setDirty(hidden);
    postBounds(item.getBounds());
  }

  void setOwner(Page2 page) {
    owner = page;
  }

  /**
   * Wraps the single item in an array so both forms share one code path.
   */
  public synchronized void setItemWeight(Weighted item, float weight) {
    setItemsWeight(new Weighted[]{item}, weight);
  }

  /**
   * Weight can change an item's extent, so the old and new areas are collected per item and
   * handled like a transform.
   */
  public synchronized void setItemsWeight(Weighted[] items, float weight) {
    tempBounds.setEmpty();
    changedBounds.setEmpty();
    for (Weighted i : items) {
      tempBounds.union(i.getBounds());
      i.setWeight(weight);
      changedBounds.union(i.getBounds());
    }
    updateBounds(tempBounds, changedBounds);
    postBounds(tempBounds);
    postBounds(changedBounds);
    dirty = true;
  }

  public void queueSetItemsWeight(Weighted[] items, float weight) {
    commandQueue.push(
        new ElementsFloatPropertyAction(items, weight, this));
  }

  /**
   * Items are written in list order together with the stored bounds, not a freshly computed union.
   */
  public synchronized LayerProto toProto() {
    List<ItemProto> itemProtos = new ArrayList<>();
    for (BaseItem i : items) {
      itemProtos.add(i.toProto());
    }
    return new LayerProto(itemProtos, RectProtoUtils.rectFToProto(bounds));
  }

  public boolean undo() {
    return commandQueue.undo();
  }

  /**
   * index follows List.add, from 0 to size inclusive. Unlike the append methods, which post an
   * item-added event, this posts a modified event for the item's area.
   */
  public synchronized void addItem(int index, BaseItem item) {
    items.add(index, item);
    RectF itemBounds = item.getBounds();
    updateBounds(null, itemBounds);
    registerImage(item);
    postBounds(itemBounds);
    dirty = true;
  }


  public synchronized void appendItem(BaseItem item) {
    appendItemWithListener(item, null);
  }

  /**
   * Growing the union is enough here, since nothing was removed.
   */
  public synchronized void appendItemWithListener(BaseItem item, Action m) {
    items.add(item);
    updateBounds(null, item.getBounds());
    registerImage(item);
    postItemAdded(item, m);
    dirty = true;
  }

  public void queueAppendItem(BaseItem item) {
    queueAppendItemWithListener(item, null);
  }

  public void queueAppendItemWithListener(BaseItem item, Action m) {
    commandQueue.push(new ZOrderChange(item, this, m));
  }

  /**
   * Pairs each target index with its item's position in items, sorts by target, then inserts in
   * ascending order so each index names the item's final position. Example: list [A,B,C], indices
   * [3,0], items [X,Y]: pairs sort to (0,Y),(3,X), giving [Y,A,B,C] then [Y,A,B,X,C]. items.length
   * drives the loop, so both arrays are expected to be the same length.
   */
  public synchronized void insertItemsAt(int[] indices, BaseItem[] items) {
    int[][] insertions = new int[indices.length][2];
    for (int i = 0; i < indices.length; i++) {
      insertions[i][0] = indices[i];
      insertions[i][1] = i;
    }
    Arrays.sort(insertions, BY_FIRST_INDEX);

    changedBounds.setEmpty();
    for (int i = 0; i < items.length; i++) {
      BaseItem item = items[insertions[i][1]];
      this.items.add(insertions[i][0], item);
      changedBounds.union(item.getBounds());
      registerImage(item);
    }
    updateBounds(null, changedBounds);
    postBounds(changedBounds);
    dirty = true;
  }

  /**
   * An empty array returns at once and leaves dirty as it was. Each item posts its own item-added
   * event, and only the last carries m; three items give two events without m and one with it.
   */
  public synchronized void appendItems(BaseItem[] items, Action m) {
    final int last = items.length - 1;
    if (last < 0) {
      return;
    }
    for (int i = 0; i < last; i++) {
      appendItem(items[i]);
    }
    appendItemWithListener(items[last], m);
    dirty = true;
  }

  public void queueAppendItems(BaseItem[] items, Action m) {
    commandQueue.push(new ElementsZOrderChange(items, this, m));
  }

  /**
   * Removes nothing directly: it queues a single removal action for a snapshot of all current
   * items.
   */
  public synchronized void clear() {
    queueRemoveItems(items.toArray(new BaseItem[0]));
  }

  /**
   * Returns the live field, which later changes update in place.
   */
  public RectF getBounds() {
    return bounds;
  }

  /**
   * Returns the layer's own list; changes made through it skip bounds, image registration, events
   * and the dirty flag.
   */
  public List<BaseItem> getItems() {
    return items;
  }

  public void queueGroupLast(int count) {
    commandQueue.push(new RepeatedCommand(count, this));
  }

  public boolean canRedo() {
    return commandQueue.canRedo();
  }

  public boolean canUndo() {
    return commandQueue.canUndo();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public synchronized void translateItems(BaseItem[] items, float dx, float dy) {
    translateItemsWithListener(items, dx, dy, null);
  }

  /**
   * The old area is posted without a listener and the new area with m, so m travels only with the
   * event for the area the items moved to.
   */
  public synchronized void translateItemsWithListener(BaseItem[] items, float dx, float dy,
      Action m) {
    tempBounds.setEmpty();
    changedBounds.setEmpty();
    for (Item i : items) {
      tempBounds.union(i.getBounds());
      i.translate(dx, dy);
      changedBounds.union(i.getBounds());
    }
    updateBounds(tempBounds, changedBounds);
    postBounds(tempBounds);
    postBoundsChanged(changedBounds, m);
    dirty = true;
  }

  public void queueTranslateItems(BaseItem[] items,
      float dx, float dy,
      Action m) {
    commandQueue.push(
        new TranslateElementsAction(items, dx, dy, this, m));
  }
}
