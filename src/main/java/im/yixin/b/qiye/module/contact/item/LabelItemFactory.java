/*
 * Creates the heading row for frequent contacts and gives it the fixed group key "GROUP_OFTEN"
 * instead of a name-derived group.
 */
package im.yixin.b.qiye.module.contact.item;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class LabelItemFactory {
    public static final LabelItem createOftenContact() {
        return new LabelItem(AppState.getStringRes(R.string.auto_gen_stringid526)) {
            @Override
            public String belongsGroup() {
                return "GROUP_OFTEN";
            }
        };
    }
}
