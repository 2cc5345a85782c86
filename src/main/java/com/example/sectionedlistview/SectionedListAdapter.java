/*
 * Shows a wrapped adapter's rows with header rows inserted, working in "sectioned" positions that
 * count both kinds of row. setSections stores a sorted copy of the sections. updateSections keeps
 * only those that start inside the wrapped adapter's current rows and works out where each header
 * lands. The result is cached by the wrapped count, and the registered observer and setSections
 * reset that cache. Every adapter method first maps its position, by binary search over the header
 * positions, to either a header index or a wrapped position.
 */
package com.example.sectionedlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a list adapter and puts a header row with a section's title before the first row
 * of each section. Header rows are not clickable.
 */
public class SectionedListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BaseAdapter baseAdapter;
    private int sectionResourceId;
    private int textResourceId;

    // every section given, sorted by first position
    private Section[] allSections = new Section[0];
    // the sections shown for the wrapped adapter's current count
    private Section[] shownSections = new Section[0];
    // list position of each shown section's header
    private int[] headerPositions = new int[0];
    /**
     * -1 never equals a real count, so it forces the next updateSections to rebuild.
     */
    private int shownForCount = -1;

    public static class Section {
        private final int firstPosition;
        private final CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public SectionedListAdapter(Context context, BaseAdapter baseAdapter, int sectionResourceId, int textResourceId) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.baseAdapter = baseAdapter;
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;

        // The cache is reset before the change is forwarded, so the list's next calls see sections
        // matching the new count.
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shownForCount = -1;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                shownForCount = -1;
                notifyDataSetInvalidated();
            }
        });
    }

    public void setSections(Section[] sections) {
        // Sorting a copy leaves the caller's array order alone, and a null array means no
        // sections.
        Section[] sorted = sections == null ? new Section[0] : Arrays.copyOf(sections, sections.length);
        Arrays.sort(sorted, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                // Comparing instead of subtracting keeps the order right for any int values.
                return a.firstPosition < b.firstPosition ? -1 : (a.firstPosition == b.firstPosition ? 0 : 1);
            }
        });
        allSections = sorted;
        shownForCount = -1;
        notifyDataSetChanged();
    }

    /**
     * Keeps the shown sections in step with the wrapped adapter's count: a section whose first
     * position is past the wrapped adapter's rows is left out.
     */
    private void updateSections() {
        int count = baseAdapter.getCount();
        if (count == shownForCount) {
            return;
        }
        ArrayList<Section> shown = new ArrayList<Section>();
        for (Section section : allSections) {
            // Null sections and sections with a negative or too-large first position are left out,
            // while sections with the same first position are both kept and show as consecutive
            // headers.
            if (section != null && section.firstPosition >= 0 && section.firstPosition < count) {
                shown.add(section);
            }
        }
        shownSections = shown.toArray(new Section[0]);
        headerPositions = new int[shownSections.length];
        for (int i = 0; i < shownSections.length; i++) {
            // Header i comes after i earlier headers. Sections at 0 and 3 give header positions 0
            // and 4, with wrapped rows 0 to 2 at 1 to 3 and row 3 at 5. Sorted input makes these
            // strictly increasing, as binarySearch needs.
            headerPositions[i] = shownSections[i].firstPosition + i;
        }
        shownForCount = count;
    }

    private int sectionIndexAt(int position) {
        updateSections();
        // A miss returns a negative insertion point, which is turned into -1 here.
        int index = Arrays.binarySearch(headerPositions, position);
        return index >= 0 ? index : -1;
    }

    private boolean isSectionHeaderPosition(int position) {
        return sectionIndexAt(position) >= 0;
    }

    private int sectionedPositionToPosition(int sectionedPosition) {
        updateSections();
        int index = Arrays.binarySearch(headerPositions, sectionedPosition);
        if (index >= 0) {
            // Header positions have no wrapped row, so they map to -1.
            return -1;
        }
        // headers before this position
        int headersBefore = -index - 1;
        // With headers at 0 and 4, position 5 gives binarySearch -3, so 2 headers come before it
        // and it maps to wrapped row 3.
        return sectionedPosition - headersBefore;
    }

    @Override
    public int getCount() {
        updateSections();
        // Headers are counted only for shown sections, so a section past the wrapped rows adds
        // nothing.
        return baseAdapter.getCount() + shownSections.length;
    }

    @Override
    public Object getItem(int position) {
        int index = sectionIndexAt(position);
        if (index >= 0) {
            return shownSections[index];
        }
        return baseAdapter.getItem(sectionedPositionToPosition(position));
    }

    @Override
    public long getItemId(int position) {
        int index = sectionIndexAt(position);
        if (index >= 0) {
            // Header 0 gets Integer.MAX_VALUE, header 1 gets Integer.MAX_VALUE - 1, and so on.
            return Integer.MAX_VALUE - index;
        }
        return baseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // One extra view type for headers.
        return baseAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeaderPosition(position)) {
            // Headers use the index right after the wrapped adapter's own types, which run from 0
            // to its count minus 1.
            return baseAdapter.getViewTypeCount();
        }
        return baseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes ListView ask isEnabled for each row, which is how headers stay unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (isSectionHeaderPosition(position)) {
            return false;
        }
        return baseAdapter.isEnabled(sectionedPositionToPosition(position));
    }

    @Override
    public boolean hasStableIds() {
        return baseAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Headers are shown only when the wrapped adapter has rows, so ignoring them here matches
        // getCount.
        return baseAdapter.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = sectionIndexAt(position);
        if (index >= 0) {
            // Headers have their own view type, so a recycled view passed here was built from the
            // header layout.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(sectionResourceId, parent, false);
            }
            TextView titleView = (TextView) view.findViewById(textResourceId);
            // A header layout without the text id is shown without a title.
            if (titleView != null) {
                titleView.setText(shownSections[index].title);
            }
            return view;
        }
        return baseAdapter.getView(sectionedPositionToPosition(position), convertView, parent);
    }
}
