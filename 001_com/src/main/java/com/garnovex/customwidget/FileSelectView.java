package com.garnovex.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File picker list: the folders and the files with one of the given suffixes (all files when no
 * suffix is given) of the current folder, folders first, with ".." to go up while below the root.
 * A tapped folder is opened and reported; a tapped file is reported to OnFileSelectListener.
 */
public class FileSelectView extends ListView implements AdapterView.OnItemClickListener {

    public interface OnFileSelectListener {
        void onFileSelected(File file);

        void onDirectoryChanged(File file);
    }

    private String rootPath;
    private String currentDirPath;
    private List<String> suffixes = new ArrayList<>();
    private OnFileSelectListener listener;
    private final List<File> files = new ArrayList<>();

    public FileSelectView(Context context) {
        super(context);
        setOnItemClickListener(this);
    }

    public FileSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setCurrentDirPath(String currentDirPath) {
        this.currentDirPath = currentDirPath;
    }

    public void setOnFileSelectListener(OnFileSelectListener listener) {
        this.listener = listener;
    }

    /** Takes the suffixes (".txt") and lists the current folder again. */
    public void setSuffix(List<String> suffixes) {
        this.suffixes = suffixes;
        refreshFileList(false);
    }

    /** Lists the current folder, or the root folder when toRoot is set. */
    public void refreshFileList(boolean toRoot) {
        if (toRoot || currentDirPath == null) currentDirPath = rootPath;
        files.clear();
        List<String> names = new ArrayList<>();
        if (currentDirPath == null) {
            setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
            return;
        }
        File dir = new File(currentDirPath);
        if (rootPath != null && !dir.equals(new File(rootPath)) && dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            names.add("..");
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File f : children)
                if (f.isDirectory()) { files.add(f); names.add(f.getName() + "/"); }
            for (File f : children)
                if (f.isFile() && hasSuffix(f.getName())) { files.add(f); names.add(f.getName()); }
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    private boolean hasSuffix(String name) {
        if (suffixes == null || suffixes.isEmpty()) return true;
        String lower = name.toLowerCase(Locale.ENGLISH);
        for (String suffix : suffixes)
            if (suffix != null && lower.endsWith(suffix.toLowerCase(Locale.ENGLISH))) return true;
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File f = files.get(position);
        if (f.isDirectory()) {
            currentDirPath = f.getPath();
            refreshFileList(false);
            if (listener != null) listener.onDirectoryChanged(f);
        } else if (listener != null) {
            listener.onFileSelected(f);
        }
    }
}
