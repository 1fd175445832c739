/*
 * Renders one page of the introductory pager, choosing its text and picture drawables from the
 * index passed in the "page" argument. onCreate reads that index before onCreateView inflates the
 * layout and initViews picks the images, so the argument must be set before the fragment is
 * created. Only page 2 shows the start button. Tapping it closes the host activity, raises the
 * stored start count by one and opens the main activity.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.control.JumpControl;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.utils.AccountManager;

public class LeadPagerFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    //图层容器
    private ImageView textView;
    private ImageView imageView;
    private ImageView startView;
    /**
     * 导航图的index
     */
    private int mPage = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read here rather than in onCreateView so the index is known before any views are built.
        mPage = args.getInt("page");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.index_page, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        textView = (ImageView) rootView.findViewById(R.id.index_text);
        imageView = (ImageView) rootView.findViewById(R.id.index_image);
        startView = (ImageView) rootView.findViewById(R.id.index_start);
        if (mPage == 0) {
            textView.setImageResource(R.drawable.indexfirst_text);
            imageView.setImageResource(R.drawable.indexfirst_image);
            startView.setVisibility(View.INVISIBLE);
        } else if (mPage == 1) {
            textView.setImageResource(R.drawable.indexsecond_text);
            imageView.setImageResource(R.drawable.indexsecond_image);
            startView.setVisibility(View.INVISIBLE);
        } else if (mPage == 2) {
            textView.setImageResource(R.drawable.indexthird_text);
            imageView.setImageResource(R.drawable.indexthird_image);
            startView.setVisibility(View.VISIBLE);
        }
        // Attached on every page, but only page 2 makes the button visible, and an invisible view
        // receives no clicks.
        startView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_start:
                getActivity().finish();
                // Reads, increments and stores the count; for example, a stored count of 0 becomes
                // 1 before the main activity opens.
                int count = AccountManager.getInstance().getStartCount();
                count++;
                AccountManager.getInstance().storeStartCount(count);
                JumpControl.gotoMainActivity(getActivity());
                break;
        }
    }
}
