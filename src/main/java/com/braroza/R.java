package com.braroza;

public final class R {
    public static final class anim {
        public static final int rotate = 0x7f040006;
        public static final int slide_in_from_bottom = 0x7f040007;
        public static final int slide_in_from_top = 0x7f040008;
        public static final int slide_out_to_bottom = 0x7f04000a;
        public static final int slide_out_to_top = 0x7f04000b;
    }
    public static final class xml {
        public static final int config = 0x7f050000;
    }
    public static final class attr {
        public static final int vpiCirclePageIndicatorStyle = 0x7f010016;
        public static final int vpiLinePageIndicatorStyle = 0x7f010017;
        public static final int vpiTitlePageIndicatorStyle = 0x7f010018;
        public static final int vpiTabPageIndicatorStyle = 0x7f010019;
        public static final int vpiUnderlinePageIndicatorStyle = 0x7f01001a;
        public static final int circleColor = 0x7f010012;
        public static final int barColor = 0x7f010013;
        public static final int barLengthRatio = 0x7f010014;
        public static final int padding = 0x7f010015;
        public static final int centered = 0x7f01001b;
        public static final int strokeWidth = 0x7f01001d;
        public static final int fillColor = 0x7f01001f;
        public static final int pageColor = 0x7f010020;
        public static final int radius = 0x7f010021;
        public static final int snap = 0x7f010022;
        public static final int strokeColor = 0x7f010023;
        public static final int selectedColor = 0x7f01001c;
        public static final int unselectedColor = 0x7f01001e;
        public static final int gapWidth = 0x7f010025;
        public static final int lineWidth = 0x7f010024;
        public static final int clipPadding = 0x7f010026;
        public static final int footerColor = 0x7f010027;
        public static final int footerLineHeight = 0x7f010028;
        public static final int footerIndicatorStyle = 0x7f010029;
        public static final int footerIndicatorHeight = 0x7f01002a;
        public static final int footerIndicatorUnderlinePadding = 0x7f01002b;
        public static final int footerPadding = 0x7f01002c;
        public static final int selectedBold = 0x7f01002d;
        public static final int titlePadding = 0x7f01002e;
        public static final int topPadding = 0x7f01002f;
        public static final int fades = 0x7f010030;
        public static final int fadeDelay = 0x7f010031;
        public static final int fadeLength = 0x7f010032;
        public static final int kalaAdapterViewBackground = 0x7f010000;
        public static final int kalaHeaderBackground = 0x7f010001;
        public static final int kalaHeaderTextColor = 0x7f010002;
        public static final int kalaHeaderSubTextColor = 0x7f010003;
        public static final int kalaHeaderTextSize = 0x7f010004;
        public static final int kalaHeaderSubTextSize = 0x7f010005;
        public static final int kalaMode = 0x7f010006;
        public static final int kalaShowIndicator = 0x7f010007;
        public static final int kalaDrawable = 0x7f010008;
        public static final int kalaDrawableTop = 0x7f010009;
        public static final int kalaTopProgress = 0x7f01000a;
        public static final int kalaTopDiviverBackground = 0x7f01000b;
        public static final int kalaDrawableBottom = 0x7f01000c;
        public static final int kalaOverScroll = 0x7f01000d;
        public static final int kalaHeaderTextAppearance = 0x7f01000e;
        public static final int kalaSubHeaderTextAppearance = 0x7f01000f;
        public static final int kalaSubHeaderTextType = 0x7f010010;
        public static final int kalaAnimationStyle = 0x7f010011;
    }
    public static final class drawable {
        public static final int indicator_bg_top = 0x7f020088;
        public static final int indicator_bg_bottom = 0x7f020087;
        public static final int default_ptr_flip_top = 0x7f020076;
        public static final int default_ptr_flip_bottom = 0x7f020075;
        public static final int refreshable_listview_arrow = 0x7f020195;
        public static final int vpi__tab_indicator = 0x7f0201a4;
        public static final int vpi__tab_selected_focused_holo = 0x7f0201a5;
        public static final int vpi__tab_selected_holo = 0x7f0201a6;
        public static final int vpi__tab_selected_pressed_holo = 0x7f0201a7;
        public static final int vpi__tab_unselected_focused_holo = 0x7f0201a8;
        public static final int vpi__tab_unselected_holo = 0x7f0201a9;
        public static final int vpi__tab_unselected_pressed_holo = 0x7f0201aa;
        
        public static final int braroza_rotate = 0x7f02013d;
        public static final int braroza_info = 0x7f020120;
        public static final int braroza_infoicon = 0x7f020121;
        public static final int braroza_icon_bottom_arrow = 0x7f0200e4;
        public static final int braroza_bottom_btn_status = 0x7f020099;
        public static final int braroza_common_btn_bottom_hl = 0x7f0200b4;
        public static final int braroza_common_btn_bottom_nor = 0x7f0200b5;
        public static final int braroza_icon_bbsmsg_protrait_bg = 0x7f0200dd;
        public static final int braroza_refresh_progress = 0x7f02013c;
        
        public static final int braroza_loading_icon = 0x7f020127;
        public static final int braroza_loading_progress = 0x7f02012a;
        
        public static final int braroza_msgbtn_bg	= 0x7f02012f;
        public static final int braroza_msgtv_bg	= 0x7f020130;
        
        public static final int braroza_loading_progressbar_bg = 0x7f02012b;
        public static final int braroza_progressbar_status = 0x7f02013a;
        
        public static final int braroza_icon_chat_edit_bg_sel = 0x7f0200ee;
        public static final int braroza_icon_chat_list_time_bg = 0x7f0200f0;
        public static final int braroza_wan_dialog_text_color = 0x7f020163;
        public static final int braroza_wan_login_text_color = 0x7f020164;
        
        public static final int braroza_icon_top_bar_back_nor = 0x7f020118;
        public static final int braroza_icon_top_bar_back_sel = 0x7f020119;
        
        public static final int braroza_message_letterbox_common		= 0x7f02012d;
        
        public static final int braroza_icon_wan_btn_bg_nor = 0x7f02011e;
        public static final int braroza_icon_wan_btn_bg_sel = 0x7f02011f;
        
        public static final int braroza_frame_bg = 0x7f0200d7;
        public static final int braroza_dialog_btn_status = 0x7f0200ba;
        public static final int braroza_top_bar_bg = 0x7f020155;
        public static final int braroza_icon_download_btn_nor = 0x7f0200f8;
        public static final int braroza_icon_download_btn_sel = 0x7f0200f9;
        public static final int braroza_icon_radio_nor = 0x7f02010e;
        public static final int braroza_icon_radio_sel = 0x7f02010f;
    
        public static final int braroza_top_bar_back_status = 0x7f020154;
        public static final int braroza_check_box_status = 0x7f0200b2;
        
        public static final int braroza_default_portrait	= 0x7f0200b7;
        
        public static final int braroza_time_bubble_bg = 0x7f020144;
        
        public static final int braroza_chat_session_dialog_item_bg = 0x7f0200ad;
        
        public static final int user_msg_list_avatar = 0x7f0201a0;
        public static final int user_msg_list_bubble_bg = 0x7f0201a1;
        public static final int user_msg_list_bubble_bg_pressed = 0x7f0201a2;

        public static final int braroza_top_bar_left_back_bg_status = 0x7f020157;
        
        public static final int braroza_dot_black	= 0x7f0200c5;
        public static final int braroza_dot_white	= 0x7f0200c6;
        public static final int braroza_piont_status	= 0x7f020136;
        public static final int braroza_message_box_btn_bg	= 0x7f02012c;
        
        public static final int braroza_dialog_bottom_btn_status = 0x7f0200b9;
        
        public static final int braroza_notification_bg_shape = 0x7f020132;
        
        public static final int braroza_top_bar_right_2_status = 0x7f02015b;
        
        public static final int braroza_check_box_nor			= 0x7f0200b0;
        public static final int braroza_check_box_sel			= 0x7f0200b1;
        public static final int braroza_radio_btn_status			= 0x7f02013b;
        public static final int braroza_top_bar_right_btn_status		= 0x7f02015c;
        
        public static final int braroza_default_loading_progress	= 0x7f0200b6;
        
        public static final int braroza_btn_send_status				= 0x7f02009a;
        
        public static final int braroza_advertisement_closebtn_bg = 0x7f02008d;
        public static final int braroza_announce_bg = 0x7f02008e;
        public static final int braroza_announce_close_btn = 0x7f02008f;
        public static final int braroza_announce_redirectbtn_bg = 0x7f020090;
        public static final int braroza_announce_topbar_bg = 0x7f020091;
        public static final int braroza_announce_topcolumn_line = 0x7f020092;
        public static final int braroza_bbs_bg_shape_1 = 0x7f020093;
        public static final int braroza_bbs_bg_shape_2 = 0x7f020094;
        public static final int braroza_bbs_bg_shape_3 = 0x7f020095;
        public static final int braroza_bbs_item_status1 = 0x7f020096;
        public static final int braroza_bbs_item_status2 = 0x7f020097;
        public static final int braroza_bbsmsg_num_bg_status = 0x7f020098;
        public static final int braroza_chat_bg = 0x7f02009b;
        public static final int braroza_chat_brows_item_bg_status = 0x7f02009c;
        public static final int braroza_chat_brows_status = 0x7f02009d;
        public static final int braroza_chat_bubble_agree = 0x7f02009e;
        public static final int braroza_chat_bubble_grey_bg = 0x7f02009f;
        public static final int braroza_chat_bubble_other_bg = 0x7f0200a0;
        public static final int braroza_chat_bubble_plus = 0x7f0200a1;
        public static final int braroza_chat_bubble_request_bg = 0x7f0200a2;
        public static final int braroza_chat_bubble_request_bottom_bg = 0x7f0200a3;
        public static final int braroza_chat_bubble_self_bg = 0x7f0200a4;
        public static final int braroza_chat_edit_bg_status = 0x7f0200a5;
        public static final int braroza_chat_error = 0x7f0200a6;
        public static final int braroza_chat_keyboard = 0x7f0200a7;
        public static final int braroza_chat_keyboard_smiley_btn = 0x7f0200a8;
        public static final int braroza_chat_list_talk_count_bg = 0x7f0200a9;
        public static final int braroza_chat_progressbar_bg = 0x7f0200aa;
        public static final int braroza_chat_request = 0x7f0200ab;
        public static final int braroza_chat_session_dialog_bg = 0x7f0200ac;
        public static final int braroza_chat_session_item_bg = 0x7f0200ae;
        public static final int braroza_chat_session_item_bg_1 = 0x7f0200af;
        public static final int braroza_common_bg_topbar = 0x7f0200b3;
        public static final int braroza_default_portrait_f = 0x7f0200b8;
        public static final int braroza_dialog_item_bg = 0x7f0200bb;
        public static final int braroza_dialog_item_down_bg = 0x7f0200bc;
        public static final int braroza_dialog_item_middle_bg = 0x7f0200bd;
        public static final int braroza_dialog_item_up_bg = 0x7f0200be;
        public static final int braroza_download_btn_status = 0x7f0200c7;
        public static final int braroza_download_info_btn_status = 0x7f0200c8;
        public static final int braroza_download_install_btn_status = 0x7f0200c9;
        public static final int braroza_download_item_bg = 0x7f0200ca;
        public static final int braroza_emoticon_keyboard_item_bg_normal = 0x7f0200cb;
        public static final int braroza_emoticon_keyboard_item_bg_selected = 0x7f0200cc;
        public static final int braroza_emoticon_keyboard_item_bg_selector = 0x7f0200cd;
        public static final int braroza_fast_roll_bar_bg = 0x7f0200ce;
        public static final int braroza_float_view_menu_bg_shape = 0x7f0200cf;
        public static final int braroza_floatview_menu_acco = 0x7f0200d0;
        public static final int braroza_floatview_menu_achi = 0x7f0200d1;
        public static final int braroza_floatview_menu_bg = 0x7f0200d2;
        public static final int braroza_floatview_menu_btn = 0x7f0200d3;
        public static final int braroza_floatview_menu_csrv = 0x7f0200d4;
        public static final int braroza_floatview_menu_runk = 0x7f0200d5;
        public static final int braroza_floatview_menu_trib = 0x7f0200d6;
        public static final int braroza_friend_btn_bg = 0x7f0200d8;
        public static final int braroza_friend_clear_search_btn = 0x7f0200d9;
        public static final int braroza_friend_list_overlay = 0x7f0200da;
        public static final int braroza_friend_list_search_box_bg = 0x7f0200db;
        public static final int braroza_icon_add_black = 0x7f0200dc;
        public static final int braroza_icon_blue_top_bar_back_nor = 0x7f0200de;
        public static final int braroza_icon_blue_top_bar_back_nor_pressed = 0x7f0200df;
        public static final int braroza_icon_blue_top_bar_bg = 0x7f0200e0;
        public static final int braroza_icon_brows_frame_bg = 0x7f0200e5;
        public static final int braroza_icon_brows_item_bg_nor = 0x7f0200e6;
        public static final int braroza_icon_brows_item_bg_sel = 0x7f0200e7;
        public static final int braroza_icon_btn_more_nor = 0x7f0200e8;
        public static final int braroza_icon_cancl_black = 0x7f0200e9;
        public static final int braroza_icon_case = 0x7f0200ea;
        public static final int braroza_icon_chat_brows_nor = 0x7f0200eb;
        public static final int braroza_icon_chat_brows_sel = 0x7f0200ec;
        public static final int braroza_icon_chat_edit_bg_nor = 0x7f0200ed;
        public static final int braroza_icon_chat_input_bg_ = 0x7f0200ef;
        public static final int braroza_icon_delete = 0x7f0200f1;
        public static final int braroza_icon_dialog_bg = 0x7f0200f2;
        public static final int braroza_icon_dialog_btn_nor = 0x7f0200f3;
        public static final int braroza_icon_dialog_btn_sel = 0x7f0200f4;
        public static final int braroza_icon_dialog_edit_bg = 0x7f0200f5;
        public static final int braroza_icon_download_bg_nor = 0x7f0200f6;
        public static final int braroza_icon_download_bg_sel = 0x7f0200f7;
        public static final int braroza_icon_download_install_btn_nor = 0x7f0200fa;
        public static final int braroza_icon_download_null = 0x7f0200fb;
        public static final int braroza_icon_edit_bg = 0x7f0200fc;
        public static final int braroza_icon_im_bottom_dialog_bg = 0x7f0200fd;
        public static final int braroza_icon_line_bg = 0x7f0200fe;
        public static final int braroza_icon_loading = 0x7f0200ff;
        public static final int braroza_icon_loading_grey = 0x7f020100;
        public static final int braroza_icon_loading_image_pb_bg = 0x7f020101;
        public static final int braroza_icon_logo_noti = 0x7f020102;
        public static final int braroza_icon_more_item_down_nor = 0x7f020103;
        public static final int braroza_icon_more_item_down_sel = 0x7f020104;
        public static final int braroza_icon_more_item_middle_nor = 0x7f020105;
        public static final int braroza_icon_more_item_middle_sel = 0x7f020106;
        public static final int braroza_icon_more_item_up_nor = 0x7f020107;
        public static final int braroza_icon_more_item_up_sel = 0x7f020108;
        public static final int braroza_icon_notification_bg = 0x7f020109;
        public static final int braroza_icon_notification_line_bg = 0x7f02010a;
        public static final int braroza_icon_notis_item_bg_nor = 0x7f02010b;
        public static final int braroza_icon_notis_item_bg_sel = 0x7f02010c;
        public static final int braroza_icon_null = 0x7f02010d;
        public static final int braroza_icon_selection_dialog_btn__status = 0x7f020110;
        public static final int braroza_icon_selection_dialog_btn_nor = 0x7f020111;
        public static final int braroza_icon_selection_dialog_btn_sel = 0x7f020112;
        public static final int braroza_icon_selection_dialog_down_bg = 0x7f020113;
        public static final int braroza_icon_selection_dialog_up_bg = 0x7f020114;
        public static final int braroza_icon_send_btn_nor = 0x7f020115;
        public static final int braroza_icon_send_btn_sel = 0x7f020116;
        public static final int braroza_icon_sys_icon = 0x7f020117;
        public static final int braroza_icon_top_bar_bg = 0x7f02011a;
        public static final int braroza_icon_top_bar_location = 0x7f02011b;
        public static final int braroza_icon_top_bar_right_2_nor = 0x7f02011c;
        public static final int braroza_icon_top_bar_right_2_sel = 0x7f02011d;
        public static final int braroza_k_top_bar_raght_btn_1_nor = 0x7f020122;
        public static final int braroza_k_top_bar_raght_btn_1_sel = 0x7f020123;
        public static final int braroza_kalatab_move_bar_bg = 0x7f020124;
        public static final int braroza_kalatab_title_bg = 0x7f020125;
        public static final int braroza_loading_dialog_bg = 0x7f020126;
        public static final int braroza_loading_icon_small = 0x7f020128;
        public static final int braroza_loading_image_pb_drawable = 0x7f020129;
        public static final int braroza_message_letterbox_press = 0x7f02012e;
        public static final int braroza_myaccount_typein = 0x7f020131;
        public static final int braroza_notis_item_bg = 0x7f020133;
        public static final int braroza_pager_focus_dot = 0x7f020134;
        public static final int braroza_pager_origin_dot = 0x7f020135;
        public static final int braroza_popup_frame_bg = 0x7f020137;
        public static final int braroza_progressbar_download_style = 0x7f020138;
        public static final int braroza_progressbar_paush_style = 0x7f020139;
        public static final int braroza_search_box = 0x7f02013e;
        public static final int braroza_select_bottom_bg = 0x7f02013f;
        public static final int braroza_selection_dialog_btn_status = 0x7f020140;
        public static final int braroza_selection_dialog_btn_status2 = 0x7f020141;
        public static final int braroza_smaily_bg = 0x7f020142;
        public static final int braroza_smaily_bg_arrow_down = 0x7f020143;
        public static final int braroza_tool_bar_big_nor = 0x7f020145;
        public static final int braroza_tool_bar_big_sel = 0x7f020146;
        public static final int braroza_tool_bar_big_status = 0x7f020147;
        public static final int braroza_tool_bar_rotate_90_nor = 0x7f020148;
        public static final int braroza_tool_bar_rotate_90_sel = 0x7f020149;
        public static final int braroza_tool_bar_rotate_90_status = 0x7f02014a;
        public static final int braroza_tool_bar_rotate_nor = 0x7f02014b;
        public static final int braroza_tool_bar_rotate_off = 0x7f02014c;
        public static final int braroza_tool_bar_rotate_on = 0x7f02014d;
        public static final int braroza_tool_bar_rotate_sel = 0x7f02014e;
        public static final int braroza_tool_bar_rotate_status = 0x7f02014f;
        public static final int braroza_tool_bar_small_nor = 0x7f020150;
        public static final int braroza_tool_bar_small_sel = 0x7f020151;
        public static final int braroza_tool_bar_small_status = 0x7f020152;
        public static final int braroza_top_bar_all_right_btn_1_status = 0x7f020153;
        public static final int braroza_top_bar_left_back = 0x7f020156;
        public static final int braroza_top_bar_line = 0x7f020158;
        public static final int braroza_top_bar_raght_btn_nor = 0x7f020159;
        public static final int braroza_top_bar_raght_btn_sel = 0x7f02015a;
        public static final int braroza_top_btn_more_status = 0x7f02015d;
        public static final int braroza_top_more_item_down_status = 0x7f02015e;
        public static final int braroza_top_more_item_middle_status = 0x7f02015f;
        public static final int braroza_top_more_item_up_status = 0x7f020160;
        public static final int braroza_top_status_bar_bg = 0x7f020161;
        public static final int braroza_wan_btn_bg_status = 0x7f020162;
        public static final int braroza_woda_icon_blue_top_bar_back_nor_btn = 0x7f02016d;
        public static final int braroza_woda_loading = 0x7f02016f;
        public static final int braroza_woda_refresh_icon = 0x7f020174;
        public static final int braroza_woda_refresh_top_div_bg = 0x7f020176;
        public static final int braroza_woda_sliding_menu_bbs = 0x7f020186;
        public static final int user_msg_list_item_bubble_bg = 0x7f0201a3;
        public static final int wandiansha_mesg_chat_face_page_comom = 0x7f0201ab;
        public static final int woda_imgcut_back = 0x7f0201b6;
    }
    public static final class color {
        public static final int default_circle_indicator_fill_color = 0x7f080010;
        public static final int default_circle_indicator_page_color = 0x7f080011;
        public static final int default_circle_indicator_stroke_color = 0x7f080012;
        public static final int default_line_indicator_selected_color = 0x7f080013;
        public static final int default_line_indicator_unselected_color = 0x7f080014;
        public static final int default_title_indicator_footer_color = 0x7f080015;
        public static final int default_title_indicator_selected_color = 0x7f080016;
        public static final int default_title_indicator_text_color = 0x7f080017;
        public static final int default_underline_indicator_selected_color = 0x7f080018;
        public static final int vpi__background_holo_dark = 0x7f080008;
        public static final int vpi__background_holo_light = 0x7f080009;
        public static final int vpi__bright_foreground_holo_dark = 0x7f08000a;
        public static final int vpi__bright_foreground_holo_light = 0x7f08000b;
        public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f08000c;
        public static final int vpi__bright_foreground_disabled_holo_light = 0x7f08000d;
        public static final int vpi__bright_foreground_inverse_holo_dark = 0x7f08000e;
        public static final int vpi__bright_foreground_inverse_holo_light = 0x7f08000f;
        
        public static final int chat_session_item_pressed				=0x7f080000;
        public static final int chat_session_item_default1				=0x7f080001;
        public static final int chat_session_item_default2				=0x7f080002;
        public static final int chat_message_list_bg					=0x7f080003;
        public static final int chat_message_list_view_bg				=0x7f080004;
        public static final int bbs_black_color 							= 0x7f080005;
        public static final int bbs_grey_color 							= 0x7f080006;
        
        public static final int notis_set_color 								= 0x7f080007;
        
        public static final int braroza_bbsmsg_text_bg 				= 0x7f08002c;
        
        public static final int braroza_kalatab_text_bg 		    = 0x7f08002d;
        
        public static final int vpi__light_theme 		                  = 0x7f08002f;
        public static final int vpi__dark_theme 		                  = 0x7f08002e;
    }
    public static final class dimen {
        public static final int default_circle_indicator_radius = 0x7f09002a;
        public static final int default_circle_indicator_stroke_width = 0x7f09002b;
        public static final int default_line_indicator_gap_width = 0x7f09002d;
        public static final int default_line_indicator_line_width = 0x7f09002c;
        public static final int default_line_indicator_stroke_width = 0x7f09002e;
        public static final int default_title_indicator_clip_padding = 0x7f09002f;
        public static final int default_title_indicator_footer_line_height = 0x7f090030;
        public static final int default_title_indicator_footer_indicator_height = 0x7f090031;
        public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f090032;
        public static final int default_title_indicator_footer_padding = 0x7f090033;
        public static final int default_title_indicator_text_size = 0x7f090034;
        public static final int default_title_indicator_title_padding = 0x7f090035;
        public static final int default_title_indicator_top_padding = 0x7f090036;
        
        public static final int wan_dialog_content_padding				=	0x7f090008;
        public static final int wan_dialog_title_height					=	0x7f090007;
        public static final int wan_dialog_text_size					=	0x7f090009;
        public static final int wan_edit_text_height						=	0x7f09000a;
        //game detail progress
        public static final int gamedetail_progress_height	=	0x7f09001c;
        public static final int gamedetail_progress_width	=	0x7f09001d;
        
        //search_item
        public static final int	search_item_height		=	0x7f090000;
        public static final int search_item_margin 	=	0x7f090001;
        
        public static final int	more_item_height		=	0x7f09000c;
        public static final int more_item_width 	=	0x7f09000b;
        
        public static final int kalatab_height		    =	0x7f090017;
        public static final int kalatab_bar_height		=	0x7f090018;
        //tab
		public static final int tab_arrow_height = 0x7f090013;
		public static final int tab_arrow_marginBottom = 0x7f090014;
		public static final int tab_arrow_width = 0x7f090012;
		public static final int tab_content_marginBottom = 0x7f090015;
		public static final int tab_height = 0x7f090016;
		public static final int tab_icon_marginTop = 0x7f090019;
        
        //maintab topbar
        public static final int maintab_top_bar_height = 0x7f09001a;
        public static final int maintab_top_title_paddingTop = 0x7f09001b;
        
        //top_bar
        public static final int braroza_top_bar_height	=	0x7f090006;
        public static final int braroza_top_statue_bar_height	=	0x7f090011;
        
        public static final int circle_progress_view_width = 0x7f090004;
        public static final int circle_progress_view_height = 0x7f090005;
        
        public static final int bbsmsg_item_title_size = 0x7f090026;
        public static final int bbsmsg_item_content_size = 0x7f090027;
        public static final int bbsmsg_item_time_size   =0x7f090028;
        public static final int bbsmsg_item_num_size = 0x7f090029;
        
        //chat message
       	public static final int braroza_chat_msg_avatar = 0x7f09000d;
       	public static final int braroza_chat_msg_text_max_width = 0x7f09000f;
       	public static final int braroza_chat_msg_text_size = 0x7f09000e;
       	public static final int braroza_chat_msg_bubble_height = 0x7f090010;
       	
       	public static final int indicator_right_padding             = 0x7f09001e;
       	public static final int indicator_corner_radius             = 0x7f09001f;
       	public static final int indicator_internal_padding          = 0x7f090020;
       	
        public static final int refresh_header_text_size                     = 0x7f090002;
        public static final int refresh_header_sub_text_size                     = 0x7f090003;
        
        public static final int header_footer_left_right_padding    = 0x7f090021;
        public static final int header_footer_top_padding           = 0x7f090023;
        public static final int header_footer_bottom_padding        = 0x7f090022;
        public static final int header_footer_internal_padding        = 0x7f090024;
        public static final int header_footer_internal_padding_left  = 0x7f090025;
    }
    public static final class id {
        public static final int scrollview = 0x7f070008;
        public static final int image = 0x7f07006b;
        public static final int title = 0x7f07006a;
        
        //braroza title
        public static final int bar_title       = 0x7f070071;
        public static final int back_btn       = 0x7f070070;
        public static final int edit_btn       = 0x7f070073;
        public static final int edit_btn1      = 0x7f070074;
        
        //main tab
        public static final int main_top_bar = 0x7f0700ff;
        
        public static final int bar_btn_group = 0x7f0700fb;
        public static final int close = 0x7f070066;
        public static final int braroza_id_status_bar = 0x7f070044;
        public static final int topbar = 0x7f070067;
        public static final int column_divide = 0x7f070068;
        
        public static final int braroza_id_status_bar_text = 0x7f07007e;
        
        //bbsmsg
        public static final int braroza_id_iv_bmi_portrait = 0x7f070077;
        public static final int braroza_id_tv_bmi_nickname = 0x7f070079;
        public static final int braroza_id_tv_bmi_time = 0x7f070078;
        public static final int braroza_id_tv_bmi_from = 0x7f07007a;
        public static final int braroza_id_tv_bmi_reply_content = 0x7f07007c;
        public static final int braroza_id_tv_bmi_content = 0x7f07007b;
        public static final int braroza_id_tv_bmi_num = 0x7f07007d;
        public static final int braroza_id_lv_bm_lsitview = 0x7f070076;
        
        public static final int braroza_id_in_bm_title = 0x7f070075;
        
        public static final int cv_test = 0x7f070116; 
        
        public static final int btn_rotate = 0x7f070118;
        public static final int ll_rotate = 0x7f070117;
        public static final int tv_rotate = 0x7f070119;
        public static final int btn_big = 0x7f07011d;
        public static final int btn_small = 0x7f07011b;
        public static final int ll_small = 0x7f07011a;
        public static final int ll_big = 0x7f07011c;
        public static final int ll_free_rotate = 0x7f07011e;
        public static final int ib_free_rotate = 0x7f07011f;
        
        public static final int refresh_progress = 0x7f07010f;
        public static final int indicator = 0x7f07010e;
        public static final int progress_text = 0x7f07010c;
        
        public static final int goto_msg = 0x7f0700fd;
        
        public static final int braroza_webview_layout = 0x7f0700fe;
        public static final int picshow = 0x7f07010d;
        public static final int braroza_woda_pull_to_refresh_layout = 0x7f070100;
        public static final int braroza_webview = 0x7f070101;
        
        public static final int braroza_id_tv_notification_title = 0x7f070103;
        public static final int braroza_id_tv_notification_time = 0x7f070104;
        public static final int braroza_id_tv_notification_content = 0x7f070105;
        public static final int braroza_id_iv_notification_portrait = 0x7f070102;
        
        public static final int braroza_id_pull_to_refresh_text = 0x7f070107;
        public static final int braroza_id_pull_to_refresh_sub_text = 0x7f070108;
        public static final int braroza_id_pull_to_refresh_image = 0x7f070109;
        public static final int braroza_id_pull_to_refresh_progress = 0x7f07010a;
        public static final int braroza_id_pull_to_refresh_diviver = 0x7f07010b;
        public static final int braroza_id_pull_to_refresh_bottom_layout = 0x7f070106;
        
        //msg tip
        public static final int msg_tip_btn = 0x7f0700f6;
        public static final int msg_tv = 0x7f0700f7;
        public static final int braroza_msgtip = 0x7f0700f5;
        
        public static final int loading_dialog_bar = 0x7f0700f1;
        public static final int loading_dialog_message = 0x7f0700f2;
        public static final int braroza_id_iv_bi_brow = 0x7f07008f;
        
        public static final int loading_image_dialog_bar = 0x7f0700f3;
        public static final int loading_image_dialog_message = 0x7f0700f4;
        
        public static final int braroza_bl_ib_bottom_brow = 0x7f07008c;
        public static final int braroza_bl_ib_bottom_edit = 0x7f07008d;
        public static final int braroza_bl_ib_bottom_send = 0x7f07008e;
        public static final int braroza_id_ib_image_scale_rotate = 0x7f0700ee;
        public static final int braroza_id_ib_image_scale_small = 0x7f0700ef;
        public static final int braroza_id_ib_image_scale_big = 0x7f0700f0;
        
        public static final int ll_point_layout = 0x7f0700ec;
        public static final int braroza_id_iv_empty_icon = 0x7f0700be;
        public static final int braroza_id_tv_imd_title = 0x7f0700e6;
        public static final int braroza_id_et_imd_content = 0x7f0700e7;
        public static final int braroza_id_btn_imd_ok = 0x7f0700e9;
        public static final int braroza_id_btn_imd_cancle = 0x7f0700e8;
        
        public static final int braroza_chat_emoticon_keyboard = 0x7f0700a0;
        public static final int braroza_chat_bottom_input = 0x7f0700a1;
        public static final int braroza_chat_keyboard_send = 0x7f07009f;
        
        public static final int braroza_chat_keyboard_smiley = 0x7f07009d;
        public static final int braroza_friend_search_btn = 0x7f07009c;
        
        public static final int braroza_chat_keyboard_input = 0x7f07009e;
        public static final int braroza_id_btn_copy =0x7f07009b;
        public static final int braroza_chat_msg_time = 0x7f07009a;
        
        public static final int braroza_id_bl_ll_bottom_input = 0x7f07008b;
        
        public static final int braroza_id_btn_bottom_box = 0x7f070086;
        public static final int braroza_id_btn_bottom_send_content = 0x7f070087; 
        
        public static final int braroza_id_bl_ll_bottom_brow = 0x7f070088;
        public static final int braroza_id_bl_vp_vPager = 0x7f070089;
        public static final int braroza_id_bl_ll_dots_group = 0x7f07008a;
        
        public static final int braroza_id_iv_security_code_img = 0x7f070113;
        public static final int braroza_id_iv_security_code_edit = 0x7f070112;
        
        public static final int braroza_id_btn_security_code_ok = 0x7f070114;
        public static final int braroza_id_btn_security_code_cancle = 0x7f070115;
        
        public static final int braroza_id_status_xBtn = 0x7f07006e;
        public static final int braroza_id_in_top_bar = 0x7f0700eb;
        
        public static final int braroza_id_tv_di_name = 0x7f0700c4;
        public static final int braroza_id_fl_di_img = 0x7f0700c2;
        public static final int braroza_id_iv_di_img = 0x7f0700c3;
        public static final int braroza_id_tv_di_size = 0x7f0700c6;
        public static final int braroza_id_tv_di_size_progress = 0x7f0700c7;
        public static final int braroza_id_btn_di_download_status = 0x7f0700c8;
        
        public static final int braroza_id_pb_di_bar = 0x7f0700c5;
        public static final int braroza_id_in_sys_detail_title = 0x7f070120;
        public static final int braroza_wan_dialog_content = 0x7f070136;
        
        public static final int braroza_id_ll_image_scale_menu = 0x7f0700ed;
        
        public static final int braroza_id_dm_lv_lsit 	 = 0x7f0700cd;
        public static final int braroza_id_in_dm_title	 = 0x7f0700cc;
        public static final int braroza_id_in_dm_null 	 = 0x7f0700ce;
        
        public static final int braroza_id_btn_download_empty_btn = 0x7f0700c1;
        
        public static final int braroza_id_ll_download_null_content	= 0x7f0700ca;
        public static final int braroza_id_tv_download_null_content	= 0x7f0700cb;
        public static final int braroza_id_tv_download_null_title 	= 0x7f0700c9;
        public static final int braroza_id_tv_ud_title		= 0x7f07012e;
        public static final int braroza_id_tv_ud_content		= 0x7f07012f;
        
        public static final int braroza_id_btn_ud_cancle = 0x7f070131;
        public static final int braroza_id_btn_ud_ok		  = 0x7f070132;
        
        public static final int braroza_id_ll_ud_not_must	= 0x7f070130;
        public static final int braroza_id_ll_ud_must		  = 0x7f070133;
        public static final int braroza_id_btn_ud_must_down  = 0x7f070134;
        
        //wan_dialog
        public static final int braroza_id_wan_dialog_title	= 0x7f070135;
        public static final int braroza_id_wan_dialog_ok		= 0x7f070137;
        public static final int braroza_id_wan_dialog_no		= 0x7f070138;
        
        //tabhost
        public static final int braroza_id_in_tab_title = 0x7f07012c;
        public static final int braroza_tab_viewgroup	 = 0x7f07012d;
        
        public static final int braroza_chat_bubble_text 	      = 0x7f070094;
        
        public static final int disabled           	= 0x7f070000;
        public static final int pullDownFromTop    	= 0x7f070001;
        public static final int pullUpFromBottom   	= 0x7f070002;
        public static final int none               	= 0x7f070009;
        public static final int rotate             	= 0x7f070006;
        public static final int flip               	= 0x7f070007;
        public static final int format             	= 0x7f070004;
        public static final int format1            	= 0x7f070005;
        public static final int both               	= 0x7f070003;
        
        public static final int ll_title = 0x7f0700ac;
        public static final int triangle = 0x7f07000a;
        public static final int underline = 0x7f07000b;
        public static final int text = 0x7f070053;
        public static final int braroza_id_in_chat_message_title = 0x7f0700aa;

        public static final int content = 0x7f07006c;
        public static final int braroza_id_iv_sys_detail_img = 0x7f070126;
        public static final int braroza_id_btn_delete_session = 0x7f0700a4;
        public static final int top_bar = 0x7f07006f;
		
		public static final int chat_list_dialog_name = 0x7f0700a3;
        
        public static final int positiveButton = 0x7f07006d;
        public static final int negativeButton = 0x7f070069;
        public static final int btn_edit = 0x7f0700fc;
        
        public static final int ll_top_bar_left_back = 0x7f07007f;
        
        //chat message
        public static final int chat_list_content = 0x7f0700a8;
        public static final int chat_list_time = 0x7f0700a9;
        public static final int chat_list_count = 0x7f0700a7;
        public static final int chat_list_avatar = 0x7f0700a5;
        public static final int chat_list_nick_name = 0x7f0700a6;
        
        public static final int braroza_chat_msg_time_layout = 0x7f070090;
        public static final int braroza_chat_msg_content = 0x7f070091;
        public static final int braroza_chat_message_list = 0x7f0700ae;
        public static final int braroza_chat_msg_avata = 0x7f0700af;
        public static final int braroza_chat_msg_background_view = 0x7f0700b0;
        public static final int braroza_chat_msg_text_content = 0x7f0700b1;
        public static final int braroza_chat_msg_error = 0x7f0700b2;
        public static final int braroza_chat_msg_status_bar = 0x7f0700b3;
        
    	public static final int ml_ScrollLayout = 0x7f0700ea;
    	
        public static final int advertisement = 0x7f070065;
        public static final int back = 0x7f0700ab;
        public static final int editBtnGroup = 0x7f070072;
        public static final int function = 0x7f0700ad;
        
        public static final int braroza_chat_bubble_avatar = 0x7f070092;
        public static final int braroza_chat_bubble_nickName = 0x7f070093;
        public static final int braroza_chat_bubble_request_content = 0x7f070095;
        public static final int braroza_chat_bubble_request_bottom_layout = 0x7f070096;
        public static final int braroza_chat_bubble_request_bottom_left_text = 0x7f070097;
        public static final int braroza_chat_bubble_request_bottom_right_text = 0x7f070098;
        public static final int braroza_chat_bubble_request_bottom_right_done = 0x7f070099;
        public static final int braroza_id_chat_list_empty = 0x7f0700a2;
        
        public static final int braroza_id_dn_iv_img = 0x7f0700b4;
        public static final int braroza_id_tv_kdn_line = 0x7f0700b5;
        public static final int braroza_id_dn_tv_name = 0x7f0700b6;
        public static final int braroza_id_dn_tv_time = 0x7f0700b7;
        public static final int braroza_id_dn_tv_complete = 0x7f0700b8;
        public static final int braroza_id_kdn_ll = 0x7f0700b9;
        public static final int braroza_id_dn_pb_progressbar = 0x7f0700ba;
        public static final int braroza_id_dn_rl_progress = 0x7f0700bb;
        public static final int braroza_id_dn_tv_status = 0x7f0700bc;
        public static final int braroza_id_dn_tv_progress = 0x7f0700bd;
        public static final int braroza_id_tv_empty_text1 = 0x7f0700bf;
        public static final int braroza_id_tv_empty_text2 = 0x7f0700c0;
        
        public static final int braroza_emoticon_keyboard_key_item = 0x7f0700cf;
        public static final int braroza_emoticon_keyboard_main = 0x7f0700d0;
        public static final int braroza_emoticon_keyboard_scroller = 0x7f0700d1;
        public static final int emoticon_keyboard_page_layout = 0x7f0700d2;
        public static final int items_parent = 0x7f0700d3;
        public static final int items = 0x7f0700d4;
        public static final int item1 = 0x7f0700d5;
        public static final int item2 = 0x7f0700d6;
        public static final int item3 = 0x7f0700d7;
        public static final int item4 = 0x7f0700d8;
        public static final int item5 = 0x7f0700d9;
        
        public static final int braroza_friend_list_empty = 0x7f0700da;
        public static final int braroza_friend_list_layout = 0x7f0700db;
        public static final int braroza_friend_list_top_layout = 0x7f0700dc;
        public static final int braroza_friend_search_box = 0x7f0700dd;
        public static final int braroza_friend_clear_btn = 0x7f0700de;
        public static final int braroza_friend_list_view = 0x7f0700df;
        public static final int braroza_friend_list_overlay = 0x7f0700e0;
        public static final int braroza_friend_list_fast_roll_bar = 0x7f0700e1;
        public static final int braroza_friend_list_avatar = 0x7f0700e2;
        public static final int braroza_friend_list_nick_name = 0x7f0700e3;
        
        public static final int braroza_woda_rookie_pager = 0x7f0700e4;
        public static final int braroza_woda_rookie_titles = 0x7f0700e5;
        
        public static final int braroza_id_item_1 = 0x7f0700f8;
        public static final int braroza_id_item_2 = 0x7f0700f9;
        public static final int braroza_id_item_3 = 0x7f0700fa;
        
        public static final int refresh_hint = 0x7f070110;
        public static final int refresh_time = 0x7f070111;
        
        public static final int braroza_id_iv_sys_detail_item_img = 0x7f070121;
        public static final int braroza_id_tv_sys_detail_item_name = 0x7f070122;
        public static final int braroza_id_tv_sys_detail_item_time = 0x7f070123;
        public static final int braroza_id_tv_sys_detail_item_subject = 0x7f070124;
        public static final int braroza_id_tv_sys_detail_item_content = 0x7f070125;
        
        public static final int refreshable_list_header = 0x7f070175;
        public static final int refreshable_list_arrow = 0x7f070176;
        public static final int refreshable_list_progress = 0x7f070177;
        public static final int refreshable_list_text = 0x7f070178;
        public static final int refreshable_list_update = 0x7f070179;
	}
    public static final class layout {
        public static final int braroza_advertisement = 0x7f03001f;
        public static final int braroza_announce_landscape = 0x7f030020;
        public static final int braroza_announce_portrait = 0x7f030021;
        public static final int braroza_bar_top_normal = 0x7f030022;
        public static final int braroza_bbsmsg = 0x7f030023;
        public static final int braroza_bbsmsg_empty = 0x7f030024;
        public static final int braroza_bbsmsg_item = 0x7f030025;
        public static final int braroza_bottom_btn_view = 0x7f030027;
        public static final int braroza_bottom_input_layout = 0x7f030028;
        public static final int braroza_brow_item = 0x7f030029;
        public static final int braroza_chat_bubble_notify = 0x7f03002a;
        public static final int braroza_chat_bubble_request = 0x7f03002b;
        public static final int braroza_chat_bubble_time = 0x7f03002c;
        public static final int braroza_chat_bubble_unknown = 0x7f03002d;
        public static final int braroza_chat_copy = 0x7f03002e;
        public static final int braroza_chat_empty_view = 0x7f03002f;
        public static final int braroza_chat_keyboard = 0x7f030030;
        public static final int braroza_chat_keyboard_smiley = 0x7f030031;
        public static final int braroza_chat_keyboard_smiley_page = 0x7f030032;
        public static final int braroza_chat_list = 0x7f030033;
        public static final int braroza_chat_list_dialog = 0x7f030034;
        public static final int braroza_chat_list_item = 0x7f030035;
        public static final int braroza_chat_messag_list = 0x7f030036;
        public static final int braroza_chat_message_other = 0x7f030037;
        public static final int braroza_chat_message_self = 0x7f030038;
        public static final int braroza_delete_chat_dialog = 0x7f030039;
        public static final int braroza_dialog_content = 0x7f03003a;
        public static final int braroza_downlaod_notification = 0x7f03003b;
        public static final int braroza_download_empty_view = 0x7f03003c;
        public static final int braroza_download_item = 0x7f03003d;
        public static final int braroza_download_itme_null = 0x7f03003e;
        public static final int braroza_download_manager = 0x7f03003f;
        public static final int braroza_emoticon_keyboard_item = 0x7f030040;
        public static final int braroza_emoticon_keyboard_line = 0x7f030041;
        public static final int braroza_emoticon_keyboard_main = 0x7f030042;
        public static final int braroza_emoticon_keyboard_page = 0x7f030043;
        public static final int braroza_float_view_menu_layout = 0x7f030044;
        public static final int braroza_friend_list = 0x7f030045;
        public static final int braroza_friend_list_item = 0x7f030046;
        public static final int braroza_gallery = 0x7f030047;
        public static final int braroza_im_dialog = 0x7f030048;
        public static final int braroza_image_scale = 0x7f030049;
        public static final int braroza_imageview = 0x7f03004a;
        public static final int braroza_loading_dialog = 0x7f03004b;
        public static final int braroza_loading_image_dialog = 0x7f03004c;
        public static final int braroza_message_tip = 0x7f03004d;
        public static final int braroza_more_menu = 0x7f03004e;
        public static final int braroza_normal_top_bar = 0x7f03004f;
        public static final int braroza_normal_webview = 0x7f030050;
        public static final int braroza_notification_item = 0x7f030051;
        public static final int braroza_notification_set = 0x7f030052;
        public static final int braroza_pull_to_refresh_header = 0x7f030053;
        public static final int braroza_refresh_top_bar = 0x7f030055;
        public static final int braroza_search_friend = 0x7f030056;
        public static final int braroza_security_code = 0x7f030057;
        public static final int braroza_select_image = 0x7f030058;
        public static final int braroza_sys_detail_item = 0x7f030059;
        public static final int braroza_tabhost = 0x7f03005d;
        public static final int braroza_toast_layout = 0x7f03005e;
        public static final int braroza_update_dialog = 0x7f03005f;
        public static final int braroza_wan_dialog = 0x7f030060;
        public static final int refreshable_list_header = 0x7f030078;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation = 0x7f0d0000;
        public static final int default_title_indicator_footer_indicator_style = 0x7f0d0001;
        public static final int default_underline_indicator_fade_delay = 0x7f0d0002;
        public static final int default_underline_indicator_fade_length = 0x7f0d0003;
    }
    public static final class bool {
        public static final int default_circle_indicator_centered = 0x7f0c0000;
        public static final int default_circle_indicator_snap = 0x7f0c0001;
        public static final int default_line_indicator_centered = 0x7f0c0002;
        public static final int default_title_indicator_selected_bold = 0x7f0c0003;
        public static final int default_underline_indicator_fades = 0x7f0c0004;
    }
    public static final class string {
        public static final int accept_friend				= 0x7f0a000f;
        public static final int pull_to_refresh_pull_label			= 0x7f0a0007;
        public static final int pull_to_refresh_refreshing_label     = 0x7f0a0009;
        public static final int pull_to_refresh_release_label        = 0x7f0a0008;
        public static final int send_verify                          = 0x7f0a0011;
        public static final int receive_new_msg_content				= 0x7f0a0013;
        public static final int more_message						= 0x7f0a0012;
        public static final int string_network_broken                = 0x7f0a000a;
        public static final int verify_notify                        = 0x7f0a0010;
        
        public static final int confirm_install_hint = 0x7f0a0003;
        public static final int confirm_install = 0x7f0a0004;
        
        //下拉刷新
        public static final int	refresh_down_text	=	0x7f0a0000;
        public static final int	refresh_release_text = 0x7f0a0001;
        public static final int	refreshing_text	=	0x7f0a0002;
        
        public static final int	Cancel	=	0x7f0a0006;
        public static final int	Ensure	=	0x7f0a0005;
        
        public static final int	braroza_chat_list_delete = 0x7f0a000b;
        public static final int braroza_chat_send = 0x7f0a000c;
        
        public static final int braroza_chat_resend = 0x7f0a000d;
        public static final int braroza_msg_req_title = 0x7f0a000e;
        
        public static final int braroza_search_hint = 0x7f0a0014;
        
        public static final int braroza_woda_string_backgame = 0x7f0a0015;
    }
    public static final class raw {
        public static final int schema = 0x7f060003;
    }
    public static final class styleable {
        public static final int[] CirclePageIndicator = {
            0x010100c4, 0x7f01001b, 0x7f01001d, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023
        };
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 1;
        public static final int CirclePageIndicator_strokeWidth = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        
        public static final int[] CircleProgressView = {
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };
        public static final int CircleProgressView_circleColor = 0;
        public static final int CircleProgressView_barColor = 1;
        public static final int CircleProgressView_barLengthRatio = 2;
        public static final int CircleProgressView_padding = 3;
        
        public static final int[] LinePageIndicator = {
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f010024, 0x7f010025
        };
        public static final int LinePageIndicator_centered = 0;
        public static final int LinePageIndicator_selectedColor = 1;
        public static final int LinePageIndicator_strokeWidth = 2;
        public static final int LinePageIndicator_unselectedColor = 3;
        public static final int LinePageIndicator_lineWidth = 4;
        public static final int LinePageIndicator_gapWidth = 5;
        
        
        public static final int[] PullToRefresh ={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
        };
        public static final int PullToRefresh_kalaAdapterViewBackground = 0x00000000;
        public static final int PullToRefresh_kalaHeaderBackground = 0x00000001;
        public static final int PullToRefresh_kalaHeaderTextColor = 0x00000002;
        public static final int PullToRefresh_kalaHeaderSubTextColor = 0x00000003;
        public static final int PullToRefresh_kalaHeaderTextSize = 0x00000004;
        public static final int PullToRefresh_kalaHeaderSubTextSize = 0x00000005;
        public static final int PullToRefresh_kalaMode = 0x00000006;
        public static final int PullToRefresh_kalaShowIndicator = 0x00000007;
        public static final int PullToRefresh_kalaDrawable = 0x00000008;
        public static final int PullToRefresh_kalaDrawableTop = 0x00000009;
        public static final int PullToRefresh_kalaTopProgress = 0x0000000a;
        public static final int PullToRefresh_kalaTopDiviverBackground = 0x0000000b;
        public static final int PullToRefresh_kalaDrawableBottom = 0x0000000c;
        public static final int PullToRefresh_kalaOverScroll = 0x0000000d;
        public static final int PullToRefresh_kalaHeaderTextAppearance = 0x0000000e;
        public static final int PullToRefresh_kalaSubHeaderTextAppearance = 0x0000000f;
        public static final int PullToRefresh_kalaSubHeaderTextType = 0x00000010;
        public static final int PullToRefresh_kalaAnimationStyle = 0x00000011;
        
        
        public static final int[] ViewPagerIndicator = {
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a
        };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 4;
        
        public static final int[] TitlePageIndicator = {
            0x01010095, 0x01010098, 0x7f01001c, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
            0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f
        };
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_selectedColor = 2;
        public static final int TitlePageIndicator_footerIndicatorStyle = 6;
        public static final int TitlePageIndicator_footerIndicatorHeight = 7;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 8;
        public static final int TitlePageIndicator_footerPadding = 9;
        public static final int TitlePageIndicator_selectedBold = 10;
        public static final int TitlePageIndicator_titlePadding = 11;
        public static final int TitlePageIndicator_topPadding = 12;
        public static final int TitlePageIndicator_footerLineHeight = 5;
        public static final int TitlePageIndicator_footerColor = 4;
        public static final int TitlePageIndicator_clipPadding = 3;
        
        public static final int[] UnderlinePageIndicator = {
        	0x7f01001c, 0x7f010030, 0x7f010031, 0x7f010032
        };
        public static final int UnderlinePageIndicator_selectedColor = 0;
        public static final int UnderlinePageIndicator_fades = 1;
        public static final int UnderlinePageIndicator_fadeDelay = 2;
        public static final int UnderlinePageIndicator_fadeLength = 3;
        
        
    }
    public static final class style {
    	
    	public static final int braroza_notis_portrait_style	= 0x7f0b0003;
        
        public static final int Theme_PageIndicatorDefaults = 0x7f0b000c;
        
        //braroza style
        
        public static final int gc_translucent        = 0x7f0b0004;
        
        public static final int braroza_portrait_style	= 0x7f0b0002;
        
        public static final int braroza_progressbar	= 0x7f0b0007;
        
        public static final int braroza_friend_btn = 0x7f0b000b;
        public static final int braroza_listview_style = 0x7f0b0009;
        
        public static final int text_shadow = 0x7f0b0001; 
        
        public static final int emoticon_keyboard_style	= 0x7f0b000a;
        public static final int Widget = 0x7f0b000d;
        public static final int Widget_TabPageIndicator = 0x7f0b000e;
        public static final int TextAppearance_TabPageIndicator = 0x7f0b000f;
        
        public static final int gc_kala_dialog	= 0x7f0b0000;
        public static final int braroza_game_portrait_style = 0x7f0b0008;
        
        public static final int ADDialog = 0x7f0b0006;
        public static final int CustomDialog = 0x7f0b0005;
        
    }
}
