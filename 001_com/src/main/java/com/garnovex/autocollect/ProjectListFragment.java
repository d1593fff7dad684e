/*
 * Retained fragment that scans the project data directory in the background. Each subdirectory
 * with a loadable .gp config becomes a ProjectInfo. Every such project is published to the
 * listener one at a time through onProjectInfo. The full list then goes to onProjectsLoaded, with
 * the project whose name matches the current project placed first and the others ordered by
 * createTime, compared as strings, highest first. loadProjects rebinds the listener while a scan
 * is running instead of starting a second one.
 */
package com.garnovex.autocollect;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

import com.garnovex.basiccommon.AppDataHolder;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.utility.ProjectConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台扫描工程目录，逐个回调工程信息并返回排序后的工程列表
 */
    public class ProjectListFragment extends Fragment {
        private ProjectLoadTask loadTask;
        private boolean loading = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        /**
         * A finished task is discarded, and a running one only gets the new listener.
         */
        public void loadProjects(ProjectListener listener) {
            if (loadTask != null && !loading) {
                loadTask = null;
            }
            if (loadTask != null && loading) {
                loadTask.setListener(listener);
                return;
            }
            loadTask = new ProjectLoadTask();
            loadTask.setListener(listener);
            loading = true;
            // Each new load makes its own three-thread pool. Shutting it down right after
            // submitting does not stop the submitted task and lets the pool's threads end once the
            // task completes.
            ExecutorService pool = Executors.newFixedThreadPool(3);
            loadTask.executeOnExecutor(pool);
            pool.shutdown();
        }

        public class ProjectInfo {
            public boolean selected = false;
            public String name = new String();
            public String operator = new String();
            public String createTime = new String();
            public String imagePath = new String();
            public String remark = new String();
            public String dicName = new String();
            public String projName = new String();
        }

        public interface ProjectListener {
            void onProjectsLoaded(ArrayList<ProjectInfo> projects);
            void onProjectInfo(Boolean selected, String name, String operator, String createTime, String imagePath, String dicName, String projName);
        }

        private class ProjectLoadTask extends AsyncTask<Void, ProjectInfo, ArrayList<ProjectInfo>> {
            private WeakReference<ProjectListener> listenerRef;

            @Override
            protected ArrayList<ProjectInfo> doInBackground(Void... voids) {
                // The shared data cache is emptied on the background thread before scanning
                // begins.
                AppDataHolder.getInstance().dataCache.getItems().clear();
                ProjectManager mgr = ProjectManager.getInstance();
                File projectRoot = new File(mgr.getProjectDataPath());
                ProjectConfig config = new ProjectConfig();
                File files[] = projectRoot.listFiles();
                // listFiles returns null when the path is not a readable directory. The null
                // result then reaches onProjectsLoaded.
                if (files == null) {
                    loading = false;
                    return null;
                }
                ProjectInfo currentProject = new ProjectInfo();
                ArrayList<ProjectInfo> projects = new ArrayList<>();
                for (int i = 0; i < files.length; i++) {
                    boolean configured = false;
                    ProjectListener listener = listenerRef.get();
                    if (files[i].isDirectory()) {
                        // look for <dir>.gp first, otherwise the first .gp file in the directory
                        String fileName = files[i].getPath() + "/" + files[i].getName() + ".gp";
                        if(config.loadFromFile(fileName) == true){
                            configured = true;
                        }else {
                            File filesConfig[] = FileUtil.listFilesWithSuffix(files[i].getPath(), ".gp");
                            if(filesConfig != null && filesConfig.length >= 1) {
                                fileName = files[i].getPath() + "/" + filesConfig[0].getName();
                                configured = config.loadFromFile(fileName);
                            }else {
                                configured = config.loadFromFile(fileName);
                            }

                        }
                        if(configured == true) {
                            ProjectInfo p = new ProjectInfo();
                            p.name = files[i].getName();
                            p.operator = config.getOperator();
                            p.createTime = config.getCreateTime();
                            // The thumbnail is assumed to be img.png inside the project directory.
                            // Its existence is not checked.
                            p.imagePath = files[i].getPath() + "/" + "img.png";
                            p.dicName = config.getDicName();
                            p.remark = config.getRemark();
                            p.projName = config.getProjName();
                            // The current project name is matched ignoring case. The match is kept
                            // aside rather than sorted into the list.
                            if (mgr.getCurrentProjectName().equalsIgnoreCase(files[i].getName())) {
                                p.selected = true;
                                currentProject = p;
                            }else {
                                // sort
                                int idx = 0;
                                while (idx < projects.size()) {
                                    if (projects.get(idx).createTime.compareToIgnoreCase(p.createTime) < 0) {
                                        break;
                                    }
                                    idx++;
                                }
                                projects.add(idx, p);
                            }
                            // notify
                            publishProgress(p);
                        }
                    }
                }
                if(currentProject != null)
                    projects.add(0, currentProject);
                // loading is cleared on the background thread before onPostExecute runs. A
                // loadProjects call in that gap therefore starts a new scan instead of rebinding.
                loading = false;
                return projects;
            }

            public void setListener(ProjectListener listener) {
                // Clearing the old reference means a replaced listener can no longer receive
                // callbacks from this task.
                if (listenerRef != null) listenerRef.clear();
                listenerRef = new WeakReference<>(listener);
            }

            @Override
            protected void onPostExecute(ArrayList<ProjectInfo> projectInfos) {
                ProjectListener listener = listenerRef.get();
                if (listener == null) return;
                listener.onProjectsLoaded(projectInfos);
            }
            @Override
            protected void onProgressUpdate(ProjectInfo ...item) {
                // Only the first published item is forwarded.
                if(item != null && item[0] != null) {
                    ProjectListener listener = listenerRef.get();
                    if (listener == null) return;
                    listener.onProjectInfo(item[0].selected, item[0].name, item[0].operator, item[0].createTime
                            , item[0].imagePath, item[0].dicName, item[0].projName);
                }
            }
        }
    }
