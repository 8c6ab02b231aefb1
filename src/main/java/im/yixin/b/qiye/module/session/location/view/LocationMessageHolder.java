/*
 * Chat list row for a location message. bindBody sizes a thumbnail and an address box from the
 * screen width. It then shows either the address text with an AMap static map image from
 * MapNavigator.buildStaticMapUrl, or a default tip and picture when both address strings are
 * empty. A tap first goes through PermissionUtils for location permissions; if that does not stop
 * it, DisplayLocationActivity opens with the coordinates and address strings as extras.
 */
package im.yixin.b.qiye.module.session.location.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.imageview.MsgThumbImageView;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.session.location.activity.DisplayLocationActivity;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.location.model.AddressInfo;
import im.yixin.b.qiye.module.session.location.navigation.MapNavigator;
import im.yixin.b.qiye.module.session.message.MessageItemBase;
import im.yixin.qiye.R;

/**
 * <p/>
 * 地址消息项<br>
 */
public class LocationMessageHolder extends MessageItemBase {

    private MsgThumbImageView thumbImage;

    private LinearLayout addressContainer;
    private TextView addressView;

    private TextView addressDetailView;

    /**
     * Worked example: on a 1080-pixel-wide screen the product is 556.875, truncated to 556;
     * bindBody halves this for the image height.
     */
    public static int getImageWidth() {
        return (int) (DensityUtils.screenWidth * 0.515625);
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_location;

    }

    @Override
    protected void initBodyViews() {
        thumbImage = view.findViewById(R.id.iv_msg_item_location_image);
        addressContainer = view.findViewById(R.id.ll_address_container);
        addressView = view.findViewById(R.id.tv_msg_item_location_address);
        addressDetailView = view.findViewById(R.id.tv_msg_item_location_address_detail);
    }

    @Override
    protected void bindBody() {

        LocationAttachment attachment = (LocationAttachment) message.getAttachment();

        // Reset on every bind so that a GONE left by an earlier empty-address bind of this holder
        // does not carry over.
        addressDetailView.setVisibility(View.VISIBLE);

        // Without an attachment or address, nothing is sized or filled in, but the padding step at
        // the end still runs.
        if (attachment != null && attachment.getAddressInfo() != null) {
            int width, height;
            width = getImageWidth();
            // The image keeps a 2:1 ratio, so width 556 gives height 278.
            height = width >> 1;
            //图片布局
            setSize(width, height, thumbImage);
            //地址、地址描述框
            setSize(width, addressContainer.getLayoutParams().height, addressContainer);

            if (TextUtils.isEmpty(attachment.getAddressInfo().getAddr()) && TextUtils
                    .isEmpty(attachment
                            .getAddressInfo().getAddrDesc())) { //地址信息为空时显示默认提示和图片
                addressView.setText(R.string.location_msg_tip);
                addressDetailView.setVisibility(View.GONE);
                thumbImage.setImageResource(R.drawable.location_pic_default);
            } else {
                addressView.setText(attachment.getAddressInfo().getAddr());
                addressDetailView.setText(attachment.getAddressInfo().getAddrDesc());

                // The static map is requested at half the view size, 278 by 139 for a
                // 556-pixel-wide view, at zoom 17.
                Uri uri = Uri.parse(MapNavigator.buildStaticMapUrl(attachment.getAddressInfo().getLng(),
                        attachment.getAddressInfo().getLat(), width / 2, height / 2, 17));

                thumbImage.loadUrl(uri.toString(), R.drawable.bg_round_bottom);
            }

        }

        // Runs on every bind, including when no address is present, to set the padding by message
        // direction.
        sendAckIfNeeded();
    }

    @Override
    protected void onContentClick() {

        // A true result from requestPermissions ends the tap without opening the map; context must
        // be an Activity for this cast to succeed.
        if (PermissionUtils.requestPermissions((Activity) context, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                505)) {
            return;
        }

        LocationAttachment attachment = (LocationAttachment) message.getAttachment();

        AddressInfo addressInfo = attachment != null ? attachment.getAddressInfo() : null;

        if (attachment != null && addressInfo != null) {
            openMap(addressInfo.getLng(),
                    addressInfo.getLat(), addressInfo.getAddr(),
                    addressInfo.getAddrDesc());
        }
    }


    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

    /** 根据消息方向调整内容区边距 */
    private void sendAckIfNeeded() {
        // Incoming rows get the 20-pixel padding on the left and outgoing rows on the right, with
        // 2 on the other sides.
        if (isIncoming()) {
            this.contentContainer.setPadding(20, 2, 2, 2);
        } else {
            this.contentContainer.setPadding(2, 2, 20, 2);
        }
    }

    private void openMap(double longitude, double latitude, String addressInfo,
            String addressDetailInfo) {
        Intent intent = new Intent();
        intent.setClass(context, DisplayLocationActivity.class);
        // DisplayLocationActivity gets the values only under these four keys, so a key renamed
        // here must also be renamed where it is read.
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("addressInfo", addressInfo);
        intent.putExtra("addressDetailInfo", addressDetailInfo);
        context.startActivity(intent);
    }

}
