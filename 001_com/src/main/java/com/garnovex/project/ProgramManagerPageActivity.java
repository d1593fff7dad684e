/*
 * Shows the stored projects as a list backed by the shared item cache in AppDataHolder, and lets
 * the user open, delete or create a project and filter or sync cloud tasks. Loading runs through a
 * ProjectListFragment that is found or added under a tag. Its onProjectsLoaded callback refills
 * the cache, makes the first project the current one and swaps the loading view for the content.
 * Opening runs from onItemSelected to a confirm dialog, then checkAndOpenProject, then an optional
 * password step in onInputConfirmed, then openProject, and each step reads the shared
 * clickedPosition. Project images come from local files through Universal Image Loader, with
 * rounded corners and fade-in effects.
 */
package com.garnovex.project;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garnovex.autocollect.ProjectListFragment;
import com.garnovex.basiccommon.AppDataHolder;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.ItemManager;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.CoordSystemConfig;
import com.garnovex.could.ProjectTaskManager;
import com.garnovex.customwidget.CustomListviewAdapterActivity;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.customwidget.SelectTemplateImageDialog;
import com.garnovex.customwidget.TemplateInputDialog;
import com.garnovex.config.Indexed;
import com.garnovex.register.RegistrationManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ProgramManagerPageActivity extends CustomListviewAdapterActivity implements View.OnClickListener , AdapterView.OnItemLongClickListener, SelectTemplateImageDialog.OnTemplateSelectedListener, TemplateInputDialog.OnInputConfirmedListener, SelectDialog.ListDialogCallback, ProjectListFragment.ProjectListener {

    /**
     * Holds the child views of one list row and is stored as the row's tag, so recycled rows skip
     * findViewById. imagePath keeps the file path last shown in that row.
     */
    private static class ProgramViewHolder {
        TextView nameView;
        TextView systemNameView;
        ImageView imageView;
        TextView createPersonView;
        TextView createTimeView;
        String imagePath = new String();
    }

    /**
     * Set once a project opens successfully, and kept across recreation through
     * onSaveInstanceState under "CurrentProjectIsChanged".
     */
    private boolean currentProjectChanged = false;
    /**
     * Holds the coordinate system file loaded by checkAndOpenProject. onInputConfirmed reads this
     * same instance, so its loaded state must last from showing the password dialog until the
     * reply arrives.
     */
    private final CoordSystemConfig coordEncryptHelper = new CoordSystemConfig();
    /**
     * Request code given to the password TemplateInputDialog and matched in onInputConfirmed,
     * which ignores any other code.
     */
    final int passwordRequestCode = 88;
    DisplayImageOptions displayOptions;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener imageLoadingListener = new FadeInLoadingListener();

    /**
     * Must run before any image is displayed, because createItemView and refreshCurrentProject
     * pass displayOptions, so onCreate calls it first. It sets up the global loader with a default
     * configuration only when it is not yet set up. It then empties both caches so images changed
     * on disk are read again rather than shown from an old copy.
     */
    protected void initDisplayOptions() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();

        // The project logo is shown while an image loads, for an empty path and when loading
        // fails.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.project_title_logo)
                .showImageForEmptyUri(R.drawable.project_title_logo)
                .showImageOnFail(R.drawable.project_title_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20) {
                    // Draws with corners rounded by 20 pixels and adds a 100 ms fade only when the
                    // bitmap did not come from the memory cache, so rows redrawn from memory while
                    // scrolling appear at once.
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        super.display(bitmap, imageAware, loadedFrom);
                        if (loadedFrom != LoadedFrom.MEMORY_CACHE) {
                            FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), 100);
                        }
                    }
                }).build();
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. The URI list is
     * static and synchronized, so every instance and the loader threads share it. A URI therefore
     * fades once for the life of the process, even after the activity is recreated.
     */
    private static class FadeInLoadingListener extends SimpleImageLoadingListener {

        static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUris.add(imageUri);
                }
            }
        }

    }

    /**
     * Builds or recycles one row. When view is null it inflates layout_program_list_item2 and
     * caches its views in a ProgramViewHolder; otherwise it reuses the holder from the tag. Item
     * fields fill the row as onProjectsLoaded stored them: title to name, remark to system name,
     * extra to image, text to creator and address to creation time.
     */
    @Override
    public View createItemView(int position, View view, ViewGroup group, LayoutInflater inflater) {
        ProgramViewHolder viewHolder = null;
        ItemManager.Item item = AppDataHolder.getInstance().dataCache.getItems().get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.layout_program_list_item2, null);
            viewHolder = new ProgramViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.textProgramName);
            viewHolder.systemNameView = (TextView) view.findViewById(R.id.textProgramSystemName);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageProgram);
            viewHolder.createPersonView = (TextView) view.findViewById(R.id.texProgramCreatePerson);
            viewHolder.createTimeView = (TextView) view.findViewById(R.id.textProgramCreateTime);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ProgramViewHolder)view.getTag();
        }

        if (item != null && viewHolder.nameView != null) {
            viewHolder.nameView.setText(item.getTitle());
        }

        if (item != null && viewHolder.systemNameView != null) {
            viewHolder.systemNameView.setText(item.getRemark());
        }

        if (item != null && item != null) {
            viewHolder.imagePath = item.getExtra();
            imageLoader.displayImage("file://"+ viewHolder.imagePath, viewHolder.imageView, displayOptions, imageLoadingListener);
       }

        if (item != null && viewHolder.createPersonView != null) {
            viewHolder.createPersonView.setText(item.getText());
        }

        if (item != null && viewHolder.createTimeView != null) {
            viewHolder.createTimeView.setText(item.getAddress());
        }

        return view;
    }

    /**
     * Gives the base adapter the row's selection box used in edit mode.
     */
    @Override
    public CheckBox getCheckBox(View view) {
        return (CheckBox) view.findViewById(R.id.checkBoxIsSelected);
    }

    /**
     * Deletes each selected project's directory, named by its title under the project data path,
     * before the items are removed. removeItemsAt shifts positions, so the titles must be read at
     * the original indexes first. Afterwards it returns to mode 0, leaves edit mode and redraws
     * the list.
     */
    @Override
    protected void removeSelected() {
        ArrayList<Integer> positions = getSelectedPositions();

        ProjectManager projectManager = ProjectManager.getInstance();
        File projectDataDir = new File(projectManager.getProjectDataPath());

        LinkedList<ItemManager.Item> items = AppDataHolder.getInstance().dataCache.getItems();
        for (int i = 0; i < positions.size(); i++) {
            ItemManager.Item item = items.get(positions.get(i));
            File projectDir = new File(projectDataDir, item.getTitle());
            FileUtil.deleteRecursively(projectDir);
        }
        AppDataHolder.getInstance().dataCache.removeItemsAt(positions);
        setMode(0);
        setEditMode(false);
        refreshView();
    }

    /**
     * Reply from the confirm dialog built by showConfirmDialog; only request code 0 is handled.
     * Choice -1 goes on to check and open the clicked project. Choice -2 clears the clicked
     * position so a later open cannot use a stale row.
     */
    @Override
    public void onTemplateSelected(int requestCode, int choice, ArrayList<String> selected) {
        if (requestCode == 0) {
            if (choice == -1) {
                checkAndOpenProject();
            } else if (choice == -2) {
                resetSelectedIndex();
            }
        }
    }

    /**
     * Second step of opening an encrypted project, and it continues only if the file loaded by
     * checkAndOpenProject still reports encryption. A correct password must also pass the machine
     * check against this device's registration id. Only then is the password stored in BasicConfig
     * and the project opened; each failure shows one message dialog.
     */
    @Override
    public void onInputConfirmed(int requestCode, String input) {
        if (requestCode == passwordRequestCode) {
            String messageString = null;
            if (!this.coordEncryptHelper.isEncrypted()) {
                return;
            }

            if (this.coordEncryptHelper.checkPassword(input)) {
                // 口令正确
                RegistrationManager cpm = RegistrationManager.getInstance(this);

                // verify the local machine code
                if (this.coordEncryptHelper.verifyMachine(cpm.getMachineId())) {
                    // 机器码校验通过
                    BasicConfig.getInstance(this).setCoordSystemPassword(input);
                    openProject();
                } else {
                    // 机器码校验失败
                    messageString = this.getString(R.string.EncryptCoordSystemParameterFaile);
                }
            } else {
                // 密码错误
                messageString = this.getString(R.string.EncryptCoordSystemParameterPasswordError);
            }

            if (messageString != null) {
                this.showMessageDialog(messageString);
            }
        }
    }

    /**
     * -1 means no row is chosen, and checkAndOpenProject rejects negative positions with a toast.
     */
    private void resetSelectedIndex() {
        clickedPosition = -1;
    }

    /**
     * Rejects a clicked position outside 0 to size-1 with a toast; for example, position 5 with 5
     * items fails. The coordinate file path is data path/title/remark, so title Road and remark
     * Sys1 give <data path>/Road/Sys1. If the file fails to load, an error is shown. If it is
     * encrypted, a password is asked for with code 88 and the flow waits for onInputConfirmed;
     * otherwise the project opens at once.
     */
    private void checkAndOpenProject() {
        if (clickedPosition >= AppDataHolder.getInstance().getDataCache().getItems().size() || clickedPosition < 0) {
            Toast.makeText(this, R.string.global_error_index_exception, Toast.LENGTH_SHORT).show();
            return;
        }
        ItemManager.Item item = AppDataHolder.getInstance().getDataCache().getItems().get(clickedPosition);

        final String filePath = String.format("%s/%s/%s", ProjectManager.getInstance().getProjectDataPath(), item.getTitle(), item.getRemark());
        // 是否有公共坐标系？
        if (this.coordEncryptHelper.load(filePath)) {
            // 是否有口令？
            if (this.coordEncryptHelper.isEncrypted()) {
                // The password input type hides the typed text.
                TemplateInputDialog inputAddDialog = TemplateInputDialog.newInstance(
                        this.getString(R.string.EncryptCoordSystemParameterPassword),passwordRequestCode,InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                        this.getString(R.string.EncryptCoordSystemParameterInputPassword));

                inputAddDialog.show(getFragmentManager(), "InputAddDialog");
            } else {
                // 没有口令
                openProject();
            }
        } else {
            // 坐标系配置文件不合法
            this.showMessageDialog(this.getString(R.string.EncryptCoordSystemParameterFaile));
        }
    }

    /**
     * Relies on clickedPosition having passed the range check in checkAndOpenProject.
     * ProjectManager.openProject returns 0 on success. On success it records the name as the last
     * project and sets the current item. It starts downloading project files when the cloud task
     * manager is ready, and launches the main screen, if one is set, with 103 under
     * mainUiDoSomethingTypeKey. Any other return value only shows a failure toast.
     */
    private void openProject() {
        ItemManager.Item clickedItem = AppDataHolder.getInstance().getDataCache().getItems().get(clickedPosition);
        String projectName = clickedItem.getTitle();

        ProjectManager projectManager = ProjectManager.getInstance();
        if (projectManager.openProject(projectName) == 0) {
            BasicConfig.getInstance(this).setLastProjectName(projectName);
            currentProjectChanged = true;
            AppDataHolder.getInstance().dataCache.setCurrentItem(clickedItem);
            showToast(getString(R.string.ProjectOpenSuccessTips));

            if (ProjectTaskManager.getInstance(this).isReady()) {
                ProjectTaskManager.getInstance(this).downloadProjectFiles();
            }

            if (ControlDataSourceGlobalUtil.mainUiClass != null) {
                Intent intent = new Intent(this, ControlDataSourceGlobalUtil.mainUiClass);
                intent.putExtra(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey, 103);
                startActivity(intent);
            }
        } else {
            Toast.makeText(this, getString(R.string.ProjectOpenFailedTips), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the open confirmation with the project's image path and message. The answer arrives in
     * onTemplateSelected, which acts only on request code 0.
     */
    public void showConfirmDialog(String title,String msg, String msgPositive, String msgNegative, String path) {
        SelectTemplateImageDialog.newInstance(title, null,
                path, msg, -1, 0).show(getFragmentManager(), "dialog");
    }

    /**
     * The count comes from the shared cache, which holds every loaded project except the first,
     * kept as the current item.
     */
    @Override
    public int getItemCount() {
        Log.i("Show", String.valueOf(AppDataHolder.getInstance().dataCache.getItems().size()));
        return AppDataHolder.getInstance().dataCache.getItems().size();
    }

    /**
     * Called after a row tap sets clickedPosition. It formats the project title into the confirm
     * text and passes the item's image path so the dialog can show it.
     */
    @Override
    public void onItemSelected() {
        ItemManager.Item item = AppDataHolder.getInstance().dataCache.getItems().get(clickedPosition);
        String body = String.format(this.getString(R.string.ProgramItemDialogOpenTipContent), item.getTitle());
        showConfirmDialog(getResources().getString(R.string.ProgramItemDialogTip), body, getResources().getString(R.string.ProgramItemDialogTipSure), getResources().getString(R.string.ProgramItemDialogTipCancel), item.getExtra());
    }

    /**
     * Does nothing here; this class deletes rows only through removeSelected.
     */
    @Override
    public void removeItem(int position) {

    }

    /**
     * Opens the new-project screen for a result under requestCodeSixOneZero, with custom enter and
     * exit animations.
     */
    @Override
    public void onNewFileClicked() {
        startActivityForResult(new Intent(this, ProgramNewPageActivity.class), ControlDataSourceGlobalUtil.requestCodeSixOneZero);
        this.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    /**
     * Only forwards to the base class, so nothing is reloaded here when the new-project screen
     * returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The base class handles the click first. The current project panel opens its details screen.
     * The cloud icon opens the task filter dialog only in mode 0, the mode that removeSelected and
     * sync completion return to.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.layoutCurrentProject) {
            startActivity(new Intent(this, ProgramCurrentInfoActivity.class));
        } else if (view.getId() == R.id.imageViewCloudsync) {
            if (mode != 0) return;

            // 显示提示框
            // 未完成 进行中 已完成和全部
            SelectDialog dlg = SelectDialog.newInstance(getString(R.string.TarkTitle), taskTitles, -1, 0);
            dlg.show(getFragmentManager(), "singleDialog");
        }
    }

    /**
     * Filled in onCreate before the cloud dialog can be shown.
     */
    private ArrayList<String> taskTitles = new ArrayList<String>();

    @Override
    public void onListItemSelected(int requestCode, int choice, ArrayList<String> selected) {
        // The cases map dialog positions to the order taskTitles is filled in onCreate: 0 gives
        // -1, 1 gives 0, 2 gives 1, 3 gives 2. Any other choice keeps the previous id but still
        // reloads the list.
        switch (choice) {
            // 未完成
            case 0:
                ProjectTaskManager.getInstance(null).setProjectId(-1L);
                break;

            // 进行中
            case 1:
                ProjectTaskManager.getInstance(null).setProjectId(0L);
                break;
            // 已完成
            case 2:
                ProjectTaskManager.getInstance(null).setProjectId(1L);
                break;

            // 全部
            case 3:
                ProjectTaskManager.getInstance(null).setProjectId(2L);
                break;
        }

        // Reloads the task list after the filter changes; progress and completion then arrive
        // through cloudSyncListener.
        ProjectTaskManager.getInstance(this).loadTaskList();
    }

    /**
     * Registers one listener with the shared task manager. Step 4 starts spinning the cloud icon;
     * a successful completion stops it, reloads projects and returns to mode 0. The icon and
     * animation are set only when the manager is ready, so both stay null otherwise, which is why
     * the listener checks the icon for null.
     */
    private void setupCloudSync() {
        // 设置云同步机制
        cloudSyncListener = new ProjectTaskManager.TaskListener() {
            @Override
            public void onStep(int index) {
                if (index == 4) {
                    // 使用动画
                    if (cloudSyncImage != null) {
                        cloudSyncImage.startAnimation(rotateAnimation);
                    }
                }
            }

            @Override
            public void onComplete(boolean success) {
                // A failed sync leaves the icon spinning and the list unchanged.
                if (success) {
                    // 停止动画
                    if (cloudSyncImage != null) {
                        cloudSyncImage.clearAnimation();
                    }

                    // 重新加载列表
                    loadProjectList();

                    // 刷新列表
                    setMode(0);
                    setEditMode(false);
                    refreshView();
                }
            }
        };
        ProjectTaskManager.getInstance(this).setListener(cloudSyncListener);

        if (ProjectTaskManager.getInstance(this).isReady()) {
            cloudSyncImage = (ImageView) findViewById(R.id.imageViewCloudsync);
            cloudSyncImage.setVisibility(View.VISIBLE);
            cloudSyncImage.setOnClickListener(this);

            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.image_syn_rotate);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(linearInterpolator);
        }
    }

    /**
     * layoutId is set before super.onCreate, which builds the page from it. Image options and the
     * project load are started before that call as well. The activity registers with EventBus
     * here, and onDestroy undoes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.layout_program_manager_page;
        initDisplayOptions();

        loadProjectList();

        super.onCreate(savedInstanceState);

        removeTipFormat = this.getString(R.string.ProgramItemDialogRemoveTipContent);

        getActionBar().setTitle(R.string.titleProgramPage);

        noDataTip = this.getString(R.string.ProjectManagerNoListTips);

        EventBus.getDefault().register(this);

        LinearLayout currentProjectLayout = (LinearLayout) this.findViewById(R.id.layoutCurrentProject);
        if (currentProjectLayout != null) {
            currentProjectLayout.setOnClickListener(this);
        }

        // The order here defines the choice indexes handled in onListItemSelected.
        taskTitles.add(getResources().getString(R.string.UnDoTark));
        taskTitles.add(getResources().getString(R.string.DoingTark));
        taskTitles.add(getResources().getString(R.string.DoneTark));
        taskTitles.add(getResources().getString(R.string.AllTark));

        setupCloudSync();
    }

    ImageView currentProjectImage;
    private ProjectTaskManager.TaskListener cloudSyncListener;
    private Animation rotateAnimation;
    private ImageView cloudSyncImage;

    /**
     * Detaches the listener first so late sync callbacks do not reach a destroyed page. It then
     * unregisters from EventBus and empties the shared item list and both image caches.
     */
    @Override
    public void onDestroy() {
        cloudSyncListener = null;
        ProjectTaskManager.getInstance(this).setListener(cloudSyncListener);

        EventBus.getDefault().unregister(this);
        super.onDestroy();
        AppDataHolder.getInstance().dataCache.getItems().clear();

        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * Events are delivered on the main thread. Index 1 redraws the current project panel; other
     * indexes are ignored.
     */
    public void onEventMainThread(Indexed indexed) {
        if (indexed == null) {
            return;
        }

        if (indexed.getIndex() == 1) {
            refreshCurrentProject();
        }
    }

    /**
     * Restores the flag and the clicked row, so a password or confirm reply after recreation still
     * targets the same project.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentProjectChanged = savedInstanceState.getBoolean("CurrentProjectIsChanged");
        clickedPosition = savedInstanceState.getInt("CurrentProjectClickIndex");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CurrentProjectIsChanged",currentProjectChanged);
        outState.putInt("CurrentProjectClickIndex",clickedPosition);
    }

    /**
     * Fills the current project panel from the cache's current item and does nothing when there is
     * none. The creator is wrapped in corner brackets, so Admin is shown as 【Admin】.
     */
    public void refreshCurrentProject()    {
        ItemManager.Item item = AppDataHolder.getInstance().dataCache.getCurrentItem();
        if (item == null) {
            return;
        }
        TextView textView = (TextView) this.findViewById(R.id.textCurrentProgramName);
        if (textView != null) {
            textView.setText(item.getTitle());
        }

        textView = (TextView) this.findViewById(R.id.texCurrentProjectCreatePerson);
        if (textView != null) {
            textView.setText('【' + item.getText() +'】');
        }

        textView = (TextView) this.findViewById(R.id.textCurrentProjectCreateTime);
        if (textView != null) {
            textView.setText(item.getAddress());
        }

        currentProjectImage = (ImageView) this.findViewById(R.id.imageviewCurrentProject);
        if (currentProjectImage != null) {
            imageLoader.displayImage("file://" + item.getExtra(), currentProjectImage, displayOptions);
        }
    }

    /**
     * Reuses the fragment tagged "LoadProjectListTask" if one exists, so recreating the activity
     * does not add a second loader. It asks the fragment to load with this activity as listener,
     * and shows the loading view until onProjectsLoaded swaps it back.
     */
    protected void loadProjectList() {
        // 判断是否需要载入数据
        FragmentManager fm = getFragmentManager();
        ProjectListFragment loadProjectFragment= (ProjectListFragment)fm.findFragmentByTag("LoadProjectListTask");
        if (loadProjectFragment == null) {
            loadProjectFragment = new ProjectListFragment();
            fm.beginTransaction().add(loadProjectFragment, "LoadProjectListTask").commit();
        }

        loadProjectFragment.loadProjects(this);

        View loadingView = this.findViewById(R.id.layoutProjectManagerLoading);
        View contentView = this.findViewById(R.id.layoutProjectManagerContent);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProjectInfo(Boolean current, String name, String operator, String createTime, String image, String dicName, String projName) {
        // nothing to do
    }

    /**
     * A null result keeps the old list and leaves the loading view showing. Otherwise the cache is
     * rebuilt: name goes to title, operator to text, createTime to address, imagePath to extra,
     * dicName to code and projName to remark. The first project becomes the current item and stays
     * out of the list, so 3 projects give the current panel plus 2 rows.
     */
    @Override
    public void onProjectsLoaded(ArrayList<ProjectListFragment.ProjectInfo> projects) {
        if (projects == null) {
            return;
        }

        AppDataHolder.getInstance().dataCache.getItems().clear();
        for (int i = 0; i < projects.size(); i++) {
            ItemManager.Item item = AppDataHolder.getInstance().dataCache.newItem();
            item.setTitle(projects.get(i).name);
            item.setText(projects.get(i).operator);
            item.setAddress(projects.get(i).createTime);
            item.setExtra(projects.get(i).imagePath);
            item.setCode(projects.get(i).dicName);
            item.setRemark(projects.get(i).projName);

            if (i == 0) {
                AppDataHolder.getInstance().dataCache.setCurrentItem(item);
            } else {
                AppDataHolder.getInstance().dataCache.getItems().add(item);
            }
        }

        // Redraws the list, leaves edit mode and fills the current panel before the content view
        // is shown.
        refreshView();
        setEditMode(false);
        refreshCurrentProject();

        View loadingView = this.findViewById(R.id.layoutProjectManagerLoading);
        View contentView = this.findViewById(R.id.layoutProjectManagerContent);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
