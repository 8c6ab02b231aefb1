/*
 * Turns the user's own card page into the entry point for the info export flow. Once the profile
 * info loads, it inflates a bottom panel with an underlined export link that opens
 * InfoExportActivity. It also appends one extra field to the built list and turns off item clicks.
 */
package im.yixin.b.qiye.module.policy.frag;

import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import im.yixin.qiye.module.me.SortableProfileField;
import im.yixin.b.qiye.module.me.fragment.MyCardInfoFragment;
import im.yixin.b.qiye.module.policy.InfoExportActivity;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 自己信息卡片页面 - 导出信息
 */
public class MyCardInfoExportFragment extends MyCardInfoFragment {
    @Override
    protected void onInfoLoaded() {
        final ViewStub viewStub = (ViewStub) getView().findViewById(R.id.bottom_panel);
        // The listener is set before setVisibility because making a ViewStub visible inflates it
        // at once and fires the listener during that call.
        viewStub.setOnInflateListener((v, inflated) -> onBottomPanelInflated(v, inflated));
        viewStub.setVisibility(View.VISIBLE);
    }

    private void onBottomPanelInflated(ViewStub v, View inflated) {
        if (inflated == null) { return; }
        TextView exportBtn = (TextView) inflated.findViewById(R.id.export_btn);

        // Wrapping the string in <u> and passing it through Html.fromHtml underlines it so it
        // reads as a link.
        String htmlText = "<u>" + getString(R.string.export_myinfo) + "</u>";
        exportBtn.setText(Html.fromHtml(htmlText));

        exportBtn.setOnClickListener(view -> onExportClicked(view));
    }

    private void onExportClicked(View view) {
        InfoExportActivity.start(getActivity());
    }

    @Override
    protected void onItemsBuilt(List<SortableProfileField> fields) {
        if (fields == null) { return; }

        // Changes the caller's list in place, adding one field after the built ones; a null list
        // is left alone.
        fields.add(new SortableProfileField(
                6,
                null,
                536870911
        ));
    }

    @Override
    public boolean isItemClickEnabled() {
        // Profile rows on this page do not respond to taps.
        return false;
    }
}
