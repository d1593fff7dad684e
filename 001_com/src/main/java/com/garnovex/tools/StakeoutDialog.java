/*
 * Shows a two-page stakeout dialog that turns incoming location events into text readouts and two
 * rotating compass displays, and turns those displays with the device's orientation sensor.
 * Location events arrive through the default EventBus while the fragment exists: it registers in
 * onCreate and unregisters in onDestroy. Orientation readings arrive only between onResume and
 * onPause. Both paths share currentHeading, the last screen rotation taken from the sensor, and
 * lastHeading, the last target direction from an event, so each draws its arrows at the sum of the
 * two. A ViewPager switches between a direction page and a distance page, and currentPage decides
 * which pair of values fills the two shared readout fields.
 */
package com.garnovex.tools;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.CustomAlertDialog2.CustomAlertDialogBuilder;
import com.garnovex.customwidget.CustomAlertDialog2.OnDialogShowListener;
import com.garnovex.customwidget.CustomCompassMeatureView;
import com.garnovex.customwidget.CustomCompassPostionView;
import com.garnovex.config.stakeout.LocationEvent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class StakeoutDialog extends DialogFragment implements SensorEventListener,OnPageChangeListener,OnClickListener{

    private TextView 	textDirection;
    private TextView    textDistance;
    private TextView    textDxOrHeading;
    private TextView    textDyOrSpeed;
    private ImageView	compassBkImage;
    private ImageView	compassDirectionImage;
    private CustomCompassMeatureView compassMeatureView;
    private CustomCompassPostionView compassPostionView;
    private ImageView	compassMeatureBkImage;
    private TextView    textHeadingTips;
    private TextView    textSpeedTips;
    private ImageView    pageIndex0Image;
    private ImageView    pageIndex1Image;
    private TextView textTitle;

    /**
     * Holds the two inflated pages, direction first and distance second; the adapter reads this
     * same list, so indexes 0 and 1 match the page positions used by onPageSelected and
     * onEventMainThread.
     */
    private LinkedList<View> pageViews = new LinkedList<View>();

    /**
     * Compass rotation in degrees set by the last sensor reading, stored as the negated azimuth so
     * the dial turns against the device.
     */
    private float 		currentHeading = 0.0f;
    /**
     * Target direction in degrees from the last location event; it is added on top of the compass
     * rotation so the arrow points at the target rather than at north.
     */
    private float 		lastHeading    = 0.0f;
    /**
     * Selected pager page: 0 shows heading and speed, 1 shows north and east offsets.
     */
    private int         currentPage =0;
    private int         unusedCounter =0;
    /**
     * Binds the readouts from the dialog layout, then inflates both pages and wires up the pager.
     * If the pager or either page is missing it returns early and leaves the compass fields null.
     */
    private void initViews(View view)
    {
        textDirection =(TextView)view.findViewById(R.id.textViewStakeoutDirection);
        textDistance =(TextView)view.findViewById(R.id.textViewStakeoutDistance);
        textDxOrHeading =(TextView)view.findViewById(R.id.textViewStakeoutDxOrHeading);
        textDyOrSpeed =(TextView)view.findViewById(R.id.textViewStakeoutDyOrSpeed);
        textHeadingTips =(TextView)view.findViewById(R.id.textViewStakeoutDxOrHeadingTips);
        textSpeedTips =(TextView)view.findViewById(R.id.textViewStakeoutDyOrSpeedTips);

        pageIndex0Image = (ImageView)view.findViewById(R.id.imageViewPageIndex0);
        pageIndex1Image = (ImageView)view.findViewById(R.id.imageViewPageIndex1);

        textTitle = (TextView)view.findViewById(R.id.textViewStakeoutTitle);

        // Page 0 is the starting page, so its dot starts out selected.
        if(pageIndex0Image != null)pageIndex0Image.setImageResource(R.drawable.shape_oval_selected);
        if(pageIndex1Image != null)pageIndex1Image.setImageResource(R.drawable.shape_oval);

        View closeView = view.findViewById(R.id.imageViewClose);
        if(closeView != null)closeView.setOnClickListener(this);

        ViewPager viewPager = (ViewPager)view.findViewById(R.id.viewpageStakeout);
        if(viewPager == null)return;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View directionView = inflater.inflate(R.layout.layout_tools_stakeout_detail_direction, null);
        View distanceView = inflater.inflate(R.layout.layout_tools_stakeout_detail_distance, null);

        if(directionView == null || distanceView==null)return;

        compassBkImage = (ImageView)directionView.findViewById(R.id.imageViewCompassBk);
        compassDirectionImage =(ImageView)directionView.findViewById(R.id.imageViewCompassDirection);
        compassMeatureView=(CustomCompassMeatureView)distanceView.findViewById(R.id.customCompassMeatureView);
        compassPostionView=(CustomCompassPostionView)distanceView.findViewById(R.id.customCompassPostionView);
        compassMeatureBkImage =(ImageView)distanceView.findViewById(R.id.imageViewCompassMeatureBk);

        // The order here fixes the page positions: direction is 0, distance is 1.
        pageViews.add(directionView);
        pageViews.add(distanceView);

        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPage);
        viewPager.setAdapter(new ViewsPagerAdapter(pageViews));
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps currentPage in step with the pager and swaps the two tip labels and the page dots.
     * Only the labels change at once; the values under them switch on the next location event,
     * because onEventMainThread picks them by currentPage.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if(position == 0)
        {
            textHeadingTips.setText(getActivity().getString(R.string.TitleStakeoutHeading));
            textSpeedTips.setText(getActivity().getString(R.string.TitleStakeoutSpeed));
            if(pageIndex0Image != null)pageIndex0Image.setImageResource(R.drawable.shape_oval_selected);
            if(pageIndex1Image != null)pageIndex1Image.setImageResource(R.drawable.shape_oval);

            if(textTitle == null)return;
            textTitle.setText(R.string.TitleStakeoutDirectionShow);
        }
        else
        {
            textHeadingTips.setText(getActivity().getString(R.string.TitleStakeoutNorthOffest));
            textSpeedTips.setText(getActivity().getString(R.string.TitleStakeoutEastOffest));

            if(pageIndex0Image != null)pageIndex0Image.setImageResource(R.drawable.shape_oval);
            if(pageIndex1Image != null)pageIndex1Image.setImageResource(R.drawable.shape_oval_selected);

            if(textTitle == null)return;
            textTitle.setText(R.string.TitleStakeoutDistanceShow);
        }

    }

    /**
     * Serves the two pre-built pages instead of creating views on demand, so each page keeps its
     * widgets while it is swiped out of the pager.
     */
    public class ViewsPagerAdapter extends PagerAdapter {   
        
        public List<View> views;
        
        public ViewsPagerAdapter(List<View> views) {   
                this.views = views;
        }   

        /**
         * Only detaches the view; it stays in the list and instantiateItem adds it back later.
         */
        @Override   
        public void destroyItem(View container, int position, Object object) {
                ((ViewPager)container).removeView(views.get(position));
        }   

        @Override   
        public void finishUpdate(View container) {   

        }   

        @Override   
        public int getCount() {   
                return views.size();   
        }   

        /**
         * Inserts the stored view and returns the view itself as the page key, which is why
         * isViewFromObject compares by identity.
         */
        @Override   
        public Object instantiateItem(View container, int position) {   
                ((ViewPager)container).addView(views.get(position), 0);   
                return views.get(position);   
        }   

        @Override   
        public boolean isViewFromObject(View view, Object object) {   
                return view == (object);   
        }   

        @Override   
        public void restoreState(Parcelable state, ClassLoader loader) {   

        }   

        /**
         * Returning null means no page state is kept when the pager saves and restores.
         */
        @Override   
        public Parcelable saveState() {
                return null;   
        }   

        @Override   
        public void startUpdate(View container) {   

        }   
    }

    /**
     * Receives location events on the main thread, following EventBus's onEventMainThread naming,
     * so the widgets can be changed directly. Direction and distance are shown as text first and
     * then parsed as floats; a string that is not a number throws NumberFormatException at that
     * point.
     */
    public void onEventMainThread(LocationEvent event){
        if (event == null){
            return;
        }
        if(textDirection != null)textDirection.setText(event.getDirection());
        if(textDistance != null)textDistance.setText(event.getDistance());
        //东西、北南偏移显示

        // 0 方向  1 偏移
        if(textDxOrHeading != null)textDxOrHeading.setText(currentPage==0?event.getHeading():event.getNorthOffset());
        if(textDyOrSpeed != null)textDyOrSpeed.setText(currentPage==0?event.getSpeed():event.getEastOffset());

        // The arrow turns from the old target direction to the new one, both added to the current
        // compass rotation. Example: currentHeading -90, previous direction 20 and new direction
        // 30 give a rotation from -70 to -60.
        float previousHeading =lastHeading;
        lastHeading = Float.valueOf(event.getDirection());

        float stakeoutDistance = Float.valueOf(event.getDistance());

        if(compassMeatureView != null)
        {
            compassMeatureView.setDistance(stakeoutDistance);
        }

        // The marker's position comes from the measure view's mapping of the same distance, so it
        // follows that view's scale.
        if(compassPostionView != null){
            compassPostionView.setPosition(compassMeatureView.getPositionValue(stakeoutDistance));
        }

        RotateAnimation ra = new RotateAnimation(currentHeading+previousHeading, currentHeading+lastHeading ,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(200);
        // Fill-after keeps the final angle once the 200 ms animation ends; without it the view
        // would jump back to its unrotated state.
        ra.setFillAfter(true);
        compassDirectionImage.startAnimation(ra);


        // The position view gets the same rotation as the direction arrow, so the two turn
        // together.
        RotateAnimation ra1 = new RotateAnimation(currentHeading+previousHeading, currentHeading+lastHeading ,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra1.setDuration(200);
        ra1.setFillAfter(true);
        compassPostionView.startAnimation(ra1);
    }

    /**
     * Builds the dialog around the stakeout layout; initViews runs here, so the widget fields are
     * filled in by the time the dialog is created.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        CustomAlertDialogBuilder  builder = new CustomAlertDialogBuilder(getActivity()).setTitle("");
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.layout_tools_stakeout_detail, null);
        builder.setView(view);

        initViews(view);

        CustomAlertDialog2 alertDialog = builder.create();
        // The width change is made when the dialog is shown, once its window's decor view contains
        // the center panel.
        alertDialog.setOnDialogShowListener(new OnDialogShowListener() {
            @Override
            public void onDialogShow(Dialog dialog) {
                CustomAlertDialog2   tempDialog = (CustomAlertDialog2)dialog;
                View content = tempDialog.getWindow().getDecorView().findViewById(R.id.pcenterPanel);

                // widen the dialog in landscape orientation
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    ViewGroup.LayoutParams  params = content.getLayoutParams();
                    // LayoutParams width is in pixels, so 800 is a fixed pixel width whatever the
                    // screen density.
                    params.width = 800;
                    content.setLayoutParams(params);
                }

            }
        });

        return alertDialog;
    }

    /**
     * Only the close image is wired to this listener; any other id is ignored.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.imageViewClose){
            StakeoutDialog.this.dismiss();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }	
    /**
     * Registering here and unregistering in onDestroy keeps location events arriving for the whole
     * life of the fragment, including while it is paused.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Sensor updates stop while the fragment is paused and start again in onResume at the fastest
     * rate the sensor allows.
     */
    @Override
    public void onPause() {
        SensorManager sensorManager = (SensorManager)getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        SensorManager sensorManager = (SensorManager)getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
        super.onResume();
    }

    float [] accelerometerValues = new float[3];
    float [] magneticValues = new float[3];

    @Override
    public void onSensorChanged(SensorEvent event) {

        if(event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // values[0] is the azimuth in degrees, from 0 to 360.
            float degree = event.values[0];

            Log.e("Degree",String.valueOf(degree));
            // from and to are the old and new dial rotations; the dial rotates by the negated
            // azimuth, truncated to whole degrees.
            int from = (int)currentHeading;
            int to = -((int)degree);
            // Shifts the start by a full turn when the two angles are more than 180 apart, so the
            // dial takes the short way round. Example: currentHeading -350 and azimuth 10 give
            // from -350 and to -10; to - from is 340, so from becomes 10 and the dial turns 20
            // degrees instead of 340.
            if(to - from > 180) from += 360;
            else if(from - to > 180) from -= 360;
            RotateAnimation ra = new RotateAnimation(from, -((int)degree) ,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(200);
            ra.setFillAfter(true);
            compassBkImage.startAnimation(ra);

            // The arrow and the position marker add lastHeading so they keep pointing at the
            // target while the dial turns beneath them.
            RotateAnimation ra1 = new RotateAnimation(from+lastHeading, -((int)degree)+lastHeading ,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra1.setDuration(200);
            ra1.setFillAfter(true);
            compassDirectionImage.startAnimation(ra1);


            RotateAnimation ra2 = new RotateAnimation(from, -((int)degree) ,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra2.setDuration(200);
            ra2.setFillAfter(true);
            compassMeatureBkImage.startAnimation(ra2);


            RotateAnimation ra3 = new RotateAnimation(from+lastHeading, -((int)degree)+lastHeading ,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra3.setDuration(200);
            ra3.setFillAfter(true);
            compassPostionView.startAnimation(ra3);

            // Stored without rounding; the next reading truncates it to an int again.
            currentHeading = -degree;
        }
    }
}
