/*
 * Keeps the app's data folder tree and the one currently open survey project, and drives the other
 * singletons when a project is created, opened or closed. The constructor builds fixed folders
 * under the storage root. createProject and importProject build a project folder with its .gp
 * settings file, dictionary and coordinate-system file, and openProject reloads such a folder.
 * Opening or creating loads the dictionary into dicSvgFile, rebuilds the drawn layers from it,
 * loads the coordinate system through loadProjectFiles, opens the data file in FeatureEditor and
 * then looks up the mileage field. The project-relative path getters all derive from
 * currentProjectPath, which only createProject and openProject set.
 */
package com.garnovex.project;

import android.content.Context;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.control.MapViewport;
import com.garnovex.control.TransformFactory;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.draw.DrawSettings;
import com.garnovex.draw.LayerManager;
import com.garnovex.fileimport.CommonUtils;
import com.garnovex.register.RegistrationManager;
import com.garnovex.southcxxlib.dicsvg.DicSvgFile;
import com.garnovex.southcxxlib.dicsvg.FieldList;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southcxxlib.utility.ProjectConfig;
import com.garnovex.stakeout.StakeoutManager;

import java.io.File;

public class ProjectManager {
    /**
     * volatile so that the double-checked locking in getInstance never gives another thread a
     * reference before the constructor has finished.
     */
    private static volatile ProjectManager instance;

    String basePath = "";        //数据存储根目录
    /**
     * Read only in the constructor, so assigning it after the first getInstance call does not move
     * basePath.
     */
    static public String        BASE_DIR_NAME = "com_garnovex_gistar";
    String currentProjectPath = "";        //当前工程所在目录
    String currentProjectName = "";
    /**
     * Never reassigned: openProject and createProject call load on this same object.
     */
    private DicSvgFile dicSvgFile = new DicSvgFile();
    /**
     * Null until getCoordTransform or refreshCoordTransform first runs; refreshCoordTransform
     * replaces it on every coordinate-system load.
     */
    CoordConverter coordTransform = null;
    private boolean projectOpen = false;
    /**
     * One settings object is reused for every project; createProject overwrites its fields with
     * setters instead of making a new one.
     */
    private ProjectConfig projectInfo = new ProjectConfig();

    /**
     * Receives execute after a project is opened or created, and undo when an open project is
     * closed; null means no one is notified.
     */
    private Command listener = null;
    /**
     * Position of the "mileage" attribute inside its layer's field list, or -1 when none was
     * found; findMileageIndex recomputes it.
     */
    private int mileageIndex = -1;

    /**
     * Creates the storage root and its twelve fixed subfolders when they are missing. The mkdir
     * results are not checked, and mkdir makes only one level, so the storage directory itself
     * must already exist.
     */
    private ProjectManager() {
        BasicConfig basicConfig = BasicConfig.getInstance(null);
        File baseFile = new File(basicConfig.getSoftwareStorageDirectory());
        baseFile = new File(baseFile, BASE_DIR_NAME);
        if (!baseFile.exists())
            baseFile.mkdir();
        basePath = baseFile.getPath();

        File sub = new File(baseFile, "ProjectData");
        if (!sub.exists())
            sub.mkdir();

        sub = new File(baseFile, "Dic");
        if (!sub.exists())
            sub.mkdir();

        sub = new File(baseFile, "Map");
        if (!sub.exists())
            sub.mkdir();

        sub = new File(baseFile, "Track");
        if (!sub.exists())
            sub.mkdir();

        sub = new File(baseFile, "CoordSys");
        if (!sub.exists())
            sub.mkdir();

        sub = new File(baseFile, "Export");
        if (!sub.exists())
            sub.mkdir();

        sub = new File(baseFile, "Input");
        if (!sub.exists())
            sub.mkdir();

        sub = new File(baseFile, "Config");
        if (!sub.exists())
            sub.mkdir();

        sub = new File(baseFile, "Stakeout");
        if (!sub.exists())
            sub.mkdir();

        sub = new File(baseFile, "Road");
        if (!sub.exists())
            sub.mkdir();

        sub = new File(baseFile, "installation");
        if (!sub.exists())
            sub.mkdir();

        sub = new File(baseFile, "Temp");
        if (!sub.exists())
            sub.mkdir();
    }

    /**
     * Scans the layers of FeatureEditor's current document in order and stops at the first type-1
     * layer whose dictionary field list has an attribute named "mileage". The stored value is the
     * attribute's position j, not the layer index: if layer 2 is the first such layer and its
     * fields are name, code, mileage, the result is 2. It reads the loaded document, so it must
     * run after FeatureEditor has loaded or created the file.
     */
    private void findMileageIndex() {
        mileageIndex = -1;
        int count = FeatureEditor.getInstance().getSvgDocument().getEntityCount();
        boolean found = false;
        for (int i = 0; i < count; ++i) {
            // Layers of any other type are skipped and cannot supply the index.
            if (FeatureEditor.getInstance().getSvgDocument().getLayerType(i) != 1) {
                mileageIndex = -1;
                continue;
            }
            FieldList fieldList = dicSvgFile.getFieldList(i);
            long fieldCount = fieldList.getCount();
            long j = 0;
            for (; j < fieldCount; ++j) {
                String name = fieldList.getAttribute(j).getName();
                // compareTo(...) == 0 is an exact, case-sensitive match, so "Mileage" would not be
                // found.
                if (name.compareTo("mileage") == 0) {
                    mileageIndex = (int) j;
                    found = true;
                    break;
                }
                mileageIndex = -1;
            }

            if (found)
                break;
            mileageIndex = -1;
        }
    }

    /**
     * Keeps the type-0 drawing layers in step with the dictionary. It leaves them alone when the
     * counts match and every dictionary layer's name and type already has a drawn layer. Otherwise
     * it removes all type-0 layers and adds one per dictionary layer, in dictionary order.
     */
    private void rebuildDrawLayers() {
        DrawSettings settings = new DrawSettings();
        // Rebuild only when the dictionary layers no longer match the drawn layers
        boolean rebuild = false;
        if (dicSvgFile.getLayerCount() == LayerManager.getInstance().countLayersOfType(0))
        {
            settings.selectedIndex = 0;
            for (long i = 0; i < dicSvgFile.getLayerCount(); ++i) {
                settings.defaultName = dicSvgFile.getFieldList(i).getName();
                settings.selectedFile = dicSvgFile.getFieldList(i).getType();
                // The probe sets only selectedIndex, defaultName and selectedFile, so those fields
                // decide the match; a single missing layer forces a full rebuild.
                if (!LayerManager.getInstance().containsLayer(settings)) {
                    rebuild = true;
                    break;
                }
            }
        } else {
            rebuild = true;
        }

        if (rebuild) {
            LayerManager.getInstance().removeLayersOfType(0);
            for (long i = 0; i < dicSvgFile.getLayerCount(); ++i) {
                DrawSettings layerSettings = new DrawSettings();
                layerSettings.selectedIndex = 0;
                layerSettings.defaultName = dicSvgFile.getFieldList(i).getName();
                layerSettings.selectedFile = dicSvgFile.getFieldList(i).getType();
                layerSettings.tag = dicSvgFile.getFieldList(i).getTag();
                // A negative tag marks the layer disabled and is stored as 0.
                if (layerSettings.tag >= 0) {
                    layerSettings.enabled = true;
                } else {
                    layerSettings.tag = 0;
                    layerSettings.enabled = false;
                }
                // Dictionary type 1 is drawn with mode 1, and every other type with mode 2.
                if (layerSettings.selectedFile == 1) {
                    layerSettings.mode = 1;
                } else {
                    layerSettings.mode = 2;
                }

                // addLayer runs with the external-map flag off, and the caller's setting is
                // restored after each layer; getMapPath reads this same flag.
                boolean mapOnExt = BasicConfig.getInstance(null).isBackMapFromExt();
                BasicConfig.getInstance(null).setBackMapFromExt(false);
                LayerManager.getInstance().addLayer(layerSettings);
                BasicConfig.getInstance(null).setBackMapFromExt(mapOnExt);
            }
            // Cleared once, after all layers are added; when no rebuild is needed, existing hits
            // are kept.
            LayerManager.getInstance().clearHits();
        }
    }

    /**
     * Creates the single instance on first use; that first call also runs the folder set-up in the
     * constructor.
     */
    public static ProjectManager getInstance() {
        if (instance == null) {
            synchronized (ProjectManager.class) {
                if (instance == null) {
                    instance = new ProjectManager();
                }
            }
        }
        return instance;
    }

    public DicSvgFile getDicSvgFile() {
        return dicSvgFile;
    }

    /**
     * Falls back to a default CoordConverter when no coordinate system has been loaded yet; the
     * next refreshCoordTransform replaces it with one built from the project parameters.
     */
    public CoordConverter getCoordTransform() {
        if (coordTransform == null)
            coordTransform = new CoordConverter();

        return coordTransform;
    }

    /**
     * Returns the creation time stored in the .gp settings.
     */
    public String getProjectLabel() {
        return projectInfo.getCreateTime();
    }

    /**
     * Returns the operator stored in the .gp settings.
     */
    public String getProjectDescription() {
        return projectInfo.getOperator();
    }

    public String getProjectRemark() {
        return  projectInfo.getRemark();
    }

    /**
     * Returns the coordinate-system file name kept in the .gp settings (loadProjectFiles and
     * importProject store it there), not the project folder name; getCurrentProjectName gives the
     * folder name.
     */
    public String getProjectName(){
        return projectInfo.getProjName();
    }

    public int getMileageIndex() {
        return mileageIndex;
    }

    /**
     * Opens the named folder under ProjectData. Returns 0 on success; 1 when ProjectData or the
     * project folder is missing or the dictionary will not load; 2 when the .gp file will not
     * load. The earlier project is closed only after ProjectData is found, so on that first
     * failure it stays open. Any later failure leaves no project open, with currentProjectPath
     * already pointing at the requested folder.
     */
    public int openProject(String projectName) {
        File sub = new File(getProjectDataPath());
        if (!sub.exists() || !sub.isDirectory())
            return 1;

        closeProject();
        sub = new File(sub, projectName);
        currentProjectPath = sub.getPath();
        if (!sub.exists() || !sub.isDirectory()) {
            return 1;
        }

        File[] gpFileList = FileUtil.listFilesWithSuffix(getCurrentProjectPath(), ".gp");
        if (gpFileList != null && gpFileList.length >= 1) {
            // When no <projectName>.gp exists, the first .gp file found is copied to that name so
            // the load below finds it. The original file is left in place.
            if (!new File(getCurrentProjectPath(), projectName + ".gp").exists() && gpFileList[0].getName().compareTo(projectName + ".gp") != 0) {
                FileUtil.copyFileByPath(getCurrentProjectPath() + "/" + gpFileList[0].getName(), getCurrentProjectPath() + "/" + projectName + ".gp");
            }
        }

        // currentProjectName still holds the previous project's name until this load succeeds.
        if (!projectInfo.loadFromFile(getCurrentProjectPath() + "/" + projectName + ".gp"))
            return 2;

        currentProjectName = projectName;

        // Only the first .gdd file listed is used, under its own name (storage may be case-sensitive).
        File[] dicFiles = FileUtil.listFilesWithSuffix(getCurrentProjectPath(), ".gdd");
        String dicFileName = "";
        if (dicFiles != null && dicFiles.length >= 1)
            dicFileName = dicFiles[0].getName();
        if (!dicSvgFile.load(getCurrentProjectPath() + "/" + dicFileName)) {
            return 1;
        }
        projectInfo.setDicName(dicFileName);
        rebuildDrawLayers();

        // The coordinate-system file named in the .gp is opened from the project folder itself
        // (clearSys false), so nothing is copied in from CoordSys; ProjectConfigManager.load runs
        // first, with the paths already pointing at this project.
        String fileName = projectInfo.getProjName();
        ProjectConfigManager.getInstance().load();
        loadProjectFiles(fileName, false);

        // The first .svg in Data, under its own name, overrides the data file name stored in the .gp
        // file.
        File[] svgFiles = FileUtil.listFilesWithSuffix(getDataPath(), ".svg");
        if (svgFiles != null && svgFiles.length >= 1) {
            projectInfo.setDataFile(svgFiles[0].getName());
        }
        // The data file must be loaded before findMileageIndex runs below, because that method
        // reads FeatureEditor's document.
        FeatureEditor.getInstance().loadFile(projectInfo.getDataFile());

        // Subfolders missing from the project folder are created here; failures are ignored and do
        // not stop the open.
        File backupDir = new File(getBackupPath());
        if (!backupDir.exists())
            backupDir.mkdir();

        File logDir = new File(getLogPath());
        if (!logDir.exists())
            logDir.mkdir();

        File imageDir = new File(getImagePath());
        if (!imageDir.exists())
            imageDir.mkdir();

        File surveyDir = new File(getSurveyPath());
        if (!surveyDir.exists())
            surveyDir.mkdir();

        // Config and ControlResult are made with mkdir directly; if the folder already exists,
        // mkdir simply returns false.
        File configDir = new File(getProjectConfigPath());
        if (!configDir.mkdir())
        {
            configDir.mkdir();
        }

        File controlResultDir = new File(getControlResultPath());
        controlResultDir.mkdir();

        // Per-project state in other managers is reset, or reloaded from this project's Survey
        // folder, before the listener is told.
        StakeoutManager.getInstance().reset();
        PointLayerManager.getInstance().loadDictionary(getSurveyPath() + "/SurveyPoint.svg");
        if (listener != null)
            listener.execute();
        // Set only after the listener has run, so during execute isProjectOpen() still returns
        // false.
        projectOpen = true;
        findMileageIndex();

        DetailLineManager.getInstance().loadLines();
        return 0;
    }

    /**
     * Builds a new project folder on disk without opening it: the current project, dicSvgFile and
     * projectInfo are untouched because a local ProjectConfig and DicSvgFile are used. Returns 0
     * on success; 1 if ProjectData is missing; 2 if the folder already exists; 3 if a folder
     * cannot be made; 4 if the dictionary from Dic will not load; 5 if the .gp cannot be saved.
     * Once the folder exists, each later failure deletes it recursively before returning.
     */
    public int importProject(String importProjectName, String selectDicFileName, String selectCoordFileName, String createDatetime, String operator, String memo) {
        ProjectConfig config = new ProjectConfig();
        File sub = new File(basePath + "/ProjectData");
        if (!sub.exists() || !sub.isDirectory())
            return 1;

        File prjDir = new File(sub, importProjectName);
        if (prjDir.exists())
            return 2;

        config.setCreateTime(createDatetime);
        config.setOperator(operator);
        config.setRemark(memo);

        if (!prjDir.mkdir()) {
            prjDir.delete();
            return 3;
        }

        DicSvgFile dicSvg = new DicSvgFile();
        if (!dicSvg.load(getDicPath() + "/" + selectDicFileName)) {
            FileUtil.deleteRecursively(prjDir);
            return 4;
        }
        // The dictionary is loaded first only as a check; it is then copied under the same file
        // name, and the copy result is not checked.
        FileUtil.copyFile(new File(getDicPath() + "/" + selectDicFileName), new File(prjDir, selectDicFileName));
        config.setDicName(selectDicFileName);


        File[] sysFileList = FileUtil.listFilesWithSuffix(prjDir.getPath(), ".sys");
        if (sysFileList != null) {
            for (int i = 0; i < sysFileList.length; ++i) {
                FileUtil.deleteRecursively(sysFileList[i]);
            }
        }

        // The coordinate-system file comes from Temp here, whereas createProject copies from
        // CoordSys through loadProjectFiles; the copy result is not checked.
        FileUtil.copyFileByPath(getTempPath() + "/" + selectCoordFileName, prjDir.getPath() + "/" + selectCoordFileName);
        config.setProjName(selectCoordFileName);

        File dataDir = new File(prjDir.getPath() + "/Data");
        if (!dataDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        File backupDir = new File(prjDir.getPath() + "/Backup");
        if (!backupDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        File logDir = new File(prjDir.getPath() + "/Log");
        if (!logDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        File imageDir = new File(prjDir.getPath() + "/Image");
        if (!imageDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        File surveyDir = new File(prjDir.getPath() + "/Survey");
        if (!surveyDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        File configDir = new File(prjDir.getPath() + "/Config");
        if (!configDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        File controlResultDir = new File(prjDir.getPath() + "/ControlResult");
        if (!controlResultDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        // The data file is named after the project: project "Road1" gets Data/Road1.svg and
        // settings file Road1.gp.
        config.setDataFile(importProjectName + ".svg");
        if (!config.saveAsFile(prjDir.getPath() + "/" + importProjectName + ".gp")) {
            FileUtil.deleteRecursively(prjDir);
            return 5;
        }

        // An empty data document is created from the dictionary only when the file is not already
        // there.
        if (!new File(prjDir.getPath() + "/Data/" + config.getDataFile()).exists()) {
            new SvgDocument().create(prjDir.getPath() + "/Data/" + config.getDataFile(), dicSvg, 0, "");
        }

        return 0;
    }

    /**
     * Switches ProjectState to the coordinate-system file fileName inside the current project
     * folder, then rebuilds the coordinate transform. If the file is not yet verified, it is
     * validated with the machine id and the configured coordinate-system password. With clearSys
     * true, every .sys file in the project folder is deleted first and fileName is copied in from
     * CoordSys.
     */
    public void loadProjectFiles(String fileName, boolean clearSys) {
        ProjectState projState = ProjectState.getInstance();
        if (clearSys)
        {
            File[] sysFileList = FileUtil.listFilesWithSuffix(getCurrentProjectPath(), ".sys");
            if (sysFileList != null) {
                for (int i = 0; i < sysFileList.length; ++i) {
                    FileUtil.deleteRecursively(sysFileList[i]);
                }
            }

            FileUtil.copyFileByPath(getCoordSysPath() + "/" + fileName, getCurrentProjectPath() + "/" + fileName);
        }
        projState.close();
        projState.openProject(getCurrentProjectPath() + "/" + fileName);
        if (!projState.isVerified()) {
            BasicConfig basicConfig = BasicConfig.getInstance((Context)null);
            projState.validate(RegistrationManager.getInstance((Context)null).getMachineId(), basicConfig.getCoordSystemPassword());
        }
        projState.setActive(true);
        refreshCoordTransform();

        // When the file differs from the stored one, the .gp is rewritten under
        // currentProjectName, so that name and the project path must be set before this is called.
        if (fileName.compareTo(getProjectName()) != 0) {
            projectInfo.setProjName(fileName);
            projectInfo.saveAsFile(getCurrentProjectPath() + "/" + currentProjectName + ".gp");
        }
    }

    /**
     * Creates and opens a new project, with the same return codes as importProject. Unlike
     * importProject, it closes the open project and switches currentProjectPath,
     * currentProjectName and projectInfo to the new one before any folder is made. Codes 3 to 5
     * therefore leave no project open, while codes 1 and 2 return before closing.
     */
    public int createProject(String createProjectName, String selectDicFileName, String selectCoordFileName, String createDatetime, String operator, String memo) {
        File sub = new File(basePath + "/ProjectData");
        if (!sub.exists() || !sub.isDirectory())
            return 1;

        File prjDir = new File(sub, createProjectName);
        if (prjDir.exists())
            return 2;

        closeProject();
        currentProjectPath = prjDir.getPath();
        currentProjectName = createProjectName;
        projectInfo.setCreateTime(createDatetime);
        projectInfo.setOperator(operator);
        projectInfo.setRemark(memo);

        if (!prjDir.mkdir()) {
            prjDir.delete();
            return 3;
        }

        if (!dicSvgFile.load(getDicPath() + "/" + selectDicFileName)) {
            FileUtil.deleteRecursively(prjDir);
            return 4;
        }
        FileUtil.copyFile(new File(getDicPath() + "/" + selectDicFileName), new File(prjDir, selectDicFileName));
        projectInfo.setDicName(selectDicFileName);
        rebuildDrawLayers();

        // The chosen file is copied from CoordSys and loaded before the subfolders exist; this may
        // write a .gp early, and the save below overwrites it.
        loadProjectFiles(selectCoordFileName, true);

        File projectSubDir = new File(getDataPath());
        if (!projectSubDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        projectSubDir = new File(getBackupPath());
        if (!projectSubDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        projectSubDir = new File(getLogPath());
        if (!projectSubDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        projectSubDir = new File(getImagePath());
        if (!projectSubDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        projectSubDir = new File(getSurveyPath());
        if (!projectSubDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        projectSubDir = new File(getProjectConfigPath());
        if (!projectSubDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        projectSubDir = new File(getControlResultPath());
        if (!projectSubDir.mkdir()) {
            FileUtil.deleteRecursively(prjDir);
            return 3;
        }

        // The .gp is saved only after every subfolder exists; on failure the whole folder is
        // removed.
        projectInfo.setDataFile(currentProjectName + ".svg");
        if (!projectInfo.saveAsFile(getCurrentProjectPath() + "/" + currentProjectName + ".gp")) {
            FileUtil.deleteRecursively(prjDir);
            return 5;
        }
        // FeatureEditor's new document must exist before findMileageIndex at the end reads it.
        FeatureEditor.getInstance().createFile(projectInfo.getDataFile());
        StakeoutManager.getInstance().reset();
        PointLayerManager.getInstance().loadDictionary(getSurveyPath() + "/SurveyPoint.svg");
        if (listener != null)
            listener.execute();
        projectOpen = true;
        findMileageIndex();
        return 0;
    }

    /**
     * Only marks the project closed and calls the listener's undo once; paths, dictionary and
     * settings stay as they are until the next open or create replaces them.
     */
    public void closeProject() {
        if (projectOpen) {
            projectOpen = false;
            if (listener != null)
                listener.undo();
        }
    }

    public void setProjectFileName(String projectDataFileName) {
        projectInfo.setDataFile(projectDataFileName);
    }

    public boolean isProjectOpen() {
        return projectOpen;
    }

    /**
     * Rebuilds the transform from ProjectState's current parameters. If the projection type
     * differs from the previous transform's, the display coordinate type is set to 1; on the first
     * call there is no previous transform to compare with. The viewport's X scale is read before
     * the swap and written back afterward, so the zoom is kept.
     */
    public void refreshCoordTransform() {
        CoordinateSystemParameter2 param = ProjectState.getInstance().getCoordinateSystemParameter();

        if (null != coordTransform) {
            boolean projectTypeChanged = coordTransform.getProjectType() != param.getProjectType();
            if (projectTypeChanged){
                BasicConfig basicConfig = BasicConfig.getInstance(null);
                if (basicConfig.getShowCoordType() != 1)
                    basicConfig.setShowCoordType(1);
            }
        }

        double zoom = MapViewport.getInstance().getScaleX();
        coordTransform = TransformFactory.createTransform(param);
        MapViewport.getInstance().setScale(zoom);
    }

    public String getBasePath() {
        return basePath;
    }

    public String getProjectDataPath() {
        return basePath + "/ProjectData";
    }

    public String getDicPath() {
        return basePath + "/Dic";
    }

    /**
     * Uses <mount>/com_peldeno_map only when the external-map flag is on and a FAT mount point is
     * found; otherwise it uses the internal Map folder.
     */
    public String getMapPath() {
        BasicConfig basicConfig = BasicConfig.getInstance(null);
        if (basicConfig.isBackMapFromExt()) {
            String extFolder = CommonUtils.findFatMountPoint();
            // The flag is read on every call, so a change made with setBackMapFromExt takes effect
            // on the next call.
            if (!extFolder.isEmpty())
                return extFolder + "/com_peldeno_map";
        }

        return basePath + "/Map";
    }

    public String getTrackPath() {
        return basePath + "/Track";
    }

    public String getCoordSysPath() {
        return basePath + "/CoordSys";
    }

    public String getExportPath() {
        return basePath + "/Export";
    }

    public String getInputPath() {
        return basePath + "/Input";
    }

    public String getConfigPath() {
        return basePath + "/Config";
    }

    public String getStakeoutPath() {
        return basePath + "/Stakeout";
    }

    public String getRoadPath() {
        return basePath + "/Road";
    }

    public String getTempPath() {
        return basePath + "/Temp";
    }

    public String getInstallationPath() {
        return basePath + "/installation";
    }

    /**
     * Empty until createProject or openProject sets it; each project subfolder getter below
     * appends a fixed name to it.
     */
    public String getCurrentProjectPath() {
        return currentProjectPath;
    }

    public String getDataPath() {
        return currentProjectPath + "/Data";
    }

    public String getBackupPath() {
        return currentProjectPath + "/Backup";
    }

    public String getLogPath() {
        return currentProjectPath + "/Log";
    }

    public String getImagePath() {
        return currentProjectPath + "/Image";
    }

    public String getSurveyPath() {
        return currentProjectPath + "/Survey";
    }

    public String getProjectConfigPath() {
        return currentProjectPath + "/Config";
    }

    public String getControlResultPath() {
        return currentProjectPath + "/ControlResult";
    }

    public String getCurrentProjectName() {
        return currentProjectName;
    }
}
