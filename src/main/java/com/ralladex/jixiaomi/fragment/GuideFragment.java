package com.ralladex.jixiaomi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralladex.jixiaomi.R;

/**
 * 引导界面——单个Fragment
 */
public class GuideFragment extends Fragment {

    /**
     * 引导界面使用的图片
     */
    private static final int[] GUIDE_RES = new int[]{
            R.drawable.guide,
            R.drawable.guide2,
            R.drawable.guide3
    };

    /**
     * 图片的索引
     */
    private int imageIndex = 0;

    /**
     * imageIndex must be 0 to 2, the bounds of GUIDE_RES, or onCreateView throws
     * ArrayIndexOutOfBoundsException. It is kept in the arguments, so a fragment the system
     * recreates keeps its page.
     */
    public static GuideFragment newInstance(int imageIndex) {
        GuideFragment fragment = new GuideFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("imageIndex", imageIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        imageIndex = getArguments().getInt("imageIndex");
        View rootView = inflater.inflate(R.layout.fragment_item_guide, null);

        ImageView imageItem = (ImageView) rootView.findViewById(R.id.image_item);
        imageItem.setImageResource(GUIDE_RES[imageIndex]);

        return rootView;
    }
}
