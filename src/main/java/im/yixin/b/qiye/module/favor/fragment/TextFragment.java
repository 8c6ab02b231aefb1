/*
 * Shows one favourite text. newInstance puts the FavorModel into the arguments under a fixed key.
 * onActivityCreated reads it back, takes its text attachment, turns emoji codes into images, then
 * passes that result on to add link spans before setting it on the view.
 */
package im.yixin.b.qiye.module.favor.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.favor.model.TextAttach;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.LinkSpanUtils;

/**
 * A favourite text in full: emoji as pictures, links clickable, the text selectable.
 */
public class TextFragment extends TFragment {

    public static TextFragment newInstance(FavorModel favor) {
        Bundle args = new Bundle();
        // Must match the key read in onActivityCreated.
        args.putSerializable("EXTRA_FAVOR", favor);
        TextFragment fragment = new TextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_favor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView tvContent = findView(R.id.favor_text_content);
        TextAttach attach = FavorHelper.getAttach((FavorModel) getArguments().getSerializable("EXTRA_FAVOR"));
        // With no attachment, the text view keeps its layout default.
        if (attach == null) {
            return;
        }
        // The emoji step runs first, and its result is passed into linkify, so the link spans are
        // added to text that already holds the emoji.
        SpannableString content = MoonUtil.identifyFaceExpression(getContext(), tvContent, attach.getMsg(), 0);
        tvContent.setText(LinkSpanUtils.linkify(getContext(), content));
        // Needed for taps to reach the link spans; without it the links still show but do not
        // respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
