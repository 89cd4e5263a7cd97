/*
 * Keeps the folders from the root down to the open one and makes a picker fragment for each.
 * indexOf grows or cuts that list when another folder is opened, and removeFile cuts it when a
 * folder goes away. Both call notifyDataSetChanged so the pager rebuilds its pages.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import filepicker.FilePickerFragment;

/**
 * One page per folder on the path from the root to the open folder; the tab titles are the folder
 * names. Opening a sub-folder of a shown page drops the pages after it.
 */
public class FilePagerAdapter extends FragmentStatePagerAdapter {
    private final List<File> dirs = new ArrayList<>();

    public FilePagerAdapter(FragmentManager fm, File dir) {
        // Only the current page's fragment reaches the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Walks up the parents and adds each one at the front: for /a/b the list becomes /, /a,
        // /a/b.
        for (File d = dir.getAbsoluteFile(); d != null; d = d.getParentFile()) {
            dirs.add(0, d);
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return FilePickerFragment.newInstanceForFolder(dirs.get(position));
    }

    @Override
    public int getCount() {
        return dirs.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as changed, so after notifyDataSetChanged the pager recreates its
        // fragments instead of keeping ones for folders that were cut.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String name = dirs.get(position).getName();
        // The root has an empty name, so its tab shows a slash instead.
        return name.isEmpty() ? "/" : name;
    }

    /** The page of a folder, added after its parent's page when not shown yet. */
    public int indexOf(File folder) {
        folder = folder.getAbsoluteFile();
        int index = dirs.indexOf(folder);
        if (index < 0) {
            // If the parent is not listed, indexOf gives -1, so the whole list is cleared and the
            // new folder stays alone. Example: with /, /a, /a/b listed, opening /a/c drops /a/b
            // and returns 2.
            int parent = dirs.indexOf(folder.getParentFile());
            dirs.subList(parent + 1, dirs.size()).clear();
            dirs.add(folder);
            index = dirs.size() - 1;
            notifyDataSetChanged();
        }
        return index;
    }

    /** Drops a removed folder's page and the pages below it. */
    public void removeFile(File file) {
        int index = dirs.indexOf(file.getAbsoluteFile());
        // Index 0 is never removed, so the first page stays and this method never empties the
        // list.
        if (index > 0) {
            dirs.subList(index, dirs.size()).clear();
            notifyDataSetChanged();
        }
    }
}
