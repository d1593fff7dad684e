/*
 * Turns a user's cloud tasks into local projects, one task at a time. loadTaskList fetches the
 * tasks into the shared static list and posts message 4. The handler then points currentIndex at
 * the first task and calls loadTaskAttachments. That method downloads the task's first .sys or .er
 * file through downloadProjectFile and its other supported files through downloadTaskFile.
 * createProject imports the project and then advanceToNext posts 1 (all done) or 2 (load the next
 * task), while failures post 5 to skip ahead. Separately, downloadProjectFiles reads the task id
 * stored in the open project's ProjectTask.xml and fetches that task's .json and .dat files;
 * getInstance must run before any of this, since it sets appContext and tasks.
 */
package com.garnovex.could;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.StringList;
import com.garnovex.basiccommon.AppDataHolder;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.fileimport.CommonUtils;
import com.garnovex.fileimport.FileImportUtils;
import com.garnovex.fileimport.ImportFieldRecord;
import com.garnovex.net.HttpManager;
import com.garnovex.network.ResponseSaver;
import com.garnovex.project.ProjectManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton whose task list and context live in static fields, so every caller of getInstance
 * shares one task cursor and one Handler.
 */
public class ProjectTaskManager {
    /**
     * Holds only tasks whose attachedFiles string was non-empty; currentIndex walks this list in
     * order.
     */
    private static ArrayList<ProjectTask> tasks;
    private static ProjectTaskManager instance;
    /**
     * Application context taken from the first getInstance call; contexts passed on later calls
     * are ignored.
     */
    private static Context appContext;

    /**
     * onStep is called with 4 once the task list arrives; every onComplete call in this class
     * passes true, whether the run finished normally or the list was empty.
     */
    public interface TaskListener {
        void onStep(int type);
        void onComplete(boolean success);
    }

    private TaskListener listener;

    /**
     * -1 until message 4 sets it to 0; advanceToNext raises it by one per task, and it equals
     * tasks.size() once the run is over.
     */
    private int currentIndex = -1;
    /**
     * Kept and reused so that a new message replaces the text of the one already showing instead
     * of stacking toasts.
     */
    Toast toast = null;
    /**
     * Sent as the project filter of GetProjectTasksList; setProjectId must be called before
     * loadTaskList, otherwise 0 is sent.
     */
    private long projectId = 0;

    /**
     * Task id read from the open project's ProjectTask.xml by loadProjectId, or -1 when that file
     * is absent.
     */
    public static int currentProjectId = -1;

    /**
     * The lock is only entered while instance is null, and appContext and tasks are assigned in
     * the same block, so they exist whenever getInstance has returned.
     */
    public static ProjectTaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ProjectTaskManager.class) {
                if (instance == null) {
                    instance = new ProjectTaskManager();
                    appContext = context.getApplicationContext();
                    tasks = new ArrayList<>();
                }
            }
        }
        return instance;
    }
    /**
     * Returns baseDir + "/" + name only when the canonical form of that path lies strictly inside
     * the canonical baseDir; any other result, or an IOException, gives "". Example: baseDir
     * "/data/tmp" with name "../x.sys" resolves to "/data/x.sys", which lacks the prefix
     * "/data/tmp/", so "" is returned. An empty name resolves to baseDir itself and is also
     * rejected.
     */
    private static String childPath(String baseDir, String name) {
        String path = baseDir + "/" + name;
        try {
            // An empty base directory is treated as the file-system root.
            String base = new File(baseDir.isEmpty() ? "/" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling such as "/data/tmp2/x" from passing as a
            // child of "/data/tmp".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (target.startsWith(prefix)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * record holds the attachment as first = file name, second = attachment id, third = server MD5
     * and fourth = server creation time. The file goes to the project temp folder. If a local copy
     * already has the server hash, the project is created at once without a request. Otherwise the
     * file is requested, and on success the project is created. Every path ends either in
     * createProject, which advances the cursor, or in message 5.
     */
    private void downloadProjectFile(ImportFieldRecord record) {
        String path = ProjectManager.getInstance().getTempPath();
        final String destPath = childPath(path, record.first);
        // A name that would land outside the temp folder skips the current task through message 5.
        if (destPath.isEmpty()) {
            Log.e("onResponse", "onFailure" + record.first);
            handler.sendEmptyMessage(5);
            return;
        }

        File projectFile = new File(destPath);
        if (projectFile.exists()) {
            String md5Server = record.third;
            String md5Local = ControlDataSourceGlobalUtil.getFileMd5(destPath);
            String serverCreateDatetime = record.fourth;
            String projectCreateDatetime = CommonUtils.formatFileTime(projectFile);
            // Matching hash: the local copy is reused and createProject moves the cursor on before
            // returning.
            if (!md5Local.contains(md5Server)) {
                int compareDate = CommonUtils.compareDateStrings(projectCreateDatetime, serverCreateDatetime);
                // The local copy is deleted only when its timestamp is earlier than the server's;
                // in both cases the download request below is still sent.
                if (compareDate < 0) {
                    projectFile.delete();
                }
            } else {
                createProject(record.first);
                return;
            }
        }

        // The task id is read from currentIndex when the request is built; record.second must
        // parse as an int, or the exception reaches the caller.
        HttpManager.getInstance(null).doHttpRequest(HttpManager.getInstance(null).getServerAPI().TaskDownFile(
                BasicConfig.getInstance(null).getLoginUser(),
                BasicConfig.getInstance(null).getSynCheckPass(),
                tasks.get(currentIndex).getId(),
                Integer.parseInt(record.second)
        ), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is written to destPath before createProject runs, so the import sees
                // the complete file.
                if (response.isSuccessful() && response.body() != null) {
                    ResponseSaver.saveToFile(response.body(), destPath);
                    createProject(record.first);
                } else {
                    // An HTTP error or empty body skips this task rather than leaving the run
                    // stalled.
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onResponse", "onFailure" + t.toString());
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Chooses the target folder by whether the name contains an extension, testing in order .rd
     * (road), .skp/.skl/.arc (stakeout), .sld/.spd (input), .json (data) and .dat (input). A name
     * such as "a.rd.json" therefore goes to the road folder. Returns true only when the local copy
     * already matches the server MD5. It returns false for an unsupported type, a rejected path,
     * or once a download has been started. The download's outcome is only logged, so callers
     * cannot wait on it.
     */
    private boolean downloadTaskFile(int taskId, ImportFieldRecord record) {
        final String destPath;
        if (record.first.contains(".rd")) {
            destPath = childPath(ProjectManager.getInstance().getRoadPath(), record.first);
        }
        else if (record.first.contains(".skp") || record.first.contains(".skl")||record.first.contains(".arc")) {
            destPath = childPath(ProjectManager.getInstance().getStakeoutPath(), record.first);
        }
        else if (record.first.contains(".sld") || record.first.contains(".spd")) {
            destPath = childPath(ProjectManager.getInstance().getInputPath(), record.first);
        }
        else if (record.first.contains(".json")) {
            destPath = childPath(ProjectManager.getInstance().getDataPath(), record.first);
        }
        else if (record.first.contains(".dat")) {
            destPath = childPath(ProjectManager.getInstance().getInputPath(), record.first);
        }
        else {//其他类型的数据不处理
            destPath ="";
        }

        // Covers both the unsupported-type case and a name rejected by childPath.
        if(destPath.isEmpty()){
            return false;
        }

        File taskFile = new File(destPath);
        if (taskFile.exists()) {
            String md5Server = record.third;
            String md5Local = ControlDataSourceGlobalUtil.getFileMd5(destPath);
            String serverCreateDatetime = record.fourth;
            String taskCreateDatetime = CommonUtils.formatFileTime(taskFile);
            // The hashes are compared ignoring case, so "ABC1" and "abc1" count as the same file.
            if (md5Local.compareToIgnoreCase(md5Server) != 0) {
                int compareDate = CommonUtils.compareDateStrings(taskCreateDatetime, serverCreateDatetime);
                if (compareDate < 0) {
                    taskFile.delete();
                }
            }
            else {
                // A point file is imported again even when the local copy is unchanged.
                if (record.first.endsWith(".dat")){
                    FileImportUtils.importPointFile(2, record.first, true);
                }
                return true;
            }
        }

        // taskId comes from the caller: either the current task of the run or currentProjectId.
        HttpManager.getInstance(null).doHttpRequest(HttpManager.getInstance(null).getServerAPI().TaskDownFile(
                BasicConfig.getInstance(null).getLoginUser(),
                BasicConfig.getInstance(null).getSynCheckPass(),
                taskId,
                Integer.parseInt(record.second)
        ), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Point files are imported only after their bytes are saved; other types are just
                // stored.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ResponseSaver.saveToFile(response.body(), destPath);
                    if (record.first.endsWith(".dat")){
                        FileImportUtils.importPointFile(2, record.first, true);
                    }
                    Log.e("onResponse", "Success" + response.message());
                }else{
                    Log.e("onResponse", "Failse" + response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onResponse", "onFailure" + t.toString());
            }
        });
        // Reached once the asynchronous download is queued, before any bytes arrive.
        return false;
    }

    /**
     * Builds an indented document of the form <Project><ProjectId>id</ProjectId></Project> and
     * writes it to path. This is the element loadProjectId later reads back. Returns false when
     * the builder, the transformer or the output file cannot be created, and true after a
     * completed transform.
     */
    private boolean writeProjectXml(String projectId,String path) {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder;
        try {
            docBuilder = docBuilderFactory.newDocumentBuilder();
        } catch (Exception e) {
            return false;
        }

        Document doc = docBuilder.newDocument();
        Element projectElement = doc.createElement("Project");
        doc.appendChild(projectElement);

        Element child = doc.createElement("ProjectId");
        projectElement.appendChild(child);
        Text childText = doc.createTextNode(String.format("%s", projectId));
        child.appendChild(childText);

        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer(); //transformer xml内容
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(new FileOutputStream(path)));
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (TransformerException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Picks a dictionary and imports the current task as a project named after the task. For the
     * dictionary, it lists the .gdd files, keeps those matching the app language, and prefers the
     * last used one, falling back to the first. On success it reports status 0 to the server and
     * writes ProjectTask.xml. On failure it shows the error for codes 1 to 5. Either way it ends
     * by advancing to the next task.
     */
    private void createProject(String coordFileName){
        // The shared string holder is cleared and refilled, so anything else stored in it is
        // replaced by the dictionary names.
        StringList dicFiles = AppDataHolder.getInstance().getStrings();
        String projectDicFile = "";
        dicFiles.clearItems();
        File[] gddFiles = FileUtil.listFilesWithSuffix(
                ProjectManager.getInstance().getDicPath(), ".gdd");
        for (int index = 0; index < gddFiles.length; ++index) {
            dicFiles.addItem(gddFiles[index].getName());
        }

        // 按语言筛选字典文件
        LinkedList<String> dicFileList = dicFiles.getItems();
        LinkedList<String> dicFilesLanguage = new LinkedList<>();
        String languageCode = appContext.getString(R.string.app_language_code);
        for (int i = 0; i < dicFileList.size(); i++) {
            // For language code "0", names whose "_en" is missing or at index 0 are kept; for any
            // other code, only names with "_en" after the first character are kept. Example:
            // "road_en.gdd" has "_en" at index 4 and is kept only for a non-"0" language, while
            // "survey.gdd" gives -1 and is kept only for "0".
            if (languageCode.compareTo("0") == 0) {
                if(dicFileList.get(i).indexOf("_en")<=0){
                    dicFilesLanguage.add(dicFileList.get(i));
                }
            }else{
                if(dicFileList.get(i).indexOf("_en")>0){
                    dicFilesLanguage.add(dicFileList.get(i));
                }
            }
        }

        // With no matching dictionary the project is imported with an empty dictionary name.
        if (dicFilesLanguage.size() != 0) {
            BasicConfig basicConfig = BasicConfig.getInstance(null);
            String lastProjectDicFile = basicConfig.getLastDicName();
            projectDicFile = dicFilesLanguage.get(0);
            for (int i = 0; i < dicFilesLanguage.size(); i++) {
                if (lastProjectDicFile.compareTo(dicFilesLanguage.get(i)) == 0) {
                    projectDicFile = dicFilesLanguage.get(i);
                    break;
                }
            }
        }

        String projectName = tasks.get(currentIndex).getTaskName();
        // The server's createTime number is turned into the date text that importProject takes.
        String projectCreateDate =CommonUtils.formatTimestamp(tasks.get(currentIndex).getCreateTime());
        String projectOperator = BasicConfig.getInstance(null).getLoginUser();
        String projectMemo = tasks.get(currentIndex).getRemarks();

        int createResult = ProjectManager.getInstance().importProject(
                projectName,
                projectDicFile, coordFileName, projectCreateDate, projectOperator, projectMemo);

        // Zero means success; a nonzero code outside 1 to 5 shows only the base failure text.
        if (createResult != 0) {
            String errorContent = appContext.getResources().getString(R.string.ProgramItemNewProjectCreateFailed);
            switch (createResult) {
                case 1:
                    errorContent += String.format(" -- %s", appContext.getResources().getString(R.string.ProgramItemNewProjectCreateFailed1));
                    break;
                case 2: {
                    // For result code 2 the task id is still written into the project's Config
                    // folder under the task name, so later loadProjectId calls can find it.
                    String taskXmlPath = ProjectManager.getInstance().getProjectDataPath()+ "/"+ tasks.get(currentIndex).getTaskName()+"/Config/ProjectTask.xml";
                    writeProjectXml(String.valueOf(tasks.get(currentIndex).getId()),taskXmlPath);
                    errorContent += String.format(" -- %s", appContext.getResources().getString(R.string.ProgramItemNewProjectCreateFailed2));
                }
                break;
                case 3:
                    errorContent += String.format(" -- %s", appContext.getResources().getString(R.string.ProgramItemNewProjectCreateFailed3));
                    break;
                case 4:
                    errorContent += String.format(" -- %s", appContext.getResources().getString(R.string.ProgramItemNewProjectCreateFailed4));
                    break;
                case 5:
                    errorContent += String.format(" -- %s", appContext.getResources().getString(R.string.ProgramItemNewProjectCreateFailed5));
                    break;
            }
            showToast(errorContent);
        } else {
            showToast(appContext.getString(R.string.ProjectNewSuccessTips));
            // Status 0 is sent for this task id before the local ProjectTask.xml is written.
            updateTaskStatus(tasks.get(currentIndex).getId(),0);
            String taskXmlPath = ProjectManager.getInstance().getProjectDataPath()+ "/"+ tasks.get(currentIndex).getTaskName()+"/Config/ProjectTask.xml";
            writeProjectXml(String.valueOf(tasks.get(currentIndex).getId()),taskXmlPath);
        }
        // Runs after both success and failure, so one failed import does not stop the rest of the
        // tasks.
        advanceToNext();
    }
    /**
     * Moves the cursor and lets the handler decide what comes next. Example: with 3 tasks and
     * currentIndex 2, the index becomes 3, and 3 <= 3 posts 1, which completes the run. From index
     * 1 it becomes 2 and posts 2, which loads the attachments of the third task.
     */
    private void advanceToNext() {
        // 通知Handler下一步
        currentIndex++;
        handler.sendEmptyMessage(tasks.size() <= currentIndex ? 1 : 2);

    }
    /**
     * Runs message handling on the thread whose Looper was current when the singleton was built,
     * so getInstance must first be called on a thread that has one. Codes used here: 1 all tasks
     * done, 2 next task, 3 list query failed, 4 list loaded, 5 skip the current task, 7 and 10
     * completion, 8 and 9 upload result toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3://任务列表查询失败
                    showToast(appContext.getString(R.string.ProjectTaskFaileTips));
                    break;
                case 4:
                    if (listener != null){
                        listener.onStep(4);
                    }
                    // An empty list completes at once without any attachment request.
                    if (tasks.size() > 0) {
                        currentIndex = 0;
                        loadTaskAttachments();
                    }else {
                        if (listener != null) listener.onComplete(true);
                    }
                    break;
                case 5:
                    advanceToNext();
                    break;
                case 2:
                    // Stops loading once the cursor has passed the last task.
                    if(tasks.size() > currentIndex){
                        loadTaskAttachments();
                    }
                    break;
                case 1:
                    if (listener != null) listener.onComplete(true);
                    break;
                case 7:
                    if (listener != null) listener.onComplete(true);
                    break;
                case 8:
                    showToast(appContext.getString(R.string.FileUpLoadFaile));
                    break;
                case 9:
                    showToast(appContext.getString(R.string.FileUpLoadSuccess));
                    break;
                case 10:
                    if (listener != null) listener.onComplete(true);
                    break;
            }
        }
    };

    /**
     * Reports a task status to the server when a network is available; without one it only shows
     * the no-network toast and sends nothing.
     */
    public void updateTaskStatus(int taskId,int taskStatus){
        if(!isNetworkAvailable()){
            Toast.makeText(appContext, appContext.getString(R.string.SynNoNetworkConnect), Toast.LENGTH_SHORT).show();
        }else{
            HttpManager.getInstance(null).doHttpRequest(HttpManager.getInstance(null).getServerAPI().updateTaskInfo(
                    BasicConfig.getInstance(null).getLoginUser(),
                    BasicConfig.getInstance(null).getSynCheckPass(),
                    taskId,
                    taskStatus), new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response != null) {
                        if (response.code() == 200) {
                            try {
                                JsonObject jsonResponse = (JsonObject) response.body();
                                jsonResponse.get("status").getAsInt();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                @Override
                public void onFailure(Call call, Throwable t) {
                    handler.sendEmptyMessage(5);
                }
            });
        }
    }

    public void setProjectId(long id) {
        projectId = id;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty text is ignored; the toast is created lazily from the application context and
     * then reused.
     */
    public void showToast(String info){
        if (info != null) {
            if (info.isEmpty() == false) {
                if (toast == null) {
                    if (appContext != null) {
                        toast = Toast.makeText(appContext, "", Toast.LENGTH_SHORT);
                    }
                }
                if (toast == null) return;
                toast.setText(info);
                toast.show();//消息提示框显示
            }
        }
    }

    /**
     * True only when sync is enabled and a login user name is set.
     */
    public boolean isReady() {
        String uid = BasicConfig.getInstance(appContext).getLoginUser();
        boolean checkSyncAccount = BasicConfig.getInstance(appContext).isUseSyn();
        if (checkSyncAccount && !uid.isEmpty())
            return true;
        return false;
    }
    
    /**
     * Without a network it returns before clearing, so the previous list stays. Otherwise it
     * clears the list and requests the tasks for projectId. Status 0 fills the list and posts 4,
     * and status 40004 asks CloudService for a new token. Other statuses, parse errors and network
     * failures post 3. A non-200 response posts nothing.
     */
    public void loadTaskList() {
        if(!isNetworkAvailable()){
            Toast.makeText(appContext, appContext.getString(R.string.SynNoNetworkConnect), Toast.LENGTH_SHORT).show();
            return;
        }

        tasks.clear();
        HttpManager.getInstance(appContext).doHttpRequest(HttpManager.getInstance(null).getServerAPI().GetProjectTasksList(
                BasicConfig.getInstance(null).getLoginUser(),
                BasicConfig.getInstance(null).getSynCheckPass(), projectId), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null) {
                    if (response.code() == 200) {
                        try {
                            JsonObject jsonResponse = (JsonObject) response.body();
                            int status = jsonResponse.get("status").getAsInt();
                            if (status == 0){
                                // The Gson element is turned back into text so that org.json can
                                // walk it as a JSONArray.
                                String responseValue = jsonResponse.get("recordList").toString();
                                if(!responseValue.isEmpty()){
                                    JSONArray jsonArray = new JSONArray(responseValue);
                                    for (int pos = 0; pos < jsonArray.length(); pos++) {
                                        JSONObject attachedObj = (JSONObject) jsonArray.get(pos);

                                        ProjectTask task = new ProjectTask();
                                        task.setId(attachedObj.getInt("id"));
                                        task.setTaskName(attachedObj.getString("taskName"));
                                        task.setCreateTime(attachedObj.getLong("createTime"));
                                        task.setDeadlineTime(attachedObj.getLong("deadlineTime"));
                                        task.setRemarks(attachedObj.getString("remarks"));
                                        task.setStatus(attachedObj.getInt("status"));

                                        String attachStr = attachedObj.getString("attachedFiles");
                                        // Tasks with no attachments are dropped here, so the index
                                        // sequence later covers only tasks that have files.
                                        if (!attachStr.isEmpty()) {
                                            tasks.add(task);
                                        }
                                    }

                                    handler.sendEmptyMessage(4);
                                }
                            }else if(status==40004){
                                if(appContext != null){
                                    CloudService cloudService=CloudService.getInstance(appContext);
                                    cloudService.fetchToken();
                                }
                            } else {
                                //数据从网络获得失败
                                handler.sendEmptyMessage(3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(3);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                handler.sendEmptyMessage(3);
            }
        });
    }
    /**
     * Requires currentIndex to point at a valid task. It asks for the task's attachments and makes
     * two passes over them. The first pass counts project files (.sys or .er). If there are none,
     * nothing is downloaded and message 5 skips the task. Otherwise the first project file goes to
     * downloadProjectFile, later project files are skipped, and .rd, .skp, .skl, .arc, .sld, .spd
     * and .json files go to downloadTaskFile. Unlike downloadTaskFile, this method matches
     * endings, not contained text.
     */
    public void loadTaskAttachments() {
    if(!isNetworkAvailable()){
        Toast.makeText(appContext, appContext.getString(R.string.SynNoNetworkConnect), Toast.LENGTH_SHORT).show();
        return;
    }
    BasicConfig.getInstance(null).getSynCheckPass();

    HttpManager.getInstance(null).doHttpRequest(HttpManager.getInstance(null).getServerAPI().CheckTaskInfo(
            BasicConfig.getInstance(null).getLoginUser(),
            BasicConfig.getInstance(null).getSynCheckPass(), tasks.get(currentIndex).getId()), new Callback() {
        // 只下载第一个工程文件(.sys/.er)
        boolean firstSysFile = true;
        @Override
        public void onResponse(Call call, Response response) {
            if (response != null) {
                if (response.code() == 200) {
                    try {
                        JsonObject jsonResponse = (JsonObject) response.body();

                        int status = jsonResponse.get("status").getAsInt();
                        if (status == 0) {
                            // attached_files is reparsed as an org.json array the same way
                            // recordList is.
                            String attachedField = jsonResponse.get("attached_files").toString();
                            if (attachedField != null) {
                                JSONArray jsonArray = new JSONArray(attachedField);
                                // downloadProjectFile may create the project at once, which moves currentIndex to the next task
                                int taskId = tasks.get(currentIndex).getId();
                                // Counts the project and task files handed to a download; when it
                                // stays 0, message 5 is the only thing that moves the run on.
                                int downloadNum = 0;
                                int sysDownloadNum = 0;
                                // a task's files are taken only when it holds a project file, wherever the list puts it
                                for (int pos = 0; pos < jsonArray.length(); pos++) {
                                    String fileName = jsonArray.optJSONObject(pos).getString("originalName");
                                    // A name shorter than the suffix being tested makes
                                    // subSequence throw, which the outer catch turns into message
                                    // 5 for the whole task.
                                    if(fileName.subSequence(fileName.length()-4, fileName.length()).equals(".sys") ||
                                            fileName.subSequence(fileName.length()-3, fileName.length()).equals(".er")){
                                        sysDownloadNum++;
                                    }
                                }
                                for (int pos = 0; pos < jsonArray.length(); pos++) {
                                    JSONObject attachedObj = jsonArray.optJSONObject(pos);
                                    ImportFieldRecord record = new ImportFieldRecord();
                                    String fileName = attachedObj.getString("originalName");
                                    // When the task holds no project file, every file is passed
                                    // over, including .rd or .json files.
                                    if(sysDownloadNum>0){
                                        if (fileName.subSequence(fileName.length()-4, fileName.length()).equals(".sys") ||
                                                fileName.subSequence(fileName.length()-3, fileName.length()).equals(".er")){
                                            if (firstSysFile) {
                                                record.first = fileName;
                                                record.third = attachedObj.getString("fileMd5");
                                                record.second = attachedObj.getString("id");
                                                record.fourth = attachedObj.getString("createTime");
                                                if (firstSysFile) {
                                                    firstSysFile = false;
                                                    downloadProjectFile(record);
                                                }
                                            }else{
                                                continue;
                                            }
                                        }else if(fileName.subSequence(fileName.length()-3, fileName.length()).equals(".rd") ||
                                                fileName.subSequence(fileName.length()-4, fileName.length()).equals(".skp") ||
                                                fileName.subSequence(fileName.length()-4, fileName.length()).equals(".skl") ||
                                                fileName.subSequence(fileName.length()-4, fileName.length()).equals(".arc")||
                                                fileName.subSequence(fileName.length()-4, fileName.length()).equals(".sld") ||
                                                fileName.subSequence(fileName.length()-4, fileName.length()).equals(".spd") ||
                                                fileName.subSequence(fileName.length()-5, fileName.length()).equals(".json")){
                                            ImportFieldRecord taskFileRecord = new ImportFieldRecord();
                                            taskFileRecord.first = fileName;
                                            taskFileRecord.third = attachedObj.getString("fileMd5");
                                            taskFileRecord.second = attachedObj.getString("id");
                                            taskFileRecord.fourth = attachedObj.getString("createTime");
                                            // Keeps the last four characters, e.g. ".skp" for
                                            // "line.skp".
                                            taskFileRecord.fifth= fileName.subSequence(fileName.length()-4, fileName.length()).toString();
                                            downloadTaskFile(taskId, taskFileRecord);
                                        }else{
                                            continue;
                                        }

                                        downloadNum++;
                                    }
                                }

                                // When downloads were started, only the project-file path moves
                                // the cursor, through createProject or message 5; task-file
                                // downloads never post a message.
                                if (downloadNum == 0) {
                                    handler.sendEmptyMessage(5);
                                }
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        }else{
                            handler.sendEmptyMessage(5);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(5);
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        }
        @Override
        public void onFailure(Call call, Throwable t) {
            handler.sendEmptyMessage(5);
        }
    });
    }

    /**
     * True when the active network is connected or still connecting; no active network gives
     * false.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    /**
     * Reads the task id from ProjectTask.xml in the open project's config folder. A missing file
     * sets currentProjectId to -1. A builder or parse error returns -1 but leaves the field as it
     * was. The field is updated only when exactly one ProjectId element holds non-empty text;
     * otherwise the previous value is returned.
     */
    public int loadProjectId() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止 DOCTYPE 声明，防止外部实体注入
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // 解析器不支持该特性时使用默认设置
        }
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (Exception e) {
            return -1;
        }
        // Get the property configuration file
        File propFile = new File(ProjectManager.getInstance().getProjectConfigPath(), "ProjectTask.xml");
        // First check if the file exists
        if (!propFile.exists()) {
            currentProjectId=-1;
            return currentProjectId;
        }
        Document doc = null;
        try {
            propFile.createNewFile();
            doc = builder.parse(propFile);
        } catch (SAXException ex) {
            ex.printStackTrace();
            return -1;
        } catch (IOException ex) {
            ex.printStackTrace();
            return -1;
        }
        // Read the project id
        NodeList rootNode = doc.getDocumentElement().getElementsByTagName("ProjectId");
        if(rootNode.getLength()==1){
            String projectIdText = ((Text) rootNode.item(0).getFirstChild()).getNodeValue();
            if (!projectIdText.isEmpty()) {
                // Integer.parseInt throws NumberFormatException for non-numeric text, and nothing
                // here catches it.
                currentProjectId = Integer.parseInt(projectIdText);
            }
        }
        return currentProjectId;
    }
    /**
     * Refreshes the .json and .dat attachments of the task linked to the open project. It stops
     * silently when no task id is stored. On success nothing is posted to the handler. If status
     * is not 0, the empty text makes the JSONArray constructor throw, and the catch only prints
     * it.
     */
    public void downloadProjectFiles() {
        if(!isNetworkAvailable()){
            Toast.makeText(appContext, appContext.getString(R.string.SynNoNetworkConnect), Toast.LENGTH_SHORT).show();
            return;
        }
        loadProjectId();
        if(currentProjectId==-1){
            return;
        }

        HttpManager.getInstance(appContext).doHttpRequest(HttpManager.getInstance(appContext).getServerAPI().CheckTaskInfo(
                BasicConfig.getInstance(null).getLoginUser(),
                BasicConfig.getInstance(null).getSynCheckPass(), currentProjectId), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null) {
                    if (response.code() == 200) {
                        try {
                            JsonObject jsonResponse = (JsonObject) response.body();

                            int status = jsonResponse.get("status").getAsInt();
                            String attachedField="";
                            if (status == 0) {
                                attachedField = jsonResponse.get("attached_files").toString();
                            }
                            if (attachedField != null) {
                                JSONArray jsonArray = new JSONArray(attachedField);
                                for (int pos = 0; pos < jsonArray.length(); pos++) {
                                    JSONObject attachedObj = jsonArray.optJSONObject(pos);
                                    ImportFieldRecord record1 = new ImportFieldRecord();
                                    String fileName = attachedObj.getString("originalName");
                                    // A name shorter than five characters throws here and ends the
                                    // loop for all remaining files.
                                    if(fileName.subSequence(fileName.length()-5, fileName.length()).equals(".json")){
                                        ImportFieldRecord record = new ImportFieldRecord();
                                        record.first = fileName;
                                        record.third = attachedObj.getString("fileMd5");
                                        record.second = attachedObj.getString("id");
                                        record.fourth = attachedObj.getString("createTime");
                                        record.fifth= fileName.subSequence(fileName.length()-5, fileName.length()).toString();
                                        downloadTaskFile(currentProjectId, record);
                                    }
                                    // Both checks run for every name, and each match becomes its
                                    // own record and download.
                                    if(fileName.subSequence(fileName.length()-4, fileName.length()).equals(".dat")){
                                        ImportFieldRecord record = new ImportFieldRecord();
                                        record.first = fileName;
                                        record.third = attachedObj.getString("fileMd5");
                                        record.second = attachedObj.getString("id");
                                        record.fourth = attachedObj.getString("createTime");
                                        record.fifth= fileName.subSequence(fileName.length()-4, fileName.length()).toString();
                                        downloadTaskFile(currentProjectId, record);
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Inner class, so each instance belongs to the singleton; its fields are copied from one entry
     * of the server's recordList, and id and status start at -1 until set.
     */
    public class ProjectTask {
        private String taskName = "";
        private int id = -1;
        private int status = -1;
        private Long deadlineTime = 0L;
        /**
         * Server timestamp stored as a number and formatted to date text by createProject.
         */
        private Long createTime = 0L;
        private String remarks = "";
        private String extraInfo = "";

        public String getTaskName() {
            return taskName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setDeadlineTime(Long deadlineTime) {
            this.deadlineTime = deadlineTime;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public int getId() {
            return id;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setCreateTime(Long createTime) {
            this.createTime = createTime;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getRemarks() {
            return remarks;
        }

        public Long getCreateTime() {
            return createTime;
        }
    }
}
