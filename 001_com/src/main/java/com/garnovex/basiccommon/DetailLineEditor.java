/*
 * Drives interactive editing of one detail-survey polyline: map taps or GNSS fixes become
 * DetailLinePoint objects that join currentLine, dialogs collect point and line names and codes,
 * and saving hands the line to DetailLineManager for storage. The editor and DetailLineManager
 * share currentLine and the selected point, so most steps update both before a dialog opens.
 * UIStatePar.editSurfaceCommand decides whether a new point is appended, moved or inserted, and it
 * returns to edit_surface_none after each point. init must run before addPoint, collectGpsPoint or
 * any dialog button, since those read appContext and call the static listener.
 */
package com.garnovex.basiccommon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.bean.DetailLine;
import com.garnovex.bean.DetailLinePoint;
import com.garnovex.control.ActivationConfig;
import com.garnovex.control.MapViewport;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.Vertex;
import com.garnovex.fileimport.SoundManager;
import com.garnovex.project.DetailLineManager;
import com.zallerel.util.DialogFactory;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 细部测量编辑管理类
 */
public class DetailLineEditor {
    /**
     * Single editor shared across the app; appContext and listener are static and are set only
     * through init.
     */
    private static DetailLineEditor instance;
    private static Context appContext;
    private static EditListener listener;

    /**
     * Line being drawn or edited; it is also handed to DetailLineManager through setCurrentLine,
     * and reset or clearLine replace it with an empty line.
     */
    private DetailLine currentLine = new DetailLine();
    /**
     * Index into currentLine's points picked by selectPointAt; -1 means nothing is selected, and
     * the index drives move, insert, delete and getSelectedPoint.
     */
    private int selectedIndex = -1;
    /**
     * Screen position of the vertex hit by the last selectPointAt call; getLastPoint returns this
     * same object, so callers see later updates.
     */
    private PointF lastPoint = new PointF();

    /**
     * Callbacks the UI uses to redraw; onPointSaved fires for most edits, including a cancelled
     * point, a moved point and changed line attributes, not only for saved points.
     */
    public interface EditListener {
        void onPointSaved();
        void onLineSaved();
        void onLineDeleted();
    }

    private DetailLineEditor() {
        // 私有构造
    }

    /**
     * Lazily creates the instance inside a lock on the class, so concurrent first calls still
     * share one editor.
     */
    public static DetailLineEditor getInstance() {
        synchronized (DetailLineEditor.class) {
            if (instance == null) {
                instance = new DetailLineEditor();
            }
            return instance;
        }
    }

    /**
     * 初始化单例
     */
    public static void init(Context context, EditListener editListener) {
        // Both arguments are required because later methods dereference appContext and listener
        // without checks.
        if (context == null || editListener == null) {
            throw new IllegalArgumentException("Context and listener can not be null!");
        }
        appContext = context;
        listener = editListener;
    }

    /**
     * Screen type 1 first tries to reuse an existing point under the tap; any other screen type
     * always builds a new point from the coordinates.
     */
    public void addPoint(float x, float y) {
        if (BasicConfig.getInstance(appContext).getScreenType() == 1) {
            addPointAt(x, y);
        } else {
            addPlainPoint(x, y);
        }
    }

    /**
     * Refuses to collect while the fix is not valid, showing a toast; otherwise the current fix is
     * appended as a new point, marked selected in the manager, and the save dialog opens.
     */
    public void collectGpsPoint() {
        if (!ActivationConfig.getInstance().isFixValid()) {
            String msg = appContext.getResources().getString(R.string.global_collect_env_gps_unvalid);
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // A non-zero warning code also blocks collection, and its text from getInfoText is shown
        // as the toast.
        int errorCode = ActivationConfig.getInstance().getWarningCode();
        if (errorCode != 0) {
            String msg = ActivationConfig.getInstance().getInfoText(errorCode);
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        DetailLinePoint point = DetailLinePoint.fromCurrentFix(ActivationConfig.getInstance());
        currentLine.addPoint(point);
        DetailLineManager.getInstance().selectPoint(point);
        DetailLineManager.getInstance().setCurrentLine(currentLine);
        showSavePointDialog(appContext);
    }

    /**
     * 显示保存点对话框
     */
    public void showSavePointDialog(final Context context) {
        // Shows the pending point with latitude and longitude formatted to 9 places by GeoUtils
        // and north, east, altitude and height formatted with GeoUtils.format3Decimals.
        DialogFactory.createDialog(context, R.layout.layout_surface_detail_line_point_save, new DialogFactory.DialogViewInflatedListener() {
            @Override
            public void onViewInflated(View view, final Dialog dialog) {
                Button btnCancel = (Button) view.findViewById(R.id.buttonSurfaceSaveCancel);
                Button btnSave = (Button) view.findViewById(R.id.buttonSurfaceSaveSure);
                final EditText editName = (EditText) view.findViewById(R.id.editDetailLineName);
                final EditText editCode = (EditText) view.findViewById(R.id.editDetailLineCode);
                ControlDataSourceGlobalUtil.bindInputFilter(editName, 1);
                ControlDataSourceGlobalUtil.bindInputFilter(editCode, 1);

                // Read from the manager's selection, so this dialog must follow a selectPoint
                // call; collectGpsPoint and handlePoint make that call first.
                final DetailLinePoint point = DetailLineManager.getInstance().getSelectedPoint();
                TextView textViewLatitude = view.findViewById(R.id.tvLatitude);
                TextView textViewLongitude = view.findViewById(R.id.tvLongitude);
                TextView textViewNorth = view.findViewById(R.id.tvNorth);
                TextView textViewEast = view.findViewById(R.id.tvEest);
                TextView textViewAltitude = view.findViewById(R.id.tvAltitude);
                TextView textViewHigh = view.findViewById(R.id.tvHigh);

                textViewLatitude.setText(GeoUtils.formatWithDefaultMode(point.getLatitude(), 9, false));
                textViewLongitude.setText(GeoUtils.formatWithDefaultMode(point.getLongitude(), 9, false));
                textViewNorth.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getNorth()));
                textViewEast.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getEast()));
                textViewAltitude.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getAltitude()));
                textViewHigh.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getHigh()));

                // The name field is prefilled from the manager's getLastPointText.
                editName.setText(DetailLineManager.getInstance().getLastPointText());

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cancel removes the pending point from the manager and still fires
                        // onPointSaved so the view redraws without it.
                        DetailLineManager.getInstance().removeSelectedPoint();
                        listener.onPointSaved();
                    }
                });

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        point.setPointName(editName.getText().toString());
                        point.setPointCode(editCode.getText().toString());
                        // After the name and code are set on the point, the manager's
                        // duplicatePoint runs before the UI is told to refresh.
                        DetailLineManager.getInstance().duplicatePoint();
                        listener.onPointSaved();
                    }
                });
            }
        }, Gravity.CENTER).show();
    }

    /**
     * @brief 显示保存线对话框
     */
    public void showSaveLineDialog(final Context context) {
        // No points means a silent return; exactly one point shows a toast instead, since a line
        // needs at least two points, the same limit saveLine checks.
        if (!hasPoints()) {
            return;  // 没有点就不保存
        }
        if (!currentLine.hasTwoOrMorePoints()) {
            Toast.makeText(context, context.getString(R.string.Polylin_Polygon_not_end_entity), Toast.LENGTH_SHORT).show();
            return;
        }
        DialogFactory.createDialog(context, R.layout.layout_surface_detail_line_save, new DialogFactory.DialogViewInflatedListener() {
            @Override
            public void onViewInflated(View view, final Dialog dialog) {
                Button btnCancel = (Button) view.findViewById(R.id.buttonSurfaceSaveCancel);
                Button btnSave = (Button) view.findViewById(R.id.buttonSurfaceSaveSure);
                final EditText editName = (EditText) view.findViewById(R.id.editDetailLineName);
                final EditText editCode = (EditText) view.findViewById(R.id.editDetailLineCode);
                // An unnamed line offers the next line name; a line that already has a name keeps
                // it.
                editName.setText(TextUtils.isEmpty(currentLine.getLineName()) ? DetailLineManager.getInstance().getLastLineText() : currentLine.getLineName());
                editCode.setText(currentLine.getLineCode());

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Name and code must be written before saveLine, because saveLine ends
                        // with reset, which swaps currentLine for an empty line.
                        currentLine.setLineName(editName.getText().toString());
                        currentLine.setLineCode(editCode.getText().toString());
                        saveLine();
                        listener.onLineSaved();
                    }
                });
            }
        }, Gravity.CENTER).show();
        // The sound plays as soon as the dialog is shown, whether or not the user then saves.
        SoundManager.getInstance().playSlotOne();
    }

    /**
     * @brief 通过点选选择线
     */
    public boolean selectLineAt(float downX, float downY) {
        // While unsaved points exist the tap is left for point editing, so no line can be picked.
        if (hasPoints()) {//有临时点位的时候不去触发选择
            return false;
        }
        ArrayList<DetailLine> detailLineArrayList = DetailLineManager.getInstance().getLines();
        if (detailLineArrayList.size() < 1) {
            return false;
        } else {
            // The 1-pixel tap box is narrower than 20 pixels on both axes, so each axis is widened
            // to 40 pixels around the tap; a tap at (100, 200) gives x from 80 to 120 and y from
            // 180 to 220.
            PointF selectionRectMinPoint = new PointF(downX, downY);
            PointF selectionRectMaxPoint = new PointF(downX + 1, downY + 1);


            if (Math.abs(selectionRectMinPoint.x - selectionRectMaxPoint.x) < 20) {
                selectionRectMinPoint.x -= 20;
                selectionRectMaxPoint.x = selectionRectMinPoint.x + 40;
            }
            if (Math.abs(selectionRectMinPoint.y - selectionRectMaxPoint.y) < 20) {
                selectionRectMinPoint.y -= 20;
                selectionRectMaxPoint.y = selectionRectMinPoint.y + 40;
            }

            double[] leftEasting = new double[1];
            double[] leftNorthing = new double[1];
            double[] rightEasting = new double[1];
            double[] rightNorthing = new double[1];

            // The smaller screen corner and the larger screen corner are converted to world
            // coordinates, and each line's polyline is tested against those values.
            MapViewport.getInstance().screenToWorldPoint(Math.min(selectionRectMinPoint.x, selectionRectMaxPoint.x), Math.min(selectionRectMinPoint.y, selectionRectMaxPoint.y), leftEasting, leftNorthing);

            MapViewport.getInstance().screenToWorldPoint(Math.max(selectionRectMinPoint.x, selectionRectMaxPoint.x), Math.max(selectionRectMinPoint.y, selectionRectMaxPoint.y), rightEasting, rightNorthing);
            // The first line in list order that intersects wins; currentLine becomes the result of
            // DetailLine.copy for it, while the manager records the stored line as selected, which
            // saveLine later uses to choose restoreLine over addLine.
            for (DetailLine line : detailLineArrayList) {
                DrawObject drawObject = line.toDrawPolyline();
                if (drawObject.intersects(rightEasting[0], leftEasting[0], leftNorthing[0], rightNorthing[0])) {
                    currentLine = DetailLine.copy(line);
                    DetailLineManager.getInstance().setCurrentLine(currentLine);
                    DetailLineManager.getInstance().selectLine(line);
                    listener.onPointSaved();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 删除选中点
     */
    public void removeSelectedPoint() {
        // Relies on selectedIndex from selectPointAt; the manager receives that index together
        // with true.
        DetailLineManager.getInstance().deletePoint(selectedIndex, true);
    }

    /**
     * Asks only when the current line has points; confirming clears the line and fires
     * onLineDeleted, and the negative button only closes the dialog.
     */
    public void confirmDeleteLine(final Context context) {
        if (currentLine.getPoints().size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.ProgramItemDialogTip));
            builder.setMessage(context.getResources().getString(R.string.titleProgramSurfaceFeatureDelete));
            builder.setPositiveButton(context.getResources().getString(R.string.ProgramItemDialogTipSure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearLine();
                    listener.onLineDeleted();
                }
            });
            builder.setNegativeButton(context.getResources().getString(R.string.ProgramItemDialogTipCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    public boolean selectPointAt(float downX, float downY) {
        // An empty line cannot be hit, so false returns at once.
        if (currentLine.getPoints().size() == 0) {
            return false;
        }
        PointF selectionRectMinPoint = new PointF(downX, downY);
        PointF selectionRectMaxPoint = new PointF(downX + 1, downY + 1);
        DrawObject drawObject = currentLine.toDrawPolyline();
        // Hit-tests currentLine's vertices with a 1-pixel box at the tap; on a hit the index
        // becomes selectedIndex and the vertex's world position is converted back to screen pixels
        // into lastPoint, so lastPoint sits on the vertex rather than at the tap.
        int hitIndex = drawObject.hitVertex(selectionRectMinPoint, selectionRectMaxPoint);
        if (hitIndex != -1) {
            selectedIndex = hitIndex;
            Vertex vertex = drawObject.getVertex(selectedIndex);
            float[] lastPointScreenX = new float[1];
            float[] lastPointScreenY = new float[1];
            MapViewport.getInstance().worldToScreenPoint(vertex.x, vertex.y, lastPointScreenX, lastPointScreenY);
            lastPoint.x = lastPointScreenX[0];
            lastPoint.y = lastPointScreenY[0];
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存线
     */
    public void saveLine() {
        // Lines with fewer than two points are ignored without feedback.
        if (!currentLine.hasTwoOrMorePoints()) {
            return;
        }
        // A non-null selected line means an existing line is being edited, so it is written back
        // through restoreLine; otherwise the line is added as new. Either way the lines are saved
        // and the editor is reset.
        if (DetailLineManager.getInstance().getSelectedLine() != null) {
            DetailLineManager.getInstance().restoreLine(currentLine);
        } else {
            DetailLineManager.getInstance().addLine(currentLine);
        }

        DetailLineManager.getInstance().saveLines();
        reset();
    }

    /**
     * 编辑线属性
     */
    public void showEditLineAttrDialog(Context context) {
        // Changes only currentLine's name and code in memory; they reach storage only when the
        // line is later saved.
        if (!hasPoints()) {
            return;  // 没有点就不保存
        }
        DialogFactory.createDialog(context, R.layout.layout_surface_detail_line_edit_attr, new DialogFactory.DialogViewInflatedListener() {
            @Override
            public void onViewInflated(View view, final Dialog dialog) {
                Button btnCancel = (Button) view.findViewById(R.id.buttonSurfaceSaveCancel);
                Button btnSave = (Button) view.findViewById(R.id.buttonSurfaceSaveSure);
                final EditText editName = (EditText) view.findViewById(R.id.editDetailLineName);
                final EditText editCode = (EditText) view.findViewById(R.id.editDetailLineCode);
                editName.setText(currentLine.getLineName());
                editCode.setText(currentLine.getLineCode());

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        currentLine.setLineName(editName.getText().toString());
                        currentLine.setLineCode(editCode.getText().toString());
                        listener.onPointSaved();
                    }
                });
            }
        }, Gravity.CENTER).show();
    }

    /**
     * 清除所有点
     */
    public void clearLine() {

        // Unlike reset, this also clears the manager's selection and saves the lines, so a
        // deletion is stored at once.
        DetailLineManager.getInstance().setCurrentLine(null);
        DetailLineManager.getInstance().clearSelection();
        DetailLineManager.getInstance().clearHistory();
        DetailLineManager.getInstance().saveLines();
        currentLine = new DetailLine();
    }

    /**
     * 编辑点位属性信息
     */
    public void showEditPointAttrDialog(final Context context) {
        // Call only after selectPointAt has chosen a vertex, because the dialog reads every field
        // from getSelectedPoint(); the edits change that point in place and are stored once the
        // line is saved.
        DialogFactory.createDialog(context, R.layout.layout_surface_detail_line_point_edit_attr, new DialogFactory.DialogViewInflatedListener() {
            @Override
            public void onViewInflated(View view, final Dialog dialog) {
                Button btnCancel = (Button) view.findViewById(R.id.buttonSurfaceSaveCancel);
                Button btnSave = (Button) view.findViewById(R.id.buttonSurfaceSaveSure);
                final EditText editName = (EditText) view.findViewById(R.id.editDetailLineName);
                final EditText editCode = (EditText) view.findViewById(R.id.editDetailLineCode);


                TextView textViewLatitude = view.findViewById(R.id.tvLatitude);
                TextView textViewLongitude = view.findViewById(R.id.tvLongitude);
                TextView textViewNorth = view.findViewById(R.id.tvNorth);
                TextView textViewEast = view.findViewById(R.id.tvEest);
                TextView textViewAltitude = view.findViewById(R.id.tvAltitude);
                TextView textViewHigh = view.findViewById(R.id.tvHigh);

                final DetailLinePoint point = getSelectedPoint();
                textViewLatitude.setText(GeoUtils.formatWithDefaultMode(point.getLatitude(), 9, false));
                textViewLongitude.setText(GeoUtils.formatWithDefaultMode(point.getLongitude(), 9, false));
                textViewNorth.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getNorth()));
                textViewEast.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getEast()));
                textViewAltitude.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getAltitude()));
                textViewHigh.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getHigh()));

                editName.setText(getSelectedPoint().getPointName());
                editCode.setText(getSelectedPoint().getPointCode());

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        point.setPointName(editName.getText().toString());
                        point.setPointCode(editCode.getText().toString());
                        listener.onPointSaved();
                    }
                });
            }
        }, Gravity.CENTER).show();
    }

    /**
     * undo and redo act on the manager's history, which reset and clearLine wipe.
     */
    public void undo() {
        DetailLineManager.getInstance().undo();
    }

    public void redo() {
        DetailLineManager.getInstance().redo();
    }

    /**
     * 取消编辑
     */
    public void cancelEdit() {
        // When an existing line was being edited, restoreLine receives null before reset discards
        // the in-progress points.
        if (DetailLineManager.getInstance().getSelectedLine() != null) {
            DetailLineManager.getInstance().restoreLine(null);
        }
        reset();
    }

    /**
     * Dispatches on the pending edit command: none appends the point, move relocates the point at
     * selectedIndex, pre-insert places the new point before the selected one and aft-insert after
     * it. The command always returns to none, so each move or insert applies to a single point.
     */
    private void handlePoint(DetailLinePoint point) {
        if (UIStatePar.editSurfaceCommand == UIStatePar.edit_surface_command.edit_surface_none) {
            currentLine.addPoint(point);
            DetailLineManager.getInstance().selectPoint(point);
            DetailLineManager.getInstance().setCurrentLine(currentLine);
            showSavePointDialog(appContext);
        } else if (UIStatePar.editSurfaceCommand == UIStatePar.edit_surface_command.edit_surface_move) {
            DetailLineManager.getInstance().movePoint(selectedIndex, point, true);
        } else if (UIStatePar.editSurfaceCommand == UIStatePar.edit_surface_command.edit_surface_pre_insert) {
            insertAfterPoint(point);
            showSavePointDialog(appContext);
        } else if (UIStatePar.editSurfaceCommand == UIStatePar.edit_surface_command.edit_surface_aft_insert) {
            insertPrePoint(point);
            showSavePointDialog(appContext);
        }
        listener.onPointSaved();
        UIStatePar.editSurfaceCommand = UIStatePar.edit_surface_command.edit_surface_none;
    }

    private void insertPrePoint(DetailLinePoint point) {
        // With three points and selectedIndex 1 the new point goes to index 2; with selectedIndex
        // 2 the selected point is last, so the new point is appended instead.
        if (selectedIndex + 1 == currentLine.pointCount())
            currentLine.addPoint(point);
        else {
            currentLine.insertPoint(selectedIndex + 1, point);
        }
        DetailLineManager.getInstance().selectPoint(point);
    }

    private void insertAfterPoint(DetailLinePoint point) {
        // Inserting at selectedIndex pushes the selected point one place later, so with
        // selectedIndex 1 the new point becomes index 1.
        currentLine.insertPoint(selectedIndex, point);
        DetailLineManager.getInstance().selectPoint(point);
    }

    private void addPointAt(float downX, float downY) {
        // The search box has zero size at the tap, so findPointAt alone decides how close a point
        // must be; with no hit a fresh point is built from the tap coordinates.
        PointF selectionRectMinPoint = new PointF(downX, downY);
        PointF selectionRectMaxPoint = new PointF(downX, downY);

        DetailLinePoint point = DetailLineManager.getInstance().findPointAt(selectionRectMinPoint, selectionRectMaxPoint);
        if (null == point) {
            point = DetailLinePoint.fromCoordinates(downX, downY);
        }
        handlePoint(point);
    }

    private void addPlainPoint(float x, float y) {
        DetailLinePoint point = DetailLinePoint.fromCoordinates(x, y);
        handlePoint(point);
    }

    private void reset() {
        // Clears the manager's current line and history, then starts an empty line with no point
        // selected.
        DetailLineManager.getInstance().setCurrentLine(null);
        DetailLineManager.getInstance().clearHistory();
        currentLine = new DetailLine();
        selectedIndex = -1;
    }

    public boolean hasPoints() {
        return currentLine.pointCount() > 0;
    }

    public DetailLine getCurrentLine() {
        return currentLine;
    }

    public PointF getLastPoint() {
        return lastPoint;
    }

    public DetailLinePoint getSelectedPoint() {
        // Returns null when nothing is selected; otherwise the point at selectedIndex, cast from
        // currentLine's point list.
        return selectedIndex == -1 ? null : (DetailLinePoint) currentLine.getPoints().get(selectedIndex);
    }
}
