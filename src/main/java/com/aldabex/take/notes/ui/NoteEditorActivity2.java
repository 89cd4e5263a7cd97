/*
 * Base activity for the note editor screen. It builds the toolbar buttons, popups and contextual
 * action bar, and turns their clicks, key presses, mouse scrolls, drops and event-bus events into
 * calls on a ToolController (tools, selection, clipboard edits, undo history) and a PageViewModel2
 * (pages, UI mode, loading, saving). onCreate must run before setContentView, because
 * setContentView reads toolController and colorProvider. onStart registers with the event bus,
 * schedules auto-save and attaches media-route discovery; onStop undoes each of these and then
 * saves or closes the note. Launched activities report back through onActivityResult keyed by the
 * REQUEST_ constants, and subclasses supply the PageController of the displayed page.
 */
package com.aldabex.take.notes.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.print.PrintManager;
import android.text.Html;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.print.PrintHelper;

import app.databinding.ActionBtnPageNumBinding;
import app.databinding.ActionButtonToolPickerPopupBinding;
import app.databinding.ColorPickerPopupBinding;
import app.databinding.NextPageBinding;
import app.databinding.NoteEditorNameBinding;
import app.databinding.NoteEditorViewBinding;
import app.databinding.PrevPageButtonBinding;
import app.databinding.ToolItemBinding;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.gallery3d.app.CropImage;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.material.snackbar.Snackbar;
import com.aldabex.notes.DocOpenException;
import com.aldabex.notes.data.Note;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.application.ClipboardProvider;
import com.aldabex.take.notes.application.TaskStackTracker;
import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;
import com.aldabex.take.notes.controller.PageController;
import com.aldabex.take.notes.controller.ToolController;
import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.database.DocumentManager;
import com.aldabex.take.notes.database.ImageManager;
import com.aldabex.take.notes.exporters.NoteExportHelper;
import com.aldabex.take.notes.exporters.NoteExporter;
import com.aldabex.take.notes.presentation.BackgroundWithDrawer;
import com.aldabex.take.notes.presentation.DrawerRef;
import com.aldabex.take.notes.presentation.ConnectNoteEvent;
import com.aldabex.take.notes.presentation.DisconnectNoteEvent;
import com.aldabex.take.notes.presentation.LayerWithDrawer;
import com.aldabex.take.notes.presentation.DrawerWrapper;
import com.aldabex.take.notes.presentation.PageInfo;
import com.aldabex.take.notes.presentation.ResourcePair;
import com.aldabex.take.notes.presentation.PresentationDialogFactory;
import com.aldabex.take.notes.presentation.PresentationMediaRouteActionProvider;
import com.aldabex.take.notes.presentation.PresentationService;
import com.aldabex.take.notes.presentation.ToolWithDrawer;
import com.aldabex.take.notes.presentation.DrawerHolder;
import com.aldabex.take.notes.tools.Selection;
import com.aldabex.take.notes.tools.SelectionMoveTool;
import com.aldabex.take.notes.ui.bus.ExportFinishedEvent;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.take.notes.ui.utils.StylusUtils;
import com.aldabex.take.notes.ui.utils.TutorialController;
import com.aldabex.take.notes.ui.widget.AbsolutePopupView;
import com.aldabex.take.notes.ui.widget.ColorPickerPopupView;
import com.aldabex.take.notes.ui.widget.ColorSwatchCircleView;
import com.aldabex.take.notes.ui.widget.ContentContainer;
import com.aldabex.take.notes.ui.widget.NoteEditorName;
import com.aldabex.take.notes.ui.widget.ToolPickerPopup;
import com.aldabex.take.notes.ui.widget.ToolWeightPopup;
import com.aldabex.take.notes.ui.widget.ZoomPopup;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.AppUtils;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.FileUtils;
import com.aldabex.take.notes.utils.ImageSaver;
import com.aldabex.take.notes.utils.PreferenceUtils;
import com.aldabex.take.notes.utils.ShareUtils;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.DocRequest;
import com.aldabex.takenotes.data.NoteDocument;
import com.aldabex.takenotes.data.Page2;
import com.aldabex.takenotes.data.PdfRequest;

import annotation.BaseItem;
import annotation.HighlighterStroke;
import annotation.ImageItem;
import annotation.Item;
import annotation.PdfBackground;
import annotation.TextItem;
import annotation.Weighted;

import app.storage.ClipboardStore;
import app.storage.ColorPrefs;
import app.tasks.ImageCleanupTask;

import de.greenrobot.event.EventBus;
import textlayout.TextLayouts;
import tint.DrawableTinter;
import menus.MenuTint;
import welcome.WelcomeHelper;

import events.ClearPageEvent;
import events.DataChangedEvent;
import events.DeletePageEvent;
import events.DuplicatePageEvent;
import events.HistoryChangedEvent;
import events.InsertDocIntentChosenEvent;
import events.InsertPageEvent;
import events.InsertPageEvent2;
import events.InsertPdfEvent;
import events.ShareIntentSelectedEvent;
import events.ImportImageEvent;
import events.NoteHasPasswordEvent;
import events.PageChangedEvent;
import events.ToolDisabledEvent;
import events.PrefsChangedEvent;
import events.RenameNoteEvent;
import events.ResetEvent;
import events.SelectAllEvent;
import events.ExportConfigEvent;
import events.ShowColorPickerEvent;
import events.ShowPopupEvent;
import events.TextCommitEvent;
import events.TextEditCancelEvent;
import events.TextEditRequestEvent;
import events.TextEditorAddedEvent;
import events.TextEditorRemovedEvent;
import events.TextUpdateEvent;
import events.ToolChangedEvent;
import events.ToolSwitchEvent;
import events.UiModeChangeEvent;
import events.UiTapEvent;
import events.ZoomPopupEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the drag listener through onDrag and as the document result listener through onResult.
 * getEditorController is the only abstract member, so a subclass must at least provide the
 * controller for the page being shown. Because setContentView is overridden here, a subclass's
 * layout is always wrapped in the editor root rather than replacing it.
 */
public abstract class NoteEditorActivity2 extends ToolbarActivity
        implements UiModeInterface, PrepareDocFragment.DocResultListener, View.OnDragListener, SelectionListener {
    private static final String TAG = NoteEditorActivity2.class.getSimpleName();

    /**
     * Thirty seconds converted to milliseconds, which is 30000. autoSaveRunnable reposts itself
     * with this delay, so the note is saved every 30 s between startAutoSave in onStart and
     * cancelAutoSave in onStop.
     */
    private static final long AUTO_SAVE_INTERVAL_MS = TimeUnit.MILLISECONDS.convert(30L, TimeUnit.SECONDS);

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult.
     * REQUEST_ADD_IMAGE and REQUEST_DOC_IMPORT are also reused when a storage-permission screen is
     * launched on behalf of those imports. REQUEST_STORAGE_FOR_PERM_RESULT is different: it goes
     * to ActivityCompat.requestPermissions and returns through onRequestPermissionsResult.
     */
    private static final int REQUEST_ADD_IMAGE = 1;
    private static final int REQUEST_ADD_IMAGE_FROM_CAMERA = 2;
    private static final int REQUEST_ADD_CROPPED_IMAGE = 3;
    private static final int REQUEST_RECROP_IMAGE = 4;
    private static final int REQUEST_DOC_IMPORT = 5;
    private static final int REQUEST_CONFIGURE_EXISTING_PAGE = 6;
    private static final int REQUEST_CONFIGURE_INSERTED_PAGE = 7;
    private static final int REQUEST_STORAGE_FOR_PERM_RESULT = 100;

    /**
     * Built once in onStart, and only when presentation is supported, then kept so the same
     * selector and callback are re-added on every start and removed on every stop. Both fields are
     * reset to null when support is missing, which makes onCreateOptionsMenu hide the media-route
     * item.
     */
    private MediaRouteSelector mediaRouteSelector;
    private MediaRouteCallback mediaRouteCallback;

    /**
     * Platform scroll factors, read once in onCreate. onGenericMotionEvent multiplies raw wheel
     * axis values by them to get pixel distances.
     */
    private float horizontalScrollFactor;
    private float verticalScrollFactor;

    /**
     * System clipboard. Copy writes a content URI that points at the app's internal clipboard
     * item, and paste reads the primary clip and dispatches on its MIME types in pasteClipData.
     */
    ClipboardManager clipboardManager;

    protected SharedPreferences prefs;

    // Image item currently opened in the crop activity
    private ImageItem pendingCropEditItem;

    /**
     * Holds the current page, page count and index, the UI mode and the loading and busy flags. It
     * is created in onCreate with the resume-current-page preference, which defaults to true.
     */
    protected PageViewModel2 viewModel;

    /**
     * Owns the current tool, the selection, the undo and redo history and selection edits such as
     * color and weight. It is created in onCreate and unregisters from its bus in onDestroy.
     */
    protected ToolController toolController;

    /**
     * Custom action bar view that shows the note title. It starts unclickable, becomes clickable
     * (opening the rename dialog) when the mode changes to EDIT_NORMAL, and is made unclickable
     * again on VIEW_ONLY.
     */
    private NoteEditorName noteNameView;

    /**
     * Last menu passed to onCreateOptionsMenu. It is kept so that updateUndoRedoState can enable
     * or disable the undo and redo items later; it is null until the first menu is built.
     */
    protected Menu optionsMenu;

    /**
     * Recent colors stored per tool. Its last color for the current tool seeds both swatches and
     * the picker preview, and addColor records history picks made with no selection.
     */
    private ColorPrefs colorProvider;
    /**
     * A single color picker popup in TOOL mode, shared by the pen buttons, the selection's
     * set-color action and ShowColorPickerEvent. Every pick arrives in onColorSelected.
     */
    protected ColorPickerPopupView toolColorPicker;

    /**
     * ToolPickerPopup built over toolController. onStart dismisses it and builds a new one when
     * its tool list is not current or its selection is invalid, so other code must not hold an old
     * reference to it.
     */
    protected ToolPickerPopup pageActionsPopup;
    /**
     * Weight popup opened for a selection. onSelectionStyleClick seeds it with averaged values,
     * and its listener in onCreate forwards each change to toolController.
     */
    protected ToolWeightPopup strokeWidthPopup;
    /**
     * ZoomPopup driven by ZoomPopupEvent. It shows the zoom label and runs its own hide timer, and
     * it is dismissed on back only when it is expanded.
     */
    protected ZoomPopup contentPopup;

    /**
     * rootGroup is the inflated editor root passed to super.setContentView. contentContainer holds
     * the subclass layout; its margins are set in setContentView and updateContentMargins, and its
     * top and bottom edges are animated in animateContentTop.
     */
    private ViewGroup rootGroup;
    protected ContentContainer contentContainer;

    /**
     * Action bar copy of the tool icon. The bottom toolbar has its own toolPickerIcon, and
     * updateToolIcon updates whichever of the two exists.
     */
    private ImageView toolPickerButton;
    /**
     * Pen swatch button in the action bar. onPenClick compares the clicked view with it to decide
     * whether the picker opens below the button or above a bottom toolbar item.
     */
    private View colorPickerButton;

    /**
     * Swatch inside colorPickerButton. updateColorSwatches keeps it in step with toolColorSwatch
     * on the bottom toolbar.
     */
    private ColorSwatchCircleView colorSwatch;

    /**
     * Action views created once in onCreate. They are attached again to the page-number, previous
     * and next menu items each time onCreateOptionsMenu rebuilds the menu.
     */
    private View pageNumberButton;
    private View prevPageButton;
    private View nextPageButton;

    /**
     * Bottom toolbar views, bound in bindToolbarViews. A non-null bottomToolbarRoot tells the
     * animation and action-mode code that this toolbar exists and must be shown, hidden or
     * adjusted.
     */
    private View bottomBar;
    private View bottomToolbarRoot;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView toolPickerIcon;
    private View penButton;
    private ColorSwatchCircleView toolColorSwatch;

    /**
     * Floating edit button. showToolbar shows it in view-only mode with a top toolbar and hides it
     * otherwise; tapping it switches to EDIT_NORMAL.
     */
    private FloatingActionButton editModeFab;

    /**
     * Action views for the selection's set-color and set-weight items. They are inflated once in
     * onCreate and set again on every onPrepareActionMode rebuild, so their click listeners
     * survive menu.clear().
     */
    private ImageView colorPickerImage;
    private ImageView strokeWidthImage;

    /**
     * 48 dp converted to pixels and rounded; it is the width charged per icon when
     * onPrepareActionMode decides which items fit as actions. At density 2.0 it is (int)(96 + 0.5)
     * = 96.
     */
    private int actionButtonSize;

    /**
     * Created at the end of setContentView. It may close a back press through showCloseDialog,
     * decides whether the tutorial menu item is enabled, and is marked ready once the note loads.
     */
    protected TutorialController tutorialController;

    // Uri of the photo requested from the camera app
    protected Uri pendingImageUri;

    /**
     * A single progress dialog that is reused. showProgressDialog builds it only when it is null,
     * and clearPendingToast dismisses it and sets it back to null so the next message builds a
     * fresh dialog.
     */
    private MaterialDialog progressDialog;

    /**
     * Each snackbar is kept so its event handler can skip making another while one is shown or
     * queued. Repeated events therefore produce at most one visible message of each kind.
     */
    private Snackbar toolDisabledSnackbar;
    private Snackbar infoSnackbar;
    private Snackbar activePenSnackbar;

    /**
     * MediaRouter obtained in onStart, or null when presentation is unsupported.
     * startPresentationService and startPresentationFromSettings read its selected route.
     */
    private MediaRouter presentationService;

    /**
     * Main-thread handler used for auto-save, delayed progress messages, deferred menu
     * invalidation and applying crop results on a later pass of the main loop.
     */
    private final Handler handler = new Handler();

    /**
     * Pauses the view-only auto-hide while an action bar menu is open and restarts it when the
     * menu closes, so the toolbar does not slide away under an open menu. It is added in onStart
     * and removed in onStop.
     */
    private final ActionBar.OnMenuVisibilityListener menuVisibilityListener = new ActionBar.OnMenuVisibilityListener() {
        @Override
        public void onMenuVisibilityChanged(boolean open) {
            if (open) {
                uiHideTimer.cancelDim();
            } else {
                uiHideTimer.scheduleDim();
            }
        }
    };

    // Used in onKeyUp to combine a prefix key with a following digit key
    private int lastKeyCode = KeyEvent.KEYCODE_UNKNOWN;

    /**
     * True while the bottom bar is slid in on a narrow screen. The show and hide animator builders
     * check it and flip it, so asking twice for the same transition builds no second animation.
     */
    private boolean isBottomSheetShown = false;

    /**
     * Set by closeNote. onDestroy then skips a second close, and onCreateOptionsMenu stops wiring
     * the media-route item once the session is released.
     */
    private boolean isDestroyedByUser = false;

    /**
     * Saves and then reposts itself, which forms a repeating 30 s chain once startAutoSave posts
     * it. cancelAutoSave removes every pending post of this runnable and ends the chain.
     */
    private final Runnable autoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            saveNote();
            handler.postDelayed(this, AUTO_SAVE_INTERVAL_MS);
        }
    };

    /**
     * Cancelables registered through addCallback and removed through removeCallback. On back-key
     * release, the first one whose canClose returns true consumes the key before any popup or mode
     * handling.
     */
    private List<Cancelable> keyListeners = new ArrayList<>();

    /**
     * Applies the fixed content margins when the show animations end, so the layout params match
     * the position the animation reached.
     */
    private final Animator.AnimatorListener contentMarginsListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            updateContentMargins();
        }
    };

    /**
     * Progress feedback for paste. onStart queues a pasting message after 100 ms, with plural
     * wording for the item count. onEnd cancels or closes it and refreshes the action bar so the
     * new selection's actions show; a paste that finishes within 100 ms shows no message.
     */
    private final ToolController.MoveCallback clipboardCallbacks = new ToolController.MoveCallback() {
        @Override
        public void onEnd() {
            clearPendingToast();
            invalidateActionMode();
        }

        @Override
        public void onStart(int numStrokes) {
            showDelayedToast(getResources().getQuantityString(
                    R.plurals.progress_dialog_msg_pasting_items, numStrokes), 100L);
        }
    };

    /**
     * Same feedback pattern for duplicating a selection, using the duplicating wording;
     * duplicateSelection passes it to toolController.
     */
    private final ToolController.CenteredMoveCallback duplicateCallbacks = new ToolController.CenteredMoveCallback() {
        @Override
        public void onEnd() {
            clearPendingToast();
            invalidateActionMode();
        }

        @Override
        public void onStart(int numStrokes) {
            showDelayedToast(getResources().getQuantityString(
                    R.plurals.progress_dialog_msg_duplicating_items, numStrokes), 100L);
        }
    };

    // for tracking CAB
    private ActionMode actionMode = null;
    /**
     * Contextual action bar used for selections. onPrepareActionMode rebuilds the whole menu each
     * time invalidateActionMode is called, so visibility and placement always follow the current
     * selection.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Gives a visible item an action slot when more than one button width remains and charges
        // that width; otherwise the item goes to overflow. Hidden items leave width unchanged.
        // With actionButtonSize 96, width 200 gives ALWAYS and returns 104, while width 96 gives
        // NEVER and returns 96.
        private int adjustShowAsAction(int width, MenuItem item) {
            if (item.isVisible()) {
                if (width > actionButtonSize) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    width -= actionButtonSize;
                } else {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
            return width;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only a selection that is a single editable text posts the cancel; other selections
            // run the action directly.
            if (isSelectionMode()) {
                // Stop editing any running text edit fragment
                EventBus.getDefault().post(new TextEditCancelEvent());
            }
            switch (item.getItemId()) {
                case R.id.menu_item_paste:
                    pasteFromClipboard();
                    return true;
                case R.id.menu_item_copy:
                    copySelection(true);
                    return true;
                case R.id.menu_item_cut:
                    cutSelection();
                    return true;
                case R.id.menu_item_duplicate:
                    duplicateSelection();
                    return true;
                case R.id.menu_item_crop:
                    // Crop applies only to a lone ImageItem. openCropImage is called with
                    // fromExisting false, so the item's current crop rect is passed and the result
                    // returns as REQUEST_RECROP_IMAGE.
                    BaseItem[] selectedStrokes = toolController.getSelectedStrokes();
                    if (selectedStrokes.length == 1 && selectedStrokes[0] instanceof ImageItem) {
                        openCropImage((ImageItem) selectedStrokes[0], false);
                    } else {
                        AnalyticsEvents.logError("Expecting single image item selected");
                    }
                    return true;
                case R.id.menu_item_edit_text:
                    // The edit request goes out over the event bus. Any selection other than one
                    // TextItem is logged, and the click is still consumed by returning true.
                    BaseItem[] selection = toolController.getSelectedStrokes();
                    if (selection.length == 1 && selection[0] instanceof TextItem) {
                        // Trigger edit dialog from event bus
                        EventBus.getDefault().post(new TextEditRequestEvent((TextItem) selection[0]));
                    } else {
                        AnalyticsEvents.logError("Expecting single text item selected");
                    }
                    return true;
                case R.id.menu_item_delete:
                    deleteSelection();
                    return true;
            }
            // Ids not listed, such as the set-color and set-weight items whose clicks reach their
            // action views instead, return false.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.action_mode_selection, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first so showActionMode can start a new mode later; it starts one only while
            // this field is null.
            actionMode = null;

            // If the UI mode has already moved on, for example through setUiMode to EDIT_NORMAL,
            // the selection is left for that mode to handle.
            if (viewModel.isEditingSelection()) {
                // Deselect the current selection if the UI mode is still in edit selection mode
                toolController.deselectAll();
            }

            // Show the pen drawer again when the CAB is closed
            if (bottomToolbarRoot != null) {
                // Guarded by bottomToolbarRoot because penButton is bound together with it in
                // bindToolbarViews and is unset without a bottom toolbar.
                penButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is recreated because the order in which MenuItems are created defines the
            // order they are displayed
            menu.clear();
            getMenuInflater().inflate(R.menu.action_mode_selection, menu);
            MenuTint.tintIcons(menu, getMenuIconColors());

            // Hide the pen drawer when the CAB is open
            if (bottomToolbarRoot != null) {
                penButton.setVisibility(View.INVISIBLE);
            }

            // Visibility rules: crop for a single special item, edit-text for a single text
            // (disabled while that text is already being edited), set-color when images are
            // present, set-weight when hasAllItems holds, cut, copy and duplicate enabled and
            // delete shown only with a selection.
            Selection selection = toolController.getSelection();
            boolean hasSelection = selection.hasSelection();

            MenuItem cropItem = menu.findItem(R.id.menu_item_crop);
            cropItem.setVisible(hasSelection && selection.isSingleSpecial());
            MenuItem editItem = menu.findItem(R.id.menu_item_edit_text);
            editItem.setVisible(hasSelection && selection.isSingleTextSelected());
            editItem.setEnabled(hasSelection && !selection.hasSingleEditableText());
            MenuItem colorItem = menu.findItem(R.id.menu_item_set_color);
            // setActionView routes clicks on these items to the reused ImageViews, which call
            // onColorPickerClick and onSelectionStyleClick.
            colorItem.setActionView(colorPickerImage);
            colorItem.setVisible(hasSelection && selection.hasImages());
            MenuItem widthItem = menu.findItem(R.id.menu_item_set_weight);
            widthItem.setActionView(strokeWidthImage);
            widthItem.setVisible(hasSelection && selection.hasAllItems());
            MenuItem cutItem = menu.findItem(R.id.menu_item_cut);
            cutItem.setEnabled(hasSelection);
            MenuItem copyItem = menu.findItem(R.id.menu_item_copy);
            copyItem.setEnabled(hasSelection);
            MenuItem pasteItem = menu.findItem(R.id.menu_item_paste);
            MenuItem duplicateItem = menu.findItem(R.id.menu_item_duplicate);
            duplicateItem.setEnabled(hasSelection);
            MenuItem deleteItem = menu.findItem(R.id.menu_item_delete);
            deleteItem.setVisible(hasSelection);

            // Show as action if we have the room for the icon on the action bar
            int width = getWindow().getDecorView().getWidth();
            width -= actionButtonSize * 2;

            width = adjustShowAsAction(width, cropItem);
            width = adjustShowAsAction(width, editItem);
            width = adjustShowAsAction(width, colorItem);
            width = adjustShowAsAction(width, widthItem);
            width = adjustShowAsAction(width, deleteItem);
            width = adjustShowAsAction(width, duplicateItem);
            // Copy and paste take slots only together and only if more than two button widths
            // remain; cut is considered after them. Example: width 1080 and size 96 start at 888;
            // four visible items leave 504, copy and paste leave 312, and cut leaves 216.
            if (copyItem.isVisible() && pasteItem.isVisible() && width > actionButtonSize * 2) {
                copyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                pasteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                width -= actionButtonSize * 2;
                width = adjustShowAsAction(width, cutItem);
            } else {
                copyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                pasteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                cutItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            return true;
        }
    };

    private Runnable pendingMessageRunnable = null;

    private final UiHideTimer uiHideTimer = new UiHideTimer();

    /**
     * Tapping the page number saves the note and opens the page grid. In view-only mode it first
     * restarts the auto-hide countdown so the bar stays up after the tap.
     */
    private void onViewModeTap(View view) {
        if (viewModel.isViewOnly()) {
            // Reset auto-dim timer
            uiHideTimer.restartDim();
        }
        dismissActionMode();
        saveNote();
        PageGridFragment.show2(this);
    }

    /**
     * A long press on the page number opens page actions only in EDIT_NORMAL and when the model is
     * not busy. Returning false otherwise leaves the long press unhandled.
     */
    private boolean onPageActionsLongClick(View view) {
        if (viewModel.isEditingNormal() && !viewModel.isBusy()) {
            dismissActionMode();
            AnalyticsEvents.logEventParam("Note Editor", "Show page actions", "");
            showPageActions();
            return true;
        }
        return false;
    }

    /**
     * In view-only mode the page buttons restart the auto-hide so the toolbar stays visible after
     * the tap; the model then changes page.
     */
    private void onPreviousPageClick(View view) {
        if (viewModel.isViewOnly()) {
            // Reset auto-dim timer
            uiHideTimer.restartDim();
        }
        viewModel.goToPreviousPage();
    }

    private void onNextPageClick(View view) {
        if (viewModel.isViewOnly()) {
            // Reset auto-dim timer
            uiHideTimer.restartDim();
        }
        viewModel.goToNextPage();
    }

    /**
     * Sets final margins without animation. The top margin is the action bar height, or 0 in
     * view-only mode, and while editing on a narrow screen a bottom margin of one bar height
     * leaves room for the bottom bar. New params replace the old ones, so any other margin is
     * reset to 0.
     */
    private void updateContentMargins() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (viewModel.isViewOnly()) {
            params.topMargin = 0;
        } else {
            params.topMargin = getActionBarHeight();
        }
        // Leave room for the bottom bar on narrow screens
        if (viewModel.isEditing() && isNarrowScreen()) {
            params.bottomMargin = getActionBarHeight();
        }
        contentContainer.setLayoutParams(params);
    }

    /**
     * Callback of toolColorPicker. With a selection active, only a history pick or a final value
     * recolors it, so intermediate values while dragging do not. With no selection, only history
     * picks are stored as the current tool's color and shown on the swatches; other values are not
     * handled here.
     */
    private void onColorSelected(int color, boolean fromHistory, boolean isFinal) {
        if (viewModel.isEditingSelection()) {
            if (fromHistory || isFinal) {
                toolController.setFillColor(color);
            }
        } else if (fromHistory) {
            colorProvider.addColor(color, toolController.getCurrentTool());
            updateColorSwatches(color);
        }
    }

    /**
     * Called by the media-route provider. forceCast true starts the service even when the selected
     * route is a presentation route.
     */
    private void onStartPresentation() {
        startPresentationService(true);
    }

    /**
     * Captures the bottom toolbar views from the included binding. Undo and redo start disabled
     * until updateUndoRedoState reads the history.
     */
    private void bindToolbarViews(ToolItemBinding toolbarBinding) {
        bottomBar = toolbarBinding.getRoot();
        bottomToolbarRoot = toolbarBinding.toolbarRoot;
        undoButton = toolbarBinding.undoButton;
        redoButton = toolbarBinding.redoButton;
        toolPickerIcon = toolbarBinding.toolPickerPopup.toolIcon;
        penButton = toolbarBinding.colorPickerPopup.swatchLayout;

        undoButton.setOnClickListener(this::onUndoClick);
        undoButton.setEnabled(false);
        redoButton.setOnClickListener(this::onRedoClick);
        redoButton.setEnabled(false);

        bindToolPickerButton(toolPickerIcon);
        bindPenButton(penButton);

        toolColorSwatch = toolbarBinding.colorPickerPopup.swatch;
        setupColorSwatch(toolColorSwatch);
    }

    private void showBuyToolPackDialog(View view) {
        AnalyticsEvents.logEventParam("Disabled tool started popup", "buy", "");
        startActivity(PremiumItemInfoDialogActivity.createIntent(this, "tool_pack"));
    }

    /**
     * Both pen buttons, on the action bar and on the bottom toolbar, open the color picker through
     * onPenClick.
     */
    private void bindPenButton(View buttonRoot) {
        buttonRoot.setOnClickListener(this::onPenClick);
    }

    /**
     * Turns the active-pen preference on and posts PrefsChangedEvent(true) so subscribers react.
     * The dialog is built with autoDismiss off, so each handler dismisses it explicitly.
     */
    private void onEnableActivePenConfirmed(MaterialDialog materialDialog,
            DialogAction dialogAction) {
        AnalyticsEvents.logEventParam("Note Editor", "Enable active pen snackbar dialog", "Yes");
        prefs.edit().putBoolean(
                getString(R.string.pref_key_enable_active_pen), true).apply();
        EventBus.getDefault().post(new PrefsChangedEvent(true));
        materialDialog.dismiss();
    }

    /**
     * Starts every swatch at black with a border in the menu icon color; touch and hover
     * animations are off.
     */
    private void setupColorSwatch(ColorSwatchCircleView colorSwatch) {
        colorSwatch.setColor(Color.BLACK);
        colorSwatch.setBorderColor(getMenuIconColors().getDefaultColor());
        colorSwatch.setBorderEnabled(true);
        colorSwatch.setAnimateOnHover(false);
        colorSwatch.setAnimateOnTouch(false);
    }

    /**
     * Logs the negative choice with an empty label and closes the dialog, leaving the preference
     * unchanged.
     */
    private static void onActivePenDismissed(MaterialDialog materialDialog,
            DialogAction dialogAction) {
        AnalyticsEvents.logEventParam("Note Editor", "Enable active pen snackbar dialog", "");
        materialDialog.dismiss();
    }

    /**
     * Set-color action for a selection, with the palette icon.
     */
    private void bindColorPickerButton(ImageView colorPickerImage) {
        colorPickerImage.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_palette_black_24dp));
        colorPickerImage.setOnClickListener(this::onColorPickerClick);
    }

    /**
     * Opens the active-pen FAQ link from resources in a browser. The dialog stays open because it
     * was built with autoDismiss false and this handler does not dismiss it.
     */
    private void onActivePenMoreInfo(MaterialDialog materialDialog, DialogAction dialogAction) {
        AnalyticsEvents.logEventParam("Note Editor", "Enable active pen snackbar dialog",
                "More info");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.url_faq_active_pen)));
        startActivity(browserIntent);
    }

    /**
     * Set-weight action for a selection; it opens the weight popup through onSelectionStyleClick.
     */
    private void bindStrokeWidthButton(ImageView strokeWidthImage) {
        strokeWidthImage.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_set_weight_black_24dp));
        strokeWidthImage.setOnClickListener(this::onSelectionStyleClick);
    }

    /**
     * Dialog offered from the snackbar shown on ResetEvent. Yes turns active pen on, No dismisses,
     * and More info opens the FAQ. The format arguments are the finger option and then the pen
     * name, the reverse of onStrokeWidthClick.
     */
    private void showActivePenSnackbarDialog(View view) {
        new MaterialDialog.Builder(this)
                .content(getString(R.string.dialog_text_active_pen_more_info,
                        getString(R.string.pref_primary_input_method_summary_option_finger),
                        AppUtils.getActivePenShortName(this)))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .neutralText(R.string.btn_more_info)
                .onPositive(this::onEnableActivePenConfirmed)
                .onNegative(NoteEditorActivity2::onActivePenDismissed)
                .onNeutral(this::onActivePenMoreInfo)
                .autoDismiss(false)
                .show();
        AnalyticsEvents.logEventParam("Note Editor",
                "Enable active pen snackbar dialo shown", "");
    }

    /**
     * The tool icon, on either toolbar, opens the tool picker through onPageActionsClick.
     */
    private void bindToolPickerButton(View buttonRoot) {
        buttonRoot.setOnClickListener(this::onPageActionsClick);
    }

    /**
     * Turns the active-pen preference off and posts PrefsChangedEvent(false); like its
     * counterpart, it closes the dialog itself.
     */
    private void onDisableActivePenConfirmed(MaterialDialog materialDialog,
            DialogAction dialogAction) {
        AnalyticsEvents.logEventParam("Note Editor", "Single finger touch snackbar dialog", "Yes");
        prefs.edit().putBoolean(
                getString(R.string.pref_key_enable_active_pen), false).apply();
        EventBus.getDefault().post(new PrefsChangedEvent(false));
        materialDialog.dismiss();
    }

    private static void onSingleFingerDismissed(MaterialDialog materialDialog,
            DialogAction dialogAction) {
        AnalyticsEvents.logEventParam("Note Editor", "Single finger touch snackbar dialog", "");
        materialDialog.dismiss();
    }

    /**
     * Opens the same FAQ link as onActivePenMoreInfo and leaves the dialog open.
     */
    private void onSingleFingerMoreInfo(MaterialDialog materialDialog, DialogAction dialogAction) {
        AnalyticsEvents.logEventParam("Note Editor", "Single finger touch snackbar dialog",
                "More info");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.url_faq_active_pen)));
        startActivity(browserIntent);
    }

    /**
     * Stores the items in the app clipboard store and places a content URI ending in that entry's
     * UUID on the system clipboard. pasteClipData later compares the URI's last path segment with
     * the store's UUID to decide whether the clip is still current.
     */
    private void copyItemsToClipboard(BaseItem[] items, RectF boundingBox) {
        ClipboardStore.ClipboardItem clipboardItem = AbstractApp.getClipboard().replaceItem(items, boundingBox);
        clipboardManager.setPrimaryClip(ClipData.newUri(getContentResolver(),
                getString(R.string.clipboard_item_label_items),
                ClipboardProvider.buildItemsUri(clipboardItem.getUuid())));

        // HACK: if the clip was stored without our URI but with text, set it again with mixed
        // MIME types enabled
        ClipData checkClip = clipboardManager.getPrimaryClip();
        // Reading the clip back checks that the URI was kept. The retry happens once, and
        // useMixedMimeTypes is a static flag on ClipboardProvider, so it stays set for later
        // copies as well.
        if (checkClip != null && checkClip.getItemCount() > 0 &&
                checkClip.getItemAt(0).getUri() == null &&
                checkClip.getItemAt(0).getText() != null) {
            ClipboardProvider.useMixedMimeTypes = true;
            clipboardManager.setPrimaryClip(ClipData.newUri(getContentResolver(),
                    getString(R.string.clipboard_item_label_items),
                    ClipboardProvider.buildItemsUri(clipboardItem.getUuid())));
            AnalyticsEvents.logError("HACK_ALWAYS_INCLUDE_TEXT_STREAM_TYPE");
        }
    }

    /**
     * Single-finger dialog, opened from the snackbar shown on ToolSwitchEvent. Yes turns active
     * pen off, No dismisses, and More info opens the FAQ while keeping the dialog open.
     */
    private void onStrokeWidthClick(View view) {
        new MaterialDialog.Builder(this)
                .content(getString(R.string.dialog_text_active_pen_more_info,
                        AppUtils.getActivePenShortName(this),
                        getString(R.string.pref_primary_input_method_summary_option_finger)))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .neutralText(R.string.btn_more_info)
                .onPositive(this::onDisableActivePenConfirmed)
                .onNegative(NoteEditorActivity2::onSingleFingerDismissed)
                .onNeutral(this::onSingleFingerMoreInfo)
                .autoDismiss(false)
                .show();
        AnalyticsEvents.logEventParam("Note Editor", "Single finger touch snackbar dialog shown",
                "");
    }

    /**
     * Builds the slide-in of the bottom bar on narrow screens: the container's bottom shrinks by
     * the bar height while the bar moves from one bar height below to 0. It returns null on wide
     * screens or when the bar is already shown, and sets isBottomSheetShown before the animation
     * runs. Duration 0 makes the change instant.
     */
    private Animator createShowBottomBarAnimator(boolean animate) {
        if (!isNarrowScreen() || isBottomSheetShown) {
            return null;
        }

        isBottomSheetShown = true;
        ObjectAnimator anim1 = ObjectAnimator.ofInt(contentContainer, "bottom",
                contentContainer.getBottom(),
                contentContainer.getBottom() - bottomBar.getHeight());
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(bottomBar, "translationY",
                bottomBar.getHeight(),
                0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim1, anim2);
        set.setInterpolator(new DecelerateInterpolator());
        if (!animate) {
            set.setDuration(0);
        }
        return set;
    }

    /**
     * Opens the FAQ about inserting a password-protected PDF and logs the click.
     */
    private void openPasswordPdfFaq(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                getString(R.string.url_faq_insert_pw_pdf_into_note)));
        startActivity(browserIntent);
        AnalyticsEvents.logEventParam("Note Editor", "Note now has password msg", "more info");
    }

    /**
     * Centers the color picker in the root view; it is used on screens below the large layout
     * size.
     */
    private void showCenteredPopup() {
        toolColorPicker.showAtLocation(
                rootGroup, AbsolutePopupView.PopupDirection.CENTER, rootGroup.getWidth() / 2, rootGroup.getHeight() / 2, false);
    }

    /**
     * Builds a text item sized to its text and centered on the visible page area. The page size in
     * cm is converted to pixels, and the padding is 64 dp divided by zoom. Example: a 21 cm page
     * at 40 px/cm, density 2 and zoom 1 gives 840 - 128 = 712 px of view width.
     */
    private TextItem createTextItem(String text) {
        PageController controller = getEditorController();

        float pageWidth = controller.getScaledWidth() * DisplayUnits.pixelsPerCm;
        float pageHeight = controller.getScaledHeight() * DisplayUnits.pixelsPerCm;
        float padding = getResources().getDisplayMetrics().density * 64.0f / controller.getZoom();
        int viewWidth = (int) Math.ceil(pageWidth - padding);
        float viewHeight = pageHeight - padding;
        // Need to generate a static layout to determine text width
        StaticLayout layout = TextLayouts.buildLayout(text, TextItem.createPaint(), viewWidth * 2);
        // The widest line gives the natural text width. Width is then capped at the view width,
        // height at the view height, and both are converted back to cm.
        float maxLineWidth = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            float lineWidth = layout.getLineWidth(i);
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }
        float width = Math.min(maxLineWidth, viewWidth) * DisplayUnits.cmPerPixel;
        float height = Math.min(layout.getHeight(), viewHeight) * DisplayUnits.cmPerPixel;

        // Center on the visible area
        float xPos = controller.getCenterX() - (width / 2.0f);
        float yPos = controller.getCenterY() - (height / 2.0f);

        // Black text at size 12.0f, placed at the centered position. Only the width goes into the
        // item; the height is used just for centering.
        return new TextItem(text, Color.BLACK, 12.0f, xPos, yPos, width);
    }

    /**
     * Selects the replacement copy and closes the recrop progress dialog.
     */
    private void onImageRecropped(ImageItem image) {
        toolController.selectStrokes(image);
        clearPendingToast();
    }

    /**
     * With a top toolbar, clears the system UI flags and slides the action bar back to 0. The edit
     * FAB appears only in view-only mode. With a bottom toolbar the method returns at once.
     */
    private void showToolbar() {
        if (isBottomToolbar()) {
            return;
        }
        if (viewModel.isViewOnly()) {
            editModeFab.show(true);
        } else {
            editModeFab.hide(true);
        }
        getWindow().getDecorView().setSystemUiVisibility(0);
        actionBarView.animate().translationY(0.0f).setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * Opens the rename dialog with the current title; RenameNoteEvent later brings the new name
     * back.
     */
    private void onNoteNameClick(View view) {
        RenameNoteDialogFragment.newInstance(noteNameView.getText().toString())
                .show(getSupportFragmentManager(), "renameNoteDialog");
    }

    /**
     * Acts only while the FAB is VISIBLE, then switches to edit mode and logs the source as the
     * button.
     */
    private void onEditFabClick(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            setUiMode(UiMode.EDIT_NORMAL);
            AnalyticsEvents.logEventParam("UI Mode Changed", "mode", "edit (button)");
        }
    }

    /**
     * The page-actions dialog receives the page count, the current index and whether the current
     * page layer is empty.
     */
    private void showPageActions() {
        PageActionsDialogFragment.newInstance(viewModel.getPageCount(), viewModel.getPageIndex(), isCurrentPageEmpty())
                .show(getSupportFragmentManager(), PageActionsDialogFragment.class.getName());
    }

    private void onUndoClick(View view) {
        undo();
    }

    private void onRedoClick(View view) {
        redo();
    }

    /**
     * Fits crop bounds into the visible area of the current page, in cm, centered on the
     * controller's center.
     */
    private RectF computeImageBounds(Rect cropBounds, int rotation) {
        PageController controller = getEditorController();
        return fitRectInPage(cropBounds, rotation, controller.getScaledWidth(), controller.getScaledHeight(),
                controller.getCenterX(), controller.getCenterY());
    }

    /**
     * Previews the current tool's last color, then places the picker. On large layouts it opens
     * below the action bar button, or above a bottom-toolbar button; smaller screens center it.
     * Any action mode is closed afterwards.
     */
    private void onPenClick(View view) {
        toolColorPicker.previewColor(colorProvider.getLastColor(toolController.getCurrentTool()));
        if (getResources().getConfiguration().isLayoutSizeAtLeast(
                Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            if (view == colorPickerButton && !isBottomToolbar()) {
                toolColorPicker.showAtLocation(view, AbsolutePopupView.PopupDirection.DOWN,
                        view.getWidth() / 2, view.getHeight(), true);
            } else {
                // Showing from bottom toolbar, where we want popup displayed above toolbar item
                toolColorPicker.showAtLocation(view, AbsolutePopupView.PopupDirection.UP,
                        view.getWidth() / 2, 0, true);
            }
        } else {
            showCenteredPopup();
        }
        dismissActionMode();
    }

    /**
     * Converts crop pixels to cm, swapping width and height for odd quarter turns, shrinks the
     * rect uniformly to fit 75% of the page and centers it. Example: a 1000x500 px crop at
     * rotation 90 and 0.1 cm/px is 50x100 cm; on a 20x30 cm page the factor is min(15/50,
     * 22.5/100) = 0.225, giving 11.25x22.5 cm.
     */
    protected static RectF fitRectInPage(Rect cropBounds, int rotation,
            float pageWidth, float pageHeight, float centerX, float centerY) {
        float cmPerPixel = DisplayUnits.cmPerPixel;
        float rectWidth;
        int rectHeightPx;
        // Determine whether crop bounds are relative to portrait or landscape
        if ((rotation / 90 & 1) == 0) {
            rectWidth = cropBounds.width() * cmPerPixel;
            rectHeightPx = cropBounds.height();
        } else {
            rectWidth = cropBounds.height() * cmPerPixel;
            rectHeightPx = cropBounds.width();
        }
        float rectHeight = cmPerPixel * rectHeightPx;

        // Scale bounds to fit within 75% of the page
        float shrinkFactor = Math.min(pageWidth * 0.75f / rectWidth, pageHeight * 0.75f / rectHeight);
        // Images already within 75% of the page are not enlarged; only a factor below 1 is
        // applied.
        if (shrinkFactor < 1.0f) {
            rectWidth *= shrinkFactor;
            rectHeight *= shrinkFactor;
        }

        // Center in page
        float left = centerX - rectWidth / 2.0f;
        float top = centerY - rectHeight / 2.0f;

        return new RectF(left, top, rectWidth + left, rectHeight + top);
    }

    /**
     * Opens the picker for the selection. If a single editable text is selected, its editing is
     * cancelled first, and without a selection nothing opens. The preview starts from the single
     * shared color, or black when colors differ or none are reported.
     */
    private void onColorPickerClick(View view) {
        if (isSelectionMode()) {
            EventBus.getDefault().post(new TextEditCancelEvent());
            if (!hasSelection()) {
                return;
            }
        }

        // Set initial color according to selection
        Integer[] selectedColors = toolController.getSelection().getColors();
        toolColorPicker.previewColor(
                selectedColors.length == 1
                        ? selectedColors[0]
                        : Color.BLACK);

        if (getResources().getConfiguration().isLayoutSizeAtLeast(
                Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            if (!isBottomToolbar()) {
                toolColorPicker.showAtLocation(view, AbsolutePopupView.PopupDirection.DOWN,
                        view.getWidth() / 2, view.getHeight(), true);
            } else {
                // Showing from bottom toolbar, where we want popup displayed above toolbar item
                toolColorPicker.showAtLocation(view, AbsolutePopupView.PopupDirection.UP,
                        view.getWidth() / 2, 0, true);
            }
        } else {
            showCenteredPopup();
        }
    }

    /**
     * Only posts the first run; the runnable reposts itself. cancelAutoSave removes every pending
     * post of it.
     */
    private void startAutoSave() {
        handler.postDelayed(autoSaveRunnable, AUTO_SAVE_INTERVAL_MS);
    }

    /**
     * Keeps the item's top-left corner and refits its size to the new crop aspect ratio, swapped
     * for odd quarter turns, keeping the shorter side. Example: bounds 10x6 cm with a 400x200 crop
     * at rotation 0 give aspect 2; width is not below height, so width = 6 x 2 = 12 and the result
     * is 12x6.
     */
    protected static RectF rotateCropBounds(RectF bounds, Rect cropBounds, int rotation) {
        float left = bounds.left;
        float top = bounds.top;
        float aspectRatio;
        float width;
        float height;
        // Determine whether crop bounds are relative to portrait or landscape
        if ((rotation / 90 & 1) == 0) {
            aspectRatio = (float) cropBounds.width() / cropBounds.height();
            width = bounds.width();
            height = bounds.height();
        } else {
            aspectRatio = (float) cropBounds.height() / cropBounds.width();
            width = bounds.height();
            height = bounds.width();
        }
        if (width < height) {
            height = width / aspectRatio;
        } else {
            width = height * aspectRatio;
        }

        return new RectF(left, top, width + left, height + top);
    }

    /**
     * Seeds the weight popup for the selection. A single editable text has its editing cancelled
     * first, and with no selection nothing opens.
     */
    private void onSelectionStyleClick(View view) {
        if (isSelectionMode()) {
            EventBus.getDefault().post(new TextEditCancelEvent());
            if (!hasSelection()) {
                return;
            }
        }

        final Selection selection = toolController.getSelection();

        // Average the weights of the selected items per kind
        BaseItem[] items = selection.getSelected();
        float sumPen = 0.0f;
        float sumText = 0.0f;
        float sumHl = 0.0f;
        int numPen = 0;
        int numText = 0;
        int numHl = 0;
        int alpha = 0;
        for (BaseItem item : items) {
            if (item instanceof Weighted) {
                float w = ((Weighted) item).getWeight();
                if (item instanceof TextItem) {
                    sumText += w;
                    numText++;
                } else if (item instanceof HighlighterStroke) {
                    sumHl += w;
                    alpha += ((HighlighterStroke) item).getAlpha();
                    numHl++;
                } else {
                    sumPen += w;
                    numPen++;
                }
            }
        }
        if (numPen > 0) {
            sumPen /= numPen;
        }
        if (numText > 0) {
            sumText /= numText;
        }
        if (numHl > 0) {
            sumHl /= numHl;
            alpha /= numHl;
        }
        strokeWidthPopup.setPenWeight(sumPen);
        strokeWidthPopup.setHighlightWeight(sumHl);
        strokeWidthPopup.setAlpha(alpha);
        strokeWidthPopup.setTextWeight(sumText);

        // Only sections for kinds in the selection are shown, so an empty value of 0 is never
        // offered for editing.
        strokeWidthPopup.setSectionsVisible(selection.hasOthers(), selection.hasShapes(),
                selection.hasTexts());

        // Opens below an action bar button, or above the item on a bottom toolbar.
        if (!isBottomToolbar()) {
            strokeWidthPopup.showAtLocation(view, AbsolutePopupView.PopupDirection.DOWN,
                    view.getWidth() / 2, view.getHeight(), true);
        } else {
            // Showing from bottom toolbar, where we want popup displayed above toolbar item
            strokeWidthPopup.showAtLocation(view, AbsolutePopupView.PopupDirection.UP,
                    view.getWidth() / 2, 0, true);
        }
    }

    /**
     * Chooses the starting mode. A note_action extra of 0 forces edit. Otherwise the open-mode
     * preference forces view-only or edit when it equals those values, and any other value falls
     * back to the note's stored open mode, where every case but VIEW_ONLY gives edit.
     */
    private UiMode getInitialUiMode() {
        // Force edit mode for newly created notes
        if (getIntent().getExtras().getInt("note_action") == 0) {
            return UiMode.EDIT_NORMAL;
        }

        // Use preference if set
        int openMode = PreferenceUtils.getIntPreference(prefs,
                getString(R.string.pref_key_note_open_ui_mode),
                getString(R.string.pref_note_open_ui_mode_default));
        if (openMode == Integer.parseInt(
                getString(R.string.pref_note_open_ui_mode_view_only))) {
            return UiMode.VIEW_ONLY;
        }
        if (openMode == Integer.parseInt(
                getString(R.string.pref_note_open_ui_mode_edit))) {
            return UiMode.EDIT_NORMAL;
        }

        // Otherwise use the note's last mode
        switch (getNoteSession().getNoteEntry().getOpenMode()) {
            case EDIT:
                return UiMode.EDIT_NORMAL;
            case VIEW_ONLY:
                return UiMode.VIEW_ONLY;
            default:
                return UiMode.EDIT_NORMAL;
        }
    }

    /**
     * Returns without showing when wasJustDismissed reports true. Otherwise the popup opens below
     * the action bar button, or above the bottom toolbar item, and any action mode is closed.
     */
    private void onPageActionsClick(View view) {
        if (pageActionsPopup.wasJustDismissed()) {
            return;
        }

        if (view == toolPickerButton && !isBottomToolbar()) {
            pageActionsPopup.showAtLocation(view, AbsolutePopupView.PopupDirection.DOWN,
                    view.getWidth() / 2, view.getHeight(), true);
        } else {
            // Showing from bottom toolbar, where we want popup displayed above toolbar item
            pageActionsPopup.showAtLocation(view, AbsolutePopupView.PopupDirection.UP,
                    view.getWidth() / 2, 0, true);
        }

        dismissActionMode();
    }

    private void showAddImageDialog() {
        ImportImageDialogFragment.newInstance().show(getSupportFragmentManager(), ImportImageDialogFragment.class.getName());
    }

    /**
     * Indeterminate progress dialog with the given text; showDelayedToast calls it after its
     * delay.
     */
    private void showProgressMessage(String message) {
        showProgressDialog(message, true, 0, 0);
    }

    /**
     * Calls the superclass directly. The overridden supportInvalidateOptionsMenu posts this
     * method, so menu rebuilds run on a later main-loop pass without re-entering the override.
     */
    private void invalidateOptionsMenuNow() {
        super.supportInvalidateOptionsMenu();
    }

    /**
     * Prints an exported file through the system print service, using the sanitized file name as
     * the job name.
     */
    private void showPrintFile(File file) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        printManager.print(FileUtils.sanitizeFileName(file.getName()), new FilePrintAdapter(file),
                null);
    }

    /**
     * Shows a chooser that combines a save-to-device intent with a share intent. The share intent
     * uses the first MIME type, or null when the array is null or empty.
     */
    private void showExportDialog(List<File> files, String[] mimeTypes) {
        ShareIntentChooserFragment.newInstance(SaveToDeviceActivity.createLaunchIntent(
                this,
                "export_note",
                getString(R.string.export_progress_saving_title),
                mimeTypes,
                true,
                files.toArray(new File[0])),
                ShareUtils.createShareIntent(this, files,
                        mimeTypes != null && mimeTypes.length > 0 ? mimeTypes[0] : null))
                .show(getSupportFragmentManager(), ShareIntentChooserFragment.class.getName());
    }

    private void cancelAutoSave() {
        handler.removeCallbacks(autoSaveRunnable);
    }

    /**
     * Parses the HTML in a background task and pastes the resulting items.
     */
    private void pasteHtml(final String html) {
        // fromCallable runs the parsing on the io scheduler and delivers the result or error on
        // the main thread. The pasting message is queued on subscribe and cleared on either
        // ending, before onPasteReady or onPasteFailed runs.
        rx.Observable.fromCallable(() -> parseHtmlInBackground(html))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showPastingProgress())
                .doOnTerminate(this::clearPendingToast)
                .subscribe(result -> onPasteReady(result),
                        throwable -> onPasteFailed(throwable));
    }

    /**
     * Slides the bar out: the container bottom animates from the bar's top to its bottom while the
     * bar moves down by its height. When the bar is not shown, it only forces the bar off-screen
     * and returns null. Duration 0 makes the change instant.
     */
    private Animator createHideBottomBarAnimator(boolean animate) {
        if (!isBottomSheetShown) {
            // Set off-screen just in case
            bottomBar.setTranslationY(bottomBar.getHeight());
            return null;
        }

        isBottomSheetShown = false;
        ObjectAnimator anim1 = ObjectAnimator.ofInt(contentContainer, "bottom",
                bottomBar.getTop(), bottomBar.getBottom());
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(bottomBar, "translationY", 0,
                bottomBar.getHeight());
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateInterpolator());
        set.playTogether(anim1, anim2);
        if (!animate) {
            set.setDuration(0);
        }
        return set;
    }

    /**
     * Pastes plain text as one text item. TextUtils.isGraphic rejects strings made only of
     * whitespace or other non-printing characters. Progress runs through clipboardCallbacks, and
     * the item is selected once the layer has appended it.
     */
    private void pasteText(String text) {
        if (!TextUtils.isGraphic(text)) {
            // Don't paste text items with only non-graphics (like spaces)
            showShortToast(R.string.paste_nothing);
            return;
        }

        TextItem textItem = createTextItem(text);

        clipboardCallbacks.onStart(1);
        getEditorController().getPage().getLayer().queueAppendItemWithListener(textItem, () -> onTextAdded(textItem));
    }

    /**
     * Either swatch may still be unset, since this can run before both the action bar and the
     * bottom toolbar are bound.
     */
    private void updateColorSwatches(int color) {
        if (colorSwatch != null) {
            colorSwatch.setColor(color);
        }
        if (toolColorSwatch != null) {
            toolColorSwatch.setColor(color);
        }
    }

    /**
     * Hides only in view-only mode with a top toolbar: the FAB hides, system UI goes to low
     * profile and the action bar slides up by its bottom edge. In edit mode it calls showToolbar
     * instead, so this call keeps the edit toolbar visible.
     */
    private void hideToolbar() {
        if (isBottomToolbar()) {
            return;
        }
        editModeFab.hide(true);
        if (viewModel.isViewOnly()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            actionBarView.animate().translationY(-actionBarView.getBottom())
                    .setInterpolator(new AccelerateInterpolator()).start();
        } else {
            showToolbar();
        }
    }

    /**
     * Maps each listed tool to its icon. Any other tool leaves iconId at 0, and both icon views
     * are left unchanged.
     */
    private void updateToolIcon(ToolType toolType) {
        int iconId;
        switch (toolType) {
            case PEN:
                iconId = R.drawable.ic_tool_pen_black_24dp;
                break;
            case HIGHLIGHTER:
                iconId = R.drawable.ic_tool_highlighter_black_24dp;
                break;
            case FOUNTAIN_PEN:
                iconId = R.drawable.ic_tool_fountain_pen_black_24dp;
                break;
            case LASSO_SELECTION_CREATION:
                iconId = R.drawable.ic_tool_lasso_selection_black_24dp;
                break;
            case RECTANGULAR_SELECTION_CREATION:
                iconId = R.drawable.ic_tool_rectangular_selection_black_24dp;
                break;
            case STROKE_ERASER:
                iconId = R.drawable.ic_tool_eraser_stroke_black_24dp;
                break;
            case TRUE_ERASER:
                iconId = R.drawable.ic_tool_eraser_true_black_24dp;
                break;
            case LINE:
                iconId = R.drawable.ic_tool_line_black_24dp;
                break;
            case RECTANGLE:
                iconId = R.drawable.ic_tool_rectangle_black_24dp;
                break;
            case ELLIPSE:
                iconId = R.drawable.ic_tool_ellipse_black_24dp;
                break;
            case TEXT:
                iconId = R.drawable.ic_tool_text_black_24dp;
                break;
            default:
                iconId = 0;
                break;
        }

        if (iconId != 0) {
            if (toolPickerButton != null) {
                toolPickerButton.setImageResource(iconId);
            }
            if (toolPickerIcon != null) {
                toolPickerIcon.setImageResource(iconId);
            }
        }
    }

    /**
     * Runs after loading when a presentation is active for another document. With auto-start on,
     * which is the default, it connects this note at once; otherwise a long snackbar naming the
     * selected route offers a button that does the same.
     */
    private void startPresentationFromSettings() {
        if (prefs.getBoolean(getString(R.string.pref_key_auto_start_presentation), true)) {
            // Start immediately
            Note note = getNoteSession().getNoteEntry();
            EventBus.getDefault().post(new ConnectNoteEvent(note.getId(), note.getTitle()));
        } else {
            // Prompt user to start
            MediaRouter service = presentationService;
            if (service != null) {
                String msg = getString(R.string.presentation_start_msg,
                        service.getSelectedRoute().getName());
                Snackbar.make(contentContainer, msg, Snackbar.LENGTH_LONG)
                        .setAction(R.string.menu_item_cast_available_title,
                                this::onStartCastClick)
                        .show();
            }
        }
    }

    /**
     * With a top toolbar, animates the content's top edge and the bottom bar to match the UI mode.
     * Editing with a top margin other than the bar height grows the top from 0. View-only, or an
     * offset action bar, with a non-zero margin shrinks the top to 0 and then shows the toolbar
     * when animated. With a bottom toolbar the method returns at once.
     */
    private void animateContentTop(boolean animate) {
        if (isBottomToolbar()) {
            return;
        }

        int actionBarSize = getActionBarHeight();
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        List<Animator> showAnimators = new ArrayList<>();
        List<Animator> hideAnimators = new ArrayList<>();
        if (!viewModel.isViewOnly() && contentParams.topMargin != actionBarSize) {
            ObjectAnimator anim = ObjectAnimator.ofInt(contentContainer, "top", 0, actionBarSize);
            anim.setInterpolator(new DecelerateInterpolator());
            if (!animate) {
                anim.setDuration(0);
            }
            showAnimators.add(anim);
        } else if ((viewModel.isViewOnly() || actionBarView.getTranslationY() != 0.0f)
                && contentParams.topMargin != 0) {
            Animator anim = ObjectAnimator.ofInt(contentContainer, "top", actionBarSize, 0);
            anim.setInterpolator(new AccelerateInterpolator());
            if (!animate) {
                anim.setDuration(0);
            } else {
                // Make action bar visible after animation completes
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toggleToolbarVisibility(true);
                    }
                });
            }
            hideAnimators.add(anim);
        }
        // The bottom bar is removed instantly on wide screens, slid in while editing on narrow
        // ones, and slid out otherwise; each builder returns null when nothing needs to change.
        if (bottomToolbarRoot != null) {
            if (!isNarrowScreen()) {
                Animator anim = createHideBottomBarAnimator(false); // Always remove on wide screen
                if (anim != null) {
                    hideAnimators.add(anim);
                }
            } else if (viewModel.isEditing()) {
                Animator anim = createShowBottomBarAnimator(animate);
                if (anim != null) {
                    showAnimators.add(anim);
                }
            } else {
                Animator anim = createHideBottomBarAnimator(animate);
                if (anim != null) {
                    hideAnimators.add(anim);
                }
            }
        }

        // Hide animations start on the next pre-draw pass. When there are no show animations, the
        // final margins are applied right away; otherwise contentMarginsListener applies them when
        // the show set ends.
        if (hideAnimators.size() > 0) {
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(hideAnimators);
            contentContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver
                    .OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    animatorSet.start();
                    return true;
                }
            });
            if (showAnimators.isEmpty()) {
                updateContentMargins();
            }
        }
        if (showAnimators.size() > 0) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(showAnimators);
            animatorSet.addListener(contentMarginsListener);
            animatorSet.start();
        }
    }

    /**
     * True when the presentation service is showing the document with this view model's name; the
     * presentation bridge events check it.
     */
    private boolean isPresentingNote() {
        return PresentationService.isPresentingDocument(viewModel.getDocumentName());
    }

    /**
     * Handles an image import result. For a camera photo, pendingImageUri is set and a copy is
     * saved first when storage permission is held; a file-scheme photo is then deleted. Without
     * permission, the copy is finished in onRequestPermissionsResult. The image then goes to
     * cropping for newPage, or straight onto the page, and each error kind maps to a message.
     */
    private void handleImageResult(boolean newPage, Uri uri, ImageManager.ImageResult result) {
        if (pendingImageUri != null && result.hasImage()) {
            if (ImageSaver.hasStoragePermission(getApplicationContext())) {
                ImageSaver.saveImage(getApplicationContext(), pendingImageUri);

                // delete photo taken
                if ("file".equals(pendingImageUri.getScheme())) {
                    new File(pendingImageUri.getPath()).delete();
                }
                pendingImageUri = null;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        REQUEST_STORAGE_FOR_PERM_RESULT);
            }
        }

        if (result.hasImage()) {
            ImageItem image = result.getImage();
            if (newPage) {
                openCropImage(image, true);
            } else {
                addImageItem(image);
            }
        } else if (result.hasError()) {
            switch (result.getError()) {
                case UNSUPPORTED_FILE_TYPE:
                    showLongToast(R.string.incompatible_file_type);
                    break;
                case NO_STORAGE_PERMISSION:
                    // Missing permission is handled only with a source URI. On M and later the URI
                    // is relaunched through StoragePermissionDialogActivity under
                    // REQUEST_ADD_IMAGE, so a granted result re-enters the normal add-image path.
                    if (uri != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Launch permission dialog request
                            Intent intent = new Intent();
                            intent.setData(uri);
                            startActivityForResult(StoragePermissionDialogActivity
                                            .createIntent(this, intent, false),
                                    REQUEST_ADD_IMAGE);
                        } else {
                            showLongToast(R.string.file_error_cannot_read);
                            AnalyticsEvents.logError("No storage permission on pre-M");
                        }
                    }
                    break;
                case FILE_NOT_FOUND:
                    showLongToast(R.string.file_error_not_found);
                    break;
                case CANNOT_READ:
                    showLongToast(R.string.file_error_cannot_read);
                    break;
                default:
                    showAddImageError(R.string.add_image_error);
                    break;
            }
        } else if (result.hasMessage()) {
            showAddImageErrorReason(result.getMessage());
        } else {
            showAddImageError(R.string.add_image_error);
        }
    }

    /**
     * Connects this note to the active presentation from the snackbar action.
     */
    private void onStartCastClick(View view) {
        Note note = getNoteSession().getNoteEntry();
        EventBus.getDefault().post(new ConnectNoteEvent(note.getId(), note.getTitle()));
    }

    /**
     * Runs on a later main-loop pass after onActivityResult; a null crop rect adds nothing.
     */
    private void onCropResult(ImageItem image, Rect cropBounds, int rotation) {
        applyCrop(image, cropBounds, rotation);
    }

    /**
     * A result with a request adds a PrepareDocFragment by tag, without a container, which reports
     * back through onResult. Errors map to messages, and missing permission on M and later retries
     * through REQUEST_DOC_IMPORT.
     */
    private void handleDocImportResult(Uri uri, DocumentManager.DocImportResult result) {
        if (result.hasRequest()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(PrepareDocFragment.newInstance(result.getRequest()), PrepareDocFragment.class.getName())
                    .commit();
        } else if (result.hasError()) {
            switch (result.getError()) {
                case UNSUPPORTED_FILE_TYPE:
                    showLongToast(R.string.incompatible_file_type);
                    break;
                case NO_STORAGE_PERMISSION:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Launch permission dialog request
                        Intent intent = new Intent();
                        intent.setData(uri);
                        startActivityForResult(StoragePermissionDialogActivity
                                        .createIntent(this, intent, false),
                                REQUEST_DOC_IMPORT);
                    } else {
                        showLongToast(R.string.file_error_cannot_read);
                        AnalyticsEvents.logError("No storage permission on pre-M");
                    }
                    break;
                case FILE_NOT_FOUND:
                    showLongToast(R.string.file_error_not_found);
                    break;
                case CANNOT_READ:
                    showLongToast(R.string.file_error_cannot_read);
                    break;
                default:
                    showLongToast(R.string.import_doc_error_doc_not_there);
                    break;
            }
        } else {
            showLongToast(R.string.import_doc_error_doc_not_there);
            AnalyticsEvents.logError("Import document failed");
        }
    }

    /**
     * Selects the newly appended image and closes the adding progress dialog.
     */
    private void onImageAdded(ImageItem image) {
        toolController.selectStrokes(image);
        clearPendingToast();
    }

    /**
     * Runs off the main thread under pasteHtml.
     */
    private PasteResult parseHtmlInBackground(String html) {
        return parseHtml(html);
    }

    private void showPastingProgress() {
        showDelayedToast(getString(R.string.progress_dialog_msg_pasting), 100L);
    }

    /**
     * Fits the parsed items into the page as a pasted selection, with clipboardCallbacks giving
     * feedback, then warns if any text was skipped for lack of the tool pack.
     */
    private void onPasteReady(PasteResult result) {
        toolController.fitSelectionInto(result.bounds, clipboardCallbacks, result.items);

        if (result.textWithoutPremium) {
            // Warn user that text blocks were dropped
            showShortToast(R.string.paste_text_without_premium);
        }
    }

    private void onPasteFailed(Throwable throwable) {
        showShortToast(R.string.paste_failed);
        AnalyticsEvents.logException(throwable);
    }

    /**
     * Selects the pasted text item and ends the pasting feedback.
     */
    private void onTextAdded(TextItem item) {
        toolController.selectStrokes(item);
        clipboardCallbacks.onEnd();
    }

    /**
     * Opens the page-actions popup centered on the given coordinates of the view; ShowPopupEvent
     * calls it.
     */
    protected void showProgressDialogAt(View view, int x, int y) {
        pageActionsPopup.showAtLocation(view, AbsolutePopupView.PopupDirection.CENTER, x, y, false);
    }

    /**
     * Acts only when exactly one TextItem is selected. Non-empty text replaces the item with an
     * updated copy, through addStroke with the old and new items, and selects the copy. Null or
     * empty text takes the other branch and closes the action mode.
     */
    protected void updateTextItem(String text) {
        BaseItem[] strokes = toolController.getSelectedStrokes();
        if (strokes.length == 1 && strokes[0] instanceof TextItem) {
            TextItem item = (TextItem) strokes[0];
            if (text != null && !text.equals("")) {
                TextItem copy = item.copy();
                copy.normalizeVersion();
                copy.setText(text);
                toolController.addStroke(item, copy);
                toolController.selectStrokes(copy);
            } else {
                // Empty text deletes the item
                toolController.refreshSelection();
                dismissActionMode();
            }
        }
    }

    /**
     * Closes any action mode first, then steps the history; redo does the same.
     */
    protected void undo() {
        dismissActionMode();
        toolController.undo();
    }

    /**
     * Result of PrepareDocFragment. Known DocOpenException kinds map to specific messages and
     * every other error to the generic one. A PDF request that succeeds opens the insert-PDF
     * dialog at the current page, except when forResume is true.
     */
    @Override
    public void onResult(DocRequest docRequest, Throwable error, boolean forResume) {
        if (error != null) {
            int msgId = 0;
            if (error instanceof DocOpenException) {
                switch (((DocOpenException) error).getError()) {
                    case CORRUPT_FILE:
                        msgId = R.string.doc_password_error_corrupt_file;
                        break;
                    case FILE_NOT_FOUND:
                        msgId = R.string.doc_password_error_file_note_found;
                        break;
                    case UNKNOWN_ENCRYPTION:
                        msgId = R.string.doc_password_error_unknown_encryption;
                        break;
                    default:
                        break;
                }
            }
            showLongToast(msgId == 0 ? R.string.doc_password_error_unknown : msgId);
            AnalyticsEvents.logException(error);
        } else if (!forResume && docRequest instanceof PdfRequest) {
            InsertPdfDialogFragment.create(viewModel.getPageIndex(), (PdfRequest) docRequest)
                    .show(getSupportFragmentManager(), InsertPdfDialogFragment.class.getName());
        }
    }

    /**
     * An empty or null title shows the untitled hint; otherwise the hint is cleared.
     */
    protected void setNoteTitle(String title) {
        noteNameView.setText(title);
        if (TextUtils.isEmpty(title)) {
            noteNameView.setHint(getResources().getString(R.string.untitled_note));
        } else {
            noteNameView.setHint("");
        }
    }

    /**
     * Reads the mode from the view model, which setUiMode keeps current.
     */
    @Override
    public UiMode getUiMode() {
        return viewModel.getUiMode();
    }

    protected void showWelcomeDialog() {
        WelcomeHelper.showWelcomeDialog(this);
    }

    /**
     * Logs a generic failure before showing the given message.
     */
    protected void showAddImageError(int errorMessageId) {
        AnalyticsEvents.logError("Failed to add image");
        showLongToast(errorMessageId);
    }

    /**
     * Pastes the first item of a clip, trying in order: the app's own URI, an image URI, a URI
     * list, HTML, and then text, which needs the tool_pack purchase. It returns true once a branch
     * handles the clip, including an own-URI clip that pastes nothing. A null or empty clip shows
     * a message and returns false.
     */
    boolean pasteClipData(ClipData clip) {
        if (clip != null && clip.getItemCount() > 0) {
            ClipDescription desc = clip.getDescription();
            ClipData.Item item = clip.getItemAt(0);
            Uri imageUri = item.getUri();
            if (ClipboardProvider.isOwnUri(imageUri)) {
                // Items copied from within the app are pasted from the internal clipboard
                if (!desc.hasMimeType("application/x-vnd.papyrus-items-clip")) {
                    AnalyticsEvents.logError("Uri from us but does not contain internal MIME type");
                }

                // A clip whose UUID no longer matches the store's current entry, such as one from
                // an earlier copy, pastes nothing. A match pastes copies of the stored items,
                // fitted to their saved bounds.
                ClipboardStore.ClipboardItem clipboardItem = AbstractApp.getClipboard().getItem();
                if (clipboardItem != null &&
                        !clipboardItem.isEmpty() &&
                        clipboardItem.getUuid().equals(imageUri.getLastPathSegment())) {
                    toolController.fitSelectionInto(clipboardItem.getBounds(), clipboardCallbacks, clipboardItem.copyItems());
                } else {
                    showShortToast(R.string.paste_nothing);
                }
                return true;
            }
            // Handle image data
            if (desc.hasMimeType("image/*") && imageUri != null) {
                addImageFromUri(imageUri, false);
                return true;
            }
            // Handle image redirect URI
            if (desc.hasMimeType("text/uri-list") && imageUri != null) {
                addImageFromUri(imageUri, false);
                return true;
            }
            if (desc.hasMimeType("text/html")) {
                String htmlText = item.getHtmlText();
                if (htmlText != null) {
                    pasteHtml(htmlText);
                    return true;
                }
            }
            // Text is coerced from any text type. Without the tool pack a message is shown and the
            // method falls through to return false.
            if (desc.hasMimeType("text/*")) {
                CharSequence text = item.coerceToText(this);
                if (text != null) {
                    if (AbstractApp.getPurchaseLibrary().isPurchased("tool_pack")) {
                        pasteText(text.toString());
                        return true;
                    }
                    showShortToast(R.string.paste_text_without_premium);
                }
            }
        } else {
            showShortToast(R.string.paste_nothing);
        }
        return false;
    }

    protected void showAddImageErrorReason(String reason) {
        AnalyticsEvents.logError("Failed to add image");
        showShortToast(reason);
    }

    /**
     * Builds the callback that ImageManager calls when an async save finishes. It carries the URI
     * and hasCrop for handling the result.
     */
    protected ImageManager.SaveCallback createImageSaveCallback(
            Uri imageUri, boolean hasCrop) {
        return new ImageImportCallback(this, hasCrop, imageUri);
    }

    /**
     * Cancels a delayed message that has not yet shown and dismisses the progress dialog if it did
     * show. Both are reset to null so later calls start fresh.
     */
    protected void clearPendingToast() {
        Runnable runnable = pendingMessageRunnable;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            pendingMessageRunnable = null;
        }

        MaterialDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Any pending auto-hide is cancelled first. Showing reschedules it, but scheduleDim only arms
     * in view-only mode.
     */
    public void toggleToolbarVisibility(boolean visible) {
        uiHideTimer.cancelDim();
        if (visible) {
            showToolbar();
            // Set up auto-dim
            uiHideTimer.scheduleDim();
        } else {
            hideToolbar();
        }
    }

    /**
     * Ending the mode runs onDestroyActionMode, which clears actionMode and may deselect.
     */
    public void dismissActionMode() {
        ActionMode mode = actionMode;
        if (mode != null) {
            mode.finish();
        }
    }

    /**
     * Resolves actionBarSize from the current theme, or 0 if absent, and recycles the TypedArray
     * after reading it.
     */
    protected int getActionBarHeight() {
        TypedArray array = getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        int actionBarHeight = array.getDimensionPixelSize(0, 0);
        array.recycle();
        return actionBarHeight;
    }

    /**
     * Indeterminate progress dialog whose text comes from a string resource.
     */
    protected void showProgressDialogById(int messageId) {
        showProgressDialog(getString(messageId), true, 0, 0);
    }

    /**
     * Returns the view model's current page; image, layer and page-settings code all work on this
     * page.
     */
    protected Page2 getDocRequest() {
        return viewModel.getCurrentPage();
    }

    /**
     * Reuses the single dialog: it is built once with the first call's message, and for
     * determinate progress the max and progress are then updated. The dialog is shown only if it
     * is not already showing.
     */
    protected void showProgressDialog(String message, boolean indeterminate, int max, int progress) {
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(this)
                    .progress(indeterminate, progress, true)
                    .content(message)
                    .cancelable(false)
                    .build();
        }

        if (!indeterminate) {
            progressDialog.setMaxProgress(max);
            progressDialog.setProgress(progress);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Replaces any pending message and shows the progress dialog after the delay. An operation
     * that ends within the delay calls clearPendingToast first, so nothing appears. Example: with
     * a 100 ms delay, a 50 ms paste shows no dialog.
     */
    protected void showDelayedToast(final String message, long delay) {
        Runnable runnable = pendingMessageRunnable;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }

        pendingMessageRunnable = () -> showProgressMessage(message);
        handler.postDelayed(pendingMessageRunnable, delay);
    }

    /**
     * Launches the crop activity on the stored image file, with face detection off and the item's
     * rotation. fromExisting false also passes the current crop rect and uses
     * REQUEST_RECROP_IMAGE; fromExisting true uses REQUEST_ADD_CROPPED_IMAGE. The item waits in
     * pendingCropEditItem for the result.
     */
    protected void openCropImage(ImageItem item, boolean fromExisting) {
        Intent cropIntent = new Intent(this, CropImage.class);
        cropIntent.setDataAndType(
                Uri.fromFile(AbstractApp.getDataFiles().getImageFile(item.getImageHash())),
                "image/*");
        cropIntent.putExtra("noFaceDetection", true);
        if (!fromExisting) {
            cropIntent.putExtra("initialCropRect", item.getCropBounds());
        }
        cropIntent.putExtra("rotation", item.getRotation());
        startActivityForResult(cropIntent, fromExisting ? REQUEST_ADD_CROPPED_IMAGE : REQUEST_RECROP_IMAGE);

        pendingCropEditItem = item;
    }

    /**
     * Splits the HTML into image and text items, stacking them vertically.
     */
    PasteResult parseHtml(String html) {
        // Walks the span ranges between ImageSpan transitions. A range with exactly one image span
        // saves that image's source to the current page's entry and sizes it with
        // computeImageBounds at the origin. A range with no image span becomes a trimmed text item
        // at the origin if it has visible characters and tool_pack is owned; otherwise it sets
        // textWithoutPremium.
        PasteResult result = new PasteResult();
        boolean hasToolPack = AbstractApp.getPurchaseLibrary().isPurchased("tool_pack");
        ArrayList<BaseItem> items = new ArrayList<>();

        Spanned htmlSpanned = Html.fromHtml(html, null, null);
        int length = htmlSpanned.length();
        int end;
        for (int pos = 0; pos < length; pos = end) {
            end = htmlSpanned.nextSpanTransition(pos, length, ImageSpan.class);
            ImageSpan[] imageSpans = htmlSpanned.getSpans(pos, end, ImageSpan.class);
            if (imageSpans.length == 1) {
                ImageManager.ImageResult imageResult = ImageManager.saveUri(this,
                        Uri.parse(imageSpans[0].getSource()), getDocRequest().getEntryId());
                if (imageResult.hasImage()) {
                    ImageItem image = imageResult.getImage();
                    RectF bounds = computeImageBounds(image.getCropBounds(), image.getRotation());
                    bounds.offsetTo(0.0f, 0.0f);
                    image.setBounds(bounds);
                    items.add(image);
                }
            }
            if (imageSpans.length == 0) {
                String strippedText = htmlSpanned.subSequence(pos, end).toString().trim();
                if (TextUtils.isGraphic(strippedText)) {
                    if (hasToolPack) {
                        TextItem text = createTextItem(strippedText);
                        text.moveTo(0.0f, 0.0f);
                        items.add(text);
                    } else {
                        result.textWithoutPremium = true;
                    }
                }
            }
        }

        // Stacks the items: the first sets the bounds, and each later one is shifted down so its
        // top meets the running bottom. Example: items 2 cm and 3 cm tall at top 0 move the second
        // to top 2, giving bounds 0 to 5. With no items, the result is an empty array and a zero
        // rect.
        RectF bounds = new RectF();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (i == 0) {
                bounds.union(item.getBounds());
            } else {
                item.translate(0.0f, bounds.bottom - item.getBounds().top);
                bounds.union(item.getBounds());
            }
        }

        result.items = items.toArray(new BaseItem[0]);
        result.bounds = bounds;
        return result;
    }

    /**
     * Starts the presentation service only for a selected route that is not the default. A
     * presentation route needs forceCast. With a loaded session the note is presented; otherwise a
     * blank presentation starts.
     */
    void startPresentationService(boolean forceCast) {
        MediaRouter.RouteInfo route = presentationService.getSelectedRoute();
        if (!route.isDefault() && (forceCast || !PresentationService.isPresentationRoute(route))) {
            NoteDocument session = getNoteSession();
            if (session != null) {
                Note note = session.getNoteEntry();
                PresentationService.start(this, note.getId(), note.getTitle());
            } else {
                PresentationService.startBlank(this);
            }
        }
    }

    protected NoteDocument getNoteSession() {
        return viewModel.getSession();
    }

    /**
     * Saves the bitmap asynchronously to the current page's entry. A synchronous exception is
     * logged and shown as a generic add-image error.
     */
    protected void addBitmapImage(final Bitmap bitmap, boolean hasCrop) {
        try {
            ImageManager.saveBitmapAsync(this, bitmap, getDocRequest().getEntryId(),
                    createImageSaveCallback(null, hasCrop));
        } catch (Exception ex) {
            AnalyticsEvents.logException(ex);
            String message = "" + TAG + ": Failed to save image: " + ex.getMessage();
            showAddImageError(R.string.add_image_error);
        }
    }

    /**
     * Starts the contextual bar only when none is open; while one is open, invalidateActionMode
     * refreshes it.
     */
    public void showActionMode() {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
    }

    protected boolean canRedo() {
        return toolController.canRedo();
    }

    /**
     * Saves the image at the URI asynchronously for the current page; the callback later reaches
     * handleImageResult. A synchronous exception is logged and reported.
     */
    protected void addImageFromUri(Uri imageUri, boolean hasCrop) {
        try {
            ImageManager.saveUriAsync(this, imageUri, getDocRequest().getEntryId(),
                    createImageSaveCallback(imageUri, hasCrop));
        } catch (Exception ex) {
            AnalyticsEvents.logException(ex);
            String message = "" + TAG + ": Failed to save image: " + ex.getMessage();
            showAddImageError(R.string.add_image_error);
        }
    }

    /**
     * Reads the live selection from toolController.
     */
    protected boolean hasSelection() {
        return toolController.getSelection().hasSelection();
    }

    /**
     * Places the image at fitted bounds, shows the adding dialog and appends it to the current
     * layer; onImageAdded selects it and closes the dialog once the append is done.
     */
    protected void addImageItem(final ImageItem item) {
        item.setBounds(computeImageBounds(item.getCropBounds(), item.getRotation()));
        showProgressDialogById(R.string.progress_dialog_msg_adding_image);
        getDocRequest().getLayer().queueAppendItemWithListener(item, () -> onImageAdded(item));
    }

    /**
     * A back release is consumed by the first step that applies: registered Cancelables, showing
     * the view-only toolbar when isFullscreenHidden is false, closing each open popup (the zoom
     * popup only when expanded), ending selection editing, and a tutorial close dialog. Only when
     * none applies does the activity handle back.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            for (Cancelable cancelable : keyListeners) {
                if (cancelable.canClose()) {
                    return true;
                }
            }
            if (viewModel.isViewOnly() && !isFullscreenHidden()) {
                toggleToolbarVisibility(true);
                return true;
            }
            if (pageActionsPopup.isShowing()) {
                pageActionsPopup.dismiss();
                return true;
            }
            if (toolColorPicker.isShowing()) {
                toolColorPicker.dismiss();
                return true;
            }
            if (strokeWidthPopup.isShowing()) {
                strokeWidthPopup.dismiss();
                return true;
            }
            if (contentPopup.isShowing() && contentPopup.isExpanded()) {
                contentPopup.dismiss();
                return true;
            }
            if (viewModel.isEditingSelection()) {
                dismissActionMode();
                return true;
            }
            if (tutorialController.showCloseDialog()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the undo history from toolController; updateUndoRedoState uses it.
     */
    protected boolean canUndo() {
        return toolController.canUndo();
    }

    /**
     * Only in view-only mode, toggles the toolbar using the negation of isFullscreenHidden;
     * UiTapEvent calls it.
     */
    public void toggleFullscreen() {
        if (viewModel.isViewOnly()) {
            toggleToolbarVisibility(!isFullscreenHidden());
        }
    }

    /**
     * Copies only when something is selected; the toast is shown only for the menu action, since
     * the Ctrl+C path passes false.
     */
    protected void copySelection(boolean notifyUser) {
        if (hasSelection()) {
            copyItemsToClipboard(toolController.getSelectedStrokes(), toolController.getSelectionBounds());
            if (notifyUser) {
                showShortToast(R.string.menu_item_copy_action);
            }
        }
    }

    /**
     * A null crop rect adds nothing. Otherwise the crop and rotation are stored on the image, and
     * addImageItem places it.
     */
    protected void applyCrop(ImageItem image, Rect cropBounds, int rotation) {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "crop bounds: " + cropBounds);
            Log.d(TAG, "rotation: " + rotation);
        }
        if (cropBounds != null) {
            image.setCropBounds(cropBounds);
            image.setRotation(rotation);
            addImageItem(image);
        }
    }

    /**
     * Triggers onPrepareActionMode so the bar follows the current selection; without a mode
     * nothing happens.
     */
    public void invalidateActionMode() {
        ActionMode mode = actionMode;
        if (mode != null) {
            mode.invalidate();
        }
    }

    /**
     * Copies the selection to the clipboard, queues its removal from the current layer, clears the
     * selection and refreshes the action bar.
     */
    protected void cutSelection() {
        if (hasSelection()) {
            BaseItem[] items = toolController.getSelectedStrokes();
            copyItemsToClipboard(items, toolController.getSelectionBounds());
            getDocRequest().getLayer().queueRemoveItems(items);
            toolController.clearSelection(false);
            invalidateActionMode();
        }
    }

    /**
     * Sets enabled state on the menu items and on the bottom toolbar buttons from the history.
     * Each target may be absent, depending on the mode's menu and whether the bottom toolbar
     * exists.
     */
    protected void updateUndoRedoState() {
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.menu_item_undo);
            if (item != null) {
                item.setEnabled(canUndo());
            }
            item = optionsMenu.findItem(R.id.menu_item_redo);
            if (item != null) {
                item.setEnabled(canRedo());
            }
        }
        if (undoButton != null) {
            undoButton.setEnabled(canUndo());
        }
        if (redoButton != null) {
            redoButton.setEnabled(canRedo());
        }
    }

    /**
     * Top or bottom toolbar placement is taken from the action bar view's layout gravity. Margins,
     * popup directions and toolbar hiding all branch on this result.
     */
    boolean isBottomToolbar() {
        // Check bottom layout gravity
        return ((FrameLayout.LayoutParams) actionBarView.getLayoutParams()).gravity
                == Gravity.BOTTOM;
    }

    /**
     * Refreshes the selection through toolController if there is one, and in every case closes the
     * action mode.
     */
    protected void deleteSelection() {
        if (hasSelection()) {
            toolController.refreshSelection();
        }
        dismissActionMode();
    }

    /**
     * Narrow when the display width in pixels is below the split threshold dimension. Only narrow
     * screens use the sliding bottom bar.
     */
    public boolean isNarrowScreen() {
        Resources res = getResources();
        return res.getDisplayMetrics().widthPixels <
                res.getDimension(R.dimen.split_action_bar_width_threshold);
    }

    /**
     * Duplicates through toolController with duplicateCallbacks for feedback, then refreshes the
     * action bar.
     */
    protected void duplicateSelection() {
        if (hasSelection()) {
            toolController.duplicateSelection(duplicateCallbacks);
            invalidateActionMode();
        }
    }

    /**
     * True with a bottom toolbar or while the edit FAB is not hidden; the back-key handler and
     * toggleFullscreen read it.
     */
    public boolean isFullscreenHidden() {
        return isBottomToolbar() || !editModeFab.isHidden();
    }

    /**
     * Stores the camera output URI before launching, since onActivityResult and the permission
     * flow both read pendingImageUri. forResult picks the camera request code. A launch failure
     * shows a message and is logged.
     */
    public void launchIntentEvent(ImportImageEvent event) {
        pendingImageUri = event.uri;
        try {
            startActivityForResult(event.intent, event.forResult
                    ? REQUEST_ADD_IMAGE_FROM_CAMERA
                    : REQUEST_ADD_IMAGE);
        } catch (Exception ex) {
            showShortToast(R.string.launch_app_error_msg);
            AnalyticsEvents.logException(ex);
        }
    }

    /**
     * True when the current page's layer has no items; it is passed to the page-actions dialog.
     */
    protected boolean isCurrentPageEmpty() {
        return getDocRequest().getLayer().isEmpty();
    }

    /**
     * After a successful load, and unless the activity is finishing, it sets the title, applies
     * the initial UI mode, readies the tutorial, handles a presentation running for another
     * document, resyncs an existing page grid and imports any image passed in the import_image
     * extra. A failed load shows a message and finishes.
     */
    public void onNoteLoaded(boolean success) {
        if (success) {
            if (!isFinishing()) {
                setNoteTitle(getNoteSession().getNoteEntry().getTitle());
                setUiMode(getInitialUiMode());
                tutorialController.markReady();
                if (PresentationService.isRunning() && !isPresentingNote()) {
                    startPresentationFromSettings();
                }
                PageGridFragment blendModeFragment = PageGridFragment.find(this);
                if (blendModeFragment != null) {
                    blendModeFragment.syncWithViewModel();
                }
                if (getIntent().hasExtra("import_image")) {
                    Uri importUri = (Uri) getIntent().getParcelableExtra("import_image");
                    if (importUri != null) {
                        addImageFromUri(importUri, false);
                    }
                }
            }
        } else {
            showShortToast(R.string.failed_to_load_note_msg);
            finish();
        }
    }

    /**
     * Here selection mode means a single editable text is selected. Key handlers and action bar
     * clicks then cancel text editing or return early.
     */
    protected boolean isSelectionMode() {
        return toolController.getSelection().hasSingleEditableText();
    }

    /**
     * A page data change drops any selection and schedules a menu rebuild.
     */
    protected void onPageDataChanged(Page2 page) {
        if (toolController.hasSelection()) {
            toolController.deselectAll();
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Adds a Cancelable that can take a back press; removeCallback removes it.
     */
    @Override
    public void addCallback(Cancelable c) {
        keyListeners.add(c);
    }

    /**
     * Deferred through the handler; invalidateOptionsMenuNow calls the superclass, so this
     * override is not re-entered.
     */
    @Override
    public void supportInvalidateOptionsMenu() {
        handler.post(this::invalidateOptionsMenuNow);
    }

    /**
     * Page settings are offered only when a page is loaded and its background is not a PDF.
     */
    protected boolean canEditPageSettings() {
        Page2 page = getDocRequest();
        return page != null && !(page.getBackground() instanceof PdfBackground);
    }

    protected void pasteFromClipboard() {
        if (clipboardManager.hasPrimaryClip()) {
            pasteClipData(clipboardManager.getPrimaryClip());
        } else {
            showShortToast(R.string.paste_nothing);
        }
    }

    /**
     * Results other than OK return early. For the add-image and doc-import requests, a result code
     * of 50 also shows the storage-permission snackbar and logs which import it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode != RESULT_OK) {
            if ((requestCode == REQUEST_ADD_IMAGE || requestCode == REQUEST_DOC_IMPORT) && resultCode == 50) {
                AppUtils.showStoragePermissionSnackbar(contentContainer);
                AnalyticsEvents.logError(String.format("storage permission denied - %s",
                        requestCode == REQUEST_ADD_IMAGE ? "add image" : "insert pdf"));
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_ADD_IMAGE:
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "RESULT_ADD_IMAGE: " + resultData);
                }
                if (resultData != null && resultData.getData() != null) {
                    addImageFromUri(resultData.getData(), false);
                } else {
                    showAddImageError(R.string.add_image_error);
                }
                break;
            case REQUEST_ADD_IMAGE_FROM_CAMERA:
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "RESULT_ADD_IMAGE_FROM_CAMERA: " + resultData);
                }
                // Camera results prefer the output URI supplied at launch. Otherwise the bitmap in
                // the data extra is saved, and an out-of-memory error is reported with a reason
                // message.
                if (pendingImageUri != null) {
                    addImageFromUri(pendingImageUri, false);
                } else if (resultData != null) {
                    try {
                        addBitmapImage((Bitmap) resultData.getExtras().get("data"), false);
                    } catch (OutOfMemoryError e) {
                        AnalyticsEvents.logException(e);
                        ImageManager.logError(e);
                        showAddImageErrorReason(
                                getString(R.string.add_image_error_reason,
                                        getString(R.string.add_image_error_oom)));
                    }
                } else {
                    showAddImageError(R.string.add_image_error);
                }
                break;
            case REQUEST_ADD_CROPPED_IMAGE: {
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "RESULT_ADD_CROPPED_IMAGE: " + resultData);
                }
                // The pending item is cleared before the post, and onCropResult applies the crop
                // on a later main-loop pass. Without a pending item the result is ignored.
                final ImageItem image = pendingCropEditItem;
                if (image != null) {
                    final Rect cropBounds = (Rect) resultData.getParcelableExtra("cropped-rect");
                    final int rotation = resultData.getIntExtra("rotation", image.getRotation());
                    pendingCropEditItem = null;
                    handler.post(() -> onCropResult(image, cropBounds, rotation));
                }
                break;
            }
            case REQUEST_RECROP_IMAGE: {
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "RESULT_RECROP_IMAGE: " + resultData);
                }
                // A recrop falls back to the item's existing crop rect and rotation when the
                // result omits them.
                final ImageItem image = pendingCropEditItem;
                if (image != null) {
                    pendingCropEditItem = null;
                    final Rect cropBounds = (Rect) resultData.getParcelableExtra("cropped-rect");
                    insertCropResult(image, cropBounds == null ? image.getCropBounds() : cropBounds,
                            resultData.getIntExtra("rotation", image.getRotation()));
                }
                break;
            }
            // Starts the async import; DocumentImportCallback later reaches handleDocImportResult
            // with the same URI.
            case REQUEST_DOC_IMPORT: {
                Uri docUri = resultData.getData();
                DocumentManager.importDocumentAsync(this, docUri, new DocumentImportCallback(this, docUri));
                break;
            }
            // Page settings results reopen the page with the returned configuration, and inserted
            // pages open at the returned page number with their configuration.
            case REQUEST_CONFIGURE_EXISTING_PAGE:
                viewModel.openPage(PageSettingsActivity.getPageConfigExtra(resultData));
                break;
            case REQUEST_CONFIGURE_INSERTED_PAGE:
                viewModel.openConfiguredPage(InsertPageConfigActivity.getPageNumExtra(resultData),
                        InsertPageConfigActivity.getPageConfigExtra(resultData));
                break;
            default:
                break;
        }
    }

    /**
     * When the disable-back preference is on, back presses that reach this method are swallowed.
     */
    @Override
    public void onBackPressed() {
        if (!prefs.getBoolean(getString(R.string.pref_key_disable_back_button), false)) {
            super.onBackPressed();
        }
    }

    /**
     * Resizes both toolbars to the new actionBarSize. On the next pre-draw it re-runs the content
     * layout without animation and refreshes the action bar, and returning false skips drawing
     * that frame. Popups are dismissed and the color picker is rebuilt for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Update the toolbar height for the new configuration
        int actionBarSize = getActionBarHeight();
        toolbar.setMinimumHeight(actionBarSize);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = actionBarSize;
        toolbar.setLayoutParams(params);

        if (bottomToolbarRoot != null) {
            bottomToolbarRoot.setMinimumHeight(actionBarSize);
        }

        contentContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                animateContentTop(false);
                invalidateActionMode();
                return false;
            }
        });

        supportInvalidateOptionsMenu();

        // Dismiss any popups as they do not update dimensions
        if (pageActionsPopup.isShowing()) {
            pageActionsPopup.dismiss();
        }
        if (strokeWidthPopup.isShowing()) {
            strokeWidthPopup.dismiss();
        }
        if (toolColorPicker.isShowing()) {
            toolColorPicker.dismiss();
        }
        toolColorPicker.rebuild(this);
        if (contentPopup.isShowing()) {
            contentPopup.dismiss();
        }
    }

    /**
     * Preferences, the view model and toolController are built before the popups and action views
     * that use them, and before setContentView reads toolController and colorProvider.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewConfiguration configuration = ViewConfiguration.get(this);
        // Scroll factors are taken from the platform configuration for mouse-wheel handling.
        horizontalScrollFactor = ViewConfigurationCompat.getScaledHorizontalScrollFactor(configuration, this);
        verticalScrollFactor = ViewConfigurationCompat.getScaledVerticalScrollFactor(configuration, this);

        // Init stylus support
        if (StylusUtils.hasDirectStylusFeature(this)) {
            StylusUtils.enableStylusForApp(this);
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        viewModel = new PageViewModel2(
                prefs.getBoolean(getString(R.string.pref_key_resume_current_page), true));

        // Keep-screen-on and full-sensor orientation apply only when their preferences are set;
        // both default to off.
        if (prefs.getBoolean(getString(R.string.pref_key_keep_screen_on), false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (prefs.getBoolean(getString(R.string.pref_key_full_sensor_orientation), false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        toolController = new ToolController(this);

        colorProvider = AbstractApp.getRecentColors();

        // Action bar buttons are inflated without a parent and attached as menu action views in
        // onCreateOptionsMenu.
        toolPickerButton = ActionButtonToolPickerPopupBinding.inflate(layoutInflater, null).toolIcon;
        bindToolPickerButton(toolPickerButton);

        ColorPickerPopupBinding colorPickerBinding =
                ColorPickerPopupBinding.inflate(layoutInflater, null);
        colorPickerButton = colorPickerBinding.swatchLayout;
        bindPenButton(colorPickerButton);
        colorSwatch = colorPickerBinding.swatch;
        setupColorSwatch(colorSwatch);

        ActionBtnPageNumBinding pageNumBinding = ActionBtnPageNumBinding.inflate(layoutInflater);
        // The page-number and page-navigation buttons bind to the view model, so their state
        // follows page changes.
        pageNumBinding.setViewModel(viewModel);
        pageNumberButton = pageNumBinding.getRoot();
        pageNumberButton.setOnClickListener(this::onViewModeTap);
        TooltipCompat.setTooltipText(
                pageNumberButton, getString(R.string.menu_item_current_page_title));
        pageNumberButton.setOnLongClickListener(this::onPageActionsLongClick);

        PrevPageButtonBinding prevPageBinding = PrevPageButtonBinding.inflate(layoutInflater);
        prevPageBinding.setPageViewModel(viewModel);
        prevPageButton = prevPageBinding.getRoot();
        prevPageButton.setOnClickListener(this::onPreviousPageClick);

        NextPageBinding nextPageBinding = NextPageBinding.inflate(layoutInflater);
        nextPageBinding.setViewModel(viewModel);
        nextPageButton = nextPageBinding.getRoot();
        nextPageButton.setOnClickListener(this::onNextPageClick);

        toolColorPicker = new ColorPickerPopupView(this, ColorPickerViewModel.ColorPickerMode.TOOL);
        toolColorPicker.setColorChangeListener(this::onColorSelected);

        pageActionsPopup = new ToolPickerPopup(this, toolController);

        contentPopup = new ZoomPopup(this);

        // Only create once
        colorPickerImage = (ImageView) layoutInflater.inflate(R.layout.action_button_image, null);
        bindColorPickerButton(colorPickerImage);
        strokeWidthImage = (ImageView) layoutInflater.inflate(R.layout.action_button_image, null);
        bindStrokeWidthButton(strokeWidthImage);

        // 48 dp rounded to the nearest pixel.
        actionButtonSize = (int) (getResources().getDisplayMetrics().density * 48.0f + 0.5f);

        strokeWidthPopup = new ToolWeightPopup(this);
        // Forwards each popup change to toolController, which applies it to the selection or tool.
        strokeWidthPopup.setListener(new ToolWeightPopup.WeightListener() {
            @Override
            public void onPenWeightChanged(float weight) {
                toolController.setPenWeight(weight);
            }

            @Override
            public void onTextWeightChanged(float weight) {
                toolController.setTextWeight(weight);
            }

            @Override
            public void onAlphaChanged(int alpha) {
                toolController.setHighlightAlpha(alpha);
            }

            @Override
            public void onHighlightWeightChanged(float weight) {
                toolController.setWeight(weight);
            }
        });

        // Show welcome messages after init is complete
        if (savedInstanceState == null) {
            showWelcomeDialog();
        }
    }

    /**
     * Picks the edit or view-only menu, keeps it for undo and redo updates, tints it and attaches
     * the prebuilt action views. The menu is rebuilt on each supportInvalidateOptionsMenu, for
     * example when the UI mode changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (viewModel.isEditing()) {
            getMenuInflater().inflate(R.menu.action_bar_single_note_editor, menu);
        } else if (viewModel.isViewOnly()) {
            getMenuInflater().inflate(R.menu.ab_single_note_view_mode, menu);
        }

        // Retain menu in case update is needed later
        optionsMenu = menu;

        MenuTint.tintIcons(menu, getMenuIconColors());

        MenuItem toolItem = menu.findItem(R.id.menu_item_tool_picker);
        if (toolItem != null) {
            toolItem.setActionView(toolPickerButton);
            if (toolController != null) {
                updateToolIcon(toolController.getCurrentTool());
            }
        }

        MenuItem colorItem = menu.findItem(R.id.menu_item_color_picker);
        if (colorItem != null) {
            colorItem.setActionView(colorPickerButton);
            updateColorSwatches(colorProvider.getLastColor(toolController.getCurrentTool()));
        }

        MenuItem pageNumItem = menu.findItem(R.id.menu_item_page_num);
        if (pageNumItem != null) {
            pageNumItem.setActionView(pageNumberButton);
        }

        MenuItem prevPageItem = menu.findItem(R.id.menu_item_prev_page);
        if (prevPageItem != null) {
            prevPageItem.setActionView(prevPageButton);
        }

        MenuItem nextPageItem = menu.findItem(R.id.menu_item_next_page);
        if (nextPageItem != null) {
            nextPageItem.setActionView(nextPageButton);
        }

        // Undo and redo states are read only after loading ends.
        if (!viewModel.isLoading()) {
            updateUndoRedoState();
        }

        // The media-route item is wired only while a selector exists, which means presentation is
        // supported; otherwise it is hidden. Nothing is done once closeNote has set
        // isDestroyedByUser.
        MenuItem mediaRouteItem = menu.findItem(R.id.menu_item_media_route);
        if (mediaRouteItem != null && !isDestroyedByUser) {
            if (mediaRouteSelector != null) {
                PresentationMediaRouteActionProvider mediaRouteActionProvider =
                        (PresentationMediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteItem);
                if (mediaRouteActionProvider != null) {
                    mediaRouteActionProvider.setOnStartPresentationListener(
                            this::onStartPresentation);
                    mediaRouteActionProvider.setRouteSelector(mediaRouteSelector);
                    mediaRouteActionProvider.setDialogFactory(
                            new PresentationDialogFactory(getNoteSession().getNoteEntry()));
                }
            } else {
                // No presentation support, hide item
                mediaRouteItem.setVisible(false);
            }
        }
        return true;
    }

    /**
     * Runs an image cleanup task, closes the note unless closeNote already ran, re-enables the
     * stylus globally and unregisters the controller.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        new ImageCleanupTask(this, false, null).execute(new Void[0]);

        if (!isDestroyedByUser) {
            closeNote();
            AnalyticsEvents.logEventParam("Note Editor", "Note Closed", "onDestroy");
        }

        if (StylusUtils.hasDirectStylusFeature(this)) {
            StylusUtils.enableStylusGlobally(this);
        }

        toolController.unregisterBus();
    }

    /**
     * Accepts drags whose description has image, text or the URI-list type. On drop it requests
     * URI permissions on N and later, then pastes through pasteClipData; the other drag phases
     * return true.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "onDrag: " + event.toString());
        }
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                ClipDescription desc = event.getClipDescription();
                return desc != null && (desc.hasMimeType("image/*")
                        || desc.hasMimeType("text/*")
                        || desc.hasMimeType("application/x-arc-uri-list"));
            case DragEvent.ACTION_DRAG_LOCATION:
                return true;
            case DragEvent.ACTION_DROP:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    requestDragAndDropPermissions(event);
                }
                return pasteClipData(event.getClipData());
            case DragEvent.ACTION_DRAG_ENDED:
            case DragEvent.ACTION_DRAG_ENTERED:
            case DragEvent.ACTION_DRAG_EXITED:
                return true;
            default:
                return false;
        }
    }

    /**
     * When this note is being presented and the event comes from the editor's page view, the
     * offsets are re-posted as a sticky ResourcePair.
     */
    public void onEvent(PageInfo event) {
        if (isPresentingNote() && event.pageView == getEditorController().getPageView()) {
            EventBus.getDefault().postSticky(new ResourcePair(event.offsetX, event.offsetY));
        }
    }

    /**
     * Select-all from the event bus, the same action as Ctrl+A.
     */
    public void onEventMainThread(SelectAllEvent event) {
        selectAllStrokes();
    }

    public void onEventMainThread(PageChangedEvent event) {
        onPageDataChanged(event.page);
    }

    /**
     * Ctrl with a vertical wheel zooms to the next tenth. Example: zoom 1.23 scrolling up gives
     * ceil(12.4)/10 = 1.3, a factor of about 1.057, and down gives floor(12.2)/10 = 1.2. The 0.01
     * offset makes an exact tenth such as 1.2 step on to 1.3. Without Ctrl the wheel scrolls, and
     * Shift turns vertical into horizontal.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
            float scrollX = event.getAxisValue(MotionEvent.AXIS_HSCROLL) * horizontalScrollFactor;
            float scrollY = event.getAxisValue(MotionEvent.AXIS_VSCROLL) * verticalScrollFactor;
            float zoomFactor;
            if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
                // Ctrl + scroll zooms in steps of 0.1
                if (scrollY != 0.0f) {
                    float zoom = getEditorController().getZoom();
                    zoomFactor = (float) ((scrollY > 0.0f
                            ? Math.ceil((0.01f + zoom) * 10.0f)
                            : Math.floor((zoom - 0.01f) * 10.0f)) / 10.0) / zoom;
                } else {
                    zoomFactor = 1.0f;
                }
                scrollX = 0.0f;
                scrollY = 0.0f;
            } else {
                // Swap axes when shift is pressed
                if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                    scrollX = scrollY;
                    scrollY = 0.0f;
                }
                zoomFactor = 1.0f;
            }

            // Scrolls are negated before being applied as pan distances; a scroll with no movement
            // and no zoom falls through to the superclass.
            if (scrollX != 0.0f || scrollY != 0.0f || zoomFactor != 1.0f) {
                getEditorController().stopAll();
                getEditorController().applyZoom(-scrollX, -scrollY, zoomFactor, event.getX(), event.getY());
                getEditorController().invalidatePage();
                return true;
            }
        }

        return super.onGenericMotionEvent(event);
    }

    /**
     * While a single text is being edited, only Escape is handled. Otherwise: Ctrl shortcuts (A, C
     * once per press, V, X, Z), Ctrl+Shift+Z redo, Alt+arrows to turn pages, Delete, Forward
     * Delete or Escape with a selection, and finally arrows to move the selection or pan.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isSelectionMode()) {
            if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                // Stop editing any running text edit fragment
                EventBus.getDefault().post(new TextEditCancelEvent());
                return true;
            }
            return false;
        }

        // Ctrl + key shortcuts
        if (event.hasModifiers(KeyEvent.META_CTRL_ON)) {
            if (keyCode == KeyEvent.KEYCODE_A) {
                selectAllStrokes();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_C) {
                if (event.getRepeatCount() == 0) {
                    copySelection(false);
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_V) {
                pasteFromClipboard();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_X) {
                cutSelection();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_Z) {
                undo();
                return true;
            }
        } else if (event.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON)) {
            if (keyCode == KeyEvent.KEYCODE_Z) {
                redo();
                return true;
            }
        } else if (event.hasModifiers(KeyEvent.META_ALT_ON)) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (viewModel.hasPreviousPage()) {
                    viewModel.goToPreviousPage();
                    dismissActionMode();
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (viewModel.hasNextPage()) {
                    viewModel.goToNextPage();
                    dismissActionMode();
                }
                return true;
            }
        }

        if (hasSelection()) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                deleteSelection();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                toolController.deselectAll();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                deleteSelection();
                return true;
            }
        }

        // Arrow keys move the selection or pan the page
        boolean movingLeft = keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT;
        boolean movingRight = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT;
        boolean movingUp = keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT;
        boolean movingDown = keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT;

        if (!movingLeft && !movingRight && !movingUp && !movingDown) {
            return super.onKeyDown(keyCode, event);
        }

        // 15 dp per key press, 1 dp with Ctrl
        int pixelsMoved = event.hasModifiers(KeyEvent.META_CTRL_ON) ? 1 : 15;
        float currentDensity = getResources().getDisplayMetrics().density;
        if (hasSelection()) {
            // The selection moves in page cm, converted from pixels at the current zoom. The move
            // tool starts once per key sequence, and onKeyUp commits it.
            float distance = DisplayUnits.pixelsToCm(pixelsMoved * currentDensity, getEditorController().getZoom());

            SelectionMoveTool tool = toolController.getSelectionMoveTool();
            if (!tool.isActive()) {
                // Start a selection drag if one is not ongoing
                tool.start(0.0f, 0.0f, 0.0f, 0L, getDocRequest());
            }
            float moveX = 0.0f;
            float moveY = 0.0f;
            if (movingLeft) {
                moveX -= distance;
            }
            if (movingRight) {
                moveX += distance;
            }
            if (movingUp) {
                moveY -= distance;
            }
            if (movingDown) {
                moveY += distance;
            }
            tool.moveBy(moveX, moveY);
        } else {
            // Without a selection, the page pans by screen pixels, with no zoom change.
            float distance = pixelsMoved * currentDensity;
            float moveX = 0.0f;
            float moveY = 0.0f;
            if (movingLeft) {
                moveX -= distance;
            }
            if (movingRight) {
                moveX += distance;
            }
            if (movingUp) {
                moveY -= distance;
            }
            if (movingDown) {
                moveY += distance;
            }

            if (!getEditorController().isZoomed()) {
                getEditorController().stopAll();
            }
            getEditorController().applyZoom(moveX, moveY, 1.0f, 0.0f, 0.0f);
        }
        return true;
    }

    /**
     * Releasing an arrow commits a selection move begun in onKeyDown, or redraws the page if it is
     * zoomed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isSelectionMode()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP_LEFT:
            case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                // Finish the move started in onKeyDown
                if (hasSelection()) {
                    if (toolController.getSelectionMoveTool().isActive()) {
                        toolController.getSelectionMoveTool().commit();
                        return true;
                    }
                } else if (getEditorController().isZoomed()) {
                    getEditorController().invalidatePage();
                    return true;
                }
                break;
            default:
                break;
        }

        // Ctrl+Alt+Shift shortcuts, ignored while a tool is active. B, G, R and W set colors, P
        // cycles tools, and D or U followed by a digit 1 to 9 selects that numbered tool or
        // favorite, opening the picker if it is hidden.
        if (DebugFlags.SHORTCUTS_ENABLED) {
            if (toolController.isToolActive()) {
                return super.onKeyUp(keyCode, event);
            }

            if (event.isCtrlPressed() && event.isAltPressed() && event.isShiftPressed()) {
                boolean eventMatched = false;
                if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
                    // KEYCODE_1 to KEYCODE_9 become 1 to 9. Each matched key, digits included,
                    // becomes lastKeyCode, so every digit needs its own D or U before it.
                    int actionKey = keyCode - (KeyEvent.KEYCODE_1 - 1);

                    // The previous key determines the mode
                    if (lastKeyCode == KeyEvent.KEYCODE_D) {
                        pageActionsPopup.selectTool(actionKey);
                        if (!pageActionsPopup.isShowing()) {
                            toolPickerButton.performClick();
                        }
                        eventMatched = true;
                    } else if (lastKeyCode == KeyEvent.KEYCODE_U) {
                        pageActionsPopup.selectFavorite(actionKey);
                        if (!pageActionsPopup.isShowing()) {
                            toolPickerButton.performClick();
                        }
                        eventMatched = true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_B) {
                    toolColorPicker.setColorAndNotify(
                            ContextCompat.getColor(this, R.color.common_ink_blue));
                    eventMatched = true;
                } else if (keyCode == KeyEvent.KEYCODE_D) {
                    // Wait for the following digit key
                    eventMatched = true;
                } else if (keyCode == KeyEvent.KEYCODE_G) {
                    toolColorPicker.setColorAndNotify(Color.BLACK);
                    eventMatched = true;
                } else if (keyCode == KeyEvent.KEYCODE_P) {
                    pageActionsPopup.cycleTool();
                    eventMatched = true;
                } else if (keyCode == KeyEvent.KEYCODE_R) {
                    toolColorPicker.setColorAndNotify(
                            ContextCompat.getColor(this, R.color.common_ink_red));
                    eventMatched = true;
                } else if (keyCode == KeyEvent.KEYCODE_U) {
                    // Wait for the following digit key
                    eventMatched = true;
                } else if (keyCode == KeyEvent.KEYCODE_W) {
                    toolColorPicker.setColorAndNotify(Color.WHITE);
                    eventMatched = true;
                }

                if (eventMatched) {
                    lastKeyCode = keyCode;
                    return true;
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Up navigation returns to the parent within this task or builds a new back stack, then
     * finishes. Other items return false while loading or busy, and are consumed without effect
     * while a tool is drawing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (!NavUtils.shouldUpRecreateTask(this, upIntent) &&
                    TaskStackTracker.getInstance().isIntentInTask(this, upIntent)) {
                // This activity is part of this app's task, so simply
                // navigate up to the logical parent activity.
                NavUtils.navigateUpFromSameTask(this);
            } else {
                // Create a new task with a synthesized back stack
                TaskStackBuilder.create(this)
                        .addParentStack(this)
                        .startActivities();
            }
            finish();
            return true;
        }

        // Ignore item clicks while we're loading or saving state
        if (!viewModel.isLoading() && !viewModel.isBusy()) {
            if (viewModel.isViewOnly()) {
                // Reset auto-dim timer
                uiHideTimer.restartDim();
            }

            if (toolController.isToolActive()) {
                // Ignore item clicks while drawing
                return true;
            }

            switch (item.getItemId()) {
                case R.id.menu_item_add_image:
                    showAddImageDialog();
                    return true;
                case R.id.menu_item_edit_mode:
                    setUiMode(UiMode.EDIT_NORMAL);
                    AnalyticsEvents.logEventParam("UI Mode Changed", "mode", "edit (menu)");
                    return true;
                case R.id.menu_item_faq:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            getString(R.string.url_faq))));
                    AnalyticsEvents.logEventParam("Note Editor", "help", "");
                    return true;
                case R.id.menu_item_page_actions:
                    showPageActions();
                    return true;
                case R.id.menu_item_page_settings:
                    openPageSettings();
                    return true;
                case R.id.menu_item_paste:
                    pasteFromClipboard();
                    return true;
                case R.id.menu_item_print:
                    // The note is saved before print and share so the export reads current
                    // content.
                    saveNote();
                    printNote();
                    return true;
                case R.id.menu_item_redo:
                    redo();
                    return true;
                case R.id.menu_item_share:
                    saveNote();
                    ExportConfigDialogFragment.newInstance(viewModel.getPageCount(),
                            viewModel.getPageIndex(),
                            viewModel.getSession().hasTitle())
                            .show(getSupportFragmentManager(),
                                    ExportConfigDialogFragment.class.getName());
                    return true;
                case R.id.menu_item_tutorial:
                    tutorialController.showSlideShow();
                    AnalyticsEvents.logEventParam("Note Editor", "help", "tutorial");
                    return true;
                case R.id.menu_item_undo:
                    undo();
                    return true;
                case R.id.menu_item_view_only_mode:
                    setUiMode(UiMode.VIEW_ONLY);
                    AnalyticsEvents.logEventParam("UI Mode Changed", "mode", "view-only");
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return false;
    }

    /**
     * Print appears only where the system supports printing, and page settings only for non-PDF
     * pages. The tutorial item is disabled while the tutorial runs.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem printItem = menu.findItem(R.id.menu_item_print);
        if (printItem != null) {
            printItem.setVisible(PrintHelper.systemSupportsPrint());
        }

        MenuItem pageSettings = menu.findItem(R.id.menu_item_page_settings);
        if (pageSettings != null) {
            pageSettings.setVisible(canEditPageSettings());
        }

        MenuItem tutorialItem = menu.findItem(R.id.menu_item_tutorial);
        if (tutorialItem != null) {
            tutorialItem.setEnabled(!tutorialController.isTutorialActive());
        }
        return true;
    }

    /**
     * Completes the camera photo copy that handleImageResult deferred. The copy is saved only if
     * permission was granted, but a file-scheme photo is deleted and the URI cleared in both
     * cases.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_STORAGE_FOR_PERM_RESULT && pendingImageUri != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageSaver.saveImage(getApplicationContext(), pendingImageUri);
            }
            // delete photo taken
            if ("file".equals(pendingImageUri.getScheme())) {
                new File(pendingImageUri.getPath()).delete();
            }
            pendingImageUri = null;
        }
    }

    /**
     * In view-only mode, resuming shows the toolbar and restarts the auto-hide; the menu refresh
     * is deferred through the handler.
     */
    @Override
    protected void onResume() {
        if (viewModel.isViewOnly()) {
            toggleToolbarVisibility(true);
        }
        supportInvalidateOptionsMenu();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Registers for bus events and replaces a stale tool picker after reinitializing the tools. It
     * then starts auto-save unless the activity is finishing, builds or reuses the media-route
     * selector, adds discovery, and adds the menu listener that pauses auto-hide.
     */
    @Override
    protected void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);

        AbstractApp.getPurchaseLibrary();

        if (!pageActionsPopup.isToolListCurrent() || !pageActionsPopup.isSelectionValid()) {
            toolController.initTools();
            pageActionsPopup.dismiss();
            pageActionsPopup = new ToolPickerPopup(this, toolController);
        }

        if (!isFinishing()) {
            startAutoSave();
        }

        if (PresentationService.isSupported(this)) {
            if (presentationService == null) {
                presentationService = MediaRouter.getInstance(getApplicationContext());
                mediaRouteCallback = new MediaRouteCallback();
                // The selector's categories are a secondary-display category, live video, and a
                // cast category added depending on confirmLeave(false).
                MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
                builder.addControlCategory("com.zennerix.mediarouter.provider.CATEGORY_SECONDARY_DISPLAY_ROUTE");
                builder.addControlCategory("android.media.intent.category.LIVE_VIDEO");
                if (confirmLeave(false)) {
                    builder.addControlCategory(CastMediaControlIntent.categoryForCast(
                            getString(R.string.cast_remote_display_app_id)));
                }
                mediaRouteSelector = builder.build();
            }
            presentationService.addCallback(mediaRouteSelector, mediaRouteCallback,
                    MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        } else {
            presentationService = null;
            mediaRouteCallback = null;
            mediaRouteSelector = null;
        }

        supportInvalidateOptionsMenu();

        getSupportActionBar().addOnMenuVisibilityListener(menuVisibilityListener);
    }

    /**
     * Reverses onStart. If loading has finished, a finishing activity closes the note, setting
     * isDestroyedByUser so onDestroy skips its close; otherwise the note is saved.
     */
    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);

        // Cancel any scheduled save
        cancelAutoSave();

        if (!viewModel.isLoading()) {
            // If this was an intentional exit, close note
            if (isFinishing()) {
                closeNote();
                AnalyticsEvents.logEventParam("Note Editor", "Note Closed", "onStop");
            } else {
                saveNote();
            }
        }

        MediaRouter service = presentationService;
        if (service != null) {
            service.removeCallback(mediaRouteCallback);
        }

        getSupportActionBar().removeOnMenuVisibilityListener(menuVisibilityListener);
    }

    /**
     * Exports every page, index 0 to count-1, to PDF in an export dialog with action PRINT.
     * ExportFinishedEvent then prints the first file.
     */
    protected void printNote() {
        int pageCount = viewModel.getPageCount();
        int[] pageNums = new int[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pageNums[i] = i;
        }

        NoteExporter.Config.Pdf config = new NoteExporter.Config.Pdf(pageNums, true);

        ExportDialogFragment.newInstance(getNoteSession().getToken(), config,
                NoteExportHelper.export(this, config, getNoteSession()),
                ExportFinishedEvent.Action.PRINT)
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Computes the new bounds and replaces the item with a changed copy only when the bounds, crop
     * rect or rotation differ. An unchanged recrop does nothing and shows no dialog.
     */
    protected void insertCropResult(ImageItem image, Rect cropBounds, int rotation) {
        RectF newBounds = rotateCropBounds(image.getBounds(), cropBounds, rotation);
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "new crop bounds: " + cropBounds);
            Log.d(TAG, "new rotation: " + rotation);
            Log.d(TAG, "new bounds: " + newBounds);
        }

        if (!image.getBounds().equals(newBounds) ||
                !image.getCropBounds().equals(cropBounds) ||
                image.getRotation() != rotation) {
            ImageItem copy = image.copy();
            copy.setBounds(newBounds);
            copy.setCropBounds(cropBounds);
            copy.setRotation(rotation);
            showProgressDialogById(R.string.progress_dialog_msg_recropping_image);
            getDocRequest().getLayer().queueReplaceItemsWithListener(() -> onImageRecropped(copy), image, copy);
        }
    }

    /**
     * Closes any action mode, then redoes through toolController.
     */
    protected void redo() {
        dismissActionMode();
        toolController.redo();
    }

    /**
     * Updates both the shown title and the session's name.
     */
    protected void setHeaderTextPlaceholder(String title) {
        setNoteTitle(title);
        getNoteSession().setName(title);
    }

    /**
     * Wraps the subclass layout inside the editor root and places the title view in the action
     * bar. It sets the initial content margin on the side of the toolbar, sets up the edit FAB and
     * bottom toolbar, and shows the current tool's icon and color.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        NoteEditorViewBinding editorBinding = NoteEditorViewBinding.inflate(inflater, null);
        rootGroup = (ViewGroup) editorBinding.getRoot();
        contentContainer = editorBinding.contentContainer;
        inflater.inflate(layoutResID, contentContainer, true);
        super.setContentView(rootGroup);

        noteNameView = NoteEditorNameBinding.inflate(inflater, null).nameEditor;
        noteNameView.setOnClickListener(this::onNoteNameClick);
        noteNameView.setClickable(false);
        getSupportActionBar().setCustomView(noteNameView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isBottomToolbar()) {
            params.bottomMargin = getActionBarHeight();
        } else {
            params.topMargin = getActionBarHeight();
        }
        contentContainer.setLayoutParams(params);

        editModeFab = editorBinding.fab;
        editModeFab.setImageDrawable(DrawableTinter.getTintedDrawable(this, R.drawable.ic_mode_edit_black_24dp, Color.WHITE));
        editModeFab.hide(false);
        editModeFab.setOnClickListener(this::onEditFabClick);

        bindToolbarViews(editorBinding.includedBinding);
        updateToolIcon(toolController.getCurrentTool());
        updateColorSwatches(colorProvider.getLastColor(toolController.getCurrentTool()));

        // On the first pre-draw the bar height is known, so the bottom bar is moved just
        // off-screen unless it is already shown.
        rootGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                // Start with the bottom bar off-screen
                if (!isBottomSheetShown) {
                    bottomBar.setTranslationY(bottomBar.getHeight());
                }
                return true;
            }
        });

        tutorialController = new TutorialController(this, contentContainer);
    }

    @Override
    public void removeCallback(Cancelable c) {
        keyListeners.remove(c);
    }

    /**
     * Delegates to viewModel.closeDocument. Auto-save, mode changes, onStop, the page-number tap,
     * print and share all call it.
     */
    protected void saveNote() {
        viewModel.closeDocument();
    }

    /**
     * Releases the session and sets isDestroyedByUser, which later suppresses a second close in
     * onDestroy and the media-route wiring in the menu.
     */
    protected void closeNote() {
        viewModel.closeSessionAndRelease();
        isDestroyedByUser = true;
    }

    protected void selectAllStrokes() {
        toolController.selectAll();
    }

    /**
     * Exports with the chosen config in an export dialog with action SHARE; the finished event
     * opens the share chooser.
     */
    protected void shareNote(NoteExporter.Config config) {
        ExportDialogFragment.newInstance(getNoteSession().getToken(), config,
                NoteExportHelper.export(this, config, getNoteSession()),
                ExportFinishedEvent.Action.SHARE)
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Starts an intent chosen elsewhere; a launch failure shows a message and is logged.
     */
    protected void launchExternalIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception ex) {
            showShortToast(R.string.launch_app_error_msg);
            AnalyticsEvents.logException(ex);
        }
    }

    /**
     * Previews the current tool's last color and centers the picker on the given point.
     */
    protected void showColorPickerAt(View view, int x, int y) {
        toolColorPicker.previewColor(colorProvider.getLastColor(toolController.getCurrentTool()));
        toolColorPicker.showAtLocation(view, AbsolutePopupView.PopupDirection.CENTER, x, y, false);
    }

    /**
     * The mode always goes to the view model and the container; further work happens only on a
     * change. EDIT_SELECTION opens the action mode. EDIT_NORMAL closes it, makes the title
     * clickable and shows the toolbar. VIEW_ONLY also saves. Staying in selection refreshes the
     * action bar, and animateContentTop animates only when isStarted is true.
     */
    @Override
    public void setUiMode(UiMode mode) {
        UiMode oldMode = viewModel.getUiMode();
        viewModel.setUiMode(mode);
        contentContainer.setUiMode(mode);

        if (oldMode != mode) {
            switch (mode) {
                case EDIT_SELECTION:
                    showActionMode();
                    break;
                case EDIT_NORMAL:
                    dismissActionMode();
                    noteNameView.setClickable(true);
                    supportInvalidateOptionsMenu();
                    animateContentTop(isStarted());
                    toggleToolbarVisibility(true);
                    break;
                case VIEW_ONLY:
                    noteNameView.setClickable(false);
                    supportInvalidateOptionsMenu();
                    animateContentTop(isStarted());
                    toggleToolbarVisibility(true);
                    saveNote();
                    break;
                default:
                    break;
            }
        } else if (viewModel.isEditingSelection()) {
            invalidateActionMode();
        }
    }

    /**
     * On M and later the superclass starts the mode; earlier releases use contextualActionBar.
     */
    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return super.startSupportActionMode(callback);
        }
        return contextualActionBar.startActionMode(callback);
    }

    /**
     * Opens page settings with the current background config and the layer's right and bottom
     * extents; the result returns under REQUEST_CONFIGURE_EXISTING_PAGE.
     */
    protected void openPageSettings() {
        Page2 page = getDocRequest();
        startActivityForResult(PageSettingsActivity.createIntent(this,
                PageConfigUtils.createPageConfig(page.getBackground()),
                page.getLayer().getBounds().right,
                page.getLayer().getBounds().bottom), REQUEST_CONFIGURE_EXISTING_PAGE);
        AnalyticsEvents.logCategoryEvent("Note Editor", "Show page settings");
    }

    public void onEventMainThread(ShowColorPickerEvent event) {
        showColorPickerAt(event.view, event.x, event.y);
    }

    /**
     * Presentation bridge: a background drawer from the editor's page view is re-posted sticky
     * while this note is presented.
     */
    public void onEvent(BackgroundWithDrawer event) {
        if (isPresentingNote() && event.backgroundView == getEditorController().getPageView().getBackgroundView()) {
            EventBus.getDefault().postSticky(new DrawerRef(event.drawer));
        }
    }

    public void onEventMainThread(ShowPopupEvent event) {
        showProgressDialogAt(event.view, event.x, event.y);
    }

    public void onEventMainThread(RenameNoteEvent event) {
        setHeaderTextPlaceholder(event.name);
    }

    /**
     * The same bridge for the layer view's drawer.
     */
    public void onEvent(LayerWithDrawer event) {
        if (isPresentingNote() && event.layerView == getEditorController().getPageView().getLayerView()) {
            EventBus.getDefault().postSticky(new DrawerWrapper(event.drawer));
        }
    }

    public void onEventMainThread(ExportConfigEvent event) {
        shareNote(event.config);
    }

    /**
     * Share opens the chooser for the exported files; print sends the first file to the print
     * service.
     */
    public void onEventMainThread(ExportFinishedEvent event) {
        switch (event.action) {
            case SHARE:
                showExportDialog(event.files, event.mimeTypes);
                break;
            case PRINT:
                showPrintFile(event.files.get(0));
                break;
            default:
                break;
        }
    }

    /**
     * The same bridge for the tool view's drawer.
     */
    public void onEvent(ToolWithDrawer event) {
        if (isPresentingNote() && event.toolView == getEditorController().getPageView().getToolView()) {
            EventBus.getDefault().postSticky(new DrawerHolder(event.drawer));
        }
    }

    /**
     * Connecting or disconnecting a presentation refreshes the menu.
     */
    public void onEvent(ConnectNoteEvent event) {
        supportInvalidateOptionsMenu();
    }

    /**
     * Starts the chosen import intent; a missing activity or a security error shows a message and
     * is logged.
     */
    public void onEventMainThread(InsertDocIntentChosenEvent event) {
        try {
            startActivityForResult(event.intent, REQUEST_DOC_IMPORT);
        } catch (ActivityNotFoundException | SecurityException ex) {
            showShortToast(R.string.import_doc_error_starting_activity_msg);
            AnalyticsEvents.logException(ex);
        }
    }

    public void onEvent(DisconnectNoteEvent event) {
        supportInvalidateOptionsMenu();
    }

    /**
     * Page deletions and clears arrive from the page actions dialog and go to the view model.
     */
    public void onEvent(DeletePageEvent event) {
        viewModel.deletePages(event.pageIndex);
    }

    public void onEvent(ClearPageEvent event) {
        viewModel.clearPage(event.pageIndex);
    }

    public void onEventMainThread(ShareIntentSelectedEvent event) {
        launchExternalIntent(event.intent);
    }

    /**
     * A new page defaults to the current page's config, or to a default config when the current
     * page has a PDF background. The user adjusts it in InsertPageConfigActivity.
     */
    public void onEvent(InsertPageEvent event) {
        Background background = getDocRequest().getBackground();
        PageConfig defaultConfig = background instanceof PdfBackground
                ? PageConfigUtils.getDefaultPageConfig()
                : PageConfigUtils.createPageConfig(background);
        startActivityForResult(InsertPageConfigActivity.createIntent(this, event.pageIndex,
                defaultConfig), REQUEST_CONFIGURE_INSERTED_PAGE);
    }

    public void onEventMainThread(ImportImageEvent event) {
        launchIntentEvent(event);
    }

    public void onEventMainThread(TextUpdateEvent event) {
        updateTextItem(event.text);
    }

    /**
     * A committed item is appended to the current layer and selected; a null item means nothing
     * was committed, and the selection is cleared.
     */
    public void onEventMainThread(TextCommitEvent event) {
        if (event.item != null) {
            getDocRequest().getLayer().queueAppendItem(event.item);
            toolController.selectStrokes(event.item);
        } else {
            toolController.deselectAll();
        }
    }

    /**
     * PDF import requires the pdf_import purchase. When no activity handles the content request,
     * the manual options fragment is shown; without the purchase the purchase screen opens.
     */
    public void onEvent(InsertPdfEvent event) {
        if (AbstractApp.getPurchaseLibrary().isPurchased("pdf_import")) {
            try {
                startActivityForResult(AppUtils.createGetContentIntent(
                        getString(R.string.insert_doc_intent_chooser_title),
                        this, "application/pdf"), REQUEST_DOC_IMPORT);
            } catch (Exception ex) {
                AnalyticsEvents.logException(ex);
                // No activity handled the request, show options manually
                InsertDocFragment.newInstance()
                        .show(getSupportFragmentManager(), InsertDocFragment.class.getName());
            }
        } else {
            AnalyticsEvents.logEventParam("Show purchase PDF Import dialog", "method", "insert pdf");
            startActivity(PremiumItemInfoDialogActivity.createIntent(this, "pdf_import"));
        }
    }

    /**
     * Text editors opening or closing change the edit-text item's state, so the action bar is
     * refreshed.
     */
    public void onEventMainThread(TextEditorAddedEvent event) {
        invalidateActionMode();
    }

    public void onEventMainThread(TextEditorRemovedEvent event) {
        invalidateActionMode();
    }

    public void onEventMainThread(UiModeChangeEvent event) {
        setUiMode(event.mode);
    }

    /**
     * Shows the popup 1.5 bar heights down (84 px for a 56 px bar) when it is hidden and show is
     * true; any other case schedules a dismiss. On show, the label is updated and the hide timer
     * restarts, even if the popup was already showing.
     */
    public void onEventMainThread(ZoomPopupEvent event) {
        if (!contentPopup.isShowing() && event.show) {
            contentPopup.showAtLocation(rootGroup, AbsolutePopupView.PopupDirection.DOWN_FADE,
                    rootGroup.getWidth() / 2, (int) (getActionBarHeight() * 1.5), true);
        } else {
            contentPopup.scheduleDismiss();
        }

        if (event.show) {
            contentPopup.showZoomLabel(event.fitMode, event.zoom);
            contentPopup.restartHideTimer();
        }
    }

    /**
     * The duplicate is inserted right after the source page.
     */
    public void onEvent(DuplicatePageEvent event) {
        viewModel.duplicatePage(event.pageIndex, event.pageIndex + 1);
    }

    /**
     * Opens a prepared PDF request as a page at the given index.
     */
    public void onEvent(InsertPageEvent2 event) {
        viewModel.openPdfPage(event.pageIndex, event.request);
    }

    public void onEventMainThread(UiTapEvent event) {
        toggleFullscreen();
    }

    /**
     * History or data changes refresh the undo and redo states.
     */
    public void onEventMainThread(HistoryChangedEvent event) {
        updateUndoRedoState();
    }

    public void onEventMainThread(DataChangedEvent event) {
        updateUndoRedoState();
    }

    /**
     * A tool change updates the tool icons and shows that tool's last color.
     */
    public void onEventMainThread(ToolChangedEvent event) {
        updateToolIcon(event.tool);
        updateColorSwatches(colorProvider.getLastColor(event.tool));
    }

    /**
     * Only one snackbar at a time. The tool's ordinal selects its name string, and unlisted
     * ordinals show a question mark. The action opens the tool_pack purchase screen.
     */
    public void onEventMainThread(ToolDisabledEvent event) {
        if (toolDisabledSnackbar != null && toolDisabledSnackbar.isShownOrQueued()) {
            return;
        }
        int toolOrdinal = event.tool.ordinal();
        String toolName;
        switch (toolOrdinal) {
            case 1:
                toolName = getString(R.string.tool_highlighter);
                break;
            case 8:
                toolName = getString(R.string.tool_true_eraser);
                break;
            case 9:
                toolName = getString(R.string.tool_line);
                break;
            case 10:
                toolName = getString(R.string.tool_rectangle);
                break;
            case 11:
                toolName = getString(R.string.tool_ellipse);
                break;
            case 12:
                toolName = getString(R.string.tool_text);
                break;
            default:
                toolName = "?";
                break;
        }
        toolDisabledSnackbar = Snackbar.make(contentContainer,
                getString(R.string.premium_tool_disabled_msg, toolName), Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_btn))
                .setAction(R.string.btn_buy, this::showBuyToolPackDialog);
        toolDisabledSnackbar.show();
    }

    /**
     * Shown at most once at a time; its action opens the dialog that offers to turn active pen on.
     */
    public void onEventMainThread(ResetEvent event) {
        if (infoSnackbar != null && infoSnackbar.isShownOrQueued()) {
            return;
        }
        infoSnackbar = Snackbar.make(
                contentContainer, R.string.active_pen_disabled_msg, Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_btn))
                .setAction(R.string.btn_more_info, this::showActivePenSnackbarDialog);
        infoSnackbar.show();
        AnalyticsEvents.logEventParam("Note Editor", "Enable active pen snackbar shown", "");
    }

    /**
     * Shown at most once at a time; its action opens the dialog that offers single-finger input.
     */
    public void onEventMainThread(ToolSwitchEvent event) {
        if (activePenSnackbar != null && activePenSnackbar.isShownOrQueued()) {
            return;
        }
        activePenSnackbar = Snackbar.make(
                contentContainer, getString(R.string.active_pen_enabled_msg,
                        AppUtils.getActivePenShortName(this)), Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_btn))
                .setAction(R.string.btn_more_info, this::onStrokeWidthClick);
        activePenSnackbar.show();
        AnalyticsEvents.logEventParam("Note Editor", "Single finger touch snackbar shown", "");
    }

    /**
     * Shown for 5000 ms each time the event arrives; its action opens the password-PDF FAQ.
     */
    public void onEventMainThread(NoteHasPasswordEvent event) {
        Snackbar.make(contentContainer, R.string.msg_insert_pw_pdf_into_non_pw_note, 5000)
                .setAction(R.string.btn_more_info, this::openPasswordPdfFaq)
                .show();
        AnalyticsEvents.logEventParam("Note Editor", "Note now has password msg", "show");
    }

    /**
     * Static entry points through which the import callbacks hand results back to the activity
     * they hold.
     */
    public static void onImageImportResult(NoteEditorActivity2 activity,
            boolean newPage, Uri uri, ImageManager.ImageResult result) {
        activity.handleImageResult(newPage, uri, result);
    }

    public static void onDocumentImportResult(NoteEditorActivity2 activity,
            Uri uri, DocumentManager.DocImportResult result) {
        activity.handleDocImportResult(uri, result);
    }

    /**
     * The controller of the page being displayed. It supplies centering, zoom, scrolling and the
     * page view compared against by the presentation bridge.
     */
    protected abstract PageController getEditorController();

    /**
     * Selecting a route starts the service unless it is a presentation route, since forceCast is
     * false.
     */
    private class MediaRouteCallback extends MediaRouter.Callback {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            startPresentationService(false);
        }
    }

    // Hides the toolbar after a delay while in view-only mode
    private class UiHideTimer implements Runnable {
        /**
         * scheduled prevents double posting. scheduleDim arms only in view-only mode and posts
         * this runnable to run after 3500 ms.
         */
        private boolean scheduled = false;

        public void scheduleDim() {
            if (!scheduled && viewModel.isViewOnly()) {
                AbstractApp.postDelayed(this, 3500L);
                scheduled = true;
            }
        }

        public void restartDim() {
            cancelDim();
            scheduleDim();
        }

        public void cancelDim() {
            if (scheduled) {
                AbstractApp.removeCallbacks(this);
                scheduled = false;
            }
        }

        /**
         * When the timer fires, the toolbar hides in view-only mode and is shown otherwise.
         */
        @Override
        public void run() {
            scheduled = false;
            toggleToolbarVisibility(!viewModel.isViewOnly());
        }
    }

    /**
     * Output of parseHtml: the stacked items, their union bounds, and whether text was dropped for
     * lack of the tool pack.
     */
    static class PasteResult {
        BaseItem[] items;
        RectF bounds;
        boolean textWithoutPremium = false;
    }
}
