/*
 * Shows one image loaded from the app's assets, with the asset path passed through newInstance
 * arguments, and makes the host's action bar transparent.
 */
package com.norvetro.oep.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvetro.oep.R;
import com.norvetro.oep.util.ImageLoader;

public class StepFragment extends Fragment {

    /**
     * Argument key shared by newInstance, which writes the path, and onCreateView, which reads it
     * back.
     */
    public static String imageKey = "image";

    /**
     * Keeping the path in the arguments bundle, rather than a field, lets the framework restore it
     * when it recreates the fragment.
     */
    public static StepFragment newInstance(String url) {
        StepFragment f = new StepFragment();

        Bundle args = new Bundle();
        args.putString(imageKey, url);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires the host to be an AppCompatActivity with an action bar; its background is set to
     * transparent each time this view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflate the view.
        View view = inflater.inflate(R.layout.fragment_step, container, false);

        ImageView imgStep = (ImageView) view.findViewById(R.id.imgStep);

        Bundle args = getArguments();

        // The path read from the arguments is resolved against the app's AssetManager, not the
        // network or the file system.
        Bitmap bitmap = ImageLoader.loadBitmap(getActivity().getBaseContext().getAssets(), args.getString(imageKey));

        imgStep.setImageBitmap(bitmap);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
