/*
 * Shows a single media item in a zoomable image view as one page of a preview pager. The item
 * travels in the fragment arguments through newInstance and is read back in onViewCreated. That
 * method wires a play button for videos and loads the picture through the image engine held by
 * SelectionSpec. updateItem lets the host swap in an edited image later by reusing the same
 * loading path. The host must implement OnFragmentInteractionListener, which receives single taps
 * while the fragment is attached; the remaining lifecycle overrides only wrap the base calls with
 * tracing hooks.
 */
package com.calsalia.app.maia.image.preview.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;
import com.zhihu.matisse.listener.OnFragmentInteractionListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class PreviewEditItemFragment extends Fragment {

    private static final String ARGS_ITEM = "args_item";
    public NBSTraceUnit _nbs_trace;
    private OnFragmentInteractionListener mListener;

    private ImageViewTouch image;

    /**
     * Pixel size of the original content, recomputed on each load and passed to the image engine
     * as its width and height arguments.
     */
    private Point size;
    /**
     * The instance read from the arguments. updateItem writes its edit fields, so later loads in
     * this fragment see the edit.
     */
    private Item item;

    /**
     * The framework re-creates fragments through this no-argument constructor, which is why the
     * item is passed in the arguments rather than to a constructor.
     */
    public PreviewEditItemFragment() {
    }

    public static PreviewEditItemFragment newInstance(Item item) {
        PreviewEditItemFragment fragment = new PreviewEditItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_preview_item, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Only newInstance sets arguments, so a fragment built any other way has no bundle to read
        // here.
        item = args.getParcelable(ARGS_ITEM);
        // With no item the page stays blank and image stays unset; updateItem then does nothing,
        // because it checks item first.
        if (item == null) {
            return;
        }

        View videoPlayButton = view.findViewById(R.id.video_play_button);
        if (item.isVideo()) {
            videoPlayButton.setVisibility(View.VISIBLE);
            videoPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens item.uri in whatever app handles video; when no app does, a toast is
                    // shown instead of an uncaught exception.
                    intent.setDataAndType(item.uri, "video/*");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), R.string.error_no_video_activity,
                                Toast.LENGTH_SHORT).show();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            videoPlayButton.setVisibility(View.GONE);
        }

        image = (ImageViewTouch) view.findViewById(R.id.image_view);
        // Fit-to-screen scales the whole picture into the view before any zoom.
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                if (mListener != null) {
                    // mListener is null after onDetach, so taps that arrive then are dropped.
                    mListener.onClick();
                }
            }
        });

        setDataSourse(item, image);
    }

    /**
     * Has effect only after onViewCreated has set item and image. It stores the edit result on the
     * item and reloads so the page shows it.
     */
    public void updateItem(boolean isEdited, Uri uri) {
        if (item != null) {
            item.isEdited = isEdited;
            item.editUri = uri;
            setDataSourse(item, image);
        }
    }

    private void setDataSourse(Item item, ImageViewTouch image) {
        // The size always comes from the original content uri, even when the edited uri is the one
        // displayed.
        size = PhotoMetadataUtils.getBitmapSize(item.getContentUri(), getActivity());
        // GIFs load from the content uri and ignore any edit.
        if (item.isGif()) {
            SelectionSpec.getInstance().imageEngine.loadGifImage(getContext(), size.x, size.y, image,item.getContentUri());
        } else {
            final Uri uri;
            // Same choice as the thumbnail strip: editUri for an edited item when present,
            // otherwise the content uri.
            if (item.getEditState()){
                if (item.editUri==null){
                    uri = item.getContentUri();
                }else {
                    uri = item.editUri;
                }
            }else {
                uri = item.getContentUri();
            }
            SelectionSpec.getInstance().imageEngine.loadImage(getContext(), size.x, size.y, image, uri);
        }
    }

    /**
     * Looks the view up again instead of using the field, and does nothing before the view exists;
     * resetMatrix restores the initial image matrix.
     */
    public void resetView() {
        if (getView() != null) {
            ImageViewTouch image = (ImageViewTouch) getView().findViewById(R.id.image_view);
            image.resetMatrix();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener throws at once, rather than failing later on
        // a tap.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps taps from reaching a host that is no longer attached.
        mListener = null;
    }

    /**
     * Each lifecycle override from here on brackets the base call with fragment-session tracing
     * and changes no behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                "com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
