/*
 * Shows one favourite OA message. newInstance stores the FavorModel in the arguments, onCreateView
 * inflates the layout, and onActivityCreated reads the model back, takes its attachment and fills
 * the head, title and content views. When the attachment has a mobile URL, tapping the whole
 * fragment view opens that URL in the web view, passing the attachment's app id.
 */
package im.yixin.b.qiye.module.favor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;

/**
 * A favourite message of the OA assistant: its header, title and text; tapping it opens the
 * message's page in the app's web view.
 */
public class OaFragment extends TFragment {

    public static OaFragment newInstance(FavorModel favor) {
        Bundle args = new Bundle();
        // The same key is read back in onActivityCreated, so the two strings must stay equal.
        args.putSerializable("EXTRA_FAVOR", favor);
        OaFragment fragment = new OaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oa_favor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AppAideInfo info = FavorHelper.getAttach((FavorModel) getArguments().getSerializable("EXTRA_FAVOR"));
        // With no attachment, the views keep their layout defaults and no click listener is set.
        if (info == null) {
            return;
        }
        setText((TextView) findView(R.id.favor_oa_head), info.getHeadTitle());
        setText((TextView) findView(R.id.favor_oa_title), info.getTitle());
        setText((TextView) findView(R.id.favor_oa_content), info.getContent());
        // Without a URL the view gets no click listener, so tapping it does nothing.
        if (!TextUtils.isEmpty(info.getMobileUrl())) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonWebView.startApp(getActivity(), info.getMobileUrl(), true, info.getAppId());
                }
            });
        }
    }

    /**
     * A view that is not found is skipped. Empty or null text hides the view, so blank fields take
     * no space.
     */
    private static void setText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
