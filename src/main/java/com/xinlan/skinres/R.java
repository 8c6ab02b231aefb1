package com.xinlan.skinres;

public final class R {

	public static final class string {
		// about
		public static final int about_version_tip = 2131755051;
		// settings
		public static final int settings_about = 2131756819;

		// app config
		public static final int app_name = 2131755126;
		// qr
		public static final int team_barcode_tip = 2131756888;
		public static final int first_favor_hint = 2131756172;

		// set
		public static final int set_notify_hint = 2131756801;
		public static final int file_assist_hint = 2131756153;
		// open in pc
		public static final int open_in_pc = 2131756592;

		public static final int audio_tip = 2131755146;
		public static final int camera_tip = 2131755939;
		public static final int location_refuse_tip = 2131756376;
		public static final int tel_call_dialog_content = 2131756972;
		public static final int open_call_permission = 2131756588;
		public static final int open_ablum_permission = 2131756585;
		public static final int tel_protocol = 2131757027;
        public static final int login_error_no_account = 2131756391;
        public static final int upgrage_notify_downed = 2131757095;
        public static final int sd_tip = 2131756752;
        public static final int cannot_find_password_for_logout = 2131755948;
        public static final int cannot_find_password_for_inactive = 2131755947;
        public static final int login_kickout_close_enterprise = 2131756399;
        public static final int inline_email_unbind_message = 2131756310;
        public static final int inline_email_write_tip = 2131756314;
        public static final int pc_login_confirm = 2131756611;
        public static final int mac_login_confirm = 2131756454;
        public static final int web_login_confirm = 2131757165;
        public static final int m_login_confirm = 2131756453;

        // avchat
        public static final int open_audio_permission = 2131756586;
        public static final int open_camera_permission = 2131756590;
        public static final int open_camera_audio_permission = 2131756589;

        // message
        public static final int contact_tip = 2131756017;

        // email
        public static final int email_update_tip = 2131756111;
        public static final int email_down_tip = 2131756096;

        // version
        public static final int computer_version = 2131755994;
        public static final int computer_version_show = 2131755995;
        public static final int mobile_version = 2131756493;
        public static final int web_version_show = 2131757171;
        public static final int web_version = 2131757170;

        private string() {
        }
	}

	public static final class mipmap {
		public static final int ic_launcher = 2131623936;

		private mipmap() {
		}
	}

	public static final class drawable {

		public static final int welcome_bg = 2131231827;
		public static final int tutorial_image1 = 2131231802;
		public static final int tutorial_image2 = 2131231803;

		public static final int tel_create_icon = 2131231743;
		public static final int topic_checked = 2131231796;
		public static final int toggle_on = 2131231793;

		public static final int team_avchat_float_icon = 2131231721;

		public static final int team_avchat_voice = 2131231727;
		public static final int team_avchat_window_min = 2131231728;
		public static final int team_logo = 2131231729;

		public static final int ic_stat_notify_msg = 2131231203;

		public static final int tel_send_contact_press = 2131231763;
		public static final int ic_cdisk_add_perm = 2131231161;
		public static final int tel_detail_relay = 2131231745;
		public static final int tel_copy_press = 2131231742;
		public static final int tel_short_msg_normal = 2131231766;
		public static final int tel_send_contact_normal = 2131231762;
		public static final int checkbox = 2131231010;
		public static final int tel_copy_normal = 2131231741;
		public static final int tel_short_msg_press = 2131231767;

		public static final int avchat_receive_bg_pressed = 2131230886;
		public static final int avchat_receive_bg_normal = 2131230885;
		public static final int file_assist_head = 2131231067;
		public static final int tel_book_success = 2131231738;
		public static final int about_logo = 2131230810;
		public static final int choose_box = 2131231012;
		public static final int byx_tag_icon_bg = 2131230988;
		public static final int add_email = 2131230828;
		public static final int eamil_attach = 2131231050;
		public static final int namecard_file_assert = 2131231411;

		public static final int file_transport_right = 2131231123;
		public static final int outting_punch_add = 2131231534;
		public static final int nim_picker_image_selected = 2131231490;
		public static final int nim_picker_orignal_checked = 2131231491;
		public static final int nim_message_right_blue_bg_bossmode_pressed = 2131231478;

		public static final int email_bind_tip = 2131231053;
		public static final int email_download_tip = 2131231054;
		public static final int nim_message_right_blue_bossmode_bg = 2131231480;
		public static final int nim_message_right_blue_bg_pressed = 2131231479;
		public static final int nim_message_right_blue_bg = 2131231477;
		public static final int selector_dialog_checked = 2131231616;

		public static final int nim_contact_checkbox_checked_green2 = 2131231434;
		public static final int audio_icon_pressed = 2131230870;
		public static final int audio_icon = 2131230869;
        public static final int tel_success_box = 2131231768;
        public static final int desktop_online = 2131231040;
        public static final int icon_jia = 2131231258;
		public static final int icon_yuying = 2131231315;
		public static final int icon_yuyin_stop = 2131231314;
		public static final int icon_yuyin_play = 2131231313;
		public static final int icon_luyin_play = 2131231266;
		public static final int icon_luyin_stop = 2131231267;
		public static final int icon_yuyin = 2131231311;
		public static final int icon_up_green = 2131231305;
		public static final int icon_tixing_l = 2131231303;
		public static final int icon_new_group = 2131231284;
		public static final int icon_mail = 2131231268;
		public static final int icon_location_green = 2131231262;
		public static final int icon_location_selected=2131231264;
		public static final int icon_jiantou_shang = 2131231259;
		public static final int icon_gouxuan_2 = 2131231252;
		public static final int icon_gou = 2131231250;
		public static final int icon_fenlei_l = 2131231243;
		public static final int icon_fenlei_jia = 2131231241;
		public static final int icon_fabu = 2131231238;

		private drawable() {
		}
	}

	public static final class color {
		public static final int green_text2 = 2131099827;
		public static final int main_green = 2131099848;
		public static final int main_green_pressed = 2131099851;
		public static final int location_range_blue = 2131099845;
		public static final int txt_green_pressed = 2131099962;
		public static final int bg_gray_eeeeee = 2131099687;
		public static final int bg_floatwindow = 2131099686;
		public static final int txt_green = 2131099960;
		public static final int txt_green_disable = 2131099961;
        public static final int main_green_disable = 2131099849;
        public static final int main_green_disable2 = 2131099850;
        public static final int black_disable = 2131099691;

        public static final int low_disk_usage=2131099846;
        public static final int mid_disk_usage=2131099865;
        public static final int high_disk_usage=2131099832;

        private color() {
        }
	}

    public static final class xml{
        public static final int provider_paths = 2131951617;

        private xml() {
        }
    }

}
