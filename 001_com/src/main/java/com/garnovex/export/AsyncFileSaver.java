/*
 * Saves a set of lines to a file in the background and reports the outcome to an optional
 * callback. Callers set the directory, base name, lines and listener before calling save. save
 * signals onStart and picks a path that does not yet exist on the calling thread. It then runs the
 * subclass's writeFile on RxJava's io scheduler and delivers onSaved with the path, or onFailed,
 * on the Android main thread.
 */
package com.garnovex.export;

import android.text.TextUtils;

import com.garnovex.bean.DetailLine;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class AsyncFileSaver {

    private String directory;
    private String baseName;
    private ArrayList<DetailLine> lines;
    private SaveCallback listener;
    private String outputPath;

    public interface SaveCallback {
        void onStart();
        void onSaved(String filePath);
        void onFailed();
    }

    // 文件已存在时在文件名后追加序号
    private String resolveOutputPath() {
        // No dot is inserted, so the extension must carry its own; a null or empty one gives a
        // bare directory/baseName path. For example, with road.dxf taken, the loop tries
        // road_1.dxf, then road_2.dxf.
        String extension = getExtension();
        if (TextUtils.isEmpty(extension)) {
            extension = "";
        }

        String outputPath = this.directory + "/" + this.baseName + extension;
        File f = new File(outputPath);
        int k = 0;
        while (f.exists()) {
            outputPath = this.directory + "/" + this.baseName + "_" + (++k) + extension;
            f = new File(outputPath);
        }
        // Kept in the field as the most recently chosen path.
        this.outputPath = outputPath;
        return outputPath;
    }

    public ArrayList<DetailLine> getLines() {
        return lines;
    }

    public void setListener(SaveCallback listener) {
        this.listener = listener;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public void setLines(ArrayList<DetailLine> lines) {
        this.lines = lines;
    }

    public abstract String getExtension();

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void save() {
        if (listener != null) {
            listener.onStart();
        }
        // Resolved before the background work, so the same path is both written to and reported to
        // onSaved.
        final String path = resolveOutputPath();
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    writeFile(path);
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onNext(Boolean result) {
            }

            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onSaved(path);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    public abstract void writeFile(String path);
}
