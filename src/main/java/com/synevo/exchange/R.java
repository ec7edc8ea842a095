package com.synevo.exchange;

public final class R {

    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f0800ae;
        public static int ic_notification = 0x7f0800b6;
        public static int bg_lock_card = 0x7f080079;
        public static int bg_pin_dot_empty = 0x7f08007a;
        public static int bg_pin_dot_filled = 0x7f08007b;
        public static int bg_pin_key = 0x7f08007c;
        public static int bg_pin_key_primary = 0x7f08007d;
        public static int bg_pin_length_btn = 0x7f08007e;
        public static int bg_pin_length_btn_active = 0x7f08007f;

        private drawable() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f06006b;

        private color() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0c001d;
        public static int activity_lock = 0x7f0c001c;
        public static int activity_settings = 0x7f0c001e;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f12001c;
        public static int lock_hint = 0x7f120065;
        public static int lock_continue = 0x7f120064;
        public static int lock_save_pin = 0x7f12006a;
        public static int lock_setup_title = 0x7f120071;
        public static int lock_setup_sub = 0x7f12006f;
        public static int lock_setup_sub_len = 0x7f120070;
        public static int lock_setup_confirm_title = 0x7f12006e;
        public static int lock_setup_confirm_sub = 0x7f12006c;
        public static int lock_setup_confirm_sub_len = 0x7f12006d;
        public static int lock_unlock_title = 0x7f120075;
        public static int lock_unlock_sub = 0x7f120073;
        public static int lock_unlock_sub_len = 0x7f120074;
        public static int lock_unlock = 0x7f120072;
        public static int lock_wrong_pin = 0x7f120077;
        public static int lock_pin_mismatch = 0x7f120069;
        public static int lock_pin_length = 0x7f120068;
        public static int lock_pin_exact_length = 0x7f120067;
        public static int lock_pick_length_sub = 0x7f120066;
        public static int lock_saved = 0x7f12006b;
        public static int lock_biometric_title = 0x7f120063;
        public static int lock_biometric_sub = 0x7f120062;
        public static int lock_biometric_enable_title = 0x7f120061;
        public static int lock_biometric_enable_sub = 0x7f120060;
        public static int lock_bio_offer_title = 0x7f12005d;
        public static int lock_bio_offer_sub = 0x7f12005c;
        public static int lock_bio_offer_yes = 0x7f12005e;
        public static int lock_bio_offer_skip = 0x7f12005b;
        public static int lock_use_pin = 0x7f120076;
        public static int lock_biometric_btn = 0x7f12005f;
        public static int settings_title = 0x7f1200ec;
        public static int settings_push = 0x7f1200eb;
        public static int settings_bio = 0x7f1200e6;
        public static int settings_bio_unavailable = 0x7f1200e7;
        public static int settings_change_pin = 0x7f1200e8;
        public static int settings_device = 0x7f1200e9;
        public static int settings_note = 0x7f1200ea;
        public static int gcm_defaultSenderId = 0x7f120050;
        public static int google_app_id = 0x7f120055;
        public static int google_api_key = 0x7f120054;
        public static int google_crash_reporting_api_key = 0x7f120056;
        public static int google_storage_bucket = 0x7f120057;
        public static int project_id = 0x7f1200e1;

        private string() {
        }
    }

    public static final class id {
        public static int webView = 0x7f0901ed;
        public static int toolbar = 0x7f0901d1;
        public static int action_refresh = 0x7f090040;
        public static int action_settings = 0x7f090041;
        public static int lockTitle = 0x7f0900f4;
        public static int lockSubtitle = 0x7f0900f3;
        public static int pinLengthPicker = 0x7f090162;
        public static int pinLen4 = 0x7f09015f;
        public static int pinLen6 = 0x7f090160;
        public static int pinLen8 = 0x7f090161;
        public static int pinDots = 0x7f09015d;
        public static int pinPadBlock = 0x7f090163;
        public static int bioOfferBlock = 0x7f090059;
        public static int enableBioBtn = 0x7f0900a2;
        public static int skipBioBtn = 0x7f090192;
        public static int pinKeypad = 0x7f09015e;
        public static int key1 = 0x7f0900dc;
        public static int key2 = 0x7f0900dd;
        public static int key3 = 0x7f0900de;
        public static int key4 = 0x7f0900df;
        public static int key5 = 0x7f0900e0;
        public static int key6 = 0x7f0900e1;
        public static int key7 = 0x7f0900e2;
        public static int key8 = 0x7f0900e3;
        public static int key9 = 0x7f0900e4;
        public static int keyBack = 0x7f0900e5;
        public static int key0 = 0x7f0900db;
        public static int keyOk = 0x7f0900e6;
        public static int lockActionBtn = 0x7f0900f2;
        public static int biometricBtn = 0x7f09005b;
        public static int openSettingsBtn = 0x7f090140;
        public static int pushSwitch = 0x7f090169;
        public static int bioSwitch = 0x7f09005a;
        public static int changePinBtn = 0x7f090068;
        public static int deviceInfo = 0x7f09008b;
        public static int unlockBlock = 0x7f0901e3;
        public static int setupBlock = 0x7f09018c;

        private id() {
        }
    }

    public static final class style {
        public static int Theme_MonvexExchange = 0x7f130276;
        public static int MonvexPinKey = 0x7f130136;
        public static int MonvexPinKeyPrimary = 0x7f130137;

        private style() {
        }
    }

    public static final class menu {
        public static int main_menu = 0x7f0e0000;

        private menu() {
        }
    }
}
