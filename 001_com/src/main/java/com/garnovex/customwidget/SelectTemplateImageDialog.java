/*
 * Presents a single-choice list of template names with an optional message and a preview image
 * loaded from a file path, and reports the outcome to the host activity through
 * OnTemplateSelectedListener. Picking a row reports its index, the positive button reports -1 and
 * the negative button -2, each after dismissing. loadPreviewImage hides both preview views when no
 * path is given. Otherwise it loads the image asynchronously and swaps the progress bar for the
 * image when loading ends.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2.CustomAlertDialogBuilder;

import java.util.ArrayList;

public class SelectTemplateImageDialog extends DialogFragment {

	private ArrayList<String> templateList;

	/**
	 * Held as fields because the loader callbacks run after loadPreviewImage returns and must
	 * still reach these views.
	 */
	private ProgressBar progressBar;
	private ImageView imageView;

	private String imagePath;
	
	private int identifier = -1;
	private OnTemplateSelectedListener listener;

	/**
	 * Some argument keys are shared with MultipleTemplateDialog; selectIndex is the row shown as
	 * chosen when the list opens.
	 */
	public static SelectTemplateImageDialog newInstance(String title, ArrayList<String> data, String imagePath, String message, int selectIndex, int identifier_id) {
		SelectTemplateImageDialog f = new SelectTemplateImageDialog();
		
		Bundle args = new Bundle();
		args.putString("SelectTemplateTitle", title); 
		args.putSerializable("MultipleTemplateListData", data);
		args.putInt("SelectTemplateDefault", selectIndex);
		args.putInt("MultipleTemplateIdentifier", identifier_id);
		args.putString("SelectTemplateImagePath", imagePath);
		args.putString("SelectTemplateMessage", message);
		
		f.setArguments(args);

		return f;
	}
	
   /**
    * 向使用该 Dialog 的 Activity 提供回调接口.
    */
	public interface OnTemplateSelectedListener {
	  void onTemplateSelected(int identifier, int index, ArrayList<String> data);
	}
	
    /**
     * Expects the inflated dialog layout, which holds both the progress bar and the image view.
     */
    private void loadPreviewImage(final View view) {

        progressBar = (ProgressBar) view.findViewById(R.id.progressBarLoading);
        imageView = (ImageView) view.findViewById(R.id.imageViewShow);

        // An absent or empty path hides both views, leaving only the list, message and buttons.
        if (view == null || imagePath == null || imagePath.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            return;
        }
		
		// The bitmap is requested at a 300 dp square target, converted to pixels through
		// GeoUtils.dpToPx, so the loader can decode a reduced image rather than the full-size
		// file.
		int width = GeoUtils.dpToPx(getActivity().getApplicationContext(), 300.0F);
		int height = GeoUtils.dpToPx(getActivity().getApplicationContext(), 300.0F);
		
        ImageSize targetSize = new ImageSize(width, height);
        // The plain path is turned into a file URI for the loader; the listener callbacks then
        // update the views as the load progresses.
        ImageLoader.getInstance().loadImage("file://" + imagePath, targetSize, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
                imageView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the image view is shown without a new bitmap and the spinner is
                // hidden, so the loading indicator does not stay up.
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                imageView.setImageBitmap(bmp);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
			}
			
			// Cancellation leaves both views as they are.
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

		});
	}

    /**
     * Fragment 关联到 Activity 时获取回调接口.
     */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// 实例化 OnTemplateSelectedListener
			listener = (OnTemplateSelectedListener)activity;
		} catch (ClassCastException e) {
			// 实例化失败
			dismiss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String title = getArguments().getString("SelectTemplateTitle");
		templateList = (ArrayList<String>) getArguments().getSerializable("MultipleTemplateListData");
		int selectIndex =  getArguments().getInt("SelectTemplateDefault");
		this.identifier = getArguments().getInt("MultipleTemplateIdentifier");
		this.imagePath = getArguments().getString("SelectTemplateImagePath");
		String message = getArguments().getString("SelectTemplateMessage");
		
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(
				getActivity()).setTitle(title)
				.setPositiveButton(getString(R.string.global_sure),
					new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// -1 means confirmed without tapping a row and -2 below means
							// cancelled; neither can clash with a row index, which starts at 0.
							dismiss();
							// 回调使用该 Dialog 的 activity

                            if (listener != null)
							    listener.onTemplateSelected(identifier, -1, templateList);
						}
					}
							
				).setNegativeButton(getString(R.string.global_cancel),
								new DialogInterface.OnClickListener() {
								
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismiss();
							// 回调使用该 Dialog 的 activity

                            if (listener != null)
							    listener.onTemplateSelected(identifier, -2, templateList);
						}
				}

			)
			.setMessage(message);

        // Without a list no choice items are added, so a result can then come only from the two
        // buttons.
        if (templateList != null) {
            builder.setSingleChoiceItems(
                    templateList.toArray(new CharSequence[templateList.size()]),
                    selectIndex, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // One tap both selects and closes the dialog; which is the tapped
                            // row's index in templateList.
                            dismiss();
                            // 回调使用该 Dialog 的 activity

                            if (listener != null)
                                listener.onTemplateSelected(identifier, which, templateList);

                        }
                    });
        }


		LayoutInflater inflater =  getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.custom_select_dialog_image, null);

        loadPreviewImage(dialoglayout);

		builder.setView(dialoglayout);
		return builder.create();
	}
}
