/*
 * Drives one status panel under a given root view. The constructor looks up a progress bar, a hint
 * text and an empty-result image, then hides the root. Each show method makes the root visible
 * again and sets a fixed mix of spinner, image and hint text, and hide collapses it.
 */
package im.yixin.b.qiye.module.session.location;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.qiye.R;

public class LocationStateView {

    private TextView hintView;
    private ProgressBar progressBar;
    private ImageView emptyImage;

    public LocationStateView(Context context, View root) {
        this.context = context;
        this.rootView = root;
        bindViews();
        // Starts hidden, so nothing appears until a show method picks a state.
        root.setVisibility(View.GONE);
    }

    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progress);
        hintView = rootView.findViewById(R.id.tv_hint);
        emptyImage = rootView.findViewById(R.id.iv_no_result);
    }

    private Context context;
    private View rootView;

    public void showLoading() {
        rootView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText(R.string.more_loading);
        emptyImage.setVisibility(View.GONE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }


    // 无网络
    public void showNoNetwork() {
        rootView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.network_is_not_available);
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
    }

    // 定位失败
    public void showLocationError() {
        rootView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.location_net_broke);
        progressBar.setVisibility(View.GONE);
        // INVISIBLE keeps the image's space in the layout, unlike GONE in showLoading.
        emptyImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Same layout as the no-network state, but with caller-supplied text in place of a string
     * resource.
     */
    public void showHint(String hint) {
        rootView.setVisibility(View.VISIBLE);
        hintView.setText(hint);
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
    }

}
