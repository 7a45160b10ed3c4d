package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.main.R;

/**
 * The official site's download QR code; a tap closes it.
 */
public class QrCodeDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(inflater.getContext());
        image.setImageResource(R.drawable.download_qrcode);
        image.setOnClickListener(v -> dismiss());
        return image;
    }
}
