package net.zenritra.retainer;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130968972;

        public static final int fontProviderAuthority = 2130968974;

        public static final int fontProviderCerts = 2130968975;

        public static final int fontProviderFetchStrategy = 2130968976;

        public static final int fontProviderFetchTimeout = 2130968977;

        public static final int fontProviderPackage = 2130968978;

        public static final int fontProviderQuery = 2130968979;

        public static final int fontStyle = 2130968981;

        public static final int fontWeight = 2130968983;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099851;

        public static final int notification_icon_bg_color = 2131099852;

        public static final int ripple_material_light = 2131099875;

        public static final int secondary_text_default_material_light = 2131099881;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165278;

        public static final int compat_button_inset_vertical_material = 2131165279;

        public static final int compat_button_padding_horizontal_material = 2131165280;

        public static final int compat_button_padding_vertical_material = 2131165281;

        public static final int compat_control_corner_material = 2131165282;

        public static final int notification_action_icon_size = 2131165580;

        public static final int notification_action_text_size = 2131165581;

        public static final int notification_big_circle_margin = 2131165582;

        public static final int notification_content_margin_start = 2131165583;

        public static final int notification_large_icon_height = 2131165584;

        public static final int notification_large_icon_width = 2131165585;

        public static final int notification_main_column_padding_top = 2131165586;

        public static final int notification_media_narrow_margin = 2131165587;

        public static final int notification_right_icon_size = 2131165588;

        public static final int notification_right_side_padding_top = 2131165589;

        public static final int notification_small_icon_background_padding = 2131165590;

        public static final int notification_small_icon_size_as_large = 2131165591;

        public static final int notification_subtext_size = 2131165592;

        public static final int notification_top_pad = 2131165593;

        public static final int notification_top_pad_large_text = 2131165594;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230933;

        public static final int notification_bg = 2131230934;

        public static final int notification_bg_low = 2131230935;

        public static final int notification_bg_low_normal = 2131230936;

        public static final int notification_bg_low_pressed = 2131230937;

        public static final int notification_bg_normal = 2131230938;

        public static final int notification_bg_normal_pressed = 2131230939;

        public static final int notification_icon_background = 2131230940;

        public static final int notification_template_icon_bg = 2131230941;

        public static final int notification_template_icon_low_bg = 2131230942;

        public static final int notification_tile_bg = 2131230943;

        public static final int notify_panel_notification_icon_bg = 2131230944;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296324;

        public static final int action_divider = 2131296327;

        public static final int action_image = 2131296328;

        public static final int action_text = 2131296337;

        public static final int actions = 2131296338;

        public static final int async = 2131296356;

        public static final int blocking = 2131296367;

        public static final int chronometer = 2131296425;

        public static final int forever = 2131296517;

        public static final int icon = 2131296538;

        public static final int icon_group = 2131296539;

        public static final int info = 2131296573;

        public static final int italic = 2131296576;

        public static final int line1 = 2131296622;

        public static final int line3 = 2131296623;

        public static final int normal = 2131296732;

        public static final int notification_background = 2131296734;

        public static final int notification_main_column = 2131296735;

        public static final int notification_main_column_container = 2131296736;

        public static final int right_icon = 2131296790;

        public static final int right_side = 2131296791;

        public static final int text = 2131296887;

        public static final int text2 = 2131296888;

        public static final int time = 2131296904;

        public static final int title = 2131296905;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361820;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493000;

        public static final int notification_action_tombstone = 2131493001;

        public static final int notification_template_custom_big = 2131493008;

        public static final int notification_template_icon_group = 2131493009;

        public static final int notification_template_part_chronometer = 2131493013;

        public static final int notification_template_part_time = 2131493014;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131820864;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886433;

        public static final int TextAppearance_Compat_Notification_Info = 2131886434;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131886436;

        public static final int TextAppearance_Compat_Notification_Time = 2131886439;

        public static final int TextAppearance_Compat_Notification_Title = 2131886441;

        public static final int Widget_Compat_NotificationActionContainer = 2131886683;

        public static final int Widget_Compat_NotificationActionText = 2131886684;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_android_ttcIndex = 3;

        public static final int FontFamilyFont_font = 5;

        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_fontVariationSettings = 7;

        public static final int FontFamilyFont_fontWeight = 8;

        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int FontFamily_fontProviderSystemFontFamily = 6;

        public static final int[] FontFamily = new int[] {
            2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980
        };

        public static final int[] FontFamilyFont = new int[] {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130968972, 2130968981, 2130968982, 2130968983, 2130969549
        };

        private styleable() {
        }
    }
}
