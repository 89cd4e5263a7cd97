/*
 * Maps an Android layout resource id and an inflated root view to a newly built binding object for
 * that layout. A static table turns each of 60 known layout resource ids into a dense internal
 * number from 1 to 60. getDataBinder sends numbers 1 to 50 to internalGetViewDataBinding0 and 51
 * to 60 to internalGetViewDataBinding1. Each of those switches compares the root view's tag with
 * the expected tag string for its layout, picks a binding class for each resource folder variant,
 * and throws if the tag does not match. Unknown layout ids yield null, and collectDependencies
 * returns one further mapper from the data binding library's base adapters package.
 */
package com.aldabex.take.notes;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.ActionBarBinding;
import app.databinding.ActionBarBindingImpl;
import app.databinding.ActionButtonBinding;
import app.databinding.ActionButtonsBinding;
import app.databinding.AboutVersionBinding;
import app.databinding.ActionDialogBinding;
import app.databinding.ActivitySubscriptionBinding;
import app.databinding.CameraImagesBinding;
import app.databinding.BackgroundPickerBindingImpl;
import app.databinding.BackgroundPickerCategoryBindingImpl;
import app.databinding.BannerSquidPremiumWelcomeImplBinding;
import app.databinding.ChevronIconBinding;
import app.databinding.ChromebookPromoBindingImpl;
import app.databinding.ColorPickerGridBinding;
import app.databinding.ColorPickerBinding;
import app.databinding.ColorPickerBinding2;
import app.databinding.ColorPickerBinding3;
import app.databinding.ColorPickerBinding5;
import app.databinding.ColorPickerBinding7;
import app.databinding.ColorPickerBindingImpl;
import app.databinding.ColorPickerBindingImpl2;
import app.databinding.PopupColorPickerBindingImpl;
import app.databinding.ColorSwatchBinding;
import app.databinding.ContextualToolbarBindingImpl;
import app.databinding.DeleteNotebookDialogBinding2;
import app.databinding.DialogTextInputBinding;
import app.databinding.ThumbnailItemBinding;
import app.databinding.ExportMultipleDialogBinding2;
import app.databinding.ExportOptionsBinding;
import app.databinding.LandingPageBindingImpl;
import app.databinding.NoteEditorBinding;
import app.databinding.NoteEditorNameBindingImpl;
import app.databinding.NoteSummaryAltBinding;
import app.databinding.NoteSummaryBinding;
import app.databinding.PageConfigBindingAltImpl;
import app.databinding.PageConfigBindingImpl;
import app.databinding.PageConfigDialogBinding;
import app.databinding.PageGridBindingImpl;
import app.databinding.PageGridItemBindingImpl;
import app.databinding.PageNumberBinding;
import app.databinding.PagePreviewBinding;
import app.databinding.PagerBindingImpl;
import app.databinding.PageViewBindingImpl;
import app.databinding.PageViewImplBinding;
import app.databinding.PaperBannerBinding;
import app.databinding.PasswordDialogBinding2;
import app.databinding.PremiumBinding;
import app.databinding.PremiumItemBindingImpl;
import app.databinding.PrevPageButtonBindingImpl;
import app.databinding.ShadowButtonBinding;
import app.databinding.SquidPremiumInfoBindingImpl;
import app.databinding.SquidPremiumInfoDialogBindingImpl;
import app.databinding.StatusItemBinding;
import app.databinding.SubscriptionPagerBindingAltImpl;
import app.databinding.SubscriptionPagerBindingImpl;
import app.databinding.SwitchableButtonPanelBinding;
import app.databinding.TabsLayoutBinding;
import app.databinding.TitleBindingImpl;
import app.databinding.ToggleRowBinding;
import app.databinding.ToolPickerBinding;
import app.databinding.ToolbarTabsLayoutBinding;
import app.databinding.TwoTextBinding;
import app.databinding.TutorialBinding;
import app.databinding.ZoomPopupBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance fields; the only shared state is the static lookup table, which is filled once
 * and afterwards only read, so every call depends only on its arguments.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers start at 1 because SparseIntArray.get returns 0 for a key it does not hold,
   * so 0 stays free to mean "not one of these layouts"; the numbers follow the alphabetical order
   * of the layout names up to 60.
   */
  private static final int LAYOUT_ACTIONBARBOTTOM = 1;

  private static final int LAYOUT_ACTIONBTNNEXTPAGE = 2;

  private static final int LAYOUT_ACTIONBTNPAGENUM = 3;

  private static final int LAYOUT_ACTIONBTNPREVPAGE = 4;

  private static final int LAYOUT_ACTIONBUTTONCOLORPICKERPOPUP = 5;

  private static final int LAYOUT_ACTIONBUTTONTOOLPICKERPOPUP = 6;

  private static final int LAYOUT_ACTIVITYBACKGROUNDPICKER = 7;

  private static final int LAYOUT_ACTIVITYBUYPREMIUMITEM = 8;

  private static final int LAYOUT_ACTIVITYPAGECONFIG = 9;

  private static final int LAYOUT_ACTIVITYSQUIDPREMIUMINFODIALOG = 10;

  private static final int LAYOUT_ACTIVITYSUBSCRIPTION = 11;

  private static final int LAYOUT_ACTIVITYSUBSCRIPTIONMANAGE = 12;

  private static final int LAYOUT_ACTIVITYSUBSCRIPTIONSUBSCRIBE = 13;

  private static final int LAYOUT_BACKTOSCHOOLSALEBANNERGRIDITEM = 14;

  private static final int LAYOUT_BACKGROUNDPICKER = 15;

  private static final int LAYOUT_BACKGROUNDPICKERCATEGORY = 16;

  private static final int LAYOUT_BACKGROUNDPICKERCATEGORYTITLE = 17;

  private static final int LAYOUT_BACKGROUNDPICKERITEM = 18;

  private static final int LAYOUT_BANNERGRIDITEMSQUIDPREMIUMWELCOME = 19;

  private static final int LAYOUT_CHROMEBOOKPROMOBANNERGRIDITEM = 20;

  /**
   * One internal number can cover several folder variants of the same layout; here the tag
   * separates the default folder from the layout-h600dp folder, and each gets a different binding
   * class.
   */
  private static final int LAYOUT_COLORPICKERADVANCED = 21;

  private static final int LAYOUT_COLORPICKERADVANCEDCONFIG = 22;

  private static final int LAYOUT_COLORPICKERSTANDARD = 23;

  private static final int LAYOUT_COLORSCOMMON6X1 = 24;

  private static final int LAYOUT_COLORSRECENT6X2 = 25;

  private static final int LAYOUT_COLORSSTANDARD6X3 = 26;

  private static final int LAYOUT_COLORSSTANDARDSLIDER = 27;

  private static final int LAYOUT_DIALOGABOUT = 28;

  private static final int LAYOUT_DIALOGADDIMAGE = 29;

  private static final int LAYOUT_DIALOGDELETENOTEBOOKCONFIRMATION = 30;

  private static final int LAYOUT_DIALOGEDITTEXT = 31;

  private static final int LAYOUT_DIALOGEXPORTCONFIG = 32;

  private static final int LAYOUT_DIALOGEXPORTMULTIPLE = 33;

  private static final int LAYOUT_DIALOGPASSWORD = 34;

  private static final int LAYOUT_DIALOGPREMIUMITEM = 35;

  private static final int LAYOUT_DRAWERMAINHEADER = 36;

  private static final int LAYOUT_EXPORTDETAILSLISTITEM = 37;

  private static final int LAYOUT_FRAGMENTACTIONBARCONTENT = 38;

  private static final int LAYOUT_FRAGMENTPAGEVIEW = 39;

  private static final int LAYOUT_FRAGMENTSQUIDPREMIUMINFO = 40;

  private static final int LAYOUT_LANDINGPAGE = 41;

  private static final int LAYOUT_NOTEEDITORBOTTOMACTIONBAR = 42;

  private static final int LAYOUT_NOTEEDITORNAME = 43;

  private static final int LAYOUT_NOTEEDITORVIEW = 44;

  /**
   * This layout has a default and a landscape variant, told apart by tag in
   * internalGetViewDataBinding0.
   */
  private static final int LAYOUT_PAGECONFIGCONTENT = 45;

  private static final int LAYOUT_PAGECONFIGCONTENTOUTSIDEPAGEWARNING = 46;

  private static final int LAYOUT_PAGECONFIGLIST = 47;

  private static final int LAYOUT_PAGECONFIGLISTSIMPLEITEM = 48;

  private static final int LAYOUT_PAGECONFIGPREVIEW = 49;

  /**
   * 50 is the last number handled by internalGetViewDataBinding0, since (50 - 1) / 50 = 0.
   */
  private static final int LAYOUT_PAGEGRID = 50;

  /**
   * 51 is the first number routed to internalGetViewDataBinding1, since (51 - 1) / 50 = 1.
   */
  private static final int LAYOUT_PAGEGRIDITEM = 51;

  private static final int LAYOUT_PAGEVIEW = 52;

  private static final int LAYOUT_PAPERBANNERGRIDITEM = 53;

  private static final int LAYOUT_POPUPCOLORPICKER = 54;

  /**
   * Default and landscape variants of this layout build different binding classes, chosen by tag
   * in internalGetViewDataBinding1.
   */
  private static final int LAYOUT_PREMIUMITEMINFO = 55;

  /**
   * This layout also has a landscape variant; both tags are resolved in
   * internalGetViewDataBinding1.
   */
  private static final int LAYOUT_SUBSCRIPTIONPAGERVIEW = 56;

  private static final int LAYOUT_TOOLBARWITHSHADOW = 57;

  private static final int LAYOUT_TOOLBARWITHTABS = 58;

  private static final int LAYOUT_WELCOMEBANNERGRIDITEM = 59;

  /**
   * 60 is the highest number and matches the initial capacity of the table below. A new layout
   * needs a constant here, a put in the static block, and a case in the block method its number
   * falls into.
   */
  private static final int LAYOUT_ZOOMPOPUP = 60;

  /**
   * Keyed by R.layout resource id and valued by the constants above. The 60 is only an initial
   * capacity. SparseIntArray keeps its keys sorted and finds them by binary search.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(60);

  static {
    // Runs once when the class is initialised, so the table is complete before any getDataBinder
    // call reads it; each of the 60 constants is registered exactly once.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_bar_bottom, LAYOUT_ACTIONBARBOTTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_btn_next_page, LAYOUT_ACTIONBTNNEXTPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_btn_page_num, LAYOUT_ACTIONBTNPAGENUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_btn_prev_page, LAYOUT_ACTIONBTNPREVPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_button_color_picker_popup, LAYOUT_ACTIONBUTTONCOLORPICKERPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_button_tool_picker_popup, LAYOUT_ACTIONBUTTONTOOLPICKERPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_background_picker, LAYOUT_ACTIVITYBACKGROUNDPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_buy_premium_item, LAYOUT_ACTIVITYBUYPREMIUMITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_page_config, LAYOUT_ACTIVITYPAGECONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_squid_premium_info_dialog, LAYOUT_ACTIVITYSQUIDPREMIUMINFODIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_subscription, LAYOUT_ACTIVITYSUBSCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_subscription_manage, LAYOUT_ACTIVITYSUBSCRIPTIONMANAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_subscription_subscribe, LAYOUT_ACTIVITYSUBSCRIPTIONSUBSCRIBE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.back_to_school_sale_banner_grid_item, LAYOUT_BACKTOSCHOOLSALEBANNERGRIDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.background_picker, LAYOUT_BACKGROUNDPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.background_picker_category, LAYOUT_BACKGROUNDPICKERCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.background_picker_category_title, LAYOUT_BACKGROUNDPICKERCATEGORYTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.background_picker_item, LAYOUT_BACKGROUNDPICKERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.banner_grid_item_squid_premium_welcome, LAYOUT_BANNERGRIDITEMSQUIDPREMIUMWELCOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chromebook_promo_banner_grid_item, LAYOUT_CHROMEBOOKPROMOBANNERGRIDITEM);
    // Only one resource id is registered for the two folder variants of this layout, because the
    // variants share one R.layout id and are separated later by the view tag.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.color_picker_advanced, LAYOUT_COLORPICKERADVANCED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.color_picker_advanced_config, LAYOUT_COLORPICKERADVANCEDCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.color_picker_standard, LAYOUT_COLORPICKERSTANDARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.colors_common_6x1, LAYOUT_COLORSCOMMON6X1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.colors_recent_6x2, LAYOUT_COLORSRECENT6X2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.colors_standard_6x3, LAYOUT_COLORSSTANDARD6X3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.colors_standard_slider, LAYOUT_COLORSSTANDARDSLIDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_about, LAYOUT_DIALOGABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_add_image, LAYOUT_DIALOGADDIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_delete_notebook_confirmation, LAYOUT_DIALOGDELETENOTEBOOKCONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_edit_text, LAYOUT_DIALOGEDITTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_export_config, LAYOUT_DIALOGEXPORTCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_export_multiple, LAYOUT_DIALOGEXPORTMULTIPLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_password, LAYOUT_DIALOGPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_premium_item, LAYOUT_DIALOGPREMIUMITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.drawer_main_header, LAYOUT_DRAWERMAINHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.export_details_list_item, LAYOUT_EXPORTDETAILSLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_action_bar_content, LAYOUT_FRAGMENTACTIONBARCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_page_view, LAYOUT_FRAGMENTPAGEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_squid_premium_info, LAYOUT_FRAGMENTSQUIDPREMIUMINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.landing_page, LAYOUT_LANDINGPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.note_editor_bottom_action_bar, LAYOUT_NOTEEDITORBOTTOMACTIONBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.note_editor_name, LAYOUT_NOTEEDITORNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.note_editor_view, LAYOUT_NOTEEDITORVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_config_content, LAYOUT_PAGECONFIGCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_config_content_outside_page_warning, LAYOUT_PAGECONFIGCONTENTOUTSIDEPAGEWARNING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_config_list, LAYOUT_PAGECONFIGLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_config_list_simple_item, LAYOUT_PAGECONFIGLISTSIMPLEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_config_preview, LAYOUT_PAGECONFIGPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_grid, LAYOUT_PAGEGRID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_grid_item, LAYOUT_PAGEGRIDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_view, LAYOUT_PAGEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.paper_banner_grid_item, LAYOUT_PAPERBANNERGRIDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_color_picker, LAYOUT_POPUPCOLORPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.premium_item_info, LAYOUT_PREMIUMITEMINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subscription_pager_view, LAYOUT_SUBSCRIPTIONPAGERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar_with_shadow, LAYOUT_TOOLBARWITHSHADOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar_with_tabs, LAYOUT_TOOLBARWITHTABS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.welcome_banner_grid_item, LAYOUT_WELCOMEBANNERGRIDITEM);
    // Last entry. A layout left out of this block is never resolved: getDataBinder returns null
    // for it instead of a binding.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.zoom_popup, LAYOUT_ZOOMPOPUP);
  }

  /**
   * Resolves the binding in two steps: a table lookup gives the internal number, then a block
   * method checks the tag and constructs the binding. Returns null for a layout id not in the
   * table. Throws when the layout is known but the view has no tag or the wrong tag, so an unknown
   * layout can be told apart from a failed bind.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For any id that was never put into the table, SparseIntArray.get returns 0, which skips the
    // whole block below.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id has been recognised, so views of unknown layouts are
      // never inspected and may carry no tag.
      final Object tag = view.getTag();
      // Without a tag no variant can be chosen. This fails with an exception rather than returning
      // null, which would look the same as an unknown layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Layouts are handled in blocks of 50 per lookup method.
      switch((localizedLayoutId - 1) / 50) {
        // Worked example: internal number 44 gives (44 - 1) / 50 = 0, and number 60 gives 59 / 50
        // = 1. Because the numbers stop at 60, the quotient is only ever 0 or 1, so no other case
        // is needed.
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached only for unknown layout ids. For every number in its range, each block method either
    // returns a binding or throws.
    return null;
  }

  /**
   * Variant for a layout whose root is several views. For known layouts it checks the first view's
   * tag, but every path that does not throw returns null, so none of the 60 registered layouts
   * gets a binding here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null and empty arrays return before the lookup, which keeps views[0] below within bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same table lookup as the single-view method; 0 again means an unknown layout.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other views in the array are not examined.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Known layouts whose tag check passed end here as well as unknown ones.
    return null;
  }

  /**
   * Names further mappers to be used alongside this one; here there is exactly one, from the data
   * binding library's base adapters package.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new list and a new mapper instance are created on each call.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Handles internal numbers 1 to 50. Each case compares the tag with the fixed string for its
   * layout: folder name, slash, layout name, then _0. A match constructs the binding for that
   * layout. Any other tag, including a tag object that is not a String, throws
   * IllegalArgumentException naming the layout and the tag received.
   */
  private ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component, View view,
      int localizedLayoutId, Object tag) {
    // A number outside 1 to 50 matches no case and falls through to the null return at the end.
    switch(localizedLayoutId) {
      case  LAYOUT_ACTIONBARBOTTOM: {
        // The literal is the receiver of equals, so a tag of another type just fails to match and
        // reaches the exception below rather than a ClassCastException.
        if("layout/action_bar_bottom_0".equals(tag)) {
          return new ActionBarBindingImpl(component, view);
        }
        // The message includes the received tag, so it can be compared directly with the expected
        // string above.
        throw new IllegalArgumentException("The tag for action_bar_bottom is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIONBTNNEXTPAGE: {
        if("layout/action_btn_next_page_0".equals(tag)) {
          // The binding class for each layout is fixed here, and its name need not resemble the
          // layout name, as this button layout building ChevronIconBinding shows.
          return new ChevronIconBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for action_btn_next_page is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIONBTNPAGENUM: {
        if("layout/action_btn_page_num_0".equals(tag)) {
          return new PageNumberBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for action_btn_page_num is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIONBTNPREVPAGE: {
        if("layout/action_btn_prev_page_0".equals(tag)) {
          return new PrevPageButtonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for action_btn_prev_page is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIONBUTTONCOLORPICKERPOPUP: {
        if("layout/action_button_color_picker_popup_0".equals(tag)) {
          return new ColorSwatchBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for action_button_color_picker_popup is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIONBUTTONTOOLPICKERPOPUP: {
        if("layout/action_button_tool_picker_popup_0".equals(tag)) {
          return new ToolPickerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for action_button_tool_picker_popup is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYBACKGROUNDPICKER: {
        if("layout/activity_background_picker_0".equals(tag)) {
          return new BackgroundPickerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_background_picker is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYBUYPREMIUMITEM: {
        if("layout/activity_buy_premium_item_0".equals(tag)) {
          return new PremiumBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_buy_premium_item is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYPAGECONFIG: {
        if("layout/activity_page_config_0".equals(tag)) {
          return new ToolbarTabsLayoutBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_page_config is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSQUIDPREMIUMINFODIALOG: {
        if("layout/activity_squid_premium_info_dialog_0".equals(tag)) {
          return new SquidPremiumInfoDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_squid_premium_info_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSUBSCRIPTION: {
        if("layout/activity_subscription_0".equals(tag)) {
          return new ActivitySubscriptionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_subscription is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSUBSCRIPTIONMANAGE: {
        if("layout/activity_subscription_manage_0".equals(tag)) {
          return new SwitchableButtonPanelBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_subscription_manage is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSUBSCRIPTIONSUBSCRIBE: {
        if("layout/activity_subscription_subscribe_0".equals(tag)) {
          return new ActionDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_subscription_subscribe is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKTOSCHOOLSALEBANNERGRIDITEM: {
        if("layout/back_to_school_sale_banner_grid_item_0".equals(tag)) {
          return new ShadowButtonBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for back_to_school_sale_banner_grid_item is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKGROUNDPICKER: {
        if("layout/background_picker_0".equals(tag)) {
          return new PagerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for background_picker is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKGROUNDPICKERCATEGORY: {
        if("layout/background_picker_category_0".equals(tag)) {
          return new BackgroundPickerCategoryBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for background_picker_category is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKGROUNDPICKERCATEGORYTITLE: {
        if("layout/background_picker_category_title_0".equals(tag)) {
          return new TitleBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for background_picker_category_title is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKGROUNDPICKERITEM: {
        if("layout/background_picker_item_0".equals(tag)) {
          return new ActionButtonBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for background_picker_item is invalid. Received: " + tag);
      }
      case  LAYOUT_BANNERGRIDITEMSQUIDPREMIUMWELCOME: {
        if("layout/banner_grid_item_squid_premium_welcome_0".equals(tag)) {
          return new BannerSquidPremiumWelcomeImplBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for banner_grid_item_squid_premium_welcome is invalid. Received: " + tag);
      }
      case  LAYOUT_CHROMEBOOKPROMOBANNERGRIDITEM: {
        if("layout/chromebook_promo_banner_grid_item_0".equals(tag)) {
          return new ChromebookPromoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for chromebook_promo_banner_grid_item is invalid. Received: " + tag);
      }
      case  LAYOUT_COLORPICKERADVANCED: {
        // The default-folder tag builds ColorPickerBinding3, and the layout-h600dp tag below
        // builds ColorPickerBinding2. The concrete type returned therefore depends on which
        // resource variant was inflated.
        if("layout/color_picker_advanced_0".equals(tag)) {
          return new ColorPickerBinding3(component, view);
        }
        // Tags are compared by exact equality, so each tag can satisfy at most one of these checks
        // and their order has no effect.
        if("layout-h600dp/color_picker_advanced_0".equals(tag)) {
          return new ColorPickerBinding2(component, view);
        }
        // A tag from a folder not listed above, such as layout-land/color_picker_advanced_0, ends
        // in this exception.
        throw new IllegalArgumentException("The tag for color_picker_advanced is invalid. Received: " + tag);
      }
      case  LAYOUT_COLORPICKERADVANCEDCONFIG: {
        if("layout/color_picker_advanced_config_0".equals(tag)) {
          return new ColorPickerBindingImpl2(component, view);
        }
        throw new IllegalArgumentException("The tag for color_picker_advanced_config is invalid. Received: " + tag);
      }
      case  LAYOUT_COLORPICKERSTANDARD: {
        if("layout/color_picker_standard_0".equals(tag)) {
          return new ColorPickerBinding5(component, view);
        }
        throw new IllegalArgumentException("The tag for color_picker_standard is invalid. Received: " + tag);
      }
      case  LAYOUT_COLORSCOMMON6X1: {
        if("layout/colors_common_6x1_0".equals(tag)) {
          return new ColorPickerGridBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for colors_common_6x1 is invalid. Received: " + tag);
      }
      case  LAYOUT_COLORSRECENT6X2: {
        if("layout/colors_recent_6x2_0".equals(tag)) {
          return new ColorPickerBinding7(component, view);
        }
        throw new IllegalArgumentException("The tag for colors_recent_6x2 is invalid. Received: " + tag);
      }
      case  LAYOUT_COLORSSTANDARD6X3: {
        if("layout/colors_standard_6x3_0".equals(tag)) {
          return new ColorPickerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for colors_standard_6x3 is invalid. Received: " + tag);
      }
      case  LAYOUT_COLORSSTANDARDSLIDER: {
        if("layout/colors_standard_slider_0".equals(tag)) {
          return new ColorPickerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for colors_standard_slider is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGABOUT: {
        if("layout/dialog_about_0".equals(tag)) {
          return new AboutVersionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_about is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGADDIMAGE: {
        if("layout/dialog_add_image_0".equals(tag)) {
          return new CameraImagesBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_add_image is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGDELETENOTEBOOKCONFIRMATION: {
        if("layout/dialog_delete_notebook_confirmation_0".equals(tag)) {
          return new DeleteNotebookDialogBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_delete_notebook_confirmation is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGEDITTEXT: {
        if("layout/dialog_edit_text_0".equals(tag)) {
          return new DialogTextInputBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_edit_text is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGEXPORTCONFIG: {
        if("layout/dialog_export_config_0".equals(tag)) {
          return new ExportOptionsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_export_config is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGEXPORTMULTIPLE: {
        if("layout/dialog_export_multiple_0".equals(tag)) {
          return new ExportMultipleDialogBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_export_multiple is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGPASSWORD: {
        if("layout/dialog_password_0".equals(tag)) {
          return new PasswordDialogBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_password is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGPREMIUMITEM: {
        if("layout/dialog_premium_item_0".equals(tag)) {
          return new PremiumItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_premium_item is invalid. Received: " + tag);
      }
      case  LAYOUT_DRAWERMAINHEADER: {
        if("layout/drawer_main_header_0".equals(tag)) {
          return new ThumbnailItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for drawer_main_header is invalid. Received: " + tag);
      }
      case  LAYOUT_EXPORTDETAILSLISTITEM: {
        if("layout/export_details_list_item_0".equals(tag)) {
          return new StatusItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for export_details_list_item is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTACTIONBARCONTENT: {
        if("layout/fragment_action_bar_content_0".equals(tag)) {
          return new ActionBarBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_action_bar_content is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPAGEVIEW: {
        if("layout/fragment_page_view_0".equals(tag)) {
          return new PageViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_page_view is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSQUIDPREMIUMINFO: {
        if("layout/fragment_squid_premium_info_0".equals(tag)) {
          return new SquidPremiumInfoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_squid_premium_info is invalid. Received: " + tag);
      }
      case  LAYOUT_LANDINGPAGE: {
        if("layout/landing_page_0".equals(tag)) {
          return new LandingPageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for landing_page is invalid. Received: " + tag);
      }
      case  LAYOUT_NOTEEDITORBOTTOMACTIONBAR: {
        if("layout/note_editor_bottom_action_bar_0".equals(tag)) {
          return new ActionButtonsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for note_editor_bottom_action_bar is invalid. Received: " + tag);
      }
      case  LAYOUT_NOTEEDITORNAME: {
        if("layout/note_editor_name_0".equals(tag)) {
          return new NoteEditorNameBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for note_editor_name is invalid. Received: " + tag);
      }
      case  LAYOUT_NOTEEDITORVIEW: {
        if("layout/note_editor_view_0".equals(tag)) {
          return new NoteEditorBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for note_editor_view is invalid. Received: " + tag);
      }
      case  LAYOUT_PAGECONFIGCONTENT: {
        // The landscape tag builds PageConfigBindingImpl and the default tag builds
        // PageConfigBindingAltImpl, so the class returned for this layout depends on the folder
        // the view was inflated from.
        if("layout-land/page_config_content_0".equals(tag)) {
          return new PageConfigBindingImpl(component, view);
        }
        if("layout/page_config_content_0".equals(tag)) {
          return new PageConfigBindingAltImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for page_config_content is invalid. Received: " + tag);
      }
      case  LAYOUT_PAGECONFIGCONTENTOUTSIDEPAGEWARNING: {
        if("layout/page_config_content_outside_page_warning_0".equals(tag)) {
          return new ToggleRowBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for page_config_content_outside_page_warning is invalid. Received: " + tag);
      }
      case  LAYOUT_PAGECONFIGLIST: {
        if("layout/page_config_list_0".equals(tag)) {
          return new PageConfigDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for page_config_list is invalid. Received: " + tag);
      }
      case  LAYOUT_PAGECONFIGLISTSIMPLEITEM: {
        if("layout/page_config_list_simple_item_0".equals(tag)) {
          return new TwoTextBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for page_config_list_simple_item is invalid. Received: " + tag);
      }
      case  LAYOUT_PAGECONFIGPREVIEW: {
        if("layout/page_config_preview_0".equals(tag)) {
          return new PagePreviewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for page_config_preview is invalid. Received: " + tag);
      }
      // 50 is the last case in this block; numbers from 51 up are sent to
      // internalGetViewDataBinding1 instead.
      case  LAYOUT_PAGEGRID: {
        if("layout/page_grid_0".equals(tag)) {
          return new PageGridBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for page_grid is invalid. Received: " + tag);
      }
    }
    // Not reached from getDataBinder, which passes only the numbers 1 to 50 here, and each of
    // those has a case that returns or throws.
    return null;
  }

  /**
   * Handles internal numbers 51 to 60, with the same exact tag comparison and exception rule as
   * the first block.
   */
  private ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view,
      int localizedLayoutId, Object tag) {
    // getDataBinder passes only 51 to 60 here; any other number would fall through to the null
    // return.
    switch(localizedLayoutId) {
      // page_grid_item is number 51: (51 - 1) / 50 = 1, so it is the first case here rather than
      // the last in the first block.
      case  LAYOUT_PAGEGRIDITEM: {
        if("layout/page_grid_item_0".equals(tag)) {
          return new PageGridItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for page_grid_item is invalid. Received: " + tag);
      }
      case  LAYOUT_PAGEVIEW: {
        if("layout/page_view_0".equals(tag)) {
          return new PageViewImplBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for page_view is invalid. Received: " + tag);
      }
      case  LAYOUT_PAPERBANNERGRIDITEM: {
        if("layout/paper_banner_grid_item_0".equals(tag)) {
          return new PaperBannerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for paper_banner_grid_item is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPCOLORPICKER: {
        if("layout/popup_color_picker_0".equals(tag)) {
          return new PopupColorPickerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for popup_color_picker is invalid. Received: " + tag);
      }
      case  LAYOUT_PREMIUMITEMINFO: {
        // The default-folder tag builds NoteSummaryBinding, and the layout-land tag below builds
        // NoteSummaryAltBinding.
        if("layout/premium_item_info_0".equals(tag)) {
          return new NoteSummaryBinding(component, view);
        }
        if("layout-land/premium_item_info_0".equals(tag)) {
          return new NoteSummaryAltBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for premium_item_info is invalid. Received: " + tag);
      }
      case  LAYOUT_SUBSCRIPTIONPAGERVIEW: {
        // This case checks the landscape tag first, while others check the default first; with
        // exact matching the order makes no difference.
        if("layout-land/subscription_pager_view_0".equals(tag)) {
          return new SubscriptionPagerBindingAltImpl(component, view);
        }
        if("layout/subscription_pager_view_0".equals(tag)) {
          return new SubscriptionPagerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for subscription_pager_view is invalid. Received: " + tag);
      }
      case  LAYOUT_TOOLBARWITHSHADOW: {
        if("layout/toolbar_with_shadow_0".equals(tag)) {
          return new ContextualToolbarBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for toolbar_with_shadow is invalid. Received: " + tag);
      }
      case  LAYOUT_TOOLBARWITHTABS: {
        if("layout/toolbar_with_tabs_0".equals(tag)) {
          return new TabsLayoutBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for toolbar_with_tabs is invalid. Received: " + tag);
      }
      case  LAYOUT_WELCOMEBANNERGRIDITEM: {
        if("layout/welcome_banner_grid_item_0".equals(tag)) {
          return new TutorialBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for welcome_banner_grid_item is invalid. Received: " + tag);
      }
      // 60 is the last internal number. By the (n - 1) / 50 split, numbers up to 100 would also be
      // sent to this method, but 101 gives 100 / 50 = 2, which needs a third method and a new case
      // in getDataBinder.
      case  LAYOUT_ZOOMPOPUP: {
        if("layout/zoom_popup_0".equals(tag)) {
          return new ZoomPopupBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for zoom_popup is invalid. Received: " + tag);
      }
    }
    // As at the end of the first block, reached only for a number that has no case here.
    return null;
  }
}
