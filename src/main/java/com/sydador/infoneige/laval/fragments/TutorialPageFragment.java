/*
 * Shows one tutorial page: a title, an HTML-formatted body and an image. newInstance copies the
 * fields of a TutorialScreenViewHolder into the arguments Bundle, and onCreate rebuilds a holder
 * from those arguments. onCreateView then inflates the layout and fills the views from that
 * holder. Because the data lives in the arguments, a fragment the system recreates can rebuild the
 * same page.
 */
package com.sydador.infoneige.laval.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.utilities.AppConstants;
import com.sydador.infoneige.laval.viewHolders.TutorialScreenViewHolder;

public class TutorialPageFragment extends Fragment {
    private View rootView;
    private TextView title;
    private TextView text;
    private ImageView image;
    private TutorialScreenViewHolder viewHolder;

    public static TutorialPageFragment newInstance(TutorialScreenViewHolder viewHolder) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putString(AppConstants.ARG_TUTORIAL_PAGE_TITLE, viewHolder.title);
        args.putString(AppConstants.ARG_TUTORIAL_PAGE_TEXT, viewHolder.text);
        args.putInt(AppConstants.ARG_TUTORIAL_PAGE_IMAGE_RES_ID, viewHolder.imageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only for fragments built through newInstance. A missing image
        // id key reads back as 0.
        viewHolder = new TutorialScreenViewHolder(getArguments().getString(AppConstants.ARG_TUTORIAL_PAGE_TITLE), getArguments().getString(AppConstants.ARG_TUTORIAL_PAGE_TEXT), getArguments().getInt(AppConstants.ARG_TUTORIAL_PAGE_IMAGE_RES_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        initialize();
        return rootView;
    }

    private void initialize(){
        title = rootView.findViewById(R.id.tutorial_title);
        text = rootView.findViewById(R.id.tutorial_txt);
        image = rootView.findViewById(R.id.tutorial_image);

        title.setText(viewHolder.title);
        // The body is parsed as HTML, and the overload that takes a mode needs API 24 (N), so
        // older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            text.setText(Html.fromHtml(viewHolder.text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            text.setText(Html.fromHtml(viewHolder.text));
        }

        Drawable drawable = getResources().getDrawable(viewHolder.imageResId);
        // When no drawable comes back, the image view keeps whatever the layout gave it.
        if(drawable != null) {
            image.setImageDrawable(drawable);
        }
    }
}
