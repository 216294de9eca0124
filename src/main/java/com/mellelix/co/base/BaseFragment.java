package com.mellelix.co.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment base: inflates {@link #getLayoutId()}, then calls {@link #initViews(View)} and
 * {@link #initData()} in that order.
 */
public abstract class BaseFragment extends Fragment {

    private Context attachedContext;

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public abstract void initData();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for subclasses.
        attachedContext = context;
    }

    /**
     * Null until onAttach has run.
     */
    public Context getAttachedContext() {
        return attachedContext;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Both run on every onCreateView, so a recreated view repeats them.
        initViews(view);
        initData();
        return view;
    }
}
