/*
 * Builds the data behind a paged picker for page backgrounds: six categories of page types, each
 * shown on its own page, plus a first page that lists every type under category headings. The
 * constructor turns each category into a BackgroundPickerSection and copies its items, preceded by
 * a title entry, into one combined list. CategoryPagerAdapter then serves one RecyclerView grid
 * per section. When a page is built it scrolls to the selected type and hands back the layout
 * state the section kept when its page was last destroyed. Picks go to an OnTypeSelectedListener
 * that every section receives.
 */
package com.aldabex.take.notes.binding.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.BaseObservable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.databinding.BackgroundPickerCategoryBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.ui.utils.PageConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only the pager adapter, which is built once in the constructor and never replaced.
 */
public class BackgroundPicker extends BaseObservable {
    private final CategoryPagerAdapter pagerAdapter;

    public BackgroundPicker(PageConfig.Type selectedType, OnTypeSelectedListener onTypeSelectedListener) {
        // The application context is used here only to look up the category titles.
        Context context = AbstractApp.getAppContext();

        // Pages appear in this list's order: the six categories in the order added, then "All",
        // which is inserted at index 0 at the end.
        List<BackgroundPickerSection> sections = new ArrayList<>();

        // A raw list, because it mixes CategoryTitleViewModel headings with PageTypeItemViewModel
        // entries in display order.
        List allTypes = new ArrayList<>();

        String standardTitle = context.getString(R.string.background_category_standard);
        PageTypeItemViewModel[] standardTypes = {
                new PageTypeItemViewModel(PageConfig.NativeType.BLANK),
                new PageTypeItemViewModel(PageConfig.NativeType.RULED_COLLEGE),
                new PageTypeItemViewModel(PageConfig.NativeType.RULED_WIDE),
                new PageTypeItemViewModel(PageConfig.NativeType.RULED_NARROW),
                new PageTypeItemViewModel(PageConfig.PapyrType.CORNELL_BASIC_BLANK),
                new PageTypeItemViewModel(PageConfig.PapyrType.CORNELL_BASIC_COLLEGE_RULED),
                new PageTypeItemViewModel(PageConfig.PapyrType.CORNELL_STYLED_GRAY_BLANK),
                new PageTypeItemViewModel(PageConfig.PapyrType.CORNELL_STYLED_GRAY_COLLEGE_RULED),
        };
        // The same item objects also go into the combined list below, so the "All" page and this
        // category page show the very same view model instances.
        sections.add(new BackgroundPickerSection(standardTitle, standardTypes, onTypeSelectedListener));

        // The title entry is added before its items, so each heading precedes its own types.
        allTypes.add(new CategoryTitleViewModel(standardTitle));
        Collections.addAll(allTypes, standardTypes);

        String gridTitle = context.getString(R.string.background_category_grid);
        PageTypeItemViewModel[] gridTypes = {
                new PageTypeItemViewModel(PageConfig.NativeType.GRAPH_4X4),
                new PageTypeItemViewModel(PageConfig.NativeType.GRAPH_4X4_BOLD),
                new PageTypeItemViewModel(PageConfig.NativeType.GRAPH_5X5),
                new PageTypeItemViewModel(PageConfig.NativeType.GRAPH_5X5_BOLD),
                new PageTypeItemViewModel(PageConfig.NativeType.GRAPH_1MM_BOLD),
                new PageTypeItemViewModel(PageConfig.NativeType.GRAPH_5MM),
                new PageTypeItemViewModel(PageConfig.NativeType.GRAPH_1CM),
                new PageTypeItemViewModel(PageConfig.PapyrType.GRID_CROSSES_4),
                new PageTypeItemViewModel(PageConfig.PapyrType.GRID_CROSSES_5),
                new PageTypeItemViewModel(PageConfig.PapyrType.GRID_DOTS_4),
                new PageTypeItemViewModel(PageConfig.PapyrType.GRID_DOTS_5),
                new PageTypeItemViewModel(PageConfig.PapyrType.GRID_ISO),
                new PageTypeItemViewModel(PageConfig.PapyrType.GRID_ISO_DOTS),
        };
        sections.add(new BackgroundPickerSection(gridTitle, gridTypes, onTypeSelectedListener));

        allTypes.add(new CategoryTitleViewModel(gridTitle));
        Collections.addAll(allTypes, gridTypes);

        String mathTitle = context.getString(R.string.background_category_math);
        PageTypeItemViewModel[] mathTypes = {
                new PageTypeItemViewModel(PageConfig.PapyrType.ENGINEERING),
                new PageTypeItemViewModel(PageConfig.PapyrType.POLAR_SINGLE),
                new PageTypeItemViewModel(PageConfig.PapyrType.POLAR_DEGREES),
                new PageTypeItemViewModel(PageConfig.PapyrType.POLAR_RADIANS),
                new PageTypeItemViewModel(PageConfig.PapyrType.LOG_LOG),
                new PageTypeItemViewModel(PageConfig.PapyrType.LOG_X_4_PER_IN_Y),
                new PageTypeItemViewModel(PageConfig.PapyrType.LOG_X_4_PER_IN_BOLD_Y),
                new PageTypeItemViewModel(PageConfig.PapyrType.LOG_X_5_PER_IN_Y),
                new PageTypeItemViewModel(PageConfig.PapyrType.LOG_X_5_PER_IN_BOLD_Y),
                new PageTypeItemViewModel(PageConfig.PapyrType.LOG_Y_4_PER_IN_X),
                new PageTypeItemViewModel(PageConfig.PapyrType.LOG_Y_4_PER_IN_BOLD_X),
                new PageTypeItemViewModel(PageConfig.PapyrType.LOG_Y_5_PER_IN_X),
                new PageTypeItemViewModel(PageConfig.PapyrType.LOG_Y_5_PER_IN_BOLD_X),
        };
        sections.add(new BackgroundPickerSection(mathTitle, mathTypes, onTypeSelectedListener));

        allTypes.add(new CategoryTitleViewModel(mathTitle));
        Collections.addAll(allTypes, mathTypes);

        String musicTitle = context.getString(R.string.background_category_music);
        PageTypeItemViewModel[] musicTypes = {
                new PageTypeItemViewModel(PageConfig.PapyrType.STAFF),
                new PageTypeItemViewModel(PageConfig.PapyrType.STAFF_DOUBLE),
                new PageTypeItemViewModel(PageConfig.PapyrType.STAFF_GRAND),
                new PageTypeItemViewModel(PageConfig.PapyrType.STAFF_TREBLE),
                new PageTypeItemViewModel(PageConfig.PapyrType.STAFF_BASS),
        };
        sections.add(new BackgroundPickerSection(musicTitle, musicTypes, onTypeSelectedListener));

        allTypes.add(new CategoryTitleViewModel(musicTitle));
        Collections.addAll(allTypes, musicTypes);

        String sportsTitle = context.getString(R.string.background_category_sports);
        PageTypeItemViewModel[] sportsTypes = {
                new PageTypeItemViewModel(PageConfig.PapyrType.BASKETBALL_COURT_HIGH_SCHOOL),
                new PageTypeItemViewModel(PageConfig.PapyrType.BASKETBALL_HALF_COURT_HIGH_SCHOOL),
                new PageTypeItemViewModel(PageConfig.PapyrType.FOOTBALL_FIELD),
                new PageTypeItemViewModel(PageConfig.PapyrType.FOOTBALL_FIELD_PARTIAL),
                new PageTypeItemViewModel(PageConfig.PapyrType.BASEBALL_FIELD),
                new PageTypeItemViewModel(PageConfig.PapyrType.BASEBALL_SCORECARD),
                new PageTypeItemViewModel(PageConfig.PapyrType.SOCCER_FULL_FIELD),
                new PageTypeItemViewModel(PageConfig.PapyrType.SOCCER_HALF_FIELD),
                new PageTypeItemViewModel(PageConfig.PapyrType.HOCKEY_RINK_INT),
                new PageTypeItemViewModel(PageConfig.PapyrType.HOCKEY_RINK_USA)
        };
        sections.add(new BackgroundPickerSection(sportsTitle, sportsTypes, onTypeSelectedListener));

        allTypes.add(new CategoryTitleViewModel(sportsTitle));
        Collections.addAll(allTypes, sportsTypes);

        String planersTitle = context.getString(R.string.background_category_planners);
        PageTypeItemViewModel[] plannerTypes = {
                new PageTypeItemViewModel(PageConfig.PapyrType.PLANNER_DAILY_BLANK),
                new PageTypeItemViewModel(PageConfig.PapyrType.PLANNER_DAILY_LINED),
                new PageTypeItemViewModel(PageConfig.PapyrType.PLANNER_DAILY_DOTS),
                new PageTypeItemViewModel(PageConfig.PapyrType.PLANNER_WEEKLY_BOXES_BLANK),
                new PageTypeItemViewModel(PageConfig.PapyrType.PLANNER_WEEKLY_BOXES_LINED),
                new PageTypeItemViewModel(PageConfig.PapyrType.PLANNER_WEEKLY_BOXES_DOTS),
                new PageTypeItemViewModel(PageConfig.PapyrType.PLANNER_WEEKLY_COLUMNS_5),
                new PageTypeItemViewModel(PageConfig.PapyrType.PLANNER_WEEKLY_COLUMNS_7),
                new PageTypeItemViewModel(PageConfig.PapyrType.PLANNER_MONTHLY_BLANK),
                new PageTypeItemViewModel(PageConfig.PapyrType.PLANNER_MONTHLY_6W_BLANK),
                new PageTypeItemViewModel(PageConfig.PapyrType.TASK_LIST_INFINITE),
                new PageTypeItemViewModel(PageConfig.PapyrType.TASK_LIST_COLUMN_2),
        };
        sections.add(new BackgroundPickerSection(planersTitle, plannerTypes, onTypeSelectedListener));

        allTypes.add(new CategoryTitleViewModel(planersTitle));
        Collections.addAll(allTypes, plannerTypes);

        // Inserted at index 0 only after every category has been appended to allTypes, so the
        // "All" page comes first and is complete. The counts are 8 + 13 + 13 + 5 + 10 + 12 = 61
        // items plus 6 titles, giving 67 entries.
        sections.add(0, new BackgroundPickerSection(context.getString(R.string.background_category_all),
                allTypes, onTypeSelectedListener));

        // The selected type is passed on so each page can scroll to it when it is built.
        pagerAdapter = new CategoryPagerAdapter(sections, selectedType);
    }

    public CategoryPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Creates one RecyclerView page per section on demand and keeps each section's scroll state
     * across the pager destroying and rebuilding that page.
     */
    public static class CategoryPagerAdapter extends PagerAdapter {
        /**
         * Indexed by page position; index 0 is the "All" section.
         */
        private List<BackgroundPickerSection> categories;
        /**
         * May be null, in which case pages are built without scrolling to a selection.
         */
        private PageConfig.Type selectedType;
        
        public CategoryPagerAdapter(List<BackgroundPickerSection> categories, PageConfig.Type selectedType) {
            this.categories = categories;
            this.selectedType = selectedType;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is whatever instantiateItem returned, the binding root. That root must
            // therefore be the RecyclerView, or this cast fails.
            RecyclerView view = (RecyclerView) object;
            // The layout manager's saved state is kept on the section, which outlives its page,
            // and handed back in instantiateItem when the page is rebuilt.
            categories.get(position).setSavedState(view.getLayoutManager().onSaveInstanceState());
            // Detaches the section's adapter, which outlives this view, so the same adapter can be
            // attached to the view built the next time this page is instantiated.
            view.setAdapter(null);
            container.removeView(view);
        }

        @Override
        public int getCount() {
            // Seven pages: "All" plus the six categories.
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the section name, as passed to BackgroundPickerSection in the
            // constructor.
            return categories.get(position).getName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final BackgroundPickerSection section = categories.get(position);
            final BackgroundPickerCategoryBinding binding =
                    BackgroundPickerCategoryBinding.inflate(LayoutInflater.from(container.getContext()), container, true);
            binding.setViewModel(section);
            final RecyclerView view = binding.recyclerView;
            // A fresh layout manager is created for every build of the page. With a span count of
            // 1, titles and items alike fill a whole row; the lookup below only sets titles apart
            // when the count is larger.
            final GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(), 1);
            // Category titles take up the whole row
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The adapter's view type is compared with a layout resource id, so headings
                    // are recognised by the layout they use.
                    int layout = section.getAdapter().getItemViewType(position);
                    if (layout == R.layout.background_picker_category_title)
                        return layoutManager.getSpanCount();
                    return 1;
                }
            });
            view.setLayoutManager(layoutManager);
            view.setAdapter(section.getAdapter());
            // With no selected type the list keeps its start position, apart from any restored
            // state.
            if (selectedType != null) {
                int scrollPosition = section.getAdapter().positionOf(selectedType);
                // Any result of 0 or less leaves the list at its start; 0 is already the top.
                if (scrollPosition > 0)
                    view.scrollToPosition(scrollPosition);
            }
            // Hands back any state this section saved in destroyItem, and runs after the adapter
            // and scroll are set.
            layoutManager.onRestoreInstanceState(section.getSavedState());
            // The root is also the key object the pager passes back to isViewFromObject and
            // destroyItem.
            return binding.getRoot();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }

    /**
     * The constructor hands this same listener to every section, including "All".
     */
    public interface OnTypeSelectedListener {
        void onTypeSelected(PageConfig.Type type);
    }
}
