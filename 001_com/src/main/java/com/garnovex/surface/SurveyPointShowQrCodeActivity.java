/*
 * Displays a QR code image passed as an encoded bitmap byte array in the "bitmap" extra; either
 * button closes the screen with a slide animation.
 */
package com.garnovex.surface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.garnovex.basicsouthgnssactivity.R;

public class SurveyPointShowQrCodeActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_surface_show_qr_code);
        initViews();
    }

    private void initViews()
    {
        Intent intent = getIntent();
        if(intent==null)return;
        byte[] bitmapBytes = intent.getByteArrayExtra("bitmap");
        // decodeByteArray returns null for bytes it cannot decode, which leaves the image view
        // empty.
        Bitmap qrBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);

        ImageView qrCodeView = (ImageView) findViewById(R.id.imageViewPointProductCode);
        qrCodeView.setImageBitmap(qrBitmap);

        findViewById(R.id.buttonSurfaceSaveSure).setOnClickListener(this);
        findViewById(R.id.buttonSurfaceSaveCancel).setOnClickListener(this);
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    public void onClick(View v) {
        // Both buttons only close the screen; no result is set for the caller.
        if(v.getId() == R.id.buttonSurfaceSaveSure || v.getId() == R.id.buttonSurfaceSaveCancel) finish();
    }

}
